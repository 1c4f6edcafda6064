/*
 * Builds the profile tab. onCreateView binds the header and the five menu rows. onActivityCreated
 * then fills them from QDLoginInfo and registers for circle and user-info callbacks, which
 * onDestroy removes again. Each row is wrapped by a SelfItemHolder. The circle row also keeps its
 * avatar and badge views in fields, so refreshCircleBadge can show or hide them based on the
 * latest unread circle message and then tell the hosting QDMainActivity to update its own marker.
 * Taps open the matching activities, and a RESULT_OK from the profile detail screen reloads the
 * name, intro and avatar.
 */
package com.qd.teamwork.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDCircleCallBack;
import com.eldanix.base.callback.QDCircleCallBackManager;
import com.eldanix.base.callback.QDUserInfoCallBack;
import com.eldanix.base.callback.QDUserInfoCallBackManager;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDCollectionActivity;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.activity.QDQrcodeActivity;
import com.qd.teamwork.activity.QDQuickReplySettingActivity;
import com.qd.teamwork.activity.QDSelfDetailActivity;
import com.qd.teamwork.activity.QDSelfFileActivity;
import com.qd.teamwork.activity.QDSettingActivity;
import com.qd.teamwork.entity.QDSelfCompany;

import java.util.List;

import unnamed.ContactUtils;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.SelfItemHolder;
import com.google.gson.JsonObject;

public class QDSelfFragment extends QDBaseFragment implements View.OnClickListener, QDCircleCallBack, QDUserInfoCallBack {

    /**
     * Header and menu views are all looked up in onCreateView and stay null until then, so every
     * init and refresh method here must run after it.
     */
    public ConstraintLayout headLayout;
    public ImageView avatarView;
    public TextView nameView;
    public TextView companyView;
    public TextView selfCardView;
    public TextView noteView;
    public View collectView;
    public View fileView;
    public View settingView;
    public View replyView;
    public View circleView;
    /**
     * Set from the circle row's holder in initCircleItem rather than from the layout. Read by
     * refreshCircleBadge.
     */
    public ImageView circleAvatar;
    public ImageView circleBadge;

    public static QDSelfFragment newInstance()
    {
        return new QDSelfFragment();
    }

    /**
     * circleView must already be bound. The avatar and badge fields are assigned before
     * refreshCircleBadge is called, because that method sets their visibility.
     */
    public final void initCircleItem()
    {
        SelfItemHolder holder = new SelfItemHolder(circleView);
        holder.iconView.setImageResource(R.mipmap.ic_self_circle);
        holder.titleView.setText(R.string.self_circle);
        // INVISIBLE hides the divider line but keeps its space in the row. The collect and file
        // rows leave their divider as the layout defines it.
        holder.dividerView.setVisibility(View.INVISIBLE);
        circleAvatar = holder.avatarView;
        circleBadge = holder.badgeView;

        refreshCircleBadge();
    }

    public final void initCollectItem()
    {
        SelfItemHolder holder = new SelfItemHolder(collectView);
        holder.iconView.setImageResource(R.mipmap.ic_self_collect);
        holder.titleView.setText(R.string.self_collect);
    }

    public final void initFileItem()
    {
        SelfItemHolder holder = new SelfItemHolder(fileView);
        holder.iconView.setImageResource(R.mipmap.ic_self_file);
        holder.titleView.setText(R.string.self_file);
    }

    public final void initReplyItem()
    {
        SelfItemHolder holder = new SelfItemHolder(replyView);
        holder.iconView.setImageResource(R.mipmap.ic_self_reply);
        holder.titleView.setText(R.string.quick_reply_setting);
        holder.dividerView.setVisibility(View.INVISIBLE);
    }

