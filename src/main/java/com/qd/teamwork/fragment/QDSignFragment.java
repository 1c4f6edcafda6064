/*
 * Runs a field check-in screen on top of the shared clock fragment: the user picks participants,
 * takes one photo and adds an optional note, then submits them with the current location. Choosing
 * participants goes through selectUsers, onActivityResult and applySelectedContacts, and the
 * choice is also saved as an "id:name|" string so restoreSelectedMembers can rebuild it later. A
 * photo goes through takePhoto, compressPhoto, stampPhoto and uploadPhoto, and the upload sets
 * attachId and uploadedFile. submitClock reads selectedMembers, attachId and uploadedFile, and
 * refuses to send until both participants and an uploaded photo exist. submitCallback then resets
 * that shared state after a successful save.
 */
package com.qd.teamwork.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDFileManager;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.manager.QDSignManager;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDBaseActivity;
import com.qd.teamwork.activity.QDClockActivity;
import com.qd.teamwork.activity.QDPreviewImgActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;
import com.qd.teamwork.activity.QDWebActivity;
import com.qd.teamwork.entity.QDContact;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.DownloadCallback;
import unnamed.AvatarGenerator;
import unnamed.MediaPicker;
import com.google.gson.JsonObject;

/**
 * 外勤打卡
 */
public class QDSignFragment extends QDClockFragment implements TextWatcher,View.OnClickListener {

    public TextView selectedUsersText;
    public TextView countText;
    public TextView helpText;
    public EditText markInput;
    public TextView markTag;
    public TextView attachTag;
    public FrameLayout imageFrame;
    public ImageView photoIcon;
    public ImageView imagePreview;
    public ImageView deleteButton;
    public LinearLayout markLayout;
    public RelativeLayout signUserLayout;
    /**
     * Each entry holds exactly the keys "id" and "name", and the list is serialized as-is into the
     * "users" request field.
     */
    public List<Map<String,String>> selectedMembers;
    public String photoPath;
    /**
     * Gid of the uploaded photo; an empty or null value means no usable photo, which blocks
     * submitClock.
     */
    public String attachId;
    public QDFileModel uploadedFile;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views used below are bound in onViewCreated, which the fragment lifecycle runs
        // before this method.
        groupText.setVisibility(View.GONE);
        locationText.setVisibility(View.GONE);
        clockText.setText(R.string.field_clock_in);

