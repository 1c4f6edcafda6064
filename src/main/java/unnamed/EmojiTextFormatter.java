package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The built-in emoji: a text token "[name]" (R.array.emoji_names) and its drawable
 * (R.array.emoji_res), at the same position. parseEmoji shows each known token as its image.
 */
public class EmojiTextFormatter {
    /**
     * A bracketed token without inner brackets: in "a[[b]" it matches "[b]".
     */
    public static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+]");
    public static EmojiTextFormatter instance;

    public Context context;
    public List<String> emojiList = new ArrayList<>();
    public List<Integer> emojiResIds = new ArrayList<>();

    public static synchronized EmojiTextFormatter getInstance() {
        if (instance == null) {
            instance = new EmojiTextFormatter();
        }
        return instance;
    }

    /**
     * Must run before any other method; context is null until then.
     */
    public void init(Context context) {
        // The application context is kept because this singleton outlives activities.
        this.context = context.getApplicationContext();
        // emoji_names and emoji_res must have the same length and order, since a position links a
        // name to its drawable.
        emojiList = Arrays.asList(context.getResources().getStringArray(R.array.emoji_names));
        TypedArray ids = context.getResources().obtainTypedArray(R.array.emoji_res);
        emojiResIds = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            // 0 for an entry that is not a resource.
            emojiResIds.add(ids.getResourceId(i, 0));
        }
        // A TypedArray must be recycled after use.
        ids.recycle();
    }

    public List<String> getEmojiList() {
        return emojiList;
    }

    public List<Integer> getEmojiResIds() {
        return emojiResIds;
    }

    public CharSequence getEmojiText(int position) {
        return emojiList.get(position);
    }

    /**
     * Sized to 20dp, for text and for bitmaps made from it.
     */
    public Drawable getEmojiDrawable(int position) {
        Drawable drawable = context.getResources().getDrawable(emojiResIds.get(position), null);
        // 20dp is 60 px at density 3.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        // ImageSpan draws with the drawable's bounds, so they are set here.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /**
     * The token of the emoji at position, shown as its image, to insert into an input.
     */
    public CharSequence getEmoji(int position) {
        return parseEmoji(emojiList.get(position));
    }

    /**
     * Unknown "[...]" tokens stay text; null gives "".
     */
    public SpannableString parseEmoji(CharSequence text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = EMOJI_PATTERN.matcher(spannable);
        while (matcher.find()) {
            // indexOf gives -1 for an unknown token, which then stays text.
            int position = emojiList.indexOf(matcher.group());
            if (position >= 0) {
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the token out of the
                // image span.
                spannable.setSpan(new ImageSpan(getEmojiDrawable(position), ImageSpan.ALIGN_BOTTOM),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
