/*
 * Lists a set of the user's own files in one of two layouts and opens, previews, plays or forwards
 * them on tap. The caller creates it with newInstance, which stores mode in the arguments read
 * back in onAttach. The caller must also hand over the list through setFiles before the view is
 * set up, since onActivityCreated gives that list to the adapter. Mode 0 shows a ListView backed
 * by QDSelfFileAdapter; any other mode shows a four-column grid backed by SelfFileGridAdapter,
 * whose taps go to fileClickListener. Files without a usable local copy are streamed, previewed
 * remotely or downloaded, subject to the mobile-download ban flag.
 */
package com.qd.teamwork.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.http.QDFileManager;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDBaseActivity;
import com.qd.teamwork.activity.QDPlayVideoActivity;
import com.qd.teamwork.activity.QDPreviewImgActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;
import com.qd.teamwork.adapter.QDSelfFileAdapter;
import com.qd.teamwork.entity.QDSelfFile;
import com.qd.teamwork.widget.GridDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionPopupMenu;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.MultiItemClickListener;
import unnamed.SelfFileGridAdapter;

public class QDSelfFileFragment extends QDBaseFragment {

    /**
     * Cached so that a later onCreateView returns the same inflated view and found children
     * instead of inflating again.
     */
    public View rootView;
    public RecyclerView recyclerView;
    public ListView listView;
    /**
     * One list given to whichever adapter the mode picks; the grid span lookup also reads it by
     * position.
     */
    public List<QDSelfFile> files;
    public QDSelfFileAdapter adapter;
    /**
     * 0 selects the list layout, any other value selects the grid.
     */
    public int mode;

    public static QDSelfFileFragment newInstance(int mode){
        Bundle bundle = new Bundle();
        bundle.putInt("mode",mode);
        QDSelfFileFragment fragment = new QDSelfFileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the arguments set by newInstance; mode is read here so it is known before
        // onActivityCreated branches on it.
        mode = getArguments().getInt("mode");
    }

