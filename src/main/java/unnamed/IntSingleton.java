/*
 * Holds one process-wide int, starting at 0, in a lazily created shared instance; getInstance
 * checks for null, then checks again under a class lock before creating it.
 */
package unnamed;

public class IntSingleton {
    public static IntSingleton instance;
    public int value =0;

    public static IntSingleton getInstance() {
        if (null == instance) {
            synchronized (IntSingleton.class) {
                if (null == instance) {
                    instance = new IntSingleton();
                }
            }
        }
        return instance;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
