package unnamed;

import com.eldanix.base.model.QDTask;

/** EventBus event of an edited task, carrying the task as it is now. */
public class TaskUpdatedEvent {
    private final QDTask task;

    /**
     * Holds the task object itself, so later edits to that object show through the event.
     */
    public TaskUpdatedEvent(QDTask task) {
        this.task = task;
    }

    public QDTask getTask() {
        return task;
    }
}
