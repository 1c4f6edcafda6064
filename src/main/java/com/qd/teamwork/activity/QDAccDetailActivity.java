/*
 * Shows the details of one official account. From here the user can follow or unfollow it, enter
 * its chat, open its history, or clear its local messages. onCreate fetches the account by accId;
 * on success it copies the follow, white and public flags into fields, then updateButtons sets the
 * controls from them and initMenuDialog builds the title-icon menu. The follow callbacks change
 * only followState locally and call updateButtons again. onClick and the menu listener choose
 * their actions from the same three flags.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.manager.QDAccManager;
import com.eldanix.base.model.QDAccModel;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import unnamed.BottomMenuDialog;
import unnamed.ImageLoader;

/**
 * 公众号详情界面
 */
public class QDAccDetailActivity extends QDBaseActivity implements View.OnClickListener {
    public ImageView avatarView;
    public TextView nameView;
    public TextView introView;
    public Button intoAccButton;
    public Button followButton;
    public LinearLayout historyLayout;

    public String cancelFollowText;
    public String clearMsgText;
    public String accId;

    public QDAccModel acc;

    /**
     * Flags copied from the account model; in updateButtons, 0 means off and any other value means
     * on.
     */
    public int followState;
    public int whiteState;
    public int publicState;

    public BottomMenuDialog menuDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_detail);
        initTitleView();
        initView();
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setBackgroundResource(R.mipmap.ic_title_more);
        accId = getIntent().getStringExtra("accId");
        getWaitingDialog().showDialog();
        QDAccManager.getInstance().getAccDetail(accId, new QDResultCallBack<QDAccModel>() {
            @Override
            public void onSuccess(QDAccModel qdAccModel) {
                getWaitingDialog().dismissDialog();
                acc = qdAccModel;
                tvTitleBack.setText(acc.getName());
                String avatar = acc.getIcon();
                ImageLoader.getInstance().load(context, avatar, avatarView);
                nameView.setText(acc.getName());
                introView.setText(acc.getIntro());
                followState = acc.getIsFollow();
                whiteState = acc.getIsWhite();
                publicState = acc.getIs_public();
                // The menu dialog exists only after this success; until then acc and menuDialog
                // are null, taps on the buttons would fail and taps on the title icon are ignored.
                updateButtons();
                initMenuDialog();
            }

            @Override
            public void onError(String errMsg) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, getResources().getString(R.string.acc_get_detail_error) + errMsg);
            }
        });
    }

    /**
     * Success does not refetch the detail; it sets followState to 1 and redraws, so the other
     * flags keep their values from onCreate.
     */
    public QDResultCallBack followCallBack = new QDResultCallBack() {
        @Override
        public void onSuccess(Object o) {
            getWaitingDialog().dismissDialog();
            followState = 1;
            updateButtons();
        }

        @Override
        public void onError(String errCode) {
            getWaitingDialog().dismissDialog();
            QDUtil.showToast(context, getResources().getString(R.string.acc_follow_error) + errCode);
        }
    };

    /**
     * Mirrors followCallBack, setting followState back to 0 on success; the menu's cancel item
     * also reports here.
     */
    public QDResultCallBack cancelFollowCallBack = new QDResultCallBack() {
        @Override
        public void onSuccess(Object o) {
            getWaitingDialog().dismissDialog();
            followState = 0;
            updateButtons();
        }

        @Override
        public void onError(String errCode) {
            getWaitingDialog().dismissDialog();
            QDUtil.showToast(context, getResources().getString(R.string.acc_cancel_follow_error) + errCode);
        }
    };

    /**
     * Items are matched by their visible text. The cancel-follow label unfollows through
     * cancelFollowCallBack. Any other item, which here can only be the clear-messages label,
     * deletes this account's stored messages and blanks its session subject.
     */
    public BottomMenuDialog.ItemClickListener menuItemListener = new BottomMenuDialog.ItemClickListener() {
        @Override
        public void onItemClick(String item, int position) {
            if (item.equalsIgnoreCase(cancelFollowText)) {
                getWaitingDialog().showDialog();
                QDClient.getInstance().getAccManager().cancelFollowAcc(acc.getId(), cancelFollowCallBack);
            } else {
                QDMessageDao.getInstance().deleteMessageByAppCode(accId);
                QDSessionDao.getInstance().updateSessionSubject(accId, "");
            }
        }
    };

    public final void initMenuDialog() {
        BottomMenuDialog.BottomDialogBuilder builder = new BottomMenuDialog.BottomDialogBuilder();
        builder.setContext(context);
        // The dialog is built with both items; onClick resets the list before each show according
        // to the current flags.
        builder.setItems(clearMsgText, cancelFollowText);
        builder.setItemClickListener(menuItemListener);
        builder.setCancelable(true);
        menuDialog = builder.create();
    }

    /**
     * A non-public account that is not white listed hides all three controls. Otherwise the follow
     * button is shown: when followState is 0 it is labelled follow and chat and history are
     * hidden, else it is labelled cancel follow and both are shown. For example, public 0, white 1
     * and follow 1 shows all three with the cancel label.
     */
    public final void updateButtons() {
        if (publicState == 0) {
            if (whiteState == 0) {
                followButton.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                intoAccButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                if (followState == 0) {
                    followButton.setText(R.string.acc_follow);
                    intoAccButton.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.GONE);
                } else {
                    followButton.setText(R.string.acc_cancel_follow);
                    intoAccButton.setVisibility(View.VISIBLE);
                    historyLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            followButton.setVisibility(View.VISIBLE);
            if (followState == 0) {
                followButton.setText(R.string.acc_follow);
                intoAccButton.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
            } else {
                followButton.setText(R.string.acc_cancel_follow);
                intoAccButton.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void initView() {
        avatarView = findViewById(R.id.iv_ad_icon);
        nameView = findViewById(R.id.tv_ad_name);
        introView = findViewById(R.id.tv_ad_desc);
        intoAccButton = findViewById(R.id.btn_ad_into_acc);
        followButton = findViewById(R.id.btn_ad_follow);
        historyLayout = findViewById(R.id.ll_ad_fetch_history);
        // Both labels are read once here, so the dialog items and the listener's comparison use
        // the same strings.
        cancelFollowText = getResources().getString(R.string.acc_cancel_follow);
        clearMsgText = getResources().getString(R.string.acc_clear_msg);
        intoAccButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        ivTitleRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ad_into_acc:
                Intent intent = new Intent(context, QDAccChatActivity.class);
                intent.putExtra("title", acc.getName());
                intent.putExtra("accId", accId);
                startActivity(intent);
                break;
            case R.id.btn_ad_follow:
                getWaitingDialog().showDialog();
                // The button toggles: followState picks either the follow or the cancel request,
                // and the matching callback updates the state.
                if (followState == 0) {
                    QDClient.getInstance().getAccManager().followAcc(acc.getId(), followCallBack);
                } else {
                    QDClient.getInstance().getAccManager().cancelFollowAcc(acc.getId(), cancelFollowCallBack);
                }
                break;
            case R.id.ll_ad_fetch_history:
                Intent historyIntent = new Intent(context, QDAccHistoryActivity.class);
                // The whole account model fetched in onCreate is passed on, not just its id.
                historyIntent.putExtra("acc", acc);
                startActivity(historyIntent);
                break;
            case R.id.iv_title_right:
                if (menuDialog == null) {
                    break;
                }
                // Clear messages is always offered. Cancel follow is added only when the account
                // is followed and publicState is 1, or when it is followed and white listed.
                if (publicState == 1) {
                    if (followState == 0) {
                        menuDialog.setItems(clearMsgText);
                    } else {
                        menuDialog.setItems(clearMsgText, cancelFollowText);
                    }
                } else {
                    if (followState == 0 || whiteState == 0) {
                        menuDialog.setItems(clearMsgText);
                    } else {
                        menuDialog.setItems(clearMsgText, cancelFollowText);
                    }
                }
                menuDialog.show();
                break;
        }
    }
}
