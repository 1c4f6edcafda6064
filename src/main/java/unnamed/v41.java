package unnamed;

/**
 * Callback run once a z41 task has completed, with the result type TResult.
 */
public interface v41<TResult> {

    /**
     * Called when the task completes.
     *
     * @param task The completed task.
     */
    void onComplete(z41<TResult> task);
}
