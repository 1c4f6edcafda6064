package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Generated images: letter avatars, group avatars made of member avatars, watermarks. */
public class AvatarGenerator {
    private static final int SIZE = 240;
    private static final int[] COLORS = {0xFF4A90E2, 0xFF50B7C1, 0xFF6BBF59, 0xFFF5A623, 0xFFE86A6A, 0xFF9B7FD4};

    /** A square in a colour picked by the id, showing the first character of the name. */
    public static Bitmap createAvatar(Context context, String id, String name) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // String.valueOf turns a null id into "null", so a colour is still picked. The modulo
        // comes before abs, so a negative hash stays in range. For example, -7 % 6 = -1 gives
        // index 1.
        canvas.drawColor(COLORS[Math.abs(String.valueOf(id).hashCode() % COLORS.length)]);
        // offsetByCodePoints takes the whole first code point, so a surrogate pair is not split.
        // An empty name draws no letter.
        String letter = TextUtils.isEmpty(name) ? "" : name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(SIZE * 0.45f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of (descent + ascent) from the centre puts the
        // glyph's middle on the square's centre.
        canvas.drawText(letter, SIZE / 2f, SIZE / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        return bitmap;
    }

    /**
     * Up to 9 avatars in a grid (1, 2x2 or 3x3 cells) with gap pixels between them; the top row
     * holds the remainder, centred.
     */
    public static Bitmap createGroupAvatar(Context context, int gap, List<Bitmap> bitmaps) {
        // An empty list gives 0 cells: rows 0, firstRow 0, and only the background is drawn.
        int count = Math.min(bitmaps.size(), 9);
        int columns = count <= 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        // The top row takes what is left over. With 5 avatars: columns 3, rows 2, firstRow 2.
        int firstRow = count - (rows - 1) * columns;
        // With 5 avatars and gap 6: cell = (240 - 24) / 3 = 72, top = (240 - 144 - 6) / 2 = 45.
        float cell = (SIZE - gap * (columns + 1f)) / columns;
        float top = (SIZE - rows * cell - (rows - 1) * gap) / 2f;
        Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(0xFFDDDEE0);
        for (int i = 0; i < count; i++) {
            int row = i < firstRow ? 0 : (i - firstRow) / columns + 1;
            int inRow = row == 0 ? firstRow : columns;
            int column = row == 0 ? i : (i - firstRow) % columns;
            // Each row is centred on its own width. For the 2-avatar top row: (240 - 144 - 6) / 2
            // = 45.
            float left = (SIZE - inRow * cell - (inRow - 1) * gap) / 2f + column * (cell + gap);
            float y = top + row * (cell + gap);
            // A null entry leaves its cell as background.
            if (bitmaps.get(i) != null) {
                canvas.drawBitmap(bitmaps.get(i), null, new RectF(left, y, left + cell, y + cell), null);
            }
        }
        return result;
    }

    /**
     * combine, combineBitmaps and generate all produce the same result as createGroupAvatar.
     */
    public static Bitmap combine(Context context, int gap, List<Bitmap> bitmaps) {
        return createGroupAvatar(context, gap, bitmaps);
    }

    public static Bitmap combineBitmaps(Context context, int gap, List<Bitmap> bitmaps) {
        return createGroupAvatar(context, gap, bitmaps);
    }

    public static Bitmap generate(Context context, int gap, List<Bitmap> bitmaps) {
        return createGroupAvatar(context, gap, bitmaps);
    }

    /** A copy of the photo with the place, time and user name written in its lower left corner. */
    public static Bitmap addWatermark(Context context, Bitmap source, String area, String time, String userName) {
        // The mutable copy lets the canvas draw without touching the source.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The text is 1/30 of the longer side, so a 3000 px photo gets 100 px text.
        paint.setTextSize(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 30f);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        float lineHeight = paint.getTextSize() * 1.3f;
        String[] lines = {area, time, userName};
        for (int i = 0; i < lines.length; i++) {
            // Baselines count up from the bottom: the first line at height - 2.5 line heights, the
            // last at height - 0.5. A null line keeps its slot empty.
            canvas.drawText(lines[i] == null ? "" : lines[i], lineHeight / 2,
                    bitmap.getHeight() - lineHeight * (lines.length - i - 0.5f), paint);
        }
        return bitmap;
    }

    /**
     * Writes the bitmap to a PNG named after the tag and returns its path; when it is not for
     * sending, the picture is also added to the gallery.
     */
    public static String shareBitmap(Bitmap bitmap, String tag, Context context, boolean send) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Without external storage the file goes to internal files. The millis suffix keeps
        // repeated tags apart.
        File file = new File(dir != null ? dir : context.getFilesDir(), tag + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            if (!send) {
                // An IOException from insertImage returns null even though the PNG was already
                // written.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
