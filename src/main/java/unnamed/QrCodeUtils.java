/*
 * Turns an image into the text of the code it holds. decodeFile measures the file, loads it scaled
 * down and passes the bitmap to decodeBitmap, which runs zxing over its pixels. decodePath and
 * decodeImage are other names for decodeFile.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the text of a QR code (or another barcode) from a bitmap or an image file with zxing core.
 * Each method returns null when nothing can be read.
 */
public class QrCodeUtils {

    public static String decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds the ARGB pixels of the whole bitmap row by row, as RGBLuminanceSource expects:
        // width × height ints, e.g. about 4 MB for a 1000×1000 image.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER trades speed for finding codes in harder images. Any failure, including no
        // code found, returns null.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeFile(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so the file is opened twice.
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        // Large photos are read scaled down to about 1000 px on the longer side.
        int longer = Math.max(options.outWidth, options.outHeight);
        // E.g. 4000×3000 gives 4 and is read at about 1000×750; anything up to 1999 px gives 1. A
        // file that is not an image reports -1, which also gives 1; decodeStream then returns
        // null, and so does decodeBitmap.
        options.inSampleSize = Math.max(1, longer / 1000);
        options.inJustDecodeBounds = false;
        try (InputStream in = new FileInputStream(path)) {
            return decodeBitmap(BitmapFactory.decodeStream(in, null, options));
        } catch (IOException e) {
            return null;
        }
    }

    public static String decodePath(String path) {
        return decodeFile(path);
    }

    public static String decodeImage(String path) {
        return decodeFile(path);
    }
}
