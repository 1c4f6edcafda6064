/*
 * Pages sign records in a ViewPager, one new ListView per page built on demand. Page 0 shows the
 * signed list and every other page shows the unsigned list. The page count and titles come from
 * the titles array. Because getItemPosition always returns POSITION_NONE, refresh rebuilds every
 * page after the lists are replaced.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.qd.teamwork.entity.QDSignModel;

import java.util.List;

public class SignPagerAdapter extends PagerAdapter {
    public String[] titles;
    public List<QDSignModel.ListBean> signedList;
    public List<QDSignModel.ListBean> unsignedList;

    public Context context;

    /**
     * The setters only store the list. refresh must be called before the pager shows it.
     */
    public void setSignedList(List<QDSignModel.ListBean> signedList) {
        this.signedList = signedList;
    }

    public void setUnsignedList(List<QDSignModel.ListBean> unsignedList) {
        this.unsignedList = unsignedList;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public SignPagerAdapter(Context context, String[] titles) {
        super();
        this.context = context;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // titles must be non-null. With more than two titles, every page after the first shows the
        // unsigned list.
        return titles.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE. On notifyDataSetChanged the pager drops each page and
        // calls instantiateItem again.
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        final ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        // setDivider resets the divider height, so the height is set after it. With no drawable,
        // the 30 pixels leave empty gaps between rows.
        listView.setDividerHeight(30);

        if (position == 0) {
            if (signedList == null) {
                // Returning null before a list is set adds no view for this page, so
                // isViewFromObject matches no child.
                return null;
            }
            listView.setAdapter(new SignListAdapter(context, signedList, true));
        } else {
            if (unsignedList == null) {
                return null;
            }
            listView.setAdapter(new SignListAdapter(context, unsignedList, false));
        }

        container.addView(listView, params);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        listView.setTag(Integer.valueOf(position));

        return listView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the ListView itself as the page's key object.
        return view == object;
    }
}
