// Stand-in for the vivo VoIP Service Kit's BindResultCallback (vendor download, served by no
// registry): told by CallKitManager (src/main/java/unnamed) whether binding the call service worked.
package unnamed;

public interface BindResultCallback {
    void onBindSuccess();

    void onBindFailed();
}
