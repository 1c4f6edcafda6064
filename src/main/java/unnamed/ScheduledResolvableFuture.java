/*
 * Resolvable future that also acts as a ScheduledFuture. It gets its result from work that a
 * caller-supplied source schedules, and it passes delay and ordering questions on to that source's
 * returned future. It cancels that future once this one finishes.
 */
package unnamed;

import android.annotation.SuppressLint;

import androidx.concurrent.futures.AbstractResolvableFuture;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 接受一个 {@link ScheduledFutureSource}
 *
 */
@SuppressLint("RestrictedApi")
public class ScheduledResolvableFuture<T> extends AbstractResolvableFuture<T> implements ScheduledFuture<T> {
    public final ScheduledFuture<?> mDelegate;

    public ScheduledResolvableFuture(ScheduledFutureSource<T> scheduledFutureSource) {
        // Scheduling happens inside the constructor. The completer it receives feeds the scheduled
        // work's result or error straight into this future, so scheduled work that completes at
        // once still resolves it.
        mDelegate = scheduledFutureSource.schedule(new CompletionCallback<T>() {
            @Override
            public void onError(Throwable error) {
                ScheduledResolvableFuture.this.setException(error);
            }

            @Override
            public void set(T result) {
                ScheduledResolvableFuture.this.set(result);
            }
        });
    }

    public interface CompletionCallback<T> {
        void onError(Throwable error);

        void set(T result);
    }

    public interface ScheduledFutureSource<T> {
        ScheduledFuture<?> schedule(CompletionCallback<T> completer);
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return mDelegate.getDelay(unit);
    }

    @Override
    public int compareTo(Delayed o) {
        return mDelegate.compareTo(o);
    }

    /**
     * Runs when this future completes in any way. It cancels the delegate, interrupting it only if
     * this future was cancelled with interruption; if the delegate has already finished, the
     * cancel has no effect.
     */
    @Override
    public void afterDone() {
        mDelegate.cancel(wasInterrupted());
    }
}
