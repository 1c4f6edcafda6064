/*
 * Supplies shared behaviour for the app's fragments: title bar and empty-state view lookups,
 * waiting and warning dialogs built on first use, the add-action popup menu, and group creation
 * from a contact selection. The context field is filled in onActivityCreated, and the dialog
 * getters and popup helpers all build views from it, so they belong after that callback. Group
 * creation runs as a chain. createGroupFromSelectedContacts gathers avatars through a Handler and
 * combines them into one image file. createGroupWithAvatarFile uploads that file when it exists,
 * and requestCreateGroup sends the request, opens the new group chat and dismisses the waiting
 * dialog shown at the start.
 */
package com.qd.teamwork.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDAddFriendOrGroupActivity;
import com.qd.teamwork.activity.QDBaseActivity;
import com.qd.teamwork.activity.QDGroupChatActivity;
import com.qd.teamwork.activity.QDMassMessageSendActivity;
import com.qd.teamwork.activity.QDPersonChatActivity;
import com.qd.teamwork.activity.QDScanActivity;
import com.qd.teamwork.activity.QDSearchRemoteActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;
import com.qd.teamwork.activity.QDSyncContactActivity;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.view.QDWaitingDialog;
import com.qd.teamwork.view.QDWarnDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AvatarGenerator;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.PopupItemHolder;
import androidx.fragment.app.FragmentTransaction;
import com.eldanix.base.config.QDAceConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class QDBaseFragment extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState records whether the fragment was hidden; onCreate
     * reads it back.
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    /**
     * Host context, null until onActivityCreated; the dialogs, popup rows and intents built here
     * all use it.
     */
    public Context context;

    public View contentView;
    public View titleBarView;
    /**
     * Must be assigned by a subclass before setEmptyView is called, because that method looks up
     * the text and icon inside it.
     */
    public View emptyContainer;
    public TextView emptyText;
    public ImageView emptyIcon;

    /**
     * Filled by initTitleBar; an id that is not present in the passed layout leaves its field
     * null.
     */
    public TextView titleBackText;
    public TextView titleCloseText;
    public TextView titleRightText;
    public ImageView titleRightIcon;
    public TextView titleFuncText;
    public ImageView titleFuncIcon;
    public ImageView titleSearchIcon;
    public TextView titlePointText;
    public ImageView titlePointIcon;

    /**
     * Created on first use by the getters below, so call the getters rather than reading these
     * fields, which stay null until then.
     */
    public QDWaitingDialog waitingDialog;
    public QDWarnDialog warnDialog;

    public QDWarnDialog getWarnDialog() {
        if (warnDialog == null) {
            warnDialog = new QDWarnDialog(context);
        }
        return warnDialog;
    }

    public QDWaitingDialog getWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new QDWaitingDialog(context);
        }
        return waitingDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the fragment is recreated from saved state, the hidden flag recorded by
        // onSaveInstanceState is reapplied through a fragment transaction, so the fragment returns
        // with the same hidden or shown state it had before.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            final boolean isSupportHidden =
                    savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    /**
     * Fills the empty-state placeholder with the given drawable and string resources; with
     * emptyContainer still null the first lookup throws.
     */
    public void setEmptyView(int resourceId, int textId) {
        emptyText = emptyContainer.findViewById(R.id.tv_empty);
        emptyIcon = emptyContainer.findViewById(R.id.iv_empty);
        emptyText.setText(textId);
        emptyIcon.setImageResource(resourceId);
    }

    /**
     * Binds the title bar fields from view; the name and status labels are looked up but kept only
     * as locals.
     */
    public void initTitleBar(View view) {
        titleBackText = view.findViewById(R.id.tv_title_back);
        titleCloseText = view.findViewById(R.id.tv_title_close);
        TextView titleNameText = view.findViewById(R.id.tv_title_name);
        TextView titleStatusText = view.findViewById(R.id.tv_title_status);
        titleRightText = view.findViewById(R.id.tv_title_right);
        titleRightIcon = view.findViewById(R.id.iv_title_right);
        titleFuncText = view.findViewById(R.id.tv_title_func);
        titleFuncIcon = view.findViewById(R.id.iv_title_func);
        titlePointText = view.findViewById(R.id.tv_title_point);
        titleSearchIcon = view.findViewById(R.id.iv_title_search);
        titlePointIcon = view.findViewById(R.id.iv_title_point);
    }

    /**
     * Builds the add menu and shows it below view. From the contact screen it offers add group
     * (unless the create-group ban flag is set), add friend or group, and sync contact. Otherwise
     * it offers add group, add friend or group, scan, the self chat and mass messages, followed by
     * any custom entries from the login config. The final true makes the popup window focusable.
     */
    public void showAddPopupMenu(View view, boolean isFromContact) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.view_popup_menu_add, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        LinearLayout parentLayout = popupView.findViewById(R.id.layout_container);

        if (!FileUtils.hasFeatureFlag(QDAceConfig.MSG_ACE_BAN_CREATE_GROUP)) {
            addPopupMenuItem(popupWindow, parentLayout, 1, isFromContact);
        }
        addPopupMenuItem(popupWindow, parentLayout, 2, isFromContact);
        if (!isFromContact) {
            addPopupMenuItem(popupWindow, parentLayout, 3, false);
            addPopupMenuItem(popupWindow, parentLayout, 4, false);
            addPopupMenuItem(popupWindow, parentLayout, 5, false);

            // The login config is a JSON string whose client_ext member is itself a JSON-encoded
            // string, so it has to be parsed a second time to reach ui_mainmenu_mobile.
            JsonObject loginJsonObject = QDGson.getGson().fromJson(QDLoginInfo.getInstance().getConfig(), JsonObject.class);

            if (loginJsonObject.has("client_ext")) {
                JsonObject clientJsonObject = QDGson.getGson().fromJson(loginJsonObject.get("client_ext").getAsString(), JsonObject.class);
                if (clientJsonObject.has("ui_mainmenu_mobile")
                        && clientJsonObject.get("ui_mainmenu_mobile").isJsonArray()) {
                    JsonArray jsonArray = clientJsonObject.get("ui_mainmenu_mobile").getAsJsonArray();
                    int jsonArraySize = jsonArray.size();
                    // Every custom entry except the last is passed true, so only the last one
                    // hides its badge; with three entries, indices 0 and 1 keep it and index 2
                    // hides it.
                    for (int i = 0; i < jsonArraySize; i++)
                        if (i == jsonArraySize - 1) {
                            addCustomPopupItem(popupWindow, parentLayout, jsonArray.get(i).getAsJsonObject(), false);
                        } else {
                            addCustomPopupItem(popupWindow, parentLayout, jsonArray.get(i).getAsJsonObject(), true);
                        }
                }
            }
        } else {
            addPopupMenuItem(popupWindow, parentLayout, 6, true);
        }

        popupWindow.setTouchable(true);
        // Returning false lets each touch continue to the popup's own handling instead of being
        // consumed here.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        // Restores the dimmed background whenever the popup closes, whether by a row click or
        // otherwise.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1);
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view);
        // Dims the host only after the popup is shown; the dismiss listener above undoes this.
        setBackgroundAlpha(0.8f);
    }

    /**
     * Inflates one menu row for a type from 0 to 6 and appends it to parentView. The same type
     * chooses the icon and title and, in the click listener, the screen to open. Any other type
     * yields a row with the layout's default content, and clicking it only dismisses the popup.
     */
    public final void addPopupMenuItem(final PopupWindow popupWindow, LinearLayout parentView, final int type, boolean isFromContact) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_popup_menu, null);
        PopupItemHolder holder = new PopupItemHolder(itemView);
        if (type == 0) {
            holder.icon.setImageResource(R.mipmap.ic_add_public_group);
            holder.title.setText(R.string.add_public_group);
        } else if (type == 1) {
            holder.icon.setImageResource(R.mipmap.ic_add_group);
            holder.title.setText(R.string.add_group);
        } else if (type == 2) {
            holder.icon.setImageResource(R.mipmap.ic_add_friend);
            holder.title.setText(R.string.add_friend_or_group);
            // When the menu is opened from contacts, this row hides its badge if the hide-contact
            // feature is on or the user type is above 5; otherwise the badge stays as inflated.
            if (isFromContact && (FileUtils.hasFeature(QDAceConfig.C_FLAG_HIDE_CONTACT) || QDLoginInfo.getInstance().getUserType() > 5)) {
                holder.badge.setVisibility(View.INVISIBLE);
            }
        } else if (type == 3) {
            holder.icon.setImageResource(R.mipmap.ic_add_scan);
            holder.title.setText(R.string.str_scan);
        } else if (type == 4) {
            holder.icon.setImageResource(R.mipmap.ic_add_self_pc);
            holder.title.setText(R.string.self_pc);
        } else if (type == 5) {
            holder.icon.setImageResource(R.mipmap.ic_add_mass);
            holder.title.setText(R.string.mass_messages);
            // Mass messages is the last fixed row in the non-contact menu. Its badge is therefore
            // hidden unless the config defines the ui_mainmenu_mobile array, whose entries
            // showAddPopupMenu appends after it.
            holder.badge.setVisibility(View.INVISIBLE);
            JsonObject loginJsonObject = QDGson.getGson().fromJson(QDLoginInfo.getInstance().getConfig(), JsonObject.class);
            if (loginJsonObject.has("client_ext")) {
                JsonObject clientJsonObject = QDGson.getGson().fromJson(loginJsonObject.get("client_ext").getAsString(), JsonObject.class);
                if (clientJsonObject.has("ui_mainmenu_mobile") && clientJsonObject.get("ui_mainmenu_mobile").isJsonArray()) {
                    holder.badge.setVisibility(View.VISIBLE);
                }
            }
        } else if (type == 6) {
            holder.icon.setImageResource(R.mipmap.ic_add_contact);
            holder.title.setText(R.string.sync_contact);
            holder.badge.setVisibility(View.INVISIBLE);
        }

        parentView.addView(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) {
                    Intent intent = new Intent(context, QDSearchRemoteActivity.class);
                    intent.putExtra("mode", 1);
                    startActivity(intent);
                } else if (type == 1) {
                    // Starts contact selection in mode 1001 with the current user barred from the
                    // choice; the picked contacts come back through onActivityResult with request
                    // code 101.
                    Intent intent = new Intent(context, QDSelectContactActivity.class);
                    intent.putExtra("selectMode", 1001);
                    ArrayList<String> arrayList = new ArrayList<>(1);
                    arrayList.add(QDLoginInfo.getInstance().getUserId());
                    intent.putStringArrayListExtra("banIdList", arrayList);
                    startActivityForResult(intent, 101);
                } else if (type == 2) {
                    startActivity(new Intent(context, QDAddFriendOrGroupActivity.class));
                } else if (type == 3) {
                    startActivity(new Intent(context, QDScanActivity.class));
                } else if (type == 4) {
                    // Opens a one-to-one chat whose peer is the logged-in user.
                    Intent intent = new Intent(context, QDPersonChatActivity.class);
                    intent.putExtra("chatId", QDLoginInfo.getInstance().getUserId());
                    intent.putExtra("chatName", QDLoginInfo.getInstance().getUserName());
                    intent.putExtra("chatAvatar", QDLoginInfo.getInstance().getUserIcon());
                    startActivity(intent);
                } else if (type == 5) {
                    startActivity(new Intent(context, QDMassMessageSendActivity.class));
                } else if (type == 6) {
                    Intent intent = new Intent(context, QDSyncContactActivity.class);
                    intent.putExtra("selectMode", 1001);
                    startActivity(intent);
                }
                // Every row, whatever its type, closes the popup after acting.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Adds a row described by a config entry. name is required, icon is optional and loaded from
     * its string, and a click opens target with its integer target_type. When showDivider is
     * false, the row's badge view is hidden.
     */
    public final void addCustomPopupItem(final PopupWindow popupWindow, LinearLayout parentView, final JsonObject item, boolean showDivider) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_popup_menu, null);
        PopupItemHolder holder = new PopupItemHolder(itemView);
        holder.title.setText(item.get("name").getAsString());
        if (!showDivider) {
            holder.badge.setVisibility(View.INVISIBLE);
        }
        if (item.has("icon")) {
            ImageLoader.getInstance().display(context, item.get("icon").getAsString(), holder.icon);
        }
        parentView.addView(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int targetType = item.get("target_type").getAsInt();
                FileUtils.openTarget(context, item.get("target").getAsString(), targetType);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Dims or restores the host window through QDBaseActivity; it does nothing when the fragment
     * is detached or the host is some other activity.
     */
    public void setBackgroundAlpha(float alpha) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof QDBaseActivity) {
            QDBaseActivity baseActivity = (QDBaseActivity) getActivity();
            baseActivity.backgroundAlpha(alpha);
        }
    }

    @SuppressLint("HandlerLeak")
    public void createGroupFromSelectedContacts(Intent data) {
        // Expects the selection result extras selectedIdList and selectedUserList, the latter
        // holding QDContact items.
        final List<String> idList = data.getStringArrayListExtra("selectedIdList");
        final List<Parcelable> userList = data.getParcelableArrayListExtra("selectedUserList");
        final List<Bitmap> bitmapList = new ArrayList<>();
        final int newSize = userList.size();
        final StringBuilder groupName = new StringBuilder();

        groupName.append(QDLoginInfo.getInstance().getUserName()).append("\u3001");
        for (int i = 0; i < newSize; i++) {
            if (i < 2) {
                groupName.append(((QDContact) userList.get(i)).getName()).append("\u3001");
            }
        }

        // The waiting dialog stays up until requestCreateGroup reports success or error.
        getWaitingDialog().showWaiting();

        // 逐个获取成员头像，最多九张后合成群头像
        Handler gHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                Bitmap bitmap = (Bitmap) message.obj;
                bitmapList.add(bitmap);
                // index counts the contacts already requested. The first message carries the
                // user's own avatar at index 0 and requests contact 0, so message k asks for
                // contact k. Combining starts once every contact's avatar has arrived or nine
                // bitmaps are held at index 8; with 3 contacts, the fourth message (index 3)
                // triggers it with 4 bitmaps.
                int index = bitmapList.size() - 1;
                if (index == userList.size() || index == 8) {
                    bitmap = AvatarGenerator.combine(context, FileUtils.dpToPx(context, 3), bitmapList);
                    // Named by the current time in milliseconds, so each combined avatar is
                    // written to its own file under the image directory.
                    String avatarFile = FilePaths.imageDir + System.currentTimeMillis() + ".png";
                    String groupNameStr = groupName.toString();
                    FileUtils.saveBitmap(bitmap, avatarFile);
                    // The substring drops the trailing separator left by the name loop.
                    createGroupWithAvatarFile(avatarFile, groupNameStr.substring(0, groupNameStr.length() - 1), idList);
                } else {
                    FileUtils.fetchAvatar(context, ((QDContact) userList.get(index)).getId(), ((QDContact) userList.get(index)).getName(),
                            ((QDContact) userList.get(index)).getIcon(), this);
                }
            }
        };
        // Starts the chain with the current user's avatar; the handler then requests each
        // following one.
        FileUtils.fetchAvatar(context, QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(),
                QDLoginInfo.getInstance().getUserIcon(), gHandler);
    }

    /*添加群聊*/
    public final void createGroupWithAvatarFile(final String avatarFile, final String name, final List<String> idList) {
        // Without an avatar path, or when the file is missing, the group is created with an empty
        // avatar; an existing file is uploaded first.
        if (TextUtils.isEmpty(avatarFile)) {
            requestCreateGroup(name, "", idList);
        } else {
            File file = new File(avatarFile);
            if (!file.exists()) {
                requestCreateGroup(name, "", idList);
            } else {
                final Map<String, String> params = new HashMap<>();
                params.put("type", "avatar");

                QDClient.getInstance().getFileManager().uploadFile(file, params, new QDFileCallBack<QDFileModel>() {
                    @Override
                    public void onUploading(String file, int process) {

                    }

                    @Override
                    public void onUploadSuccess(QDFileModel fileModel) {
                        requestCreateGroup(name, fileModel.getUrl(), idList);
                    }

                    @Override
                    public void onUploadFailed(String message) {
                        // A failed upload still creates the group, only without an avatar.
                        requestCreateGroup(name, "", idList);
                    }
                });
            }
        }
    }

    /**
     * Sends the create request with the current user as owner and the member ids as a JSON array
     * string. Both outcomes close the waiting dialog: success opens the new group's chat, and
     * failure shows the error as a toast.
     */
    public final void requestCreateGroup(String name, String avatar, List<String> idList) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("owner", QDLoginInfo.getInstance().getUserId());
        map.put("members", QDGson.getGson().toJson(idList));
        map.put("avatar", avatar);

        QDClient.getInstance().getGroupManager().createGroup(map, new QDResultCallBack<QDGroup>() {
            @Override
            public void onSuccess(QDGroup group) {
                getWaitingDialog().dismissWaiting();

                Intent groupChatIntent = new Intent(context, QDGroupChatActivity.class);
                groupChatIntent.putExtra("chatId", group.getId());
                groupChatIntent.putExtra("chatName", group.getName());
                groupChatIntent.putExtra("chatAvatar", group.getIcon());
                startActivity(groupChatIntent);
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissWaiting();
                QDUtil.showToast(context, error);
            }
        });
    }
}
