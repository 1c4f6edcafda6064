/*
 * File picker with one tab of files already received in messages, read from QDMessageDao, and tabs
 * of files found in the folders listed in WECHAT_PATHS and QQ_PATHS under external storage.
 * loadFiles fills all three lists once in onActivityCreated before the pager adapter is attached,
 * and every page reads them. Each page is a ListView of LocalFileListAdapter rows, and a tap hands
 * the row's item to the hosting QDFilesActivity through handleResult, so the fragment must live in
 * that activity. A shared empty view is shown or hidden as pages change.
 */
package com.qd.teamwork.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDMessageDao;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDFilesActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.viewpager.widget.PagerAdapter;
import unnamed.CollectionUtils;
import unnamed.LocalFileListAdapter;
import unnamed.MultiItemClickListener;

/**
 * 简述：文件选择列表
 */
public class QDFileFragment extends QDBaseFragment {

    private QDFileFragment.FilePagerAdapter pagerAdapter;
    private ViewStub emptyStub;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private String[] tabTitles;

    private List<QDMessage> fileMessages;
    private List<File> wechatFiles;
    private List<File> qqFiles;
    private String rootPath;

    private static final String[] WECHAT_PATHS = {"/tencent/MicroMsg/WeiXin", "/Android/data/com.tencent.mm/MicroMsg/Download"};
    private static final String[] QQ_PATHS = {"/tencent/QQ_Images", "/tencent/QQfile_recv", "/tencent/TencentVideo",
            "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv", "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/photo"};

    /**
     * Keeps only existing, visible, non-empty regular files whose name contains a dot, so a
     * zero-byte a.pdf or a file named notes is dropped.
     */
    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.exists() && !pathname.isHidden() && pathname.length() > 0 && pathname.getName().contains(".") && !pathname.isDirectory();
        }
    };

    private void loadFiles() {
        // rootPath must be set before scanFolders runs, since each path table entry is appended to
        // it.
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        fileMessages = QDMessageDao.getInstance().getFileMessageListIn();

        wechatFiles = scanFolders(WECHAT_PATHS);
        CollectionUtils.sortFiles(wechatFiles);
        qqFiles = scanFolders(QQ_PATHS);
        CollectionUtils.sortFiles(qqFiles);

        // The empty view starts visible and page 0 is shown first, so it is hidden only when there
        // are file messages.
        if (fileMessages.size() != 0) {
            emptyStub.setVisibility(View.GONE);
        }
    }

    /**
     * Looks only at the direct children of each existing folder, not subfolders. A missing folder
     * or a null listing adds nothing, and files from all folders are merged in table order.
     */
    private List<File> scanFolders(String[] paths) {
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            path = rootPath + path;
            File folder = new File(path);
            if (folder.exists() && folder.isDirectory()) {
                File[] folders = folder.listFiles(fileFilter);
                if (folders != null) files.addAll(Arrays.asList(folders));
            }
        }
        return files;
    }

    //-------------------------------------------------- 系统方法 --------------------------------------------------

    public static QDFileFragment newInstance() {
        return new QDFileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file, container, false);

        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);

        emptyStub = view.findViewById(R.id.view_stub);
        emptyStub.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadFiles();

        //标题init
        String[] array = context.getResources().getStringArray(R.array.file_tabs);
        int length = array.length;
        // Titles are the app name followed by the file_tabs array, so the page count is one more
        // than that array; with two entries there are three pages.
        tabTitles = new String[length + 1];
        tabTitles[0] = getString(R.string.app_name);
        for (int i = 0; i < length; i++) tabTitles[i + 1] = array[i];

        pagerAdapter = new QDFileFragment.FilePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // With a limit of 2 on each side, three pages all stay instantiated once built.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the empty view, then shows it again only if the list behind the new page
                // is empty; every position above 1 uses qqFiles.
                emptyStub.setVisibility(View.GONE);
                switch (position) {
                    case 0:
                        if (fileMessages.size() == 0) emptyStub.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        if (wechatFiles == null || wechatFiles.size() == 0) emptyStub.setVisibility(View.VISIBLE);
                        break;

                    default:
                        if (qqFiles == null || qqFiles.size() == 0) emptyStub.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class FilePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a fresh ListView for each page; the adapter's second argument is true only
            // for page 0, which holds messages instead of files.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ListView listView = new ListView(context);
            listView.setDivider(null);
            listView.setVerticalScrollBarEnabled(false);

            final LocalFileListAdapter adapter = new LocalFileListAdapter(context, position == 0);
            listView.setAdapter(adapter);

            // Position 1 shows wechatFiles and every later position shows qqFiles, so extra
            // entries in file_tabs would repeat the qqFiles list.
            switch (position) {
                case 0:
                    adapter.setMessageList(fileMessages);
                    break;

                case 1:
                    adapter.setFileList(wechatFiles);
                    break;

                default:
                    adapter.setFileList(qqFiles);
                    break;
            }

            container.addView(listView, params);

            // The position here is the tapped row, not the page; the raw item, a message or a
            // File, goes to handleResult unchanged.
            listView.setOnItemClickListener(new MultiItemClickListener() {
                @Override
                public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                    Object item = adapter.getItem(position);
                    ((QDFilesActivity) getActivity()).handleResult(item);
                }
            });

            return listView;
        }
    }

}
