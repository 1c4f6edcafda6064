package unnamed;

/** EventBus event of a task change; the app tab refreshes on it. */
public class TaskEvent {
}
