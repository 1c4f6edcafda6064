package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qd.teamwork.fragment.QDSmileFragment;

import java.util.List;

/**
 * The emoji input panel; the caller adds getView() to its layout. Either a grid of the given
 * built-in emoji with a delete key in the last cell, or pages of QDSmileFragment (built-in, then
 * custom emoji) that report through EmojiSelector.
 */
public class EmojiPanel {
    public View view;
    public OnEmojiClickListener onEmojiClickListener;
    public QDSmileFragment customFragment;

    public interface OnEmojiClickListener {
        /**
         * page is the one given to the constructor; the delete key gives position == emoji count.
         */
        void onEmojiClick(int page, int position, boolean isDelete);
    }

    public interface Listener {
        /**
         * type 0 built-in emoji at position; type 1 custom: position 0 is the add cell, else
         * path and extData of the emoji.
         */
        void onEmojiClick(int type, int position, boolean isDelete, String path, String extData);
    }

    public EmojiPanel(Activity activity, int page, List<String> emojis, ViewGroup parent) {
        GridView grid = new GridView(activity);
        grid.setNumColumns(8);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position < emojis.size() ? emojis.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup group) {
                ImageView imageView = convertView == null ? new ImageView(activity) : (ImageView) convertView;
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp(activity, 40)));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageDrawable(position < emojis.size()
                        ? EmojiTextFormatter.getInstance().getEmojiDrawable(EmojiTextFormatter.getInstance().getEmojiList().indexOf(emojis.get(position)))
                        : activity.getDrawable(android.R.drawable.ic_input_delete));
                return imageView;
            }
        });
        grid.setOnItemClickListener((adapterView, v, position, id) -> {
            if (onEmojiClickListener != null) {
                onEmojiClickListener.onEmojiClick(page, position, position == emojis.size());
            }
        });
        setView(grid, activity);
        if (parent != null) {
            parent.addView(view);
        }
    }

    /**
     * withoutDelete hides the grids' delete key (no text to delete from).
     */
    public EmojiPanel(Context context, FragmentManager manager, boolean withoutDelete) {
        Fragment[] pages = {QDSmileFragment.newInstance(0, withoutDelete),
                customFragment = QDSmileFragment.newInstance(1, withoutDelete)};
        ViewPager pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        setView(pager, context);
    }

    final void setView(View view, Context context) {
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 200)));
        this.view = view;
    }

    static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public View getView() {
        return view;
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        onEmojiClickListener = listener;
    }

    public void setListener(Listener listener) {
        EmojiSelector.listener = listener::onEmojiClick;
    }

    /**
     * Reloads the custom emoji page after one was added.
     */
    public void refreshCustomEmoji() {
        if (customFragment.isAdded()) {
            customFragment.reloadEmojis();
        }
    }
}
