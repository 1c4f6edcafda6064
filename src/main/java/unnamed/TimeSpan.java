/*
 * Abstract base holding four public long timing fields, with no methods.
 */
package unnamed;

public abstract class TimeSpan {
    public long startTime;
    public long endTime;
    public long totalTime;
    public long lastTime;
}
