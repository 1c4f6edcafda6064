/*
 * Builds the Android views for each kind of chat message (video, voice, file, image, location,
 * merged forward, call record, cards, forms, sign-off, succession, robot and quoted text) and
 * handles the actions they trigger. Each build method inflates or creates a view, reads the
 * message's JSON fields (file info, ext data, content) through QDGson, fills in text, icons and
 * listeners, and returns the view. Several register download or upload callbacks that later update
 * both the view and the stored message through QDMessageDao. Shared helpers resolve file server
 * base URLs, reduce names to a last path segment, apply the configured typeface, colour and size,
 * and assemble the long-press action menu. Handlers that cast the Context to QDChatActivity or
 * Activity need such an activity as the building context.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.print.PrintManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.database.QDEmojiDao;
import com.eldanix.base.database.QDFileServerDao;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.http.QDFileManager;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.http.QDSelfManager;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDAtClickSpan;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDPreviewMsgImgActivity;
import com.qd.teamwork.activity.QDTaskCreateActivity;
import com.qd.teamwork.activity.QDChatActivity;
import com.qd.teamwork.activity.QDGaodeInfoActivity;
import com.qd.teamwork.activity.QDGroupChatActivity;
import com.qd.teamwork.activity.QDUserDetailActivity;
import com.qd.teamwork.activity.QDScheduleCreateActivity;
import com.qd.teamwork.activity.QDMergeMessageActivity;
import com.qd.teamwork.activity.QDPlayVideoActivity;
import com.qd.teamwork.activity.QDTextActivity;
import com.qd.teamwork.entity.QDAppItem;
import com.qd.teamwork.utils.QDRecorderUtil;
import com.qd.teamwork.view.QDImageView;
import com.qd.teamwork.view.round.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ChatMessageViews {
    /**
     * One shared LayoutParams instance handed to several built views (person cards, GIF images);
     * because the same object is reused, changing its fields for one view changes them for every
     * view that holds it.
     */
    public static LinearLayout.LayoutParams wrapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Text colours picked by index from QDSDKConfig.getConfigTextColor() in applyTextStyle; the
     * configured index must lie between 0 and 4, since any other value makes the array access
     * throw.
     */
    public final static String[] textColors = {"#333333", "#FF0000", "#FF7700", "#FFC400", "#54FF00"};

    /**
     * Returns a video bubble with a thumbnail and a duration label; when the message has no file
     * info the bare inflated layout is returned with no thumbnail, duration or click handling. The
     * thumbnail comes from the local thumb path if that file exists, otherwise from the file
     * server, unless mobile download is restricted, in which case a no-permission icon is shown.
     */
    public static View buildVideoItem(Context context, QDMessage message) {
        View videoView = LayoutInflater.from(context).inflate(R.layout.item_chat_video, null);
        QDImageView video_iv = videoView.findViewById(R.id.iv_icon);
        TextView time_tv = videoView.findViewById(R.id.tv_time);
        String fileInfo = message.getFileInfo();
        if (!TextUtils.isEmpty(fileInfo)) {
            final QDFileBody body = QDGson.getGson().fromJson(fileInfo, QDFileBody.class);
            // Starts as an empty path so a message without a thumbnail path fails the exists()
            // check below and falls through to the remote or no-permission branch.
            String path = "";
            if (!TextUtils.isEmpty(message.getThumbPath())) {
                path = message.getThumbPath();
            }
            if (new File(path).exists()) {
                ImageLoader.getInstance().loadLocal(context, path, video_iv);
            } else {
                if (FileUtils.hasRestriction(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                    ImageLoader.getInstance().loadResource(context, R.drawable.ic_no_permission, video_iv);
                } else {
                    // The remote thumbnail address is the resolved server base from getFileBaseUrl
                    // joined by plain concatenation with the relative thumb URL from the file
                    // body.
                    ImageLoader.getInstance().loadUrl(context, getFileBaseUrl(body) + body.getThumbUrl(), video_iv);
                }
            }
            // The duration stored in the file body is formatted by formatVideoDuration for the
            // label shown over the thumbnail.
            time_tv.setText(FileUtils.formatVideoDuration(body.getDuration()));
            // The playback source is resolved at tap time rather than at build time, so a file
            // downloaded after this bubble was built is used directly from disk.
            videoView.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    Intent intent = new Intent(context, QDPlayVideoActivity.class);
                    intent.putExtra("message", message);
                    intent.putExtra("size", body.getSize());
                    // ctype 4 is the secret-chat type (the same test previewImage uses) and is
                    // passed on to the player as the isSecret extra.
                    if (message.getCtype() == 4) {
                        intent.putExtra("isSecret", true);
                    }

                    String filePath = message.getFilePath();
                    // No local path recorded: the player streams from the server URL, unless the
                    // mobile-download restriction is active, in which case a toast is shown and
                    // the player is not started.
                    if (TextUtils.isEmpty(filePath)) {
                        if (FileUtils.hasRestriction(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                            QDUtil.showToast(context, R.string.ban_mobile_download_file);
                            return;
                        }

                        intent.putExtra("filePath", getFileBaseUrl(body) + body.getUrl());
                    } else {
                        // A recorded path whose file has gone needs the remote URL as well, so the
                        // same restriction check is repeated in this branch.
                        if (new File(filePath).exists()) {
                            // 本地文件，直接使用本地文件
                            intent.putExtra("filePath", message.getFilePath());
                        } else {
                            // 本地文件不存在，就要下载
                            if (FileUtils.hasRestriction(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                                QDUtil.showToast(context, R.string.ban_mobile_download_file);
                                return;
                            }

                            intent.putExtra("filePath", getFileBaseUrl(body) + body.getUrl());
                        }
                    }

                    context.startActivity(intent);
                }
            });
        }
        return videoView;
    }

    /**
     * Builds a voice bubble whose layout, static icon and padding side depend on direction (0
     * sent, 1 received). It also starts a background download when the audio file is not on disk,
     * and wires tapping to playVoice and, for received messages, the to-word button to
     * convertVoiceToText.
     */
    public static View buildVoiceItem(Context context, QDMessage message) {
        View audioView;
        int direction = message.getDirection();
        if (direction == 0) {
            audioView = LayoutInflater.from(context).inflate(R.layout.item_chat_voice_right, null);
        } else {
            audioView = LayoutInflater.from(context).inflate(R.layout.item_chat_voice_left, null);
        }

        ImageView voice_iv = audioView.findViewById(R.id.iv_voice);
        TextView time_tv = audioView.findViewById(R.id.tv_time);
        LinearLayout ll_container = audioView.findViewById(R.id.ll_container);
        LinearLayout ll_info = audioView.findViewById(R.id.ll_info);

        if (direction == 0) {
            voice_iv.setImageResource(R.mipmap.im_chat_to_voice_playing_f3_right);
        } else {
            voice_iv.setImageResource(R.mipmap.im_chat_to_voice_playing_f3_left);
        }
        // Download callback shared by both download branches below: on success it records the new
        // path on the message and persists it, so a later playVoice finds a non-empty path.
        // Progress and failure are ignored, so after a failed download playVoice keeps reporting
        // that the voice is still downloading.
        final QDFileDownLoadCallBack audioCallBack = new QDFileDownLoadCallBack() {
            @Override
            public void onDownLoading(int progress) {

            }

            @Override
            public void onDownLoadSuccess(String filePath) {
                // 下载成功，需要刷新数据库，保存新的路径
                message.setFilePath(filePath);
                QDMessageDao.getInstance().updateMessage(message);
            }

            @Override
            public void onDownLoadFailed(String error) {

            }
        };
        String filePath = message.getFilePath();
        // Gson returns null for a null file info string, and the body accesses below would then
        // throw, so voice messages are expected to carry file info.
        final QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
        if (direction == 1) {
            // A play time of 0 marks a received voice as unplayed; playVoice and
            // convertVoiceToText later set it to the current time and hide the red dot and to-word
            // button shown here.
            if (body.getPlayTime() == 0) {
                audioView.findViewById(R.id.iv_read_point).setVisibility(View.VISIBLE);
                // 收到的语音消息，没有转文字，则显示转文字按钮
                if (body.getIsToWord() == 0 && FileUtils.hasPermission(QDAceConfig.C_FLAG_OPEN_VOICE_TO_WORD)) {
                    audioView.findViewById(R.id.tv_to_word).setVisibility(View.VISIBLE);
                }
            }
        }

        // Bubble width grows with duration: the padding on the far side is 2 dp per whole second,
        // so 5300 ms gives 5 s and 10 dp of padding; integer division drops the fraction of a
        // second.
        long second = body.getDuration() / 1000;
        if (message.getDirection() == 1) {
            time_tv.setPadding(FileUtils.dip2pxLong(context, 2 * second), 0, FileUtils.dip2px(context, 10), 0);
        } else {
            time_tv.setPadding(FileUtils.dip2px(context, 10), 0, FileUtils.dip2pxLong(context, 2 * second), 0);
        }
        // The formatted seconds get a trailing double quote, the usual seconds mark in the bubble,
        // for example 5".
        time_tv.setText(FileUtils.formatVoiceSeconds(body.getDuration()) + "\"");

        // 语音不存在，就去下载
        if (TextUtils.isEmpty(filePath)) {
            // 路径为空
            downloadMessageFile(message, FilePaths.VOICE_DIR + localFileName(body.getName()), audioCallBack);
        } else {
            // 路径不存在说明没有下载
            if (!new File(filePath).exists()) {
                // A recorded path whose file is missing is downloaded back to that same path,
                // while an empty path uses the voice directory plus the last segment of the body's
                // name.
                downloadMessageFile(message, filePath, audioCallBack);
            }
        }
        // Font, colour and size are applied to the duration text before measuring, so the measured
        // width below reflects the final text size.
        applyDefaultTextStyle(context, time_tv);

        // measure(0, 0) passes MeasureSpec.UNSPECIFIED with size 0, so the container reports its
        // natural width, which then becomes the minimum width of the transcript area so the two
        // line up.
        ll_container.measure(0, 0);
        int measuredWidth = ll_container.getMeasuredWidth();
        ll_info.setMinimumWidth(measuredWidth);
        // Only received voices get a to-word button handler; sent bubbles leave the button as the
        // layout defines it.
        if (direction == 1) {
            // 收到消息时，点击转文字
            audioView.findViewById(R.id.tv_to_word).setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    convertVoiceToText(context, message, audioView);
                }
            });
        }
        // Unlike the to-word button this uses a plain OnClickListener, and each tap calls
        // playVoice with this bubble so the icon animation runs on it.
        audioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 播放音频
                playVoice(context, message, audioView);
            }
        });
        return audioView;
    }

    /**
     * Sends a file message to the system print service, downloading it first when no local path is
     * recorded. After a successful download the path is saved on the message and in the database
     * before printing; a failed download does nothing. A recorded path is printed as is, without
     * checking that the file still exists, under the fixed job name "test".
     */
    public static void printFile(final Context context, QDMessage message) {
        // 查看文件是否下载
        String filePath = message.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            // 文件未下载，要先下载
            QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
            String saveFilePath = FilePaths.FILE_DIR + localFileName(body.getName());
            String url = getFileBaseUrl(body) + body.getUrl();
            // Uses the QDFileManager singleton directly, whereas downloadMessageFile goes through
            // QDClient's file manager.
            QDFileManager.getInstance().downloadFile(saveFilePath, url, new QDFileDownLoadCallBack() {
                @Override
                public void onDownLoading(int progress) {

                }

                @Override
                public void onDownLoadSuccess(String filePath) {
                    // 下载完成，同步更新更新数据库
                    message.setFilePath(filePath);
                    QDMessageDao.getInstance().updateMessage(message);
                    PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                    printManager.print("test", new PrintAdapter(context, filePath), null);
                }

                @Override
                public void onDownLoadFailed(String error) {

                }
            });
        } else {
            // 文件已经下载
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            printManager.print("test", new PrintAdapter(context, filePath), null);
        }
    }

    /**
     * Downloads the message's file from its resolved server to filePath and reports through
     * fileCallBack. When the message has no file info nothing is started and the callback is never
     * invoked, so callers see neither success nor failure.
     */
    public static void downloadMessageFile(QDMessage message, String filePath, QDFileDownLoadCallBack fileCallBack) {
        if (!TextUtils.isEmpty(message.getFileInfo())) {
            // 存在文件信息
            QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
            String url = getFileBaseUrl(body) + body.getUrl();
            QDClient.getInstance().getFileManager().downloadFile(filePath, url, fileCallBack);
        }
    }

    /**
     * Keeps only the last path segment of a server-supplied name before it is joined to a local
     * directory: "a/b/report.pdf" gives "report.pdf", while "", "." and ".." become "_". A null
     * name is returned as null.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        String fileName = new File(name).getName();
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            return "_";
        }
        return fileName;
    }

    public static String getFileBaseUrl(QDFileBody body) {
        String url = "";
        String serverId = body.getServerId();
        if (!TextUtils.isEmpty(serverId)) {
            url = QDFileServerDao.getInstance().getServerById(serverId);
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
            } else {
                // 数据库查询服务器地址失败，使用默认地址
                url = "";
            }
        }

        // 使用默认的服务器地址
        if (TextUtils.isEmpty(url)) {
            url = FileUtils.getDefaultFileServer();
        }
        return url;
    }

    /**
     * Creates one 5 dp grey oval dot, centred horizontally with a 2 dp top margin;
     * addSuccessionPosts stacks three of these to stand for the omitted middle entries of a
     * succession list.
     */
    public static View createSpacerView(Context context) {
        ImageView pointIv = new ImageView(context);
        LinearLayout.LayoutParams pointLp = new LinearLayout.LayoutParams(FileUtils.dip2px(context, 5), FileUtils.dip2px(context, 5));
        pointLp.topMargin = FileUtils.dip2px(context, 2);
        pointIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pointLp.gravity = Gravity.CENTER_HORIZONTAL;
        pointIv.setLayoutParams(pointLp);
        pointIv.setImageResource(R.drawable.bg_gray_oval);
        return pointIv;
    }

    /**
     * Builds one succession row numbered "num." with the participant's avatar, name and posted
     * value. All arguments of loadAvatar are evaluated first, so a post missing "id", "name" or
     * "avatar" throws before any field is set and the row keeps only its number; the exception is
     * printed and the row still returned.
     */
    public static View createSuccessionPostView(Context context, int num, JsonObject post) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_succession_text, null);
        TextView num_tv = view.findViewById(R.id.tv_index);
        ImageView icon_iv = view.findViewById(R.id.iv_icon);
        TextView name_tv = view.findViewById(R.id.tv_name);
        TextView info_tv = view.findViewById(R.id.tv_info);
        num_tv.setText(num + ".");
        try {
            // 显示用户头像
            ImageLoader.getInstance().loadAvatar(context, post.get("id").getAsString(), post.get("name").getAsString(), post.get("avatar").getAsString(), icon_iv);
            name_tv.setText(post.get("name").getAsString());
            info_tv.setText(post.get("post_value").getAsString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Plays a voice message and animates its icon. An empty file path means the download from
     * buildVoiceItem has not finished, so only a toast appears. With the hook (earpiece) setting
     * on, audio is routed to the earpiece and the activity's ear dialog is shown; otherwise the
     * speaker is used. Received unplayed voices get their play time stored and persisted, and the
     * unread dot and to-word button are hidden.
     */
    public static void playVoice(Context context, QDMessage message, View audioView) {
        if (TextUtils.isEmpty(message.getFilePath())) {
            // 语音正在下载
            QDUtil.showToast(context, "语音还在下载，请稍等");
            return;
        }

        // 这里需要判断是否需要使用听筒播放，如果需要使用听筒播放，就显示听筒模式对话框
        if (QDSDKConfig.getInstance().isHaveHook()) {
            FileUtils.setEarpieceMode(context, true);
            // The context must be a QDChatActivity here, or this cast throws before playback
            // starts.
            QDChatActivity chatActivity = ((QDChatActivity) context);
            chatActivity.showEarDialog();
            // The dismiss listener is set again on every play; dismissing the ear dialog calls
            // QDRecorderUtil.stopPlayback.
            chatActivity.getEarDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface earDialog) {
                    QDRecorderUtil.stopPlayback();
                }
            });
        } else {
            FileUtils.setEarpieceMode(context, false);
        }
        // 动态获取语音播放动画
        ImageView iv_voice = audioView.findViewById(R.id.iv_voice);
        // 消息方向
        final int direction = message.getDirection();

        // 音频文件不为空得情况下
        final QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
        // Only received voices with play time 0 are marked; the body is re-serialized into the
        // message so the stored file info carries the new play time.
        if (direction == 1 && body.getPlayTime() == 0) {
            // 语音未听，需要更新数据库参数
            body.setPlayTime(System.currentTimeMillis());
            message.setFileInfo(QDGson.getGson().toJson(body));
            QDMessageDao.getInstance().updateMessage(message);

            audioView.findViewById(R.id.iv_read_point).setVisibility(View.GONE);
            audioView.findViewById(R.id.tv_to_word).setVisibility(View.GONE);
        }

        if (direction == 0) {
            // 0：发送 1：接收
            iv_voice.setImageResource(R.drawable.im_chat_record_play_anim_right);
        } else {
            iv_voice.setImageResource(R.drawable.im_chat_record_play_anim_left);
        }

        // The resource set just above must be an AnimationDrawable for this cast; the same
        // instance is stopped in the completion callback.
        final AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice.getDrawable();
        animationDrawable.start();

        // On completion the ear dialog is dismissed, the animation stopped and the static icon for
        // the direction restored, the same icon buildVoiceItem set initially.
        QDRecorderUtil.playAudio(context, message.getFilePath(), new QDRecorderUtil.CompleteCallback() {
            @Override
            public void onComplete() {
                // 当消息播放完成时，终止在播放对话框，并将进度动画停止
                QDChatActivity chatActivity = ((QDChatActivity) context);
                chatActivity.dismissEarDialog();
                animationDrawable.stop();
                if (direction == 0) {
                    iv_voice.setImageResource(R.mipmap.im_chat_to_voice_playing_f3_right);
                } else {
                    iv_voice.setImageResource(R.mipmap.im_chat_to_voice_playing_f3_left);
                }
            }
        });
    }

    /**
     * Opens the image preview unless the message status or file status is 2 (file status 2 is
     * shown as upload failed in buildFileItem) or it has no file info. The chat id is the group id
     * for group messages, otherwise the other party: the receiver for sent messages (direction 0)
     * and the sender for received ones.
     */
    public static void previewImage(Context context, QDMessage message) {
        if (message.getStatus() != 2 && message.getFileStatus() != 2) {
            if (!TextUtils.isEmpty(message.getFileInfo())) {
                // 文件上传成功或存在
                Intent intent = new Intent(context, QDPreviewMsgImgActivity.class);
                intent.putExtra("messageId", message.getMsgId());
                intent.putExtra("chatId", TextUtils.isEmpty(message.getGroupId()) ? (message.getDirection() == 0 ? message.getReceiverAccount() : message.getSenderAccount()) : message.getGroupId());
                intent.putExtra("isGroup", !TextUtils.isEmpty(message.getGroupId()));
                intent.putExtra("isSecret", message.getCtype() == 4);//是否为密聊
                context.startActivity(intent);
            }
        }
    }

    /**
     * Asks the chat activity to open a remote preview or edit session (type 1 from the preview
     * button, 2 from the edit button in buildFileItem). Group messages use the group's id and
     * name; for one-to-one chats the other party is found by comparing the sender account with the
     * logged-in user id, case-insensitively, rather than by direction. The group state is passed
     * both as 1/0 and as a boolean.
     */
    public static void forwardPreviewFile(Context context, QDMessage message, String viewId, int type) {
        String chatId;
        String chatName;
        if (!TextUtils.isEmpty(message.getGroupId())) {
            chatId = message.getGroupId();
            chatName = message.getGroupName();
        } else {
            if (message.getSenderAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                chatId = message.getReceiverAccount();
                chatName = message.getReceiverName();
            } else {
                chatId = message.getSenderAccount();
                chatName = message.getSenderName();
            }
        }
        ((QDChatActivity) context).remotePreviewFile(message.getMsgId(), viewId, chatId, chatName, !TextUtils.isEmpty(message.getGroupId()) ? 1 : 0, type, message.getFileInfo(), !TextUtils.isEmpty(message.getGroupId()));
    }

    /**
     * Sets the succession button text from the JSON: status 1 shows the ended text; otherwise,
     * when is_mult is 0 and the current user's id appears case-insensitively in post_list, it
     * shows the already-joined text. In every other case the text stays as the layout set it. A
     * missing or malformed key throws into the catch, which also leaves the text unchanged.
     */
    public static void updateSuccessionStatus(Context context, TextView succession_tv, JsonObject jsonObject) {
        try {
            int status = jsonObject.get("status").getAsInt();
            if (status == 1) {
                // 接龙已经结束
                succession_tv.setText(context.getString(R.string.self_succession_has_ended));
            } else {
                // 判断是否支持多次接龙
                int isMult = jsonObject.get("is_mult").getAsInt();
                if (isMult == 0) {
                    // 不支持多次接龙，判断如果当前用户参与了接龙，就显示已经接龙
                    JsonArray postArray = jsonObject.get("post_list").getAsJsonArray();
                    boolean isIn = false;
                    // Stops at the first matching post; every post checked must have an "id"
                    // string or the loop throws into the catch.
                    for (JsonElement post : postArray) {
                        if (post.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                            isIn = true;
                            break;
                        }
                    }
                    if (isIn) {
                        succession_tv.setText(context.getString(R.string.had_succession));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Typeface, colour and size all come from the current QDSDKConfig values.
     */
    public static void applyDefaultTextStyle(Context context, TextView textView) {
        applyTextStyle(context, textView, true, true);
    }

    /**
     * Keeps the view's own colour; showSize chooses whether the configured message text size is
     * applied as well.
     */
    public static void applyTextStyleNoColor(Context context, TextView textView, boolean showSize) {
        applyTextStyle(context, textView, false, showSize);
    }

    /**
     * Applies the configured typeface index: 0 the system default, 1 and 2 fonts loaded from the
     * app assets, and any other value leaves the current typeface. Colour comes from textColors by
     * the configured index and size from getMsgTextSize, each only when its flag is true. The
     * asset fonts are created from the assets on every call rather than cached here.
     */
    public static void applyTextStyle(Context context, TextView textView, boolean applyColor, boolean applySize) {
        // 这里需要更换字体
        int typefaceIndex = QDSDKConfig.getInstance().getConfigTypeface();
        if (typefaceIndex == 0) {
            // 默认使用系统字体
            textView.setTypeface(Typeface.DEFAULT);
        } else if (typefaceIndex == 1) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "work.ttf");
            textView.setTypeface(typeface);
        } else if (typefaceIndex == 2) {
            // 文泉微米黑
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "WenQuanWeiMiHei-1.ttf");
            textView.setTypeface(typeface);
        }

        if (applyColor) {
            textView.setTextColor(Color.parseColor(textColors[QDSDKConfig.getInstance().getConfigTextColor()]));
        }

        if (applySize) {
            textView.setTextSize(QDSDKConfig.getInstance().getMsgTextSize());
        }
    }

    /**
     * 显示消息菜单
     */
    public static void showMessageMenu(final Context context, final View view, final QDMessage message) {
        // Same menu with editing disabled, so forward and cite always use the message's stored
        // text.
        showMessageMenuWithEdit(context, view, message, false);
    }

    /**
     * Builds the long-press action list for a message and binds it to an ActionPopupMenu on the
     * given view. Labels and icons are two parallel lists whose indices must match, since the
     * click handler maps a position to a label and the earpiece swap replaces entries by index.
     * Secret-chat messages (ctype 4) get only copy (for text types) and delete. Dispatch compares
     * the clicked label with each resolved string in order, so the first branch whose string
     * matches wins.
     */
    public static void showMessageMenuWithEdit(final Context context, final View view, final QDMessage message, final boolean enableEdit) {
        boolean isSecret = message.getCtype() == 4;

        final List<String> labels = new ArrayList<>();
        final List<Integer> icons = new ArrayList<>();

        final String copy = context.getResources().getString(R.string.str_copy);
        final String delete = context.getResources().getString(R.string.str_del);
        final String forward = context.getResources().getString(R.string.str_forward);
        final String revoke = context.getResources().getString(R.string.str_revoke);
        final String collection = context.getResources().getString(R.string.str_collection);
        final String drop_msg = context.getResources().getString(R.string.str_drop_msg);
        final String cite = context.getResources().getString(R.string.str_cite);
        final String multi = context.getResources().getString(R.string.str_multi);
        final String saveToCloud = context.getResources().getString(R.string.save_to_cloud);
        final String share = context.getResources().getString(R.string.str_share);
        final String topOrUnTop = context.getResources().getString(R.string.top_or_untop);
        final String addToEmoji = context.getResources().getString(R.string.add_to_emoji);
        final String earpiecePlay = context.getResources().getString(R.string.earpiece_play);
        final String hornPlay = context.getResources().getString(R.string.horn_play);
        final String toWord = context.getResources().getString(R.string.to_word);
        final String retract = context.getResources().getString(R.string.str_retract);
        final String print = context.getString(R.string.str_print);
        final String selectWord = context.getString(R.string.select_word);
        final String schedule = context.getString(R.string.str_schedule);
        final String task = context.getString(R.string.task_title);

        // Copy is added before the secret-chat check, so text and confirmed messages keep it even
        // in secret chats.
        if (message.getType().equalsIgnoreCase("text") || message.getType().equalsIgnoreCase("confirmed")) {
            labels.add(copy);
            icons.add(R.mipmap.ic_popup_copy);
        }

        labels.add(delete);
        icons.add(R.mipmap.ic_popup_del);

        if (!isSecret) {
            labels.add(forward);
            icons.add(R.mipmap.ic_popup_forward);

            // Revoke is considered only for the user's own messages (direction 0) and only inside
            // the allowed window computed below.
            if (message.getDirection() == 0) {
                long time = message.getCreateTime() / 1000;
                long now = System.currentTimeMillis() + QDLoginInfo.getInstance().getOffsetTime();

                // 默认2分钟
                long cancelSecond = 120 * 1000;

                // The window comes from the login config, whose client_ext field is itself a JSON
                // string parsed a second time. A cancel_message_time of -1 removes the limit, a
                // positive value is taken as seconds and multiplied by 1000, and 0 or other
                // negatives keep the 120 * 1000 default.
                String config = QDLoginInfo.getInstance().getConfig();
                if (!TextUtils.isEmpty(config)) {
                    JsonObject jobj = QDGson.getGson().fromJson(config, JsonObject.class);
                    if (jobj.has("client_ext")) {
                        JsonObject clientJobj = QDGson.getGson().fromJson(jobj.get("client_ext").getAsString(), JsonObject.class);
                        if (clientJobj.has("cancel_message_time")) {
                            long second_cancel_time = clientJobj.get("cancel_message_time").getAsLong();
                            if (second_cancel_time == -1) {
                                cancelSecond = -1;
                            } else if (second_cancel_time > 0) {
                                cancelSecond = clientJobj.get("cancel_message_time").getAsLong() * 1000;
                            }
                        }
                    }
                }

                // With cancelSecond at -1 the first test alone adds revoke, whatever the message's
                // age.
                if (cancelSecond == -1 || now - time < cancelSecond) {
                    // 没有超过限制的撤回时间,需要显示撤回
                    labels.add(revoke);
                    icons.add(R.mipmap.ic_popup_revoke);
                }
            }

            // Collect is not offered for custom, emots or mergeforward messages; file messages
            // additionally need file info and either secret mode 0 or a file security level of 0.
            if (!message.getType().equalsIgnoreCase("custom")
                    && !message.getType().equalsIgnoreCase("emots")
                    && !message.getType().equalsIgnoreCase("mergeforward")) {
                // 显示收藏按钮
                if (message.getType().equalsIgnoreCase("file")) {
                    // 如果是文件，需要判断是否为密文件
                    String file_info = message.getFileInfo();
                    if (!TextUtils.isEmpty(file_info)) {
                        QDFileBody body = QDGson.getGson().fromJson(file_info, QDFileBody.class);
                        if (FileUtils.getSecretMode() == 0 || body.getMmLevel() == 0) {
                            labels.add(collection);
                            icons.add(R.mipmap.ic_popup_collection);
                        }
                    }
                } else {
                    labels.add(collection);
                    icons.add(R.mipmap.ic_popup_collection);
                }
            }

            if (!TextUtils.isEmpty(message.getGroupId())) {
                // 群聊需要查询当前用户在群中的角色，角色不为0且有权限时显示清除消息
                QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(message.getGroupId(), QDLoginInfo.getInstance().getUserId());
                if (member != null) {
                    if (member.getRole() != 0 && FileUtils.hasPermission(QDAceConfig.C_FLAG_OPEN_GROUP_OWNER_DROP)) {
                        labels.add(drop_msg);
                        icons.add(R.mipmap.ic_popup_drop);
                    }
                }
            }

            // 只有这些类型可以引用
            if (message.getType().equalsIgnoreCase("text") || message.getType().equalsIgnoreCase("image")
                    || message.getType().equalsIgnoreCase("file") || message.getType().equalsIgnoreCase("video") || message.getType().equalsIgnoreCase("location")
                    || message.getType().equalsIgnoreCase("audio") || message.getType().equalsIgnoreCase("confirmed")) {
                // 引用
                labels.add(cite);
                icons.add(R.mipmap.ic_popup_cite);
            }

            // Save-to-cloud requires the cloud permission plus the same security-level rule used
            // for collect; missing file info suppresses the entry.
            if ((message.getType().equalsIgnoreCase("file") || message.getType().equalsIgnoreCase("image") || message.getType().equals("video"))
                    && FileUtils.hasPermission(QDAceConfig.C_FLAG_OPEN_MSG_FILE_TO_CLOUD)) {
                // 需要判断是否为密级文件,如果是密级文件，就不能保存到云盘中
                String file_info = message.getFileInfo();
                if (!TextUtils.isEmpty(file_info)) {
                    QDFileBody body = QDGson.getGson().fromJson(file_info, QDFileBody.class);
                    if (FileUtils.getSecretMode() == 0 || body.getMmLevel() == 0) {
                        // 保存到云盘
                        labels.add(saveToCloud);
                        icons.add(R.mipmap.ic_popup_cloud);
                    }
                }
            }

            // Share is shown unless the share restriction is active, under the same security-level
            // rule and file-info requirement as save-to-cloud.
            if ((message.getType().equalsIgnoreCase("image") || message.getType().equalsIgnoreCase("video") || message.getType().equalsIgnoreCase("file")) && !FileUtils.hasRestriction(QDAceConfig.MSG_ACE_BAN_SHARE_TO_WECHAT)) {
                // 需要判断是否为密级文件,如果是密级文件，就不能分享
                String file_info = message.getFileInfo();
                if (!TextUtils.isEmpty(file_info)) {
                    QDFileBody body = QDGson.getGson().fromJson(file_info, QDFileBody.class);
                    if (FileUtils.getSecretMode() == 0 || body.getMmLevel() == 0) {
                        // 分享
                        labels.add(share);
                        icons.add(R.mipmap.ic_popup_share);
                    }
                }
            }

            if ((message.getType().equalsIgnoreCase("image") || message.getType().equalsIgnoreCase("text")) && !TextUtils.isEmpty(message.getGroupId())) {
                // 群聊需要查询当前用户在群中的角色，角色不为0时显示置顶
                QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(message.getGroupId(), QDLoginInfo.getInstance().getUserId());
                if (member != null) {
                    if (member.getRole() != 0) {
                        labels.add(topOrUnTop);
                        icons.add(R.mipmap.ic_popup_top);
                    }
                }
            }

            if (message.getType().equalsIgnoreCase("image") || message.getType().equalsIgnoreCase("emots")) {
                labels.add(addToEmoji);
                icons.add(R.mipmap.ic_popup_emoji);
            }

            if (message.getType().equalsIgnoreCase("file")) {
                // 获取文件信息
                QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
                if (body != null) {
                    // 判断是否为pdf
                    if (body.getName().toLowerCase().endsWith("pdf")) {
                        labels.add(print);
                        icons.add(R.drawable.ic_print);
                    }
                }
            }

            // Schedule needs its permission flag, while the task entry is always added for text
            // and confirmed messages.
            if (message.getType().equalsIgnoreCase("text") || message.getType().equalsIgnoreCase("confirmed")) {
                if (FileUtils.hasPermission(QDAceConfig.C_FLAG_OPEN_GROUP_SCHEDULE)) {
                    labels.add(schedule);
                    icons.add(R.drawable.ic_popup_schedule);
                }

                labels.add(task);
                icons.add(R.drawable.ic_popup_task);
            }


            // Multi-select is offered for every message outside secret chats.
            labels.add(multi);
            icons.add(R.mipmap.ic_popup_multi);

            if (message.getType().equalsIgnoreCase("audio")) {
                // The playback entry names the mode to switch to: with the hook (earpiece) setting
                // on it offers speaker playback, otherwise earpiece playback.
                if (QDSDKConfig.getInstance().isHaveHook()) {
                    labels.add(hornPlay);
                    icons.add(R.drawable.ic_voice_speaker);
                } else {
                    labels.add(earpiecePlay);
                    icons.add(R.drawable.ic_voice_earphone);
                }

                if (FileUtils.hasPermission(QDAceConfig.C_FLAG_OPEN_VOICE_TO_WORD)) {
                    // The to-word entry follows the transcript area: when ll_info is visible the
                    // entry reads as retract. The bound view must be a voice bubble containing
                    // ll_info for this lookup.
                    LinearLayout infoLl = view.findViewById(R.id.ll_info);
                    if (infoLl.getVisibility() == View.VISIBLE) {
                        labels.add(retract);
                    } else {
                        labels.add(toWord);
                    }
                    icons.add(R.drawable.ic_to_word);
                }
            }

            if (message.getType().equalsIgnoreCase("text") || message.getType().equalsIgnoreCase("confirmed")) {
                labels.add(selectWord);
                icons.add(R.drawable.ic_select);
            }
        }

        // 显示指定view上的点击事件
        final ActionPopupMenu menu = new ActionPopupMenu();
        // The listener captures labels and icons by reference, so the swaps made after binding
        // (earpiece/speaker, retract) are seen by later clicks.
        menu.bind(context, view, labels, icons, new ActionPopupMenu.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(View itemView, int fromWhere, int position, String inputChars) {
                // 获取点击的选项
                String label = labels.get(position);
                // position indexes the current labels list; inputChars carries any text the menu
                // supplies, used by copy and, with editing enabled, by forward and cite.
                if (label.equalsIgnoreCase(copy)) {
                    // 复制
                    if (TextUtils.isEmpty(inputChars)) {
                        // An empty input copies the full message text instead.
                        copyToClipboard(context, message.getText());
                    } else {
                        copyToClipboard(context, inputChars);
                    }
                } else if (label.equalsIgnoreCase(delete)) {
                    // 删除
                    ((QDChatActivity) context).deleteMessage(message.getMsgId());
                } else if (label.equalsIgnoreCase(forward)) {
                    // With editing on and a different non-empty input, the message text is swapped
                    // to the input only for the openForwardPicker call and then restored, so the
                    // forward reflects the edit only if the activity reads the text during that
                    // call.
                    if (enableEdit && !TextUtils.equals(message.getText(), inputChars) && !TextUtils.isEmpty(inputChars)) {
                        // 启用编辑并且输入字符和文本不相同
                        String text = message.getText();
                        message.setText(inputChars);
                        ((QDChatActivity) context).openForwardPicker(message);
                        message.setText(text);
                    } else {
                        // 转发
                        ((QDChatActivity) context).openForwardPicker(message);
                    }
                } else if (label.equalsIgnoreCase(revoke)) {
                    // 撤回
                    ((QDChatActivity) context).revokeMessage(message);
                } else if (label.equalsIgnoreCase(collection)) {
                    // 收藏
                    collectMessage(context, message);
                } else if (label.equalsIgnoreCase(drop_msg)) {
                    // 清除消息
                    ((QDChatActivity) context).dropMessage(message);
                } else if (label.equalsIgnoreCase(cite)) {
                    // 引用
                    if (enableEdit && !TextUtils.equals(message.getText(), inputChars) && !TextUtils.isEmpty(inputChars)) {
                        // 启用编辑并且输入字符和文本不相同
                        String text = message.getText();
                        message.setText(inputChars);
                        ((QDChatActivity) context).quoteMessage(message);
                        message.setText(text);
                    } else {
                        // 引用
                        ((QDChatActivity) context).quoteMessage(message);
                    }
                } else if (label.equalsIgnoreCase(multi)) {
                    // 多选
                    ((QDChatActivity) context).enterSelectModeWith(message);
                } else if (label.equalsIgnoreCase(saveToCloud)) {
                    // 保存在云盘
                    ((QDChatActivity) context).openCloudSelect(message);
                } else if (label.equalsIgnoreCase(share)) {
                    // 文件分享
                    ((QDChatActivity) context).openFileMessage(message);
                } else if (label.equalsIgnoreCase(topOrUnTop)) {
                    ((QDChatActivity) context).toggleTopMessage(message);
                } else if (label.equalsIgnoreCase(addToEmoji)) {
                    // 添加到表情中
                    QDEmojiDao.getInstance().insertEmoji(message);
                    QDUtil.showToast(context, R.string.add_success);
                    // 刷新表情列表
                    ((QDChatActivity) context).refreshEmojiPanel();
                } else if (label.equalsIgnoreCase(earpiecePlay)) {
                    // 听筒播放
                    QDSDKConfig.getInstance().setConfigHook(true);
                    // Replaces earpiecePlay with hornPlay at the same index in both lists so they
                    // stay aligned, refreshes the menu and replays through playVoice, which now
                    // routes to the earpiece because the hook setting was just turned on.
                    int index = labels.indexOf(earpiecePlay);
                    labels.remove(index);
                    icons.remove(index);
                    labels.add(index, hornPlay);
                    icons.add(index, R.drawable.ic_voice_speaker);
                    menu.updateItems(labels, icons);
                    playVoice(context, message, view);
                } else if (label.equalsIgnoreCase(hornPlay)) {
                    // 扬声器播放
                    QDSDKConfig.getInstance().setConfigHook(false);
                    // Mirror of the earpiece branch: the hook setting is turned off, the entry
                    // becomes earpiecePlay at the same index and playVoice replays through the
                    // speaker.
                    int index = labels.indexOf(hornPlay);
                    labels.remove(index);
                    icons.remove(index);
                    labels.add(index, earpiecePlay);
                    icons.add(index, R.drawable.ic_voice_earphone);
                    menu.updateItems(labels, icons);
                    playVoice(context, message, view);
                } else if (label.equals(toWord)) {
                    // 转文字
                    convertVoiceToText(context, message,view);
                } else if (label.equals(retract)) {
                    // 收起
                    LinearLayout infoLl = view.findViewById(R.id.ll_info);
                    // Hides the transcript, removes retract from the labels list and appends
                    // to-word at its end.
                    infoLl.setVisibility(View.GONE);
                    labels.remove(retract);
                    labels.add(toWord);
                } else if (label.equalsIgnoreCase(print)) {
                    // 判断是否已经下载文件，没有下载先下再打印
                    printFile(context, message);
                } else if (label.equalsIgnoreCase(selectWord)) {
                    // 弹出消息选择界面
                    Intent intent = new Intent(context, QDTextActivity.class);
                    // QDTextActivity receives the raw message text so any part of it can be
                    // selected.
                    intent.putExtra("content", message.getText());
                    context.startActivity(intent);
                } else if (label.equalsIgnoreCase(schedule)) {
                    // 添加到日程中
                    Intent intent = new Intent(context, QDScheduleCreateActivity.class);
                    intent.putExtra("title", message.getText());
                    context.startActivity(intent);
                } else if (label.equalsIgnoreCase(task)) {
                    // 添加到任务中
                    Intent intent = new Intent(context, QDTaskCreateActivity.class);
                    intent.putExtra("title", message.getText());
                    context.startActivity(intent);
                }
            }
        }, new ActionPopupMenu.MenuDismissListener() {
            @Override
            public void onDismiss() {
                // 菜单消失回调: nothing opens; the text selection screen is the 选词 entry's
            }
        }, false);
    }

    /**
     * Target 2 opens the URL through openUrlExternal; every other value, including unknown codes,
     * goes to openUrl.
     */
    public static void openLink(Context context, String url, int target) {
        switch (target) {
            case 2:
                FileUtils.openUrlExternal(context, url);
                break;
            default:
                FileUtils.openUrl(context, url);
                break;
        }
    }

    /**
     * 在指定的试图中绑定接龙消息数据
     */
    public static void bindSuccessionView(Context context, View view, JsonObject jsonObject) {
        LinearLayout container_ll = view.findViewById(R.id.container_layout);
        TextView succession_tv = view.findViewById(R.id.tv_succession);
        TextView info_tv = view.findViewById(R.id.tv_info);

        // Earlier rows are cleared first so binding the same view again does not append a second
        // copy of the participants.
        container_ll.removeAllViews();
        // A missing key stops binding at that point: without create_uname, for example, neither
        // the rows nor the status text are updated.
        try {
            info_tv.setText(context.getString(R.string.succession_creator_info, jsonObject.get("create_uname").getAsString(), jsonObject.get("post_user_count").getAsString()));

            addSuccessionPosts(context, jsonObject, container_ll);

            updateSuccessionStatus(context, succession_tv, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转文字
     */
    public static void convertVoiceToText(Context context, QDMessage message, View voiceView) {
        // Shows a voice message's transcript under the bubble, asking the server via voiceToWord
        // unless the file body already records a conversion attempt (isToWord 1). A received
        // unplayed voice is marked played in the message's file info here, but that change reaches
        // the database only when a conversion callback persists the message. Every path ends by
        // calling showMessageMenu on the voice view.
        int direction = message.getDirection();
        QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
        if (direction == 1 && body.getPlayTime() == 0) {
            // 语音未听，更新播放时间
            body.setPlayTime(System.currentTimeMillis());
            message.setFileInfo(QDGson.getGson().toJson(body));
            voiceView.findViewById(R.id.iv_read_point).setVisibility(View.GONE);
            voiceView.findViewById(R.id.tv_to_word).setVisibility(View.GONE);
        }

        LinearLayout info_ll = voiceView.findViewById(R.id.ll_info);
        ProgressBar progress_bar = voiceView.findViewById(R.id.progress_bar);
        TextView info_tv = voiceView.findViewById(R.id.tv_info);
        progress_bar.setVisibility(View.VISIBLE);

        // isToWord is set to 1 after both success and failure, so a failed conversion is not
        // requested again: the next call lands here with an empty word and shows the failure
        // toast.
        if (body.getIsToWord() == 1) {
            // 已转文字，直接让info可见，并且隐藏progress
            if (TextUtils.isEmpty(body.getWord())) {
                QDUtil.showToast(context, R.string.to_word_failed);
                info_ll.setVisibility(View.GONE);
            } else {
                info_ll.setVisibility(View.VISIBLE);
                progress_bar.setVisibility(View.GONE);
                info_tv.setText(body.getWord());

                ((QDChatActivity) context).scrollIfNewMessage(message.getMsgId());
            }

            // The action menu is rebuilt after the transcript state changes, so its to-word or
            // retract entry matches the new ll_info visibility.
            showMessageMenu(context, voiceView, message);
            return;
        }

        // The transcript area becomes visible with the progress bar while the request runs.
        info_ll.setVisibility(View.VISIBLE);
        // Sends the file id and relative file URL; on success the result is both displayed and
        // stored as the body's word, and the updated file info is persisted.
        QDSelfManager.getInstance().voiceToWord(body.getId(), body.getUrl(), new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // 转文字成功
                body.setIsToWord(1);
                progress_bar.setVisibility(View.GONE);
                info_tv.setText(result);
                body.setWord(result);
                showMessageMenu(context, voiceView, message);

                message.setFileInfo(QDGson.getGson().toJson(body));
                QDMessageDao.getInstance().updateMessage(message);
            }

            @Override
            public void onError(String err) {
                // Failure still records isToWord 1 and persists it, then hides the transcript area
                // and reopens the menu.
                body.setIsToWord(1);
                message.setFileInfo(QDGson.getGson().toJson(body));
                QDMessageDao.getInstance().updateMessage(message);
                // 转文字失败
                QDUtil.showToast(context, R.string.to_word_failed);
                info_ll.setVisibility(View.GONE);
                showMessageMenu(context, voiceView, message);
            }
        });
    }

    /**
     * 复制消息到粘贴板
     */
    public static void copyToClipboard(Context context, String text) {
        // Places the text on the system clipboard as plain text labelled "Label" and confirms with
        // a toast.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
        QDUtil.showToast(context, R.string.copied_to_clipboard);
    }

    /**
     * 添加接龙人员
     */
    public static void addSuccessionPosts(Context context, JsonObject jsonObject, LinearLayout container_ll) {
        // post_count is the total number of entries, while post_list may hold only some of them.
        // When the total exceeds 3, the last listed post is numbered with the total and three dots
        // precede it. Example: post_count 10 with four listed posts gives rows 1, 2, 3, three
        // dots, then 10. With a total of 3 or less each row is numbered by its list position.
        int postCount = jsonObject.get("post_count").getAsInt();

        // 接龙总数大于三条时，最后一条显示总序号，并在其前面显示小圆点
        JsonArray postArray = jsonObject.getAsJsonArray("post_list");
        int size = postArray.size();
        for (int i = 0; i < size; i++) {
            if (i == size - 1 && postCount > 3) {
                container_ll.addView(createSuccessionPostView(context, postCount, postArray.get(i).getAsJsonObject()));
                continue;
            }
            container_ll.addView(createSuccessionPostView(context, i + 1, postArray.get(i).getAsJsonObject()));
            // With a single listed post and a total above 3, size - 2 is -1, so no dots appear and
            // the only row is numbered with the total.
            if (size - 2 == i && postCount > 3) {
                // 中间显示小圆点
                container_ll.addView(createSpacerView(context));
                container_ll.addView(createSpacerView(context));
                container_ll.addView(createSpacerView(context));
            }
        }
    }

    /**
     * 收藏消息
     */
    public static void collectMessage(Context context, QDMessage message) {
        /*
         * 数据内容:
         *      type       消息类型
         *      msgid      消息唯一 id
         *      fileid     文件 id
         *      source     消息来源：来源是群,值为: 群-群名称,来源是人,值为:发送者名字
         *      senderid   发送者的account
         *      sendername 发送者的名称
         *      data: (经过编码的json字符串)
         *          text: 文本内容
         *          extdata: 扩展内容
         *          content: 自定义卡片原文
         *          file: 文件消息的内容原文
         */
        JsonObject bodyObj = new JsonObject();
        // Builds the collection payload laid out above and sends it through
        // QDClient.collectMessage. For one-to-one messages the source is the sender's name; for
        // group messages it is "群-" plus the group name from the local group table, so the group
        // must exist there or getName throws.
        String groupId = message.getGroupId();
        String source = "";
        if (TextUtils.isEmpty(groupId)) {
            source = message.getSenderName();
        } else {
            QDGroup group = QDGroupDao.getInstance().getGroupById(groupId);
            source = "群-" + group.getName();
        }

        // 构建bodyString
        bodyObj.addProperty("type", message.getType());
        bodyObj.addProperty("msgid", message.getMsgId());
        bodyObj.addProperty("source", source);
        bodyObj.addProperty("senderid", message.getSenderAccount());
        bodyObj.addProperty("sendername", message.getSenderName());

        JsonObject dataObj = new JsonObject();
        // 文本内容
        dataObj.addProperty("text", message.getText());
        // 扩展内容
        dataObj.addProperty("extdata", message.getExtData());
        // 卡片内容
        dataObj.addProperty("content", message.getContent());

        // 文件信息内容
        JsonObject fileObj = null;
        // With file info the parsed JSON object is nested under data.file; without it an empty
        // object is nested and fileid is an empty string.
        if (!TextUtils.isEmpty(message.getFileInfo())) {
            fileObj  = QDGson.getGson().fromJson(message.getFileInfo(),JsonObject.class);

            dataObj.add("file",fileObj);
            if (fileObj.has("fileid")){
                bodyObj.addProperty("fileid",fileObj.get("gid").getAsString());
            }else {
                bodyObj.addProperty("fileid","");
            }
        }else {
            dataObj.add("file",new JsonObject());
            bodyObj.addProperty("fileid","");
        }
        // The whole data object is serialized and passed through QDUtil.encoderString, then stored
        // as a single string property, matching the encoded JSON string described in the payload
        // layout.
        bodyObj.addProperty("data", QDUtil.encoderString(dataObj.toString()));

        // Both callbacks switch to the UI thread via runOnUiThread, so the context must be an
        // Activity. The error string is parsed with Integer.valueOf to look up its message, so a
        // non-numeric error makes that throw inside the Runnable.
        QDClient.getInstance().collectMessage(bodyObj.toString(), new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QDUtil.showToast(context, context.getResources().getString(R.string.collect_success));
                    }
                });
            }

            @Override
            public void onError(final String err) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QDUtil.showToast(context, FileUtils.getErrorMessage(context,Integer.valueOf(err)));
                    }
                });
            }
        });
    }

    /**
     * Renders a forwarded text card (the forwardmsg type from buildCardMessage) with the plain
     * text bubble layout: the quote area is hidden, direction 1 gets the left bubble, and any
     * other direction end-aligns the view with the right bubble. The JSON must contain a "text"
     * string.
     */
    public static View buildForwardTextItem(Context context,JsonObject jsonObject,int direction){
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_text, null);
        TextView cite_tv = view.findViewById(R.id.tv_cite_content);
        TextView content_tv = view.findViewById(R.id.tv_content);

        // 引用信息内容不显示
        cite_tv.setVisibility(View.GONE);

        if (direction == 1) {
            content_tv.setBackgroundResource(R.drawable.ic_chat_left);
            content_tv.setPadding(FileUtils.dip2px(context, 20), FileUtils.dip2px(context, 6), FileUtils.dip2px(context, 18), FileUtils.dip2px(context, 8));
        } else {
            ((LinearLayout) (view)).setGravity(Gravity.END);
            content_tv.setBackgroundResource(R.drawable.ic_chat_right);
            content_tv.setPadding(FileUtils.dip2px(context, 17), FileUtils.dip2px(context, 6), FileUtils.dip2px(context, 20), FileUtils.dip2px(context, 6));
        }

        content_tv.setText(jsonObject.get("text").getAsString());
        // The fixed 16 sp size is overwritten by the configured size in applyDefaultTextStyle on
        // the next line.
        content_tv.setTextSize(16);
        applyDefaultTextStyle(context, content_tv);
        // The hidden quote view still gets the typeface and colour but keeps its layout size.
        applyTextStyle(context, cite_tv,true,false);
        return view;
    }

    /**
     * 构建自定义消息
     */
    public static View buildCardMessage(final Context context, final QDMessage message) {
        JsonObject customJsonObj = null;
        try {
            // Ext data holds a JSON object with a "type" string and a "data" object; a parse error
            // is printed and leaves customJsonObj null, as does null or empty input, and either
            // case returns null below.
            customJsonObj = QDGson.getGson().fromJson(message.getExtData(), JsonObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (customJsonObj == null) {
            // 自定义类型消息，扩展数据为空，不构建任何试图
            return null;
        }

        // 构建自定义卡片消息
        JsonObject data = QDGson.getGson().fromJson(customJsonObj.get("data").getAsJsonObject().toString(), JsonObject.class);
        // The data object is copied by serializing and reparsing it, and a missing "data" key
        // throws here outside any catch. Types are matched case-insensitively among personcard,
        // grouppoptip, link, jielong, robot and forwardmsg; any other type returns null.
        if (customJsonObj.get("type").getAsString().equalsIgnoreCase("personcard")) {
            // 构建自定义人员卡片
            View view = LayoutInflater.from(context).inflate(R.layout.item_chat_card, null);
            ImageView icon_iv = view.findViewById(R.id.iv_chat_card_icon);
            TextView title_tv = view.findViewById(R.id.iv_chat_card_title);
            TextView desc_tv = view.findViewById(R.id.tv_chat_card_desc);
            TextView info_tv = view.findViewById(R.id.tv_chat_card_info);

            // userid, title, icon and desc must all be present strings, or building the card
            // throws.
            final String userId = data.get("userid").getAsString();
            String title = data.get("title").getAsString();
            String icon = data.get("icon").getAsString();

            ImageLoader.getInstance().loadAvatar(context, userId, title, icon, icon_iv);
            title_tv.setText(title);
            desc_tv.setText(data.get("desc").getAsString());
            info_tv.setText(R.string.business_card);

            view.setLayoutParams(wrapLayoutParams);
            // Opens the user's detail page. For group messages an ordinary member (role 0,
            // including when no member row is found) may be stopped early, depending on the
            // member-chat restriction flag and on bit 4 of the group's flag; a group missing from
            // the local table counts as flag 0.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击卡片，打开用户资料信息
                    // 群消息需要根据当前用户角色和群设置判断能否查看
                    if (!TextUtils.isEmpty(message.getGroupId())) {
                        QDGroup group = QDGroupDao.getInstance().getGroupById(message.getGroupId());
                        QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(message.getGroupId(), QDLoginInfo.getInstance().getUserId());
                        int flag = 0;
                        if (group == null) {
                            flag = 0;
                        } else {
                            flag = group.getFlag();
                        }

                        int role = 0;
                        if (member != null) {
                            role = member.getRole();
                        }

                        if (role == 0) {
                            // 普通成员，需要判断是否可以查看
                            if (!FileUtils.hasRestriction(QDAceConfig.MSG_ACE_BAN_MEMBER_CHAT)) {
                                return;
                            }
                            if ((flag & 4) != 0) {
                                // 群不可以查看
                                return;
                            }
                        }
                    }

                    Intent detailIntent = new Intent(context, QDUserDetailActivity.class);
                    detailIntent.putExtra("userId", userId);
                    context.startActivity(detailIntent);
                }
            });
            return view;
        } else if (customJsonObj.get("type").getAsString().equalsIgnoreCase("grouppoptip")) {
            // 构建群强提示卡片
            View view = LayoutInflater.from(context).inflate(R.layout.item_chat_group_tip, null);
            TextView name_tv = view.findViewById(R.id.tv_name);
            TextView content_tv = view.findViewById(R.id.tv_content);
            TextView title_tv = view.findViewById(R.id.tv_title);

            // msgtype "file" switches the title to the group-file tip; any other value keeps the
            // layout's title.
            if (data.has("msgtype") && data.get("msgtype").getAsString().equals("file")) {
                // 强提示内添加文件消息的标题
                title_tv.setText(R.string.group_file_tip_title);
            }

            final String groupId = data.get("groupid").getAsString();
            final String groupName = data.get("groupname").getAsString();
            // The date is forwarded as the messageTime extra when the tip is tapped, together with
            // the group id and name and an empty avatar.
            final long date = data.get("date").getAsLong();
            String content = data.get("content").getAsString();

            name_tv.setText(groupName);
            content_tv.setText(content);

            applyTextStyleNoColor(context, name_tv, false);
            applyDefaultTextStyle(context, content_tv);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QDGroupChatActivity.class);
                    intent.putExtra("chatId", groupId);
                    intent.putExtra("chatName", groupName);
                    intent.putExtra("chatAvatar", "");
                    intent.putExtra("messageTime", date);
                    context.startActivity(intent);
                }
            });
            return view;
        } else if (customJsonObj.get("type").getAsString().equalsIgnoreCase("link")) {
            // 构建自定义链接卡片
            View view = LayoutInflater.from(context).inflate(R.layout.item_chat_custom, null);
            TextView title_tv = view.findViewById(R.id.tv_title);
            TextView desc_tv = view.findViewById(R.id.tv_desc);
            TextView detail_tv = view.findViewById(R.id.tv_detail);
            ImageView icon_iv = view.findViewById(R.id.iv_icon);
            View line = view.findViewById(R.id.view_line);

            applyDefaultTextStyle(context, title_tv);
            applyTextStyleNoColor(context, desc_tv, false);
            applyTextStyleNoColor(context, detail_tv, false);

            // 获取标题
            String title = data.get("title").getAsString();
            // 获取描述
            String desc = data.get("desc").getAsString();
            // 获取图标
            String icon = data.get("icon").getAsString();
            // 获取目标
            final String url = data.get("url_mobile").getAsString();
            // target_type chooses how openLink opens url_mobile (2 for external). title, desc,
            // icon, url_mobile, target_type and foot_title must all be present, or this branch
            // throws.
            final int target_type = data.get("target_type").getAsInt();
            final String foot_title = data.get("foot_title").getAsString();

            title_tv.setText(title);
            desc_tv.setText(desc);
            // An empty icon hides the image; an empty foot_title hides the footer text and makes
            // the divider invisible while it still takes space.
            if (TextUtils.isEmpty(icon)) {
                icon_iv.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().loadUrl(context, icon, icon_iv);
            }

            if (TextUtils.isEmpty(foot_title)) {
                line.setVisibility(View.INVISIBLE);
                detail_tv.setVisibility(View.GONE);
            } else {
                detail_tv.setText(foot_title);
            }

            // Without a URL the card gets no click listener at all.
            if (!TextUtils.isEmpty(url)) {
                // 如果有链接的情况下，就将view设置为可点击的
                view.setOnClickListener(new MultiClickListener() {
                    @Override
                    public void onMultiClick(View view) {
                        openLink(context, url, target_type);
                    }
                });
            }
            return view;
        } else if (customJsonObj.get("type").getAsString().equalsIgnoreCase("jielong")) {
            // 构建自定义接龙卡片
            return buildJielongItem(context, data);
        } else if (customJsonObj.get("type").getAsString().equalsIgnoreCase("robot")) {
            // 构建自定义机器人卡片
            return buildRobotItem(context, data, message.getDirection(), message.getSenderInfo());
        }else if (customJsonObj.get("type").getAsString().equalsIgnoreCase("forwardmsg")){
            // 构建自定义转发消息卡片
            return buildForwardTextItem(context,data,message.getDirection());
        }
        return null;
    }

    /**
     * 构建远程图片信息
     */
    public static View buildRemoteImageView(Context context, QDMessage message) {
        // Builds an image view for a message whose content JSON has a "url"; without that key it
        // returns null. The image is kept between 80 and 200 dp per side and centre-cropped, and a
        // URL ending in "gif" (any case) goes through loadGif instead of loadUrl.
        String content = message.getContent();
        JsonObject contentJobj = QDGson.getGson().fromJson(content, JsonObject.class);
        if (!contentJobj.has("url")) {
            return null;
        }

        String imageUrl = contentJobj.get("url").getAsString();

        boolean gif = imageUrl.toLowerCase().endsWith("gif");

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        imageView.setMaxHeight(FileUtils.dip2px(context, 200));
        imageView.setMaxWidth(FileUtils.dip2px(context, 200));
        imageView.setMinimumHeight(FileUtils.dip2px(context, 80));
        imageView.setMinimumWidth(FileUtils.dip2px(context, 80));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (gif) {
            // 显示gif
            ImageLoader.getInstance().loadGif(context, imageUrl, imageView);
        } else {
            ImageLoader.getInstance().loadUrl(context, imageUrl, imageView);
        }
        return imageView;
    }

    /**
     * 构建文件消息
     */
    public static View buildFileItem(final Context context, final QDMessage message) {
        final View fileView;
        // Direction 1 (received) uses the left layout; any other value uses the right one.
        if (message.getDirection() == 1) {
            //表示消息是文件对方发给我的
            fileView = LayoutInflater.from(context).inflate(R.layout.item_chat_file_left, null);
        } else {
            fileView = LayoutInflater.from(context).inflate(R.layout.item_chat_file_right, null);
        }
        final ImageView icon_iv = fileView.findViewById(R.id.iv_icon);
        final TextView name_tv = fileView.findViewById(R.id.tv_name);
        final TextView size_tv = fileView.findViewById(R.id.tv_size);
        final ImageView cancelFileIv = fileView.findViewById(R.id.iv_cancel);
        final TextView status_tv = fileView.findViewById(R.id.tv_status);
        final ProgressBar progressBar = fileView.findViewById(R.id.progress_bar);
        final ImageView lineImg = fileView.findViewById(R.id.iv_line);
        final TextView previewBt = fileView.findViewById(R.id.tv_preview);
        final TextView edit = fileView.findViewById(R.id.tv_edit);
        final TextView openBt = fileView.findViewById(R.id.tv_open);
        final TextView tv_secret = fileView.findViewById(R.id.tv_secret);
        // Progress values arrive as percentages, so the bar's maximum is 100.
        progressBar.setMax(100);
        if (message.getDirection() == 0) {
            fileView.findViewById(R.id.layout_content).setBackgroundResource(R.drawable.ic_chat_file_right);
        } else {
            fileView.findViewById(R.id.layout_content).setBackgroundResource(R.drawable.ic_chat_left);
        }
        applyDefaultTextStyle(context, name_tv);

        // Upload callback, registered under the message id with QDFileManager below, so an upload
        // still running can drive this newly built view. On success the returned body replaces the
        // message's file info in memory only; this callback does not persist it.
        final QDFileCallBack fileCallBack = new QDFileCallBack<QDFileBody>() {
            @Override
            public void onUploading(String localPath, int progress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }

            @Override
            public void onUploadSuccess(QDFileBody body) {
                // 上传成功，更新文件信息和上传状态
                progressBar.setVisibility(View.GONE);
                message.setFileInfo(QDGson.getGson().toJson(body));
                status_tv.setText(R.string.file_uploaded);
            }

            @Override
            public void onUploadFailed(String error) {
                // 上传失败
                progressBar.setVisibility(View.GONE);
                status_tv.setText(R.string.file_upload_failed);
            }
        };
        // Download callback passed to FileDownloadClickListener. While downloading it disables
        // preview and edit, shows the cancel icon and displays downloaded/total bytes from the
        // percentage: a 2,000,000-byte file at 25 gives 500,000. Success and failure both
        // re-enable the buttons and persist a file status, 4 for downloaded and 5 for failed,
        // matching the texts in the switch below.
        final QDFileDownLoadCallBack downLoadCallBack = new QDFileDownLoadCallBack() {
            @Override
            public void onDownLoading(int progress) {
                cancelFileIv.setVisibility(View.VISIBLE);
                previewBt.setEnabled(false);
                edit.setEnabled(false);
                QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
                long size = body.getSize() * progress / 100;
                status_tv.setText("");
                size_tv.setText(FileUtils.formatFileSize(size) + "/" + FileUtils.formatFileSize(body.getSize()));
            }

            @Override
            public void onDownLoadSuccess(String filePath) {
                previewBt.setEnabled(true);
                edit.setEnabled(true);
                openBt.setEnabled(true);
                openBt.setText(R.string.zxing_open_light);
                cancelFileIv.setVisibility(View.GONE);
                QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
                size_tv.setText(FileUtils.formatFileSize(body.getSize()));
                // 更新消息数据库
                message.setFileStatus(4);
                // The downloaded file is renamed into FILE_DIR under the last segment of the
                // body's name, and that path is recorded on the message before it is persisted.
                File file = new File(filePath);
                String saveFilePath = FilePaths.FILE_DIR + localFileName(body.getName());
                file.renameTo(new File(saveFilePath));
                message.setFilePath(saveFilePath);
                QDMessageDao.getInstance().updateMessage(message);
                status_tv.setText(R.string.file_downloaded);

                // handleDownloadedFile receives the final path and the original name; for group
                // messages the download is then reported with the group id, message id and file
                // id.
                FileUtils.handleDownloadedFile(context, saveFilePath, body.getName());

                // 如果是群消息，需要返回下载的记录，服务器保存下载记录
                if (!TextUtils.isEmpty(message.getGroupId())) {
                    // 需要返回下载记录,返回msgid,以及fileid
                    QDClient.getInstance().getGroupManager().saveFileViewId(message.getGroupId(),message.getMsgId(),body.getId());
                }
            }

            @Override
            public void onDownLoadFailed(String error) {
                // 下载失败
                previewBt.setEnabled(true);
                edit.setEnabled(true);
                openBt.setEnabled(true);
                cancelFileIv.setVisibility(View.GONE);
                QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
                size_tv.setText(FileUtils.formatFileSize(body.getSize()));
                message.setFileStatus(5);
                status_tv.setText(R.string.file_download_failed);
                QDMessageDao.getInstance().updateMessage(message);
            }
        };
        final String fileInfo = message.getFileInfo();
        if (!TextUtils.isEmpty(fileInfo)) {
            final QDFileBody body = QDGson.getGson().fromJson(fileInfo, QDFileBody.class);
            // 显示密级标识
            if (FileUtils.getSecretMode() == 1 && body.getMmLevel() > 0) {
                tv_secret.setVisibility(View.VISIBLE);
            }
            String name = body.getName();

            // 文件大小小于预览文件大小，并且有权限，文件列表点击才显示
            boolean canPreview = body.getSize() <= FileUtils.getMaxPreviewSize() && FileUtils.hasPermission(QDAceConfig.C_FLAG_REMOTE_PREVIEW) && FileUtils.isPreviewable(name);

            // Preview and edit each require the file size to be within getMaxPreviewSize (a size
            // equal to the limit still qualifies), the matching permission flag, and a file type
            // FileUtils accepts for that action.
            boolean canEdit = body.getSize() <= FileUtils.getMaxPreviewSize() && FileUtils.hasPermission(QDAceConfig.C_FLAG_OPEN_ONLINE_EDIT) && FileUtils.isEditable(name);

            icon_iv.setImageResource(FileUtils.getFileIconRes(context, name));
            name_tv.setText(name);
            size_tv.setText(FileUtils.formatFileSize(body.getSize()));
            lineImg.setVisibility(View.VISIBLE);
            if (canPreview) {
                previewBt.setVisibility(View.VISIBLE);
            }
            if (canEdit) {
                edit.setVisibility(View.VISIBLE);
            }
            // In secret mode 1, a user whose level is below the file's loses the divider and all
            // preview, edit and open buttons, overriding the choices above.
            if (FileUtils.getSecretMode() == 1 && QDLoginInfo.getInstance().getMmLevel() <  body.getMmLevel()){
                lineImg.setVisibility(View.GONE);
                previewBt.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                openBt.setVisibility(View.GONE);
            }

            String targetFilePath;
            // An existing recorded path wins; otherwise the expected download target is FILE_DIR +
            // message id + the name's extension. Example: id m42 with report.pdf gives m42.pdf,
            // while a name with no dot is appended whole, giving m42README.
            if (!TextUtils.isEmpty(message.getFilePath()) && new File(message.getFilePath()).exists()) {
                // 本地存在，则使用文件路径
                targetFilePath = message.getFilePath();
            } else {
                String localName = localFileName(name);
                targetFilePath = FilePaths.FILE_DIR + message.getMsgId() + (localName.contains(".") ? localName.substring(localName.lastIndexOf(".")) : localName);
            }

            File file = new File(targetFilePath);
            // The open label appears only when the file on disk has exactly the size in the file
            // body; a partial or differently sized file shows the download label instead.
            if (file.exists()) {
                if (file.length() == body.getSize()) {
                    openBt.setText(R.string.zxing_open_light);
                } else {
                    openBt.setText(R.string.cloud_download);
                }
            } else {
                openBt.setText(R.string.cloud_download);
            }

            // Registered on every build, so the upload manager reports to the most recently built
            // view of this message.
            QDFileManager.getInstance().addUploadCallBack(message.getMsgId(), fileCallBack);
            // File status codes map to texts: 0 uploading, 1 uploaded, 2 upload failed, 3 not
            // downloaded, 4 downloaded, 5 download failed, 6 cancelled; any other value leaves the
            // layout's text.
            switch (message.getFileStatus()) {
                case 0:
                    status_tv.setText(R.string.file_uploading);
                    break;
                case 1:
                    status_tv.setText(R.string.file_uploaded);
                    break;
                case 2:
                    status_tv.setText(R.string.file_upload_failed);
                    break;
                case 3:
                    status_tv.setText(R.string.file_undownload);
                    break;
                case 4:
                    status_tv.setText(R.string.file_downloaded);
                    break;
                case 5:
                    status_tv.setText(R.string.file_download_failed);
                    break;
                case 6:
                    // 下载取消
                    status_tv.setText(R.string.file_download_cancel);
                    break;
            }
            final FileActionListener actionListener = new FileActionListener(message, cancelFileIv, previewBt, edit, openBt, size_tv, body, file, status_tv);
            cancelFileIv.setOnClickListener(actionListener);

            previewBt.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    // Preview sends type 1 and the edit button below type 2, both through
                    // forwardPreviewFile with the file id as the view id.
                    forwardPreviewFile(context, message, body.getId(), 1);
                }
            });

            edit.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    forwardPreviewFile(context, message, body.getId(), 2);
                }
            });
            // The open/download button delegates to FileDownloadClickListener with the target
            // path, file body, target file and the download callback built above.
            openBt.setOnClickListener(new FileDownloadClickListener(openBt, context, message, targetFilePath, body, file, downLoadCallBack, previewBt, edit, cancelFileIv, size_tv, status_tv));

        }
        return fileView;
    }

    /**
     * 构建表单消息
     */
    public static View buildFormItem(final Context context, final QDMessage message) {
        View event = LayoutInflater.from(context).inflate(R.layout.item_chat_formview, null);
        LinearLayout headerLl = event.findViewById(R.id.ll_container);
        LinearLayout footer = event.findViewById(R.id.ll_footer);

        View labelView = null;
        // The ext data is parsed into a QDAppItem; header and body labels are both added to the
        // same ll_container, header ones using the header default colour.
        final QDAppItem item = QDGson.getGson().fromJson(message.getExtData(), QDAppItem.class);
        List<QDAppItem.LabelBean> header = item.getHeader();
        List<QDAppItem.LabelBean> body = item.getBody();

        // 渲染头布局
        if (header != null) {
            for (QDAppItem.LabelBean bean : header) {
                labelView = buildLabelView(context, bean, true);
                headerLl.addView(labelView);
            }
        }

        // 渲染body布局
        if (body != null) {
            for (QDAppItem.LabelBean bean : body) {
                labelView = buildLabelView(context, bean, false);
                headerLl.addView(labelView);
            }
        }

        // 添加分割线
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FileUtils.dip2px(context, 1));
        // A 1 dp divider with a 10 dp top margin is always added, but it gets the line colour only
        // when a footer label or an action exists; otherwise it stays uncoloured.
        layoutParams.setMargins(0, FileUtils.dip2px(context, 10), 0, 0);
        View line = new View(context);
        line.setLayoutParams(layoutParams);
        headerLl.addView(line);

        // 渲染footer布局
        QDAppItem.LabelBean footerLabel = item.getFooter();
        QDAppItem.ActionBean action = item.getAction();

        if (footerLabel != null || action != null) {
            line.setBackgroundColor(context.getResources().getColor(R.color.colorLine));
        }
        // A footer label takes precedence: action buttons are rendered only when there is no
        // footer, and only when the action has no value.
        if (footerLabel != null) {
            labelView = buildLabelView(context, footerLabel, false);
            labelView.setPadding(0, FileUtils.dip2px(context, 10), 0, FileUtils.dip2px(context, 10));
            footer.addView(labelView);
        } else {
            // 判断action是否为空，不为空渲染action布局
            if (action != null) {
                // action没有value时渲染按钮布局
                if (TextUtils.isEmpty(action.getValue())) {
                    // Zero width with weight 1 gives each button an equal share of the footer row.
                    // Each button's view must be a TextView, so a button bean carrying an image
                    // would fail the cast.
                    LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                    for (QDAppItem.LabelBean bean : action.getBtns()) {
                        TextView btn = (TextView) buildLabelView(context, bean, false);
                        btn.setLayoutParams(btnLayoutParams);
                        btn.setGravity(Gravity.CENTER);
                        btn.setPadding(0, FileUtils.dip2px(context, 10), 0, FileUtils.dip2px(context, 10));
                        footer.addView(btn);
                    }
                }
            }
        }

        // Tapping anywhere on the card opens the target URL; with no target nothing happens.
        event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击事件
                if (item.getTarget() == null) {
                    return;
                }
                FileUtils.openUrl(context, item.getTarget().getUrl());
            }
        });

        return event;
    }

    /**
     * Chooses between a local file and a remote URL for an image message, then shows it in a
     * GifImageView for GIF names or in the inflated image layout otherwise; both open previewImage
     * on tap. An existing recorded path is used directly. Otherwise the URL comes from the file
     * body, and files over 5 * 1024 * 1024 bytes (5,242,880) use the thumbnail URL unless a copy
     * already sits in IMAGE_DIR under the same name. With no file info the path stays empty.
     */
    public static View buildImageItem(final Context context, final QDMessage message) {
        View view = null;
        String filePath = "";
        if (!TextUtils.isEmpty(message.getFilePath())) {
            filePath = message.getFilePath();
        }
        // file and path keep the recorded local path even after filePath is replaced by a URL, so
        // the later checks on file still mean a local copy exists.
        final File file = new File(filePath);
        final String path = filePath;
        String name = "";
        boolean isGif = false;
        if (!TextUtils.isEmpty(filePath) && file.exists()) {
            // 本地有文件
            name = file.getName();
            isGif = name.toLowerCase().endsWith("gif");
        } else {
            if (!TextUtils.isEmpty(message.getFileInfo())) {
                // 显示远程图片
                QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
                name = body.getName();
                isGif = name.toLowerCase().endsWith("gif");
                if (body.getSize() > 5 * 1024 * 1024) {
                    // 大于5M时，未下载原图则使用缩略图
                    String targetFile = FilePaths.IMAGE_DIR + localFileName(body.getName());
                    final File targetFile2 = new File(targetFile);
                    if (targetFile2.exists()) {
                        filePath = getFileBaseUrl(body) + body.getUrl();
                    } else {
                        filePath = getFileBaseUrl(body) + body.getThumbUrl();
                    }
                } else {
                    filePath = getFileBaseUrl(body) + body.getUrl();
                }
            } else {
                filePath = "";
            }
        }

        if (isGif) {
            // 采用ＧifView来显示图片
            final GifImageView gifImageView = new GifImageView(context);
            final String finalFilePath = filePath;
            gifImageView.setMinimumWidth(FileUtils.dip2px(context, 45));
            gifImageView.setMinimumHeight(FileUtils.dip2px(context, 45));

            gifImageView.setLayoutParams(wrapLayoutParams);
            gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // No local file: the GIF is looked for in IMAGE_DIR under the URL's last path segment
            // and shown from there if present, otherwise downloaded there unless mobile download
            // is restricted. The grey background stays until an image is set.
            if (TextUtils.isEmpty(path) || !file.exists()) {
                gifImageView.setBackgroundColor(Color.parseColor("#EEEEEE"));
                if (!TextUtils.isEmpty(finalFilePath)) {
                    // The cache name is everything after the URL's last "/", so a URL ending in
                    // /img/a.gif maps to IMAGE_DIR + a.gif.
                    final String targetFile = FilePaths.IMAGE_DIR + finalFilePath.substring(finalFilePath.lastIndexOf("/") + 1);
                    final File targetFile2 = new File(targetFile);
                    if (targetFile2.exists()) {
                        try {
                            gifImageView.setBackgroundColor(0x00000000);
                            gifImageView.setImageDrawable(new GifDrawable(targetFile));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (FileUtils.hasRestriction(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                            gifImageView.setImageResource(R.drawable.ic_no_permission);
                        } else {
                            // 异步下载图片
                            downloadMessageFile(message, targetFile, new QDFileDownLoadCallBack() {
                                @Override
                                public void onDownLoading(int progress) {

                                }

                                // On success the GIF is decoded from the downloaded path; a decode
                                // error, or a failed download, leaves the grey placeholder.
                                @Override
                                public void onDownLoadSuccess(String filePath) {
                                    try {
                                        gifImageView.setBackgroundColor(0x00000000);
                                        GifDrawable drawable = new GifDrawable(filePath);
                                        gifImageView.setImageDrawable(drawable);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onDownLoadFailed(String error) {

                                }
                            });
                        }
                    }
                }
            } else {
                // 文件存在直接进行显示
                GifDrawable gifDrawableLoader = null;
                try {
                    // A local file that cannot be decoded as a GIF falls back to the grey
                    // background.
                    gifDrawableLoader = new GifDrawable(filePath);
                    gifImageView.setImageDrawable(gifDrawableLoader);
                } catch (IOException e) {
                    gifImageView.setBackgroundColor(Color.parseColor("#EEEEEE"));
                    e.printStackTrace();
                }
            }

            gifImageView.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    previewImage(context, message);
                }
            });
            view = gifImageView;
        } else {
            // 采用普通ImageView来显示图片
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_imageview, null);
            QDImageView image_iv = view.findViewById(R.id.iv_img);
            ProgressBar progress_bar = view.findViewById(R.id.progress_bar);

            // The progress bar is hidden only for a local file; for remote URLs or the
            // no-permission icon its visibility stays as the layout sets it.
            if (!TextUtils.isEmpty(filePath) && file.exists()) {
                // 本地存在，就直接使用本地地址
                progress_bar.setVisibility(View.GONE);
                ImageLoader.getInstance().loadLocal(context, filePath, image_iv);
            } else {
                if (FileUtils.hasRestriction(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                    ImageLoader.getInstance().loadResource(context, R.drawable.ic_no_permission, image_iv);
                } else {
                    // 异步下载图片
                    ImageLoader.getInstance().loadUrl(context, filePath, image_iv);
                }
            }

            image_iv.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    previewImage(context, message);
                }
            });
        }
        return view;
    }

    /**
     * Shows a location's title and address from the content JSON, both required keys; tapping
     * passes the raw content string to the map info screen.
     */
    public static View buildLocationItem(final Context context, final QDMessage message) {
        View event = LayoutInflater.from(context).inflate(R.layout.item_chat_location, null);
        TextView title_tv = event.findViewById(R.id.tv_title);
        TextView desc_tv = event.findViewById(R.id.tv_desc);
        JsonObject object = QDGson.getGson().fromJson(message.getContent(), JsonObject.class);
        title_tv.setText(object.get("title").getAsString());
        desc_tv.setText(object.get("addr").getAsString());
        applyDefaultTextStyle(context, title_tv);
        applyTextStyleNoColor(context, desc_tv, false);
        event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDGaodeInfoActivity.class);
                intent.putExtra("info", message.getContent());
                context.startActivity(intent);
            }
        });
        return event;
    }

    /**
     * The merged-forward text must contain a newline: everything before the first one is the title
     * and the rest is the emoji-parsed preview, on which a LayoutChangeListener runs after each
     * global layout.
     */
    public static View buildMergeItem(final Context context, final QDMessage message) {
        View event = LayoutInflater.from(context).inflate(R.layout.item_chat_merge, null);
        TextView title_tv = event.findViewById(R.id.tv_title);
        TextView content_tv = event.findViewById(R.id.tv_content);
        TextView bottomTv = event.findViewById(R.id.tv_bottom);
        // 标题和内容以第一个换行分隔
        String msg = message.getText();
        String name = msg.substring(0, msg.indexOf("\n"));
        content_tv.setText(EmojiTextFormatter.getInstance().parseEmoji(msg.substring(msg.indexOf("\n") + 1)));
        content_tv.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(content_tv, 4));
        title_tv.setText(name);
        // Received messages use the left bubble with theme colours and sent ones the right bubble
        // with white text; the style calls after this change only the typeface, so these colours
        // stay.
        if (message.getDirection() == 1) {
            event.setBackgroundResource(R.drawable.ic_chat_left);
            title_tv.setTextColor(context.getResources().getColor(R.color.colorTextNormal));
            content_tv.setTextColor(context.getResources().getColor(R.color.colorTextTitle));
            bottomTv.setTextColor(context.getResources().getColor(R.color.colorTextTitle));
        } else {
            event.setBackgroundResource(R.drawable.ic_chat_right);
            title_tv.setTextColor(Color.WHITE);
            content_tv.setTextColor(Color.WHITE);
            bottomTv.setTextColor(Color.WHITE);
        }
        applyTextStyleNoColor(context, title_tv, false);
        applyTextStyleNoColor(context, content_tv, false);
        applyTextStyleNoColor(context, bottomTv, false);
        event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed title is passed as searchTitle together with the whole message.
                Intent intent = new Intent(context, QDMergeMessageActivity.class);
                intent.putExtra("searchTitle", title_tv.getText().toString());
                intent.putExtra("message", message);
                context.startActivity(intent);
            }
        });
        return event;
    }

    //音视频消息
    public static View buildMediaItem(final Context context, final QDMessage message) {
        // Builds a call-record bubble as one TextView: received messages get black text, a left
        // icon and left bubble; sent ones white text, a right icon and right bubble. netaudio uses
        // the audio icon in both directions, any other type the video icon. Tapping starts a call,
        // a video call only when the type is netvideo.
        TextView event = new TextView(context);
        LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This size is set before applyDefaultTextStyle, which applies the same configured size
        // again.
        event.setTextSize(QDSDKConfig.getInstance().getMsgTextSize());
        event.setMaxWidth(FileUtils.dip2px(context, 250));
        applyDefaultTextStyle(context, event);
        final int direction = message.getDirection();
        final String mediaType = message.getType();
        if (direction == 1) {
            event.setTextColor(Color.BLACK);
            Drawable drawable;
            if (mediaType.equalsIgnoreCase("netaudio")) {
                //设置一个音频图标
                drawable = context.getResources().getDrawable(R.drawable.ic_audio, null);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.ic_video_left, null);
            }
            // setCompoundDrawables needs explicit bounds, here the drawable's minimum width and
            // height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            event.setCompoundDrawables(drawable, null, null, null);
            event.setBackgroundResource(R.drawable.ic_chat_left);
        } else {
            event.setTextColor(Color.WHITE);
            Drawable drawable;
            if (mediaType.equalsIgnoreCase("netaudio")) {
                drawable = context.getResources().getDrawable(R.drawable.ic_audio, null);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.ic_video_right, null);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            event.setCompoundDrawables(null, null, drawable, null);
            event.setBackgroundResource(R.drawable.ic_chat_right);
        }
        event.setCompoundDrawablePadding(FileUtils.dip2px(context, 5));
        event.setText(message.getContent());
        event.setLayoutParams(linearLayout);
        event.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // 发起音频或视频通话
                ((QDChatActivity) context).startCallWithPermission(mediaType.equalsIgnoreCase("netvideo"));
            }
        });
        return event;
    }

    /**
     * Creates a robot option line: the whole text is one clickable span that sends the option
     * text, with info, as a group @ message through the chat activity. The first option gets a 15
     * dp top margin and later ones 5 dp. LinkMovementMethod is set so the span receives taps.
     */
    public static TextView buildClickableLink(final Context context, final String text, boolean isFirst, final String info) {
        TextView link_tv = new TextView(context);
        link_tv.setMovementMethod(LinkMovementMethod.getInstance());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isFirst) {
            params.setMargins(0, FileUtils.dip2px(context, 15), 0, 0);
        } else {
            params.setMargins(0, FileUtils.dip2px(context, 5), 0, 0);
        }
        link_tv.setLayoutParams(params);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 发送机器人选择消息
                ((QDChatActivity) context).sendGroupAtMessage(text, info);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.colorBlue));
            }

        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        link_tv.setText(spannableString);
        return link_tv;
    }

    /**
     * 构建机器人消息试图
     */
    public static View buildRobotItem(Context context, JsonObject data, int direction, String info) {
        // Builds a robot answer bubble: data.answer.content is rendered as HTML, followed by one
        // clickable option per entry of answer.options when that is an array. A missing key is
        // caught and the layout is returned with whatever was added so far, which can be an empty
        // bubble without background.
        LinearLayout robot_layout = new LinearLayout(context);
        robot_layout.setMinimumWidth(FileUtils.dip2px(context, 200));
        robot_layout.setOrientation(LinearLayout.VERTICAL);
        TextView content_tv = new TextView(context);
        content_tv.setTextColor(context.getColor(R.color.colorTextNormal));

        try {
            JsonObject answer_jobj = data.get("answer").getAsJsonObject();
            content_tv.setText(Html.fromHtml(answer_jobj.get("content").getAsString()));
            if (direction == 1) {
                robot_layout.setBackgroundResource(R.drawable.ic_chat_left);
                robot_layout.setPadding(FileUtils.dip2px(context, 20), FileUtils.dip2px(context, 6), FileUtils.dip2px(context, 18), FileUtils.dip2px(context, 8));
            } else {
                robot_layout.setBackgroundResource(R.drawable.ic_chat_right);
                robot_layout.setPadding(FileUtils.dip2px(context, 17), FileUtils.dip2px(context, 6), FileUtils.dip2px(context, 20), FileUtils.dip2px(context, 6));
            }
            robot_layout.addView(content_tv);

            // 添加内容选项
            if (answer_jobj.has("options") && answer_jobj.get("options").isJsonArray()) {
                // 获取内容选项
                JsonArray options = answer_jobj.get("options").getAsJsonArray();
                int options_size = options.size();
                for (int i = 0; i < options_size; i++) {
                    robot_layout.addView(buildClickableLink(context, options.get(i).getAsJsonObject().get("title").getAsString(), i == 0, info));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return robot_layout;
    }

    /**
     * Builds a message that asks for a read confirmation. A message already of type confirmed
     * shows the signed state (green for own, grey for received); an own unconfirmed message shows
     * the not-signed text in red; only a received unconfirmed message gets the confirm action.
     */
    public static View buildSignItem(final Context context, final QDMessage message) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_sign, null);
        TextView sign_content_tv = view.findViewById(R.id.tv_sign_content);
        final TextView sign_state_tv = view.findViewById(R.id.tv_sign_state);

        if (message.getDirection() == 1) {
            view.setBackgroundResource(R.drawable.ic_chat_left);
        } else {
            view.setBackgroundResource(R.drawable.ic_chat_right);
        }

        sign_content_tv.setText(message.getText());
        applyDefaultTextStyle(context, sign_content_tv);

        applyTextStyleNoColor(context, sign_state_tv, false);

        // 本消息已经确认过
        if (message.getType().equalsIgnoreCase("confirmed")) {
            sign_state_tv.setText(R.string.already_signed);
            sign_state_tv.setEnabled(false);
            if (message.getDirection() == 0) {
                sign_state_tv.setTextColor(Color.parseColor("#0ABE0A"));
            } else {
                sign_state_tv.setTextColor(Color.parseColor("#909090"));
            }
            return view;
        }

        if (message.getDirection() == 0) {
            // 如果是本端消息，显示对方未签收
            sign_state_tv.setText(R.string.no_sign);
            sign_state_tv.setTextColor(Color.parseColor("#D7000E"));
            return view;
        }

        sign_state_tv.setText(R.string.confirm_sign);
        sign_state_tv.setTextColor(Color.parseColor("#5487EE"));

        // 构建确认消息
        final JsonObject payload = new JsonObject();

        // The confirmation payload has type msg_confirmed, an empty style, and data holding the
        // message id and the sender's message number.
        payload.addProperty("type", "msg_confirmed");
        payload.addProperty("style", "");

        JsonObject dataObj = new JsonObject();
        dataObj.addProperty("msgid", message.getMsgId());
        dataObj.addProperty("sendermsgnum", message.getMsgNum());

        payload.add("data", dataObj);
        if (sign_state_tv.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.confirm_sign))){
            sign_state_tv.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    // A confirmed message addressed back to the original sender is created and
                    // sent; on success the local message becomes type confirmed with flag 0, is
                    // saved through insertMessage and the button turns grey and disabled. On error
                    // nothing changes, so the user can tap again.
                    QDMessage signMsg = QDClient.getInstance().createConfirmedMessage(message.getSenderAccount(), message.getSenderName(), payload.toString());
                    QDClient.getInstance().sendMessage(signMsg, new QDResultCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            message.setFlag(0);
                            message.setType("confirmed");
                            QDMessageDao.getInstance().insertMessage(message);
                            sign_state_tv.setText(R.string.already_signed);
                            sign_state_tv.setTextColor(Color.parseColor("#909090"));
                            sign_state_tv.setEnabled(false);
                        }

                        @Override
                        public void onError(String err) {

                        }
                    });
                }
            });
        }
        return view;
    }

    /**
     * Builds a succession card from the jielong data: subject, creator and participant count,
     * deadline, participant rows and join status; a missing key stops filling at that point.
     */
    public static View buildJielongItem(final Context context, final JsonObject jsonObject) {
        View jielongView = LayoutInflater.from(context).inflate(R.layout.item_chat_succession, null);
        TextView subject_tv = jielongView.findViewById(R.id.tv_subject);
        TextView info_tv = jielongView.findViewById(R.id.tv_info);
        TextView time_tv = jielongView.findViewById(R.id.tv_time);

        LinearLayout linearLayout = jielongView.findViewById(R.id.container_layout);
        TextView succession_tv = jielongView.findViewById(R.id.tv_succession);

        try {
            subject_tv.setText(jsonObject.get("subject").getAsString());
            info_tv.setText(context.getString(R.string.succession_creator_info, jsonObject.get("create_uname").getAsString(), jsonObject.get("post_user_count").getAsString()));

            // expire_time is in seconds and is multiplied by 1000 for formatting; 0 shows the
            // no-deadline text.
            long time = jsonObject.get("expire_time").getAsLong();
            if (time == 0) {
                time_tv.setText(R.string.no_deadline);
            } else {
                time_tv.setText(DateUtils.formatTime(time * 1000, "MM-dd HH:mm截止"));
            }

            addSuccessionPosts(context, jsonObject, linearLayout);

            updateSuccessionStatus(context, succession_tv, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The detail URL is built at tap time from the server URL and gid, keeping the literal
        // [token] text in the query; a missing gid throws inside the listener.
        jielongView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // 点击打开网页
                String url = FileUtils.getServerUrl() + "/addon_jielong/index/detail?token=[token]&id=" + jsonObject.get("gid").getAsString();
                FileUtils.openUrl(context, url);
            }
        });
        return jielongView;
    }

    /**
     * 构建引用回复消息
     */
    public static View buildCiteTextItem(final Context context, final QDMessage message, int linkMode) {
        // Builds a text bubble with an optional quote line and @ mentions. The quote shows only
        // when the message has a source id and non-empty ext data; with ext data empty the revoked
        // note is set but the line stays hidden.
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_text, null);
        TextView cite_tv = view.findViewById(R.id.tv_cite_content);
        TextView content_tv = view.findViewById(R.id.tv_content);
        if (TextUtils.isEmpty(message.getSourceMsgId())) {
            cite_tv.setVisibility(View.GONE);
        } else {
            cite_tv.setVisibility(View.VISIBLE);
            // 引用内容不为空，显示有内容
            if (TextUtils.isEmpty(message.getExtData())) {
                cite_tv.setVisibility(View.GONE);
                cite_tv.setText(R.string.cite_content_revoke);
            } else {
                cite_tv.setVisibility(View.VISIBLE);
                JsonObject citeObj = QDGson.getGson().fromJson(message.getExtData(), JsonObject.class);
                cite_tv.setText(citeObj.get("sendername").getAsString() + ": ");
                cite_tv.append(EmojiTextFormatter.getInstance().parseEmoji(citeObj.get("subject").getAsString()));
            }
        }

        if (message.getDirection() == 1) {
            content_tv.setBackgroundResource(R.drawable.ic_chat_left);
            content_tv.setPadding(FileUtils.dip2px(context, 20), FileUtils.dip2px(context, 6), FileUtils.dip2px(context, 18), FileUtils.dip2px(context, 8));
        } else {
            ((LinearLayout) (view)).setGravity(Gravity.END);
            content_tv.setBackgroundResource(R.drawable.ic_chat_right);
            content_tv.setPadding(FileUtils.dip2px(context, 17), FileUtils.dip2px(context, 6), FileUtils.dip2px(context, 20), FileUtils.dip2px(context, 6));
        }

        content_tv.setMovementMethod(LinkMovementMethod.getInstance());
        // setAutoLinkMask takes Linkify bits: 15 combines web, email, phone and map links, while 6
        // keeps only email addresses and phone numbers.
        if (linkMode == 1) {
            // 识别全部链接类型
            content_tv.setAutoLinkMask(15);
        } else {
            content_tv.setAutoLinkMask(6);
        }

        // The emoji-parsed text is set first, so a message without @ data still shows it.
        CharSequence charSequence = EmojiTextFormatter.getInstance().parseEmoji(message.getText());
        content_tv.setText(charSequence);

        if (!TextUtils.isEmpty(message.getContent())) {
            // 显示@消息
            JsonObject jobj = QDGson.getGson().fromJson(message.getContent(), JsonObject.class);
            if (jobj.has("at") && jobj.get("at").isJsonArray()) {
                // The SpannableString copies the emoji-parsed text together with its spans, and
                // each @ entry adds a click span over start_position to start_position + length;
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. Example: start 0 and length 5 mark
                // "@team" in "@team hi". A range outside the text throws and only that entry is
                // skipped.
                SpannableString spannableString = new SpannableString(charSequence);
                JsonArray jsonArray = jobj.getAsJsonArray("at");
                int size = jsonArray.size();
                for (int i = 0; i < size; i++) {
                    // The four fields are read before the try, so an entry missing one of them
                    // aborts the whole build instead of just that entry.
                    JsonObject atObject = jsonArray.get(i).getAsJsonObject();
                    String userId = atObject.get("userid").getAsString();
                    String userName = atObject.get("username").getAsString();
                    int start = atObject.get("start_position").getAsInt();
                    int length = atObject.get("length").getAsInt();
                    try {
                        spannableString.setSpan(new QDAtClickSpan(context.getResources().getColor(R.color.colorBlue), userId, userName), start, start + length, 33);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                content_tv.setText(spannableString);
            }
        }

        // The 16 sp size is replaced by the configured size in the next call.
        content_tv.setTextSize(16);
        applyDefaultTextStyle(context, content_tv);
        applyTextStyle(context, cite_tv,true,false);

        // Tapping the quote scrolls to the source message, unless ext data is empty.
        cite_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(message.getExtData())) {
                    // 原消息被抹掉，不滚动
                    return;
                }
                ((QDChatActivity) context).scrollToMessage(message.getSourceMsgId());
            }
        });
        return view;
    }

    /**
     * Turns a form label bean into a view: an image URL yields a rounded image with 5 dp corners
     * and nothing else. Otherwise the text is label, four spaces and title, or the title alone,
     * coloured by the bean's colour string, which Color.parseColor must accept, or by the header
     * or body default. Size m or empty gives 14 sp, s 12 and l 16; any other code keeps the
     * default size.
     */
    public static View buildLabelView(final Context context, QDAppItem.LabelBean bean, boolean isHeader) {
        if (!TextUtils.isEmpty(bean.getImage())) {
            RoundedImageView image = new RoundedImageView(context);
            image.setCornerRadius(FileUtils.dip2px(context, 5));
            ImageLoader.getInstance().loadUrl(context, bean.getImage(), image);
            return image;
        }

        // 渲染文本框，判单是否有label字段
        String label = bean.getLabel();
        String title = bean.getTitle();
        String content = null;
        if (!TextUtils.isEmpty(label)) {
            content = label + "    " + title;
        } else {
            content = title;
        }
        TextView labelText = new TextView(context);
        labelText.setPadding(0, FileUtils.dip2px(context, 5), 0, 0);
        labelText.setText(content);

        // 设置颜色
        if (!TextUtils.isEmpty(bean.getColor())) {
            labelText.setTextColor(Color.parseColor(bean.getColor()));
        } else {
            // 没有设置颜色，判断是否属于header部分
            if (isHeader) {
                labelText.setTextColor(context.getResources().getColor(R.color.colorTextNormal));
            } else {
                labelText.setTextColor(context.getResources().getColor(R.color.colorTextGray));
            }
        }

        // 设置字体大小,传递过来的值有3个，m，s，l，此处判断
        if (TextUtils.isEmpty(bean.getSize()) || bean.getSize().equalsIgnoreCase("m")) {
            labelText.setTextSize(14);
        } else if (bean.getSize().equalsIgnoreCase("s")) {
            labelText.setTextSize(12);
        } else if (bean.getSize().equalsIgnoreCase("l")) {
            labelText.setTextSize(16);
        }

        // Only the typeface is applied here, so the colour and size chosen above stay.
        applyTextStyleNoColor(context, labelText, false);
        return labelText;
    }
}
