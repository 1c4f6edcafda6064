/*
 * Holds one shared Logger, starting as a no-op default; volatile, so updates are visible across
 * threads.
 */
package unnamed;

public final class Holder {
  public static final Logger DEFAULT = new NoOpLogger(null);

  public static volatile Logger instance = DEFAULT;

  public static Logger get() {
    return instance;
  }
}
