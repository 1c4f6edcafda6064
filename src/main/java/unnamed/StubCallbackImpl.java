/*
 * Callback that holds no state; its constructor ignores the given Source.
 */
package unnamed;

public final class StubCallbackImpl implements Callback {

  public StubCallbackImpl(Source source) {
  }

}
