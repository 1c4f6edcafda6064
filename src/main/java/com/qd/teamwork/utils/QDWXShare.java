/*
 * Shares a web page link to WeChat through the OpenSDK via a singleton that must be registered
 * with a Context before sharing. register creates the IWXAPI and keeps the Context, which
 * shareWebpage later uses to load the launcher icon as the thumbnail. Response copies the SDK's
 * BaseResp result into a Parcelable that writes and reads six fields in matching order.
 */
package com.qd.teamwork.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldanix.base.model.QDAccHistoryModel;
import com.eldanix.base.util.QDLog;
import com.qd.teamwork.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.FileUtils;

public class QDWXShare {

    /**
     * writeToParcel and the Parcel constructor must list fields in the same order; a new field has
     * to go at the same position in both.
     */
    public static class Response extends BaseResp implements Parcelable {
        public static final Creator<Response> CREATOR = new Creator<Response>() {
            public QDWXShare.Response createFromParcel(Parcel source) {
                return new QDWXShare.Response(source);
            }

            public QDWXShare.Response[] newArray(int size) {
                return new QDWXShare.Response[size];
            }
        };
        public String transactionId;
        public String resultMessage;
        public String userOpenId;
        public int resultCode;
        public boolean argsValid;
        public int respType;

        /**
         * checkArgs and getType are evaluated once here, so the overrides below return these
         * stored values instead of recomputing them.
         */
        public Response(BaseResp msg) {
            this.resultCode = msg.errCode;
            this.resultMessage = msg.errStr;
            this.transactionId = msg.transaction;
            this.userOpenId = msg.openId;
            this.respType = msg.getType();
            this.argsValid = msg.checkArgs();
        }

        public boolean checkArgs() {
            return this.argsValid;
        }

        public int getType() {
            return this.respType;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.resultCode);
            dest.writeString(this.resultMessage);
            dest.writeString(this.transactionId);
            dest.writeString(this.userOpenId);
            dest.writeInt(this.respType);
            // The boolean travels as a byte, 1 for true and 0 for false, and reads back as true
            // for any non-zero value.
            dest.writeByte(this.argsValid ? (byte) 1 : 0);
        }

        public Response(Parcel in) {
            this.resultCode = in.readInt();
            this.resultMessage = in.readString();
            this.transactionId = in.readString();
            this.userOpenId = in.readString();
            this.respType = in.readInt();
            this.argsValid = in.readByte() != 0;
        }
    }

    public static QDWXShare instance;
    public IWXAPI api;
    public Context context;

    /**
     * Created on first call; its api and context stay null until register runs.
     */
    public static QDWXShare getInstance() {
        if (instance == null) {
            instance = new QDWXShare();
        }
        return instance;
    }


    public final String buildTransaction(final String type) {
        // Appends the current millis to type, e.g. webpage with 12345 gives webpage12345; a null
        // type yields just the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public IWXAPI getApi() {
        return api;
    }

    public void register(Context shareContext) {
        api = WXAPIFactory.createWXAPI(shareContext, "YOUR_WECHAT_APP_ID");
        context = shareContext;
    }

    public void shareWebpage(final String url, QDAccHistoryModel model, final boolean isFriend) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);

        // Without a model, fixed title and description strings are used.
        if (model == null) {
            msg.title = "测试标题";
            msg.description = "测试描述";
        } else {
            msg.title = model.getTitle();
            msg.description = model.getIntro();
        }

        // Requires register to have run, since context and api are used without null checks.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        msg.thumbData = FileUtils.bitmapToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // True sends to a chat session, false posts to the timeline.
        if (isFriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // sendReq reports only whether the request was handed to WeChat; the user's outcome
        // arrives later as a BaseResp.
        QDLog.i("QDWXShare", "URL shared: " + api.sendReq(req));
    }

}
