package unnamed;

/** EventBus event of a deleted task, with its parent's id. */
public class TaskDeletedEvent {
    private final String taskId;
    private final String pid;

    /**
     * pid names the deleted task's parent; both values are fixed once the event is created.
     */
    public TaskDeletedEvent(String taskId, String pid) {
        this.taskId = taskId;
        this.pid = pid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getPid() {
        return pid;
    }
}
