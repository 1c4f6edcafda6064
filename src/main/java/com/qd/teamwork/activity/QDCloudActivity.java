/*
 * Shows the cloud home screen: a paged list of recent files, fetched 20 at a time from
 * QDCloudManager and regrouped by day into date headers, image tiles and file rows, plus buttons
 * that open the other cloud screens. Pages build up in cloudList, and each load rebuilds the whole
 * display list from it, which also refills dayCloudMap so the day image viewers can find a day's
 * images. String events posted on EventBus either mark the list stale, so onResume reloads page
 * one, or close the screen. A clicked file opens from local storage, is previewed on the server,
 * or goes to the download screen after a transfer record is stored.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;

import com.eldanix.base.bean.QDCloudFileTrans;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDCloudFileTransDao;
import com.eldanix.base.manager.QDCloudManager;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDCloudRecentAdapter;
import com.qd.teamwork.entity.QDCloud;
import com.qd.teamwork.view.EmptyRecyclerView;
import com.qd.teamwork.widget.GridDividerItemDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.DateUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import org.greenrobot.eventbus.Subscribe;

/**
 * Cloud home screen: recent files grouped by day, plus entries to the other cloud sections.
 */
public class QDCloudActivity extends QDBaseActivity {

    /**
     * Message handed on to the cloud detail screens; the recent list is hidden when it is set
     */
    public QDMessage message;

    public SmartRefreshLayout refreshLayout;
    public Group group;
    public EmptyRecyclerView recyclerView;
    public ViewStub emptyViewStub;
    public QDCloudRecentAdapter adapter;

    /**
     * Recent files loaded so far
     */
    public JsonArray cloudList;
    /**
     * Page number sent to the server, starting at 1; load-more raises it before loading, and a
     * failed load lowers it again.
     */
    public int page = 1;

    /**
     * Filled from imageSuffixes in onCreate so isImageFile can test membership; the match is
     * exact, so letter case counts.
     */
    public List<String> suffixList;

    /**
     * Set by the update event; the recent files are reloaded in onResume
     */
    public boolean needRefresh;

    /**
     * Suffixes, each with its leading dot, that isImageFile treats as images.
     */
    public static final String[] imageSuffixes = new String[]{".bmp", ".jpg", ".png", ".tiff", ".gif", ".pcx", ".tga", ".exif", ".fpx",
            ".svg", ".psd", ".cdr", ".pcd", ".dxf", ".ufo", ".eps", ".ai", ".raw", ".wmf"};

    /**
     * Image files grouped by day
     */
    public Map<String, List<QDCloud>> dayCloudMap = new HashMap<>();

    /**
     * EventBus calls this for every posted String; only updateRecentData marks the list stale, and
     * the reload waits until onResume.
     */
    @Subscribe
    public void onUpdateRecentData(String info) {
        if (info.equalsIgnoreCase("updateRecentData")) {
            needRefresh = true;
        }
    }

