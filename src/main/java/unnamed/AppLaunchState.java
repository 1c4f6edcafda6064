package unnamed;

import android.content.Context;

/**
 * Whether the app was started through its splash screen in this process: 0 not yet, 1 started.
 * The splash screen records 1; a screen that finds 0 restarts the app from the splash screen.
 */
public class AppLaunchState {
    private static AppLaunchState instance;
    /**
     * This is 0 until the splash screen calls setState(1). It is held by a static singleton, so it
     * lasts only as long as the process.
     */
    private int state;

    public static synchronized AppLaunchState getInstance() {
        if (instance == null) {
            instance = new AppLaunchState();
        }
        return instance;
    }

    /**
     * At process start: not yet through the splash screen.
     */
    public void init(Context context) {
        // This is called at process start and resets the state to 0.
        state = 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
