/*
 * Abstract runner that reports whether it can accept work and takes Runnables to post.
 */
package unnamed;

public abstract class TaskRunner {
    public abstract boolean isAvailable();

    public abstract void post(Runnable runnable);
}
