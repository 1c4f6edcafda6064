// Stand-in for com.baoyz.swipemenulistview.SwipeMenu (baoyz SwipeMenuListView, not served by any registry):
// the buttons of the swipe menu made for one view type of the list's adapter.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> mItems = new ArrayList<>();
    private final int mViewType;

    SwipeMenu(int viewType) {
        mViewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    /** The adapter's view type of the rows this menu is for. */
    public int getViewType() {
        return mViewType;
    }
}
