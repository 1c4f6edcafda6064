/*
 * Asks for runtime permissions and reports the outcome to a QDResultCallBack, opens the settings
 * pages that permissions depend on, and shows a dialog that leads there. Each check method names a
 * permission set and goes through requestPermission, which either checks at once for a windowless
 * context or hands an AndPermission option to request. The Fragment overloads build that option
 * from the fragment instead. A denial reaches onError as one comma-joined string, so the caller
 * decides whether to follow up with showPermissionDialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.eldanix.base.callback.QDResultCallBack;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.option.Option;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.Arrays;

/**
 * Runtime permissions through AndPermission: a request reports granted to onSuccess and denied
 * (the denied names, comma-joined) to onError. The dialogs lead to the app's permission settings,
 * started for result with the caller's request code.
 */
public class PermissionUtil {

    public static void requestPermission(Context context, QDResultCallBack callBack, String... permissions) {
        // a service or the application has no window to ask in (AndPermission's wait dialog needs an
        // activity): it gets what is granted
        if (context instanceof Application || context instanceof Service) {
            // From an Application or Service nothing is asked: if AndPermission reports the
            // permissions held, the full list goes to onSuccess. Otherwise every name, held or
            // not, is joined, e.g. "android.permission.CAMERA,android.permission.RECORD_AUDIO".
            if (AndPermission.hasPermissions(context, permissions)) {
                callBack.onSuccess(Arrays.asList(permissions));
            } else {
                callBack.onError(TextUtils.join(",", permissions));
            }
            return;
        }
        request(AndPermission.with(context), callBack, permissions);
    }

    /**
     * The callback is raw-typed, so handing the granted list to onSuccess is an unchecked call.
     * Granted names arrive as a list; denied ones are flattened to a comma-joined string.
     */
    @SuppressWarnings("unchecked")
    static void request(Option option, QDResultCallBack callBack, String... permissions) {
        option.runtime().permission(permissions)
                .onGranted(data -> callBack.onSuccess(data))
                .onDenied(data -> callBack.onError(TextUtils.join(",", data)))
                .start();
    }

    public static void requestAvPermissions(Context context, QDResultCallBack callBack) {
        requestPermission(context, callBack, Permission.CAMERA, Permission.RECORD_AUDIO);
    }

    public static void checkAudioPermission(Context context, QDResultCallBack callBack) {
        requestPermission(context, callBack, Permission.RECORD_AUDIO);
    }

    public static void checkStoragePermission(Context context, QDResultCallBack callBack) {
        // Permission.Group.STORAGE is an array, so it fills the varargs as the whole permission
        // list.
        requestPermission(context, callBack, Permission.Group.STORAGE);
    }

    public static void checkCameraPermission(Context context, QDResultCallBack callBack) {
        requestPermission(context, callBack, Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void checkLocationPermission(Context context, QDResultCallBack callBack) {
        requestPermission(context, callBack, Permission.Group.LOCATION);
    }

    public static void checkLocationPermission(Fragment fragment, QDResultCallBack callBack) {
        // Goes straight to request, so there is no Application/Service check and the request is
        // tied to the fragment.
        request(AndPermission.with(fragment), callBack, Permission.Group.LOCATION);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on; one enabled provider is enough.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Android 11+: opens the all-files access page of this app.
     */
    public static void requestManageStorage(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        // The "package:" URI narrows the settings page to this app rather than the list of all
        // apps.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static void openPermissionSettings(Context context) {
        // Request code -1 opens the app's permission settings without expecting a result back.
        AndPermission.with(context).runtime().setting().start(-1);
    }

    /**
     * Tells which permission (name) is missing; confirming opens the settings for result with
     * requestCode, so the caller rechecks in onActivityResult.
     */
    public static void showPermissionDialog(Context context, int requestCode, String name, String... permissions) {
        // Only name reaches the dialog text; the option is built from the context so the OK button
        // can open settings with requestCode.
        showDialog(context, AndPermission.with(context), requestCode, name);
    }

    public static void showPermissionDialog(Fragment fragment, int requestCode, String name, String... permissions) {
        showDialog(fragment.getContext(), AndPermission.with(fragment), requestCode, name);
    }

    static void showDialog(Context context, Option option, int requestCode, String name) {
        // The message asks the user to turn on the named permission in settings. Cancel just
        // closes; OK opens the app permission settings with requestCode, through the option built
        // from the activity or fragment.
        new AlertDialog.Builder(context)
                .setMessage("需要" + name + "权限，请在设置中开启")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> option.runtime().setting().start(requestCode))
                .show();
    }
}
