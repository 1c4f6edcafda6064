/*
 * Each run asks this.a.g.u for a delay. A non-negative delay records the next due uptime, and when
 * the owner is visible and its flags allow, reschedules this task through this.a.a after that
 * delay. A negative delay clears the due time and flag. Message -1 is then posted on this.a.m if
 * the owner is visible and none is pending.
 */
package unnamed;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class ScheduledUpdateTask extends p33 {
    public ScheduledUpdateTask(g33 drawable) {
        super(drawable);
    }

    @Override
    public void a() {
        long delay = this.a.g.u(this.a.f);
        if (delay >= 0) {
            this.a.c = SystemClock.uptimeMillis() + delay;
            if (this.a.isVisible() && this.a.b && !this.a.l) {
                this.a.a.remove(this);
                this.a.p = this.a.a.schedule(this, delay, TimeUnit.MILLISECONDS);
            }
            if (!this.a.h.isEmpty() && this.a.b() == this.a.g.l() - 1) {
                this.a.m.sendEmptyMessageAtTime(this.a.c(), this.a.c);
            }
        } else {
            this.a.c = Long.MIN_VALUE;
            this.a.b = false;
        }
        if (this.a.isVisible() && !this.a.m.hasMessages(-1)) {
            this.a.m.sendEmptyMessageAtTime(-1, 0);
        }
    }
}
