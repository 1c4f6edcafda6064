package unnamed;

/**
 * {@link Runnable} that hands a {@link TaskRunnable} to the scheduler's executor while tasks are pending.
 */
public class PendingTaskRunner extends TaskPool.NamedRunnable {

    /**
     * The scheduler whose pending tasks are run.
     */
    public final TaskScheduler scheduler;

    @Override
    public String getTaskId() {
        return "100889";
    }

    public PendingTaskRunner(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Hands a new TaskRunnable to the scheduler's executor only while pending tasks remain.
     * Otherwise the run does nothing.
     */
    @Override
    public void run() {
        if (TaskScheduler.getPendingCount(this.scheduler) > 0) {
            TaskScheduler.getExecutor(this.scheduler).execute(new TaskRunnable(this));
        }
    }
}
