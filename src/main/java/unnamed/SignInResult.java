/*
 * Adds nothing to SignInResultBase except a public no-argument constructor.
 */
package unnamed;

public class SignInResult
        extends SignInResultBase {

    public SignInResult() {
    }

}