    public final void initSettingItem()
    {
        SelfItemHolder holder = new SelfItemHolder(settingView);
        holder.iconView.setImageResource(R.mipmap.ic_self_setting);
        holder.titleView.setText(R.string.str_setting);
        holder.dividerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the circle row's small avatar and badge when an unread circle message exists, using
     * sender data stored in that message's ext data. Otherwise it hides both.
     */
    public final void refreshCircleBadge()
    {
        QDMessage lastCircleMessage = QDMessageDao.getInstance().getLastUnreadCircleMessage();
        if(lastCircleMessage != null)
        {
            String extData = lastCircleMessage.getExtData();

            // extData is read as JSON with a "data" object holding string fields id, name and
            // avatar. For example {"data":{"id":"u1","name":"n1","avatar":"a.png"}} passes "u1",
            // "n1" and "a.png" to loadAvatar.
            JsonObject json = QDGson.getGson().fromJson(extData, JsonObject.class);
            String id = json.get("data").getAsJsonObject().get("id").getAsString();
            String name = json.get("data").getAsJsonObject().get("name").getAsString();
            String avatar = json.get("data").getAsJsonObject().get("avatar").getAsString();

            ImageLoader.getInstance().loadAvatar(context, id, name, avatar, circleAvatar);

            circleAvatar.setVisibility(View.VISIBLE);
            circleBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE rather than INVISIBLE, so the row gives up the space of both views when nothing
            // is unread.
            circleAvatar.setVisibility(View.GONE);
            circleBadge.setVisibility(View.GONE);
        }

        // The host activity must be a QDMainActivity. It is told after every refresh, so its own
        // circle indicator follows the same unread state.
        QDMainActivity activity = (QDMainActivity)context;
        activity.updateCirclePoint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // contentView is the title view bound in onCreateView, so this relies on onCreateView
        // having run first.
        initTitleBar(contentView);
        titleBackText.setText(R.string.main_tab_self);
        // Zero for all four drawables removes the title's compound icons, leaving plain text for
        // this tab.
        titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        nameView.setText(QDLoginInfo.getInstance().getUserName());
        noteView.setText(QDLoginInfo.getInstance().getIntro());
        ImageLoader.getInstance().loadAvatar(context, QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(),  QDLoginInfo.getInstance().getUserIcon(), avatarView);
        String ownDept = QDLoginInfo.getInstance().getOwnDeptInfo();
        if(!TextUtils.isEmpty(ownDept))
        {
            // Entries are separated by "|"; the shown name is the part after the first comma
            // of each entry's first "/" segment, cut at ";".
            StringBuilder sb = new StringBuilder();
            // For example, "1,Sales;9/2,Team|3,Ops" splits into two entries. The first yields
            // "Sales;9" and then "Sales", the second yields "Ops", and the shown text becomes
            // "Sales/Ops".
            if(ownDept.contains("|"))
            {
                String[] ownDepts = ownDept.split("\\|");
                int length = ownDepts.length;
                String[] companys = null;
                for (int i = 0; i < length; i++) {
                    String com = ownDepts[i];
                    companys = com.split("/");
                    String deptName = companys[0].split(",")[1];
                    if(deptName.contains(";"))
                    {
                        deptName = deptName.split(";")[0];
                    }
                    sb.append(deptName);
                    // The "/" separator goes only between names, never after the last one.
                    if (i != length - 1) {
                        sb.append("/");
                    }
                }
            }
            else
            {
                // With a single entry the same extraction runs without a separator, so
                // "1,Sales/2,Team" shows "Sales".
                String[] companys = ownDept.split("/");
                String deptName = companys[0].split(",")[1];
                if(deptName.contains(";"))
                {
                    deptName = deptName.split(";")[0];
                }
                sb.append(deptName);
            }
            companyView.setText(sb.toString());
        }

        // The rows are set up before the circle flag is checked, so the circle badge is refreshed
        // even when the row is hidden next.
        initCollectItem();
        initFileItem();
        initCircleItem();
        initSettingItem();
        initReplyItem();

        // When the circle function flag is off, the circle row is removed from the layout and its
        // click case cannot be reached.
        if(!FileUtils.isFunctionEnabled(QDAceConfig.C_FLAG_OPEN_CIRCLE))
        {
            circleView.setVisibility(View.GONE);
        }

        // Registered last, after the circle row fields are set, so onCircleReceive and
        // onUserInfoChange find their views ready.
        QDCircleCallBackManager.getInstance().addCallBack(this);
        QDUserInfoCallBackManager.getInstance().addCallBack(this);
    } 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_self, container, false);
        // contentView is a base-fragment field that here holds only the title bar view, which
        // onActivityCreated passes to initTitleBar.
        contentView = view.findViewById(R.id.view_title);
        headLayout = view.findViewById(R.id.head_layout);
        avatarView = view.findViewById(R.id.iv_icon);
        nameView = view.findViewById(R.id.tv_name);
        companyView = view.findViewById(R.id.tv_company);
        selfCardView = view.findViewById(R.id.tv_self_card);
        noteView = view.findViewById(R.id.tv_note);
        collectView = view.findViewById(R.id.view_collect);
        fileView = view.findViewById(R.id.view_file);
        settingView = view.findViewById(R.id.view_setting);
        replyView = view.findViewById(R.id.view_reply);
        circleView = view.findViewById(R.id.view_circle);


