package unnamed;

import android.content.Context;

/**
 * Looks a drawable up by its name (0 when there is none).
 */
public class ResourceHelper {

    public static int getDrawableId(Context context, String name) {
        // Searches this app's package only; lookup by name is slower than an R constant.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
