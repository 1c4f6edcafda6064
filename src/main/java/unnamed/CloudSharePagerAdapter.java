package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The share-list tabs (mine, shared with me) of QDCloudShareListActivity, and the file pickers'
 * tabs: the same titled fragment pager as GroupPagerAdapter.
 */
public class CloudSharePagerAdapter extends GroupPagerAdapter {

    /**
     * Adds nothing to GroupPagerAdapter; the fragments and titles pass through unchanged.
     */
    public CloudSharePagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm, fragments, titles);
    }
}