    public void setFiles(List<QDSelfFile> files) {
        this.files = files;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_self_file,container,false);
            recyclerView = rootView.findViewById(R.id.recycler_view);
            listView = rootView.findViewById(R.id.lv_list);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mode==0){
            recyclerView.setVisibility(View.GONE);
            adapter = new QDSelfFileAdapter(context);
            listView.setAdapter(adapter);
            adapter.setFiles(files);
        }else {
            listView.setVisibility(View.GONE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context,4);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Entries with an empty id take all four columns and the others take one cell;
                    // for example id-less, three with ids, then id-less gives a full row, a row of
                    // three, then another full row.
                    if(TextUtils.isEmpty(files.get(i).getId())){
                        return 4;
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(new GridDividerItemDecoration(context));
            SelfFileGridAdapter gridAdapter = new SelfFileGridAdapter(context,fileClickListener);
            recyclerView.setAdapter(gridAdapter);
            gridAdapter.setFiles(files);
        }
        // The forward menu is bound to the ListView in both modes, and its row positions are
        // resolved through the list adapter.
        showFileMenu(listView);
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDSelfFile file = adapter.getItem(position);
                // Dispatches on the file's type code; codes not listed here do nothing.
                switch (file.getType()){
                    case 100:
                    case 103:
                        //打开文件
                        String filePath = file.getFilePath();
                        // A missing or stale local path falls back to downloadOrPreview, which
                        // applies the ban check and may preview remotely; an existing local file
                        // opens directly.
                        if(TextUtils.isEmpty(filePath)){
                            downloadOrPreview(file);
                        }else {
                            File f = new File(filePath);
                            if(f.exists()){
                                FileUtils.openFile(context,filePath);
                            }else {
                                downloadOrPreview(file);
                            }
                        }
                        break;
                    case 101:
                        //预览图片
                        ArrayList<String> imgList = new ArrayList<>(1);
                        // A local copy is used only if the path is set and the file still exists;
                        // otherwise the URL is built from the stored remote address. The preview
                        // activity always gets a one-item list.
                        if(TextUtils.isEmpty(file.getFilePath())){
                            imgList.add(FileUtils.getFileUrl(file.getFileRemoteUrl()));
                        }else {
                            File f = new File(file.getFilePath());
                            if(f.exists()){
                                imgList.add(file.getFilePath());
                            }else {
                                imgList.add(FileUtils.getFileUrl(file.getFileRemoteUrl()));
                            }
                        }
                        Intent picIntent = new Intent(context,QDPreviewImgActivity.class);
                        picIntent.putStringArrayListExtra("imgList",imgList);
                        startActivity(picIntent);
                        break;
                    case 102:
                        //播放视频
                        Intent videoIntent = new Intent(context,QDPlayVideoActivity.class);
                        String currentFilePath = file.getFilePath();
                        // Playing from the remote URL is blocked with a toast while the ban flag
                        // is set; an existing local file plays regardless of the flag.
                        if(TextUtils.isEmpty(currentFilePath)){
                            if(FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)){
                                QDUtil.showToast(context,R.string.ban_mobile_download_file);
                                return;
                            }
                            videoIntent.putExtra("filePath",FileUtils.getFileUrl(file.getFileRemoteUrl()));
                        }else {
                            File f = new File(currentFilePath);
                            if(f.exists()){
                                videoIntent.putExtra("filePath",file.getFilePath());
                            }else {
                                if(FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)){
                                    QDUtil.showToast(context,R.string.ban_mobile_download_file);
                                    return;
                                }
                                videoIntent.putExtra("filePath",FileUtils.getFileUrl(file.getFileRemoteUrl()));
                            }
                        }
                        startActivity(videoIntent);
                        break;
                }
            }
        });
    }

    public final void showFileMenu(View v){
        List<String> menuItems = new ArrayList<>();
        List<Integer> resIds = new ArrayList<>();
        menuItems.add(getResources().getString(R.string.str_forward));
        resIds.add(R.mipmap.ic_popup_forward);
        ActionPopupMenu actionPopupMenu = new ActionPopupMenu();
        actionPopupMenu.bind(context, v, menuItems, resIds, new ActionPopupMenu.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int position, int menuPosition, String itemName) {
                // Only one menu entry exists, so menuPosition 0 is forward; position is the
                // pressed row, looked up in the list adapter.
                if(menuPosition==0){
                    forwardMessage(adapter.getItem(position));
                }
            }
        });
        // The menu's pointer arrow is 16 by 8 dp and dark gray.
        actionPopupMenu.setIndicator(actionPopupMenu.createIndicator(actionPopupMenu.dpToPx(16f),
                actionPopupMenu.dpToPx(8f),
                Color.DKGRAY));
    }

    /**
     * Grid taps: type 101 follows the same local-then-remote image rule as the list, and every
     * other type is handled as a video with the same ban check, so the grid never reaches
     * downloadOrPreview.
     */
    public SelfFileGridAdapter.OnFileClickListener fileClickListener = new SelfFileGridAdapter.OnFileClickListener() {
        @Override
        public void onFileClick(int i, QDSelfFile file) {
            if(file.getType()==101){
                ArrayList<String> imgList = new ArrayList<>(1);
                if(TextUtils.isEmpty(file.getFilePath())){
                    imgList.add(FileUtils.getFileUrl(file.getFileRemoteUrl()));
                }else {
                    File f = new File(file.getFilePath());
                    if(f.exists()){
                        imgList.add(file.getFilePath());
                    }else {
                        imgList.add(FileUtils.getFileUrl(file.getFileRemoteUrl()));
                    }
                }
                Intent picIntent = new Intent(context,QDPreviewImgActivity.class);
                picIntent.putStringArrayListExtra("imgList",imgList);
                startActivity(picIntent);
            }else {
                //播放视频
                Intent videoIntent = new Intent(context,QDPlayVideoActivity.class);
                String currentFilePath = file.getFilePath();
                if(TextUtils.isEmpty(currentFilePath)){
                    if(FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)){
                        QDUtil.showToast(context,R.string.ban_mobile_download_file);
                        return;
                    }
                    videoIntent.putExtra("filePath",FileUtils.getFileUrl(file.getFileRemoteUrl()));
                }else {
                    File f = new File(currentFilePath);
                    if(f.exists()){
                        videoIntent.putExtra("filePath",file.getFilePath());
                    }else {
                        if(FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)){
                            QDUtil.showToast(context,R.string.ban_mobile_download_file);
                            return;
                        }
                        videoIntent.putExtra("filePath",FileUtils.getFileUrl(file.getFileRemoteUrl()));
                    }
                }
                startActivity(videoIntent);
            }
        }
    };

    /**
     * Previews the file remotely when allowed, otherwise downloads and opens it
     */
    public final void downloadOrPreview(QDSelfFile file){
        // The ban check comes first, so neither remote preview nor download happens while it is
        // set.
        if(FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)){
            QDUtil.showToast(context,R.string.ban_mobile_download_file);
            return;
        }
        String fileId = file.getId();
        // Remote preview needs all three conditions: a previewable name, the remote-preview flag
        // on, and a size no larger than the maximum. It hands over only the id and requires the
        // host activity to be a QDBaseActivity.
        if(FileUtils.isPreviewable(file.getName())&&
                FileUtils.isEnabled(QDAceConfig.C_FLAG_REMOTE_PREVIEW)&&
                file.getSize()<=FileUtils.getMaxPreviewSize()){
            ((QDBaseActivity)context).remotePreviewFile(fileId);
            return;
        }
        // The target name joins the last path parts of id and name, so id abc and name
        // docs/report.pdf give fileDir plus abc_report.pdf; a null id or name becomes the text
        // null.
        String filePath = FilePaths.fileDir + baseName(fileId) +"_"+baseName(file.getName());
        String url = FileUtils.getFileUrl(file.getFileRemoteUrl());
        // The waiting dialog stays up until one of the two end callbacks dismisses it; progress
        // updates are ignored.
        getWaitingDialog().show();
        QDFileManager.getInstance().downloadFile(filePath, url, new QDFileDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(String s) {
                getWaitingDialog().dismiss();
                // Opens the path reported by the download callback, not the one requested.
                FileUtils.openFile(context,s);
            }

            @Override
            public void onDownLoading(int i) {

            }

            @Override
            public void onDownLoadFailed(String s) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context,R.string.file_download_failed);
            }
        });
    }

    /**
     * Returns the last element of a path, so a/b.txt gives b.txt, and passes null through.
     */
    private static String baseName(String name){
        return name==null ? null : new File(name).getName();
    }

    /**
     * Forwarding file
     */
    public final void forwardMessage(QDSelfFile file){
        String msgId = file.getMsgId();
        // Forwarding needs the original message from the local database; if none is found for the
        // file's msgId, the action does nothing.
        QDMessage message = QDMessageDao.getInstance().getMessageByMsgId(msgId);
        if(message!=null){
            Intent selectIntent = new Intent(context,QDSelectContactActivity.class);
            // The contact picker receives selectMode 1004 and the whole message object.
            selectIntent.putExtra("selectMode",1004);
            selectIntent.putExtra("message",message);
            startActivity(selectIntent);
        }
    }
}
