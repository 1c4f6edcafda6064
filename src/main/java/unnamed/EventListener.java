/*
 * Callback with two hooks: onResult carries an EventResult, and onComplete signals completion.
 */
package unnamed;

public interface EventListener {

    void onResult(EventResult result);

    void onComplete();
}