    /**
     * Also receives every posted String; only finishCloud closes this screen.
     */
    @Subscribe
    public void onFinishActivity(String info) {
        if (info.equalsIgnoreCase("finishCloud")) {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud);
        initTitleView();
        tvTitleBack.setText(R.string.cloud_title);
        ivTitleRight.setImageResource(R.drawable.ic_search);
        ivTitleRight.setVisibility(View.VISIBLE);

        refreshLayout = findViewById(R.id.refresh_layout);
        group = findViewById(R.id.group);
        recyclerView = findViewById(R.id.lv_list);
        emptyViewStub = findViewById(R.id.view_stub);

        suffixList = Arrays.asList(imageSuffixes);

        initRecyclerView();

        // When a message is passed in, the recent section is hidden and never loaded; the message
        // is only forwarded to the personal and company detail screens.
        message = getIntent().getParcelableExtra("message");
        if (message != null) {
            group.setVisibility(View.GONE);
        } else {
            loadRecentFiles();
        }

        findViewById(R.id.tv_trans).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startActivity(new Intent(context, QDCloudTransActivity.class));
            }
        });

        findViewById(R.id.tv_share).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startActivity(new Intent(context, QDCloudShareListActivity.class));
            }
        });

        findViewById(R.id.tv_person).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDCloudDetailActivity.class);
                intent.putExtra("title", getResources().getString(R.string.cloud_person));
                intent.putExtra("type", 0);
                intent.putExtra("message", message);
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_space).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startActivity(new Intent(context, QDCloudShareSpaceActivity.class));
            }
        });

        findViewById(R.id.tv_company).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDCloudDetailActivity.class);
                intent.putExtra("title", getResources().getString(R.string.cloud_company));
                intent.putExtra("type", 1);
                intent.putExtra("isCompany", true);
                intent.putExtra("message", message);
                startActivity(intent);
            }
        });

        ivTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDSearchCloudFileActivity.class);
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Ends the loading indicator after 1000 ms whatever the request returns; the page
                // is raised first so loadRecentFiles asks for the next one.
                refreshLayout.finishLoadMore(1000);
                page++;
                loadRecentFiles();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh(1000);
                // Resetting to page 1 makes loadRecentFiles replace cloudList instead of appending
                // to it.
                page = 1;
                loadRecentFiles();
            }
        });
        // Registered once the screen is built and unregistered in onDestroy, so the bus keeps no
        // reference to a destroyed screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page, which replaces cloudList, so an update event after paging
        // does not append a page twice.
        if (needRefresh) {
            page = 1;
            loadRecentFiles();
        }
    }

    public final void loadRecentFiles() {
        // Cleared before the request starts, so an update event that arrives while it runs sets
        // the flag again and causes another reload on the next onResume.
        needRefresh = false;
        QDCloudManager.getInstance().getRecentFileList("", page, 20, new QDResultCallBack<JsonArray>() {
            @Override
            public void onSuccess(JsonArray fileList) {
                // A page shorter than the 20 requested is taken as the last one, so load-more is
                // switched off; a full page leaves it as it was.
                if (fileList.size() < 20) {
                    refreshLayout.setEnableLoadMore(false);
                }
                // Page 1 replaces the loaded list and later pages append to it; the whole list is
                // regrouped each time, so a day split across two pages ends up in one group.
                if (page == 1) {
                    cloudList = fileList;
                } else {
                    cloudList.addAll(fileList);
                }

                adapter.setItems(buildDisplayList(cloudList));
            }

            @Override
            public void onError(String error) {
                // Undoes the increment made by load-more, so the next attempt asks for the same
                // page again; page 1 is left alone.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    public final void initRecyclerView() {
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        // Four columns: items whose adapter view type is 1 sit four to a row, and every other item
        // spans all four.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                if (viewType == 1) {
                    return 1;
                }
                return 4;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridDividerItemDecoration(context));
        adapter = new QDCloudRecentAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyViewStub);
    }

    /**
     * Groups the server's recent files by day: a date header, at most four images, then the other files
     *
     * @param array recent files returned by the server
     * @return the list shown by the adapter
     */
    public final List<QDCloud> buildDisplayList(JsonArray array) {
        List<QDCloud> result = new ArrayList<>();
        // Stays empty until the first item, so the first day change adds nothing from the
        // still-empty lists and stores no map entry.
        String currentDay = "";
        List<QDCloud> imageList = new ArrayList<>();
        List<QDCloud> fileList = new ArrayList<>();
        // Items of one day must come in a row for one group per day; a day that shows up again
        // later gets a second header and overwrites its map entry.
        for (JsonElement json : array) {
            QDCloud cloud = parseCloud(json.getAsJsonObject());
            // op_time is multiplied by 1000 before formatting, and only the calendar day is kept
            // as the grouping key.
            String day = DateUtils.format(cloud.getOpTime() * 1000L, "yyyy-MM-dd");
            if (!TextUtils.equals(currentDay, day)) {
                // On a day change the previous day's images are stored as a copy, because
                // imageList is cleared and reused for the next day just below.
                if (!TextUtils.isEmpty(currentDay)) {
                    List<QDCloud> clone = new ArrayList<>();
                    clone.addAll(imageList);
                    dayCloudMap.put(currentDay, clone);
                }

                // At most four image tiles are shown per day, and the fourth carries the count of
                // the rest. Example: six images give tiles one to four with moreCount 2 on the
                // fourth, while dayCloudMap still holds all six.
                if (imageList.size() > 4) {
                    imageList.get(3).setMoreCount(imageList.size() - 4);
                    result.addAll(imageList.subList(0, 4));
                } else {
                    result.addAll(imageList);
                }
                // Non-image files follow their day's images, in server order.
                result.addAll(fileList);
                imageList.clear();
                fileList.clear();

                // A header item of type 7 holding the day text starts each new day's group.
                QDCloud date = new QDCloud();
                date.setType(7);
                date.setName(day);
                result.add(date);
                currentDay = day;
            }

            // An image becomes a type 8 tile only when the user's level is at least the file's;
            // other images stay type 5 file rows, like non-image files.
            if (isImageFile(cloud.getName()) && QDLoginInfo.getInstance().getMmLevel() >= cloud.getMmLevel()) {
                cloud.setType(8);
                imageList.add(cloud);
            } else {
                fileList.add(cloud);
            }
        }

        // The last day is stored after the loop; the live list needs no copy here because nothing
        // clears it afterwards.
        if (!TextUtils.isEmpty(currentDay)) {
            dayCloudMap.put(currentDay, imageList);
        }

        if (imageList.size() > 4) {
            imageList.get(3).setMoreCount(imageList.size() - 4);
            result.addAll(imageList.subList(0, 4));
        } else {
            result.addAll(imageList);
        }

        result.addAll(fileList);

        return result;
    }

    /**
     * Opens all recent images of a day
     *
     * @param day the day
     */
    public void openAllPics(String day) {
        // Passes the raw urls of every image of the day, including those beyond the four tiles; a
        // day with no map entry opens nothing.
        Intent intent = new Intent(context, QDCloudAllPicActivity.class);
        intent.putExtra("title", day);
        List<QDCloud> list = dayCloudMap.get(day);
        if (list != null) {
            ArrayList<String> imgList = new ArrayList<>();
            for (QDCloud cloud : list) {
                imgList.add(cloud.getUrl());
            }
            intent.putStringArrayListExtra("imgList", imgList);
            startActivity(intent);
        }
    }

    /**
     * Opens the images of a day, starting at the given one
     *
     * @param day      the day
     * @param imageUrl url of the image shown first
     */
    public void openImagePreview(String day, String imageUrl) {
        Intent intent = new Intent(context, QDPreviewImgActivity.class);
        List<QDCloud> list = dayCloudMap.get(day);
        if (list != null) {
            ArrayList<String> imgList = new ArrayList<>();
            // Position stays 0 when no url matches; the comparison ignores case, and with
            // duplicates the last match wins. Urls are compared raw but passed on through
            // FileUtils.getFileUrl.
            int position = 0;
            for (int i = 0; i < list.size(); i++) {
                String url = list.get(i).getUrl();
                if (url.equalsIgnoreCase(imageUrl)) {
                    position = i;
                }
                imgList.add(FileUtils.getFileUrl(url));
            }
            intent.putStringArrayListExtra("imgList", imgList);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    /**
     * Takes the text from the last dot, dot included, and looks it up exactly: photo.jpg gives
     * .jpg and is an image, photo.JPG gives .JPG and is not, and a name without a dot is never an
     * image.
     */
    public final boolean isImageFile(String name) {
        if (name.contains(".")) {
            String suffix = name.substring(name.lastIndexOf("."));
            if (suffixList.contains(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a clicked cloud file from local storage, or previews or downloads it
     *
     * @param cloud the cloud file
     */
    public void openCloudFile(QDCloud cloud) {
        String filePath;
        // Local copies are named by md5 plus the name's suffix; a file with no md5 is looked up by
        // its plain name.
        if (TextUtils.isEmpty(cloud.getMd5())) {
            filePath = FilePaths.CLOUD_PATH + cloud.getName();
        } else {
            filePath = FilePaths.CLOUD_PATH + cloud.getMd5() + FileUtils.getFileSuffix(cloud.getName());
        }

        File targetFile = new File(filePath);
        if (targetFile.exists()) {
            // Equal size means the download finished, so the file opens locally; a shorter file
            // stores its length as readLength, so the download screen shows that progress and
            // continues from it.
            if (targetFile.length() == cloud.getSize()) {
                FileUtils.openLocalFile(context, filePath, cloud.getName());
            } else {
                cloud.setReadLength(targetFile.length());
                openFileOrDownload(cloud);
            }
        } else {
            // With no copy at the default path, a stored transfer record for this md5 may point to
            // a file saved elsewhere, which opens directly; otherwise the file is fetched again.
            QDCloudFileTrans trans = QDCloudFileTransDao.getInstance().getTransById(cloud.getMd5());
            if (trans != null) {
                if (new File(trans.getFilePath()).exists()) {
                    FileUtils.openFile(context, trans.getFilePath());
                } else {
                    openFileOrDownload(cloud);
                }
            } else {
                openFileOrDownload(cloud);
            }
        }
    }

    /**
     * Previews the file on the server when possible, otherwise records a download and opens the download screen
     *
     * @param cloud the cloud file
     */
    public final void openFileOrDownload(QDCloud cloud) {
        // A remote preview needs a previewable type, the remote preview feature flag and a size no
        // larger than the preview limit; only the id is sent, and nothing is stored or downloaded.
        if (FileUtils.isPreviewable(cloud.getName())) {
            // previewable type: check whether its size allows a preview
            if (FileUtils.isFeatureEnabled(QDAceConfig.C_FLAG_REMOTE_PREVIEW) && cloud.getSize() <= FileUtils.getMaxPreviewSize()) {
                // server preview
                ((QDBaseActivity) context).remotePreviewFile(cloud.getId());
                return;
            }
        }
        // record the download in the database
        QDCloudFileTrans trans = new QDCloudFileTrans();
        trans.setFolderId(cloud.getpId());
        trans.setRootId(cloud.getRootId());
        trans.setName(cloud.getName());
        // Status 4 and direction 0 are stored as given; openCloudFile later finds this record by
        // its md5.
        trans.setStatus(4);
        trans.setCreateTime(cloud.getCreateTime());
        trans.setCreateId(cloud.getCreateId());
        trans.setCreateName(cloud.getCreateName());
        trans.setDirection(0);
        trans.setSize(cloud.getSize());
        trans.setMd5(cloud.getMd5());
        QDCloudFileTransDao.getInstance().insertTrans(trans);
        Intent intent = new Intent(context, QDCloudFileDownloadActivity.class);
        // The cloud item goes to the download screen with any readLength that openCloudFile set.
        intent.putExtra("cloud", cloud);
        startActivity(intent);
    }

    /**
     * Builds a type 5, status 3 item from one server object. folder_id may be JSON null and
     * becomes an empty string, and a missing mm_level becomes 0. Every other key must be present
     * and non-null, because Gson's get returns null for a missing key and the conversion call then
     * throws.
     */
    public final QDCloud parseCloud(JsonObject json) {
        QDCloud cloud = new QDCloud();
        cloud.setType(5);
        cloud.setId(json.get("id").getAsString());
        cloud.setName(json.get("name").getAsString());
        cloud.setCreateName(json.get("create_uname").getAsString());
        cloud.setCreateId(json.get("create_uid").getAsString());
        cloud.setCreateTime(json.get("create_time").getAsLong());
        cloud.setRootId(json.get("root_id").getAsString());
        cloud.setpId(json.get("folder_id").isJsonNull() ? "" : json.get("folder_id").getAsString());
        cloud.setStatus(3);
        cloud.setSize(json.get("size").getAsLong());
        cloud.setUrl(json.get("url_original").getAsString());
        cloud.setMd5(json.get("md5").getAsString());
        cloud.setOpTime(json.get("op_time").getAsLong());
        cloud.setMmLevel(json.has("mm_level") ? json.get("mm_level").getAsInt() : 0);
        return cloud;
    }
}