        // One listener serves all seven clickable views, and onClick tells them apart by view id.
        headLayout.setOnClickListener(this);
        collectView.setOnClickListener(this);
        fileView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        replyView.setOnClickListener(this);
        circleView.setOnClickListener(this);
        selfCardView.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.head_layout:
                // Started for a result with request code 128. onActivityResult reloads the profile
                // fields when this screen returns RESULT_OK.
                startActivityForResult(new Intent(context, QDSelfDetailActivity.class), 128);
                break;
            case R.id.view_collect:
                startActivity(new Intent(context, QDCollectionActivity.class));
                break;
            case R.id.view_file:
                startActivity(new Intent(context, QDSelfFileActivity.class));
                break;
            case R.id.view_setting:
                startActivity(new Intent(context, QDSettingActivity.class));
                break;
            case R.id.view_reply:
                startActivity(new Intent(context, QDQuickReplySettingActivity.class));
                break;
            case R.id.view_circle:
                // Circle messages are marked read before the page opens and before
                // refreshCircleBadge runs, so the refresh re-reads the unread state after the
                // change.
                QDMessageDao.getInstance().setCircleRead();
                List<QDSelfCompany> companyList = ContactUtils.getOwnCompanies();
                // Uses the first of the user's own companies, or an empty string when the list is
                // empty.
                String companyId = companyList.size() > 0 ? companyList.get(0).getId() : "";
                // The template is joined only with the company id. The bracketed parts are passed
                // unchanged to FileUtils.openWebPage.
                String circleUrl = "[webserver]/appzone/#/friend/index?token=[token]&org_id=" + companyId;
                FileUtils.openWebPage(context, circleUrl);
                refreshCircleBadge();
                break;
            case R.id.tv_self_card:
                startActivity(new Intent(context, QDQrcodeActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the header click starts an activity for a result here, so an OK result comes from
        // the detail screen.
        if(resultCode == Activity.RESULT_OK)
        {
            nameView.setText(QDLoginInfo.getInstance().getUserName());
            noteView.setText(QDLoginInfo.getInstance().getIntro());
            // Unlike in onActivityCreated, the stored icon path is prefixed with the file server
            // URL before loading.
            ImageLoader.getInstance().loadAvatar(context, QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(),  FileUtils.getFileServerUrl()+QDLoginInfo.getInstance().getUserIcon(), avatarView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the two addCallBack calls in onActivityCreated, so the managers no longer hold
        // this fragment.
        QDCircleCallBackManager.getInstance().removeCallBack(this);
        QDUserInfoCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onCircleReceive() {
        refreshCircleBadge();
    }

    @Override
    public void onUserInfoChange(String userId) {
        // Compared ignoring case against the logged-in user id. Only the intro line is refreshed,
        // not the name or avatar.
        if(userId.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId()))
        {
            noteView.setText(QDLoginInfo.getInstance().getIntro());
        }
    }

    @Override
    public void onGetUserInfo(QDUser user) {

    }

    @Override
    public void onUserStatusChange(String userId, int status) {

    }
}
