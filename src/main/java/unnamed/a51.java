/*
 * Wraps one y51 created at construction and forwards each call to it: a() returns it as a z41, and
 * the other methods pass it an exception or a result.
 */
package unnamed;

public class a51<TResult> {
  public final y51 a = new y51<>();

  public a51() {}

  public z41<TResult> a() {
    return a;
  }

  public void b(Exception e) {
    a.o(e);
  }

  public void c(TResult result) {
    a.p(result);
  }

  public boolean d(Exception e) {
    return a.r(e);
  }

  public boolean e(TResult result) {
    return a.s(result);
  }
}
