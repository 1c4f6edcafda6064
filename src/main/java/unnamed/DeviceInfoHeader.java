/*
 * Builds a byte header that describes the SDK version, the OS, the device and the host app, and
 * prepends it to a payload. buildDeviceInfo writes twelve strings in a fixed order through
 * CryptoUtils.writeString, then one zero byte. prependDeviceInfo rebuilds that header on every
 * call and copies it in front of the given bytes.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;

public final class DeviceInfoHeader extends ByteTransformer {
    /**
     * Not final, so changing either field changes the version string in every header built
     * afterwards.
     */
    public static int majorVersion = 13;
    public static int minorVersion = 6;
    public Context context;

    public DeviceInfoHeader(Context con, ByteTransformer tra) {
        super(tra);
        this.context = con;
    }

    public static byte[] buildDeviceInfo(Context con) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] info = new byte[0];
        try {
            CryptoUtils.writeString(baos, "1." + 2 + "." + majorVersion + "."
                    + minorVersion);
            CryptoUtils.writeString(baos, "Android");
            CryptoUtils.writeString(baos, SystemInfo.getOsVersion());
            CryptoUtils.writeString(baos, SystemInfo.getSdkVersion());
            CryptoUtils.writeString(baos, SystemInfo.getDeviceId(con));
            CryptoUtils.writeString(baos, Build.MANUFACTURER);
            CryptoUtils.writeString(baos, Build.MODEL);
            CryptoUtils.writeString(baos, Build.DEVICE);
            CryptoUtils.writeString(baos, SystemInfo.getCpuAbi());
            CryptoUtils.writeString(baos, AppInfo.getAppName(con));
            CryptoUtils.writeString(baos, AppInfo.getPackageName(con));
            CryptoUtils.writeString(baos, AppInfo.getVersionName(con));
            // A single zero byte closes the header after the last string.
            baos.write(new byte[]{0});
            info = baos.toByteArray();
        } catch (Throwable e) {
            // Any failure leaves info as the empty array, even if some strings were already
            // written, so callers get either the whole header or nothing.
            ErrorReporter.report(e, "sm", "gh");
        } finally {
            try {
                baos.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    @Override
    public final byte[] prependDeviceInfo(byte[] rawByteArray) {
        byte[] deviceInfo = buildDeviceInfo(this.context);
        // Example: a 40-byte header and a 10-byte payload give a 50-byte array, with the payload
        // starting at index 40.
        byte[] byteArray = new byte[deviceInfo.length + rawByteArray.length];
        System.arraycopy(deviceInfo, 0, byteArray, 0, deviceInfo.length);
        System.arraycopy(rawByteArray, 0, byteArray, deviceInfo.length,
                rawByteArray.length);
        return byteArray;
    }
}
