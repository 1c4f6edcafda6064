package unnamed;

import com.google.android.gms.tasks.Task;

/**
 * Callback run once a task has completed, with the result type TResult.
 */
public interface v41<TResult> {

    /**
     * Called when the task completes.
     *
     * @param task The completed task.
     */
    void onComplete(Task<TResult> task);
}