        markTag.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);
        markLayout.setVisibility(View.VISIBLE);
        signUserLayout.setVisibility(View.VISIBLE);
        attachTag.setVisibility(View.VISIBLE);
        photoIcon.setVisibility(View.VISIBLE);

        // Must be created before restoreSelectedMembers, which appends to it.
        selectedMembers = new ArrayList<>();
        restoreSelectedMembers();
        //添加点击事件
        markInput.addTextChangedListener(this);
        signUserLayout.setOnClickListener(this);
        photoIcon.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        imagePreview.setOnClickListener(this);
        helpText.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isNew = true;

        markTag = view.findViewById(R.id.tv_mark_tag);
        attachTag = view.findViewById(R.id.tv_attach_tag);
        countText = view.findViewById(R.id.tv_count);
        helpText = view.findViewById(R.id.tv_help);

        markInput = view.findViewById(R.id.et_mark);
        markLayout = view.findViewById(R.id.layout_mark);
        signUserLayout = view.findViewById(R.id.layout_sign_user);

        imageFrame = view.findViewById(R.id.fl_img);
        photoIcon = view.findViewById(R.id.iv_lr_photo);
        selectedUsersText = view.findViewById(R.id.tv_select);
        imagePreview = view.findViewById(R.id.iv_rl_img);
        deleteButton = view.findViewById(R.id.iv_rl_del);
    }

    //打卡备注字数监听
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Truncating here calls this method again with exactly 50 characters, so the counter still
        // ends up right. For example, pasting 60 characters keeps the first 50, moves the cursor
        // to the end and shows "50/50".
        if(s.length() > 50){
            markInput.setText(s.toString().substring(0,50));
            markInput.setSelection(markInput.length());
        }
        countText.setText(markInput.getText().length()+"/50");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void submitClock() {

        // Both checks return before the button is disabled, so a rejected tap leaves the UI
        // unchanged.
        if (selectedMembers.size() == 0) {
            QDUtil.showToast(context, R.string.sign_empty_member_tip);
            return;
        }

        if (TextUtils.isEmpty(attachId)) {
            QDUtil.showToast(context, R.string.sign_empty_photo_tip);
            return;
        }

        // The button stays disabled until submitCallback reports success or error, which prevents
        // duplicate submissions.
        clockText.setText(R.string.str_signing);
        signLayout.setEnabled(false);

        String userList = QDGson.getGson().toJson(selectedMembers);
        Map<String,String> requestMap = new HashMap<>();
        requestMap.put("type","3");
        requestMap.put("note",markInput.getText().toString());
        requestMap.put("latitude",String.valueOf(latitude));
        requestMap.put("longitude",String.valueOf(longitude));
        requestMap.put("area",area);

        // The attachs array always has one element; if uploadedFile is null, that element is an
        // empty object.
        JsonObject fileData = new JsonObject();
        if(uploadedFile != null){
            fileData.addProperty("id",attachId);
            fileData.addProperty("name",uploadedFile.getName());
            fileData.addProperty("url",uploadedFile.getUrl());
        }
        List<JsonObject> attach = new ArrayList<>();
        attach.add(fileData);
        requestMap.put("attachs",QDGson.getGson().toJson(attach));

        requestMap.put("users",userList);
        //收起键盘
        ((QDBaseActivity)getActivity()).hideSoftInput();
        //执行请求
        QDSignManager.getInstance().saveSign(requestMap,punchMode,submitCallback);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_help:
                Intent it = new Intent(context, QDWebActivity.class);
                // The help page address is built from the configured server base URL.
                it.putExtra("webUrl", FileUtils.getServerUrl() + "/addon_kaoqin/index/help");
                context.startActivity(it);
                break;
            case R.id.iv_lr_photo:
                MediaPicker.startCameraFromFragment(QDSignFragment.this);
                break;
            case R.id.iv_rl_img:
                ArrayList<String> imageList = new ArrayList<>(1);
                // The preview activity takes a list, so the single local photo is wrapped in a
                // one-element list.
                imageList.add(photoPath);
                Intent intent1 = new Intent(context,QDPreviewImgActivity.class);
                intent1.putStringArrayListExtra("imgList",imageList);
                startActivity(intent1);
                break;
            case R.id.iv_rl_del:
                imageFrame.setVisibility(View.GONE);
                photoIcon.setVisibility(View.VISIBLE);
                // Clearing attachId alone is enough to make submitClock require a new photo;
                // uploadedFile is left as it is.
                attachId = "";
                break;
            case R.id.layout_sign_user:
                selectUsers();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers or cameras return here without touching the current selection or
        // photo.
        if(resultCode != Activity.RESULT_OK){
            return;
        }

        switch (requestCode){
            // 100 matches the request code used in selectUsers.
            case 100://从联系人页面获取参与人员
                ArrayList<QDContact> contactList = data.getParcelableArrayListExtra("selectedUserList");
                applySelectedContacts(contactList);
                break;
            case 102: //拍照之后渲染照片
                takePhoto();
                break;
            default:

        }
    }

    //跳转至打卡人员选择
    public final void selectUsers(){
        ArrayList<String> ids = new ArrayList<>(1);
        // The logged-in user's id is passed as banned, so the user cannot be chosen as one of the
        // participants.
        ids.add(QDLoginInfo.getInstance().getUserId());

        Intent intent = new Intent(context, QDSelectContactActivity.class);
        intent.putExtra("selectMode",1001);
        intent.putExtra("limit",10);
        intent.putExtra("isSelectLeader",true);
        intent.putStringArrayListExtra("banIdList",ids);

        // When a selection already exists, both the ids and the contact objects are sent so the
        // picker opens with them preselected.
        if(selectedMembers.size() != 0){
            ArrayList<QDContact> dataList = new ArrayList<>();
            ArrayList<String> selectedList = new ArrayList<>();

            for (Map<String,String> sign : selectedMembers){
                String uid = sign.get("id");
                String name = sign.get("name");
                selectedList.add(uid);

                QDContact qdContact = new QDContact();
                qdContact.setId(uid);
                qdContact.setName(name);
                dataList.add(qdContact);
            }
            intent.putStringArrayListExtra("selectedIdList",selectedList);
            intent.putParcelableArrayListExtra("selectedUserList",dataList);
        }
        startActivityForResult(intent,100);
    }

    /**
     * @desc 打卡记录保存回调
     */
    public QDResultCallBack submitCallback = new QDResultCallBack<String>() {
        @Override
        public void onSuccess(String jsonStr) {
            // Re-enables the button and restores its label, undoing the state set in submitClock.
            signLayout.setEnabled(true);
            clockText.setText(R.string.field_clock_in);

            // Clears the persisted participant string, so restoreSelectedMembers has nothing to
            // restore on the next launch.
            FileUtils.setSignUsers(context,"");

            // The note is read before the input is cleared, because it is passed to the success
            // screen below.
            String mark = markInput.getText().toString();
            markInput.setText("");
            imageFrame.setVisibility(View.GONE);
            photoIcon.setVisibility(View.VISIBLE);
            attachId = "";
            selectedMembers.clear();
            selectedUsersText.setText("");

            // The response body is parsed as a JSON object and its "id" field is passed to the
            // success display along with the area and the note.
            JsonObject jsonObject = QDGson.getGson().fromJson(jsonStr,JsonObject.class);
            ((QDClockActivity)getActivity()).showClockSuccess(jsonObject.get("id").getAsString(),System.currentTimeMillis(),area,mark,true);
        }

        @Override
        public void onError(String errMsg) {
            // Only the button is reset here; the note, photo and participants stay in place so the
            // user can retry.
            QDUtil.showToast(context,errMsg);
            signLayout.setEnabled(true);
            clockText.setText(R.string.field_clock_in);
        }
    };

    //处理选择的联系人数据
    public final void applySelectedContacts(List<QDContact> contactList){
        // The new picker result replaces the old selection completely instead of merging with it.
        if(selectedMembers.size() != 0){
            selectedMembers.clear();
        }

        StringBuilder signUsers = new StringBuilder();//选择的员工储存
        StringBuilder showUsers = new StringBuilder();//显示的员工名字
        for (QDContact contact : contactList){
            Map<String,String> user = new HashMap<>();
            user.put("id",contact.getId());
            user.put("name",contact.getName());
            selectedMembers.add(user);

            showUsers.append(contact.getName()).append(",");

            // For contacts (7, A) and (9, B) this builds "7:A|9:B|" for storage, and the display
            // text becomes "A,B" once the trailing comma is cut off.
            signUsers.append(contact.getId()).append(":").append(contact.getName()).append("|");
        }

        FileUtils.setSignUsers(context,signUsers.toString());
        selectedUsersText.setText(showUsers.toString().substring(0,showUsers.toString().length() - 1));
    }

    //照片信息进行压缩
    public final void compressPhoto(String imagePath){
        // photoPath still holds the camera file when this starts; on success it is replaced by the
        // compressed file's path.
        MediaPicker.openImagePicker(context, imagePath, FilePaths.IMAGE_DIR, new DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                photoPath = file.getPath();
                //在压缩图片上盖印信息
                stampPhoto();
                //上传压缩过后的图片
                uploadPhoto();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(Throwable throwable) {
                //压缩失败时在原图上盖印信息
                stampPhoto();
                //上传原图
                uploadPhoto();
            }
        });
    }

    //上传照片
    public final void uploadPhoto(){
        // Uploads whatever file photoPath names at this moment, so it must run after stampPhoto
        // has rewritten that file.
        File file = new File(photoPath);

        Map<String,String> data = new HashMap<>();
        data.put("type","app");

        QDFileManager.getInstance().uploadFile(file, data, new QDFileCallBack<QDFileModel>() {
            @Override
            public void onUploadSuccess(QDFileModel result) {
                // Hides the loading dialog that takePhoto showed; the failure branch below hides
                // it as well.
                getWaitingDialog().hideLoading();
                uploadedFile = result;
                // Setting attachId here is what lets submitClock pass its photo check.
                attachId = result.getGid();

                imageFrame.setVisibility(View.VISIBLE);
                photoIcon.setVisibility(View.GONE);

                //绘制预览图
                ImageLoader.getInstance().displayImage(context,photoPath,imagePreview);
            }

            @Override
            public void onUploading(String s, int i) {

            }

            @Override
            public void onUploadFailed(String s) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context,s);
            }
        });
    }

    //获取地点图片盖印信息
    public final void stampPhoto() {
        // Decodes the file, adds a watermark with the area, the current time and the user name,
        // and writes the result back over the same path.
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        //在图片上输出信息，并保存到原路径
        FileUtils.saveImage(AvatarGenerator.addWatermark(context, bitmap,
                area, FileUtils.getCurrentTime(), QDLoginInfo.getInstance().getUserName()),photoPath);
    }

    //恢复已经选择的成员
    public final void restoreSelectedMembers(){
        StringBuilder builder = new StringBuilder();
        // Reads the "id:name|" string written by applySelectedContacts; an empty value means
        // nothing to restore.
        String contacts = FileUtils.getSignUsers(context);
        if (TextUtils.isEmpty(contacts)) {
            return;
        }

        // Java's split drops trailing empty strings, so "7:A|9:B|" yields two entries, not three.
        String[] contactList = contacts.split("\\|");
        for (String contact : contactList) {
            String[] temp = contact.split(":");
            String uid = temp[0];
            String name = temp[1];

            builder.append(name).append(",");

            Map<String, String> data = new HashMap<>();
            data.put("id", uid);
            data.put("name", name);
            selectedMembers.add(data);
        }
        selectedUsersText.setText(builder.toString().substring(0, builder.toString().length() - 1));
    }

    /**
     * @desc 相机回调，处理拍摄的照片
     */
    public final void takePhoto() {
        // The dialog shown here is hidden either in uploadPhoto's callbacks or in the missing-file
        // branch below.
        getWaitingDialog().showLoading();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            //安卓10及以上的新方案
            photoPath = MediaPicker.getCapturedPath(context);
        } else {
            //安卓9及以下的拍照方案
            photoPath = MediaPicker.getTempFilePath();
        }

        File file = new File(photoPath);
        //压缩照片
        if (!TextUtils.isEmpty(photoPath) && file.exists()) {
            compressPhoto(photoPath);
        }else{
            getWaitingDialog().hideLoading();
            QDUtil.showToast(context, R.string.file_url_empty);
        }
    }
}
