/*
 * Callable that reads a value for a key through ValueReader and returns it as a String. The owner
 * passed to the constructor is not kept.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Callable;

public class ValueCallable implements Callable {

    public final Context context;
    public final String key;

    public ValueCallable(ValueLoader owner, Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public String computeValue() {
        // String.valueOf turns a null result into the text "null" rather than returning null.
        return String.valueOf(ValueReader.read(this.context, key));
    }

    @Override
    public Object call() {
        return computeValue();
    }

}
