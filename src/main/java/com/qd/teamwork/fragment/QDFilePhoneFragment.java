/*
 * Shows a browsable list of the non-hidden files and folders on external storage, starting at its
 * root. Tapping a readable folder replaces the list with its sorted contents and reports the
 * folder to the host QDFilesActivity through handleResult; tapping a file reports the file.
 * currentDir tracks the folder on screen, and scrollPositions keeps a "position;top" string for
 * each folder path, saved when scrolling stops and restored by navigateTo. The host must be a
 * QDFilesActivity, because it is cast without a check.
 */
package com.qd.teamwork.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDFilesActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.LocalFileListAdapter;
import unnamed.MultiItemClickListener;

public class QDFilePhoneFragment extends QDBaseFragment {
    public ListView listView;

    public LocalFileListAdapter adapter;
    public ViewStub emptyViewStub;

    // 当前路径
    public File currentDir;

    /**
     * 文件过滤器，显示所有文件和文件夹 ，过滤掉隐藏文件和文件夹
     */
    public FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return !file.isHidden();
        }
    };

    // 保存文件路径下的滚动位置
    public LinkedHashMap<String, String> scrollPositions;

    /**
     * 返回实例
     */
    public static QDFilePhoneFragment newInstance() {
        return new QDFilePhoneFragment();
    }

    /**
     * Drops the saved offset of the folder being left, then lists, sorts and shows the target,
     * which must be listable. A saved "3;-40" restores item 3 placed 40 pixels above the top.
     */
    public void navigateTo(File directory) {
        scrollPositions.remove(currentDir.getAbsolutePath());
        currentDir = directory;
        File[] files = currentDir.listFiles(fileFilter);
        List<File> list = Arrays.asList(files);
        CollectionUtils.sortFiles(list);
        adapter.updateList(list);
        if (scrollPositions.containsKey(directory.getAbsolutePath())) {
            String position = scrollPositions.get(directory.getAbsolutePath());
            String[] split = position.split(";");
            listView.setSelectionFromTop(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        listView = view.findViewById(R.id.lv_list);
        emptyViewStub = view.findViewById(R.id.view_stub);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map and currentDir exist only from here on, so navigateTo and the scroll listener
        // need this step to have run.
        scrollPositions = new LinkedHashMap<String, String>();
        currentDir = Environment.getExternalStorageDirectory().getAbsoluteFile();
        adapter = new LocalFileListAdapter(context, false);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyViewStub);
        // Making the stub visible inflates it, so it can act as the list's empty view.
        emptyViewStub.setVisibility(View.VISIBLE);
        File[] files = currentDir.listFiles(fileFilter);
        // listFiles returns null when the root cannot be read; the list then stays empty and the
        // empty view shows.
        if (files != null) {
            List<File> list = Arrays.asList(files);
            CollectionUtils.sortFiles(list);
            adapter.updateList(list);
        }
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                Object fileObject = adapter.getItem(position);
                File file = (File) fileObject;
                // An unreadable folder, where listFiles is null, ignores the tap and leaves
                // currentDir unchanged.
                if (file.isDirectory()) {
                    File[] files = file.listFiles(fileFilter);
                    if (files == null) {
                        // 该文件夹不可读
                        return;
                    }
                    currentDir = file;
                    ((QDFilesActivity) getActivity()).handleResult(fileObject);
                    // 把之前的内容替换为新内容
                    if (files.length == 0) {
                        // An empty folder passes null to the adapter instead of an empty list.
                        adapter.updateList(null);
                    } else {
                        List<File> list = Arrays.asList(files);
                        CollectionUtils.sortFiles(list);
                        adapter.updateList(list);
                    }
                } else {
                    // 返回选中的文件路径
                    ((QDFilesActivity) getActivity()).handleResult(fileObject);
                }
            }
        });

        // listView滚动事件监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动停止
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Saves the first visible index and its top offset under the current folder's
                    // absolute path for navigateTo to restore.
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    int top = listView.getChildAt(0).getTop();
                    scrollPositions.put(currentDir.getAbsolutePath(), firstVisiblePosition + ";" + top);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
}
