package unnamed;

/** EventBus event of a schedule change (type 1: deleted); the schedule screen reloads on it. */
public class ScheduleEvent {
    /**
     * 0 until setType is called; 1 marks a deletion.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
