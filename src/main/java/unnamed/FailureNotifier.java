/*
 * A Runnable that holds the lock returned by p51.c for owner and, if p51.b gives a listener,
 * passes it the task's exception. A null listener means nothing is reported.
 */
package unnamed;

public final class FailureNotifier implements Runnable {
    public final z41 task;
    public final p51 owner;

    public FailureNotifier(p51 owner, z41 task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (p51.c(owner)) {
            if (p51.b(owner) != null) {
                w41 listener = p51.b(owner);
                Exception exception = task.h();
                qy0.h(exception);
                listener.onFailure(exception);
            }
        }
    }
}
