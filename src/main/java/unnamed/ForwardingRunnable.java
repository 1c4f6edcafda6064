/*
 * Runnable wrapper whose run simply calls run on the task given to its constructor.
 */
package unnamed;

public class ForwardingRunnable implements Runnable {
    public final com.xiaomi.push.bz task;

    public ForwardingRunnable(TaskScheduler taskScheduler, com.xiaomi.push.bz task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.run();
    }
}
