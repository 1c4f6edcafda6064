/*
 * Lets the user pick group members for a multi-person call. Members come from the local database,
 * or from the server when none are stored locally. A list shows the members together with banIds.
 * A horizontal strip shows avatars for banIds followed by selected ids. Tapping a member toggles
 * it, refreshes both views, scrolls the strip and updates the confirm button. Confirming turns the
 * selection into QDCallMember objects. With "isFromCall" they are returned as the activity result;
 * otherwise they start QDCallMultiActivity. The activity then finishes either way.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.http.QDGroupManager;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDCallMember;
import com.qd.teamwork.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FileUtils;
import unnamed.MemberAdapter;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;

public class QDCallMultiMemberActivity extends QDBaseActivity {

    public String groupId;
    public boolean fromCall;

    /**
     * Always contains the current user's id after onCreate; they occupy the first positions of the
     * avatar strip and count toward the total shown in the confirm button.
     */
    public List<String> banIds;
    /**
     * Kept in tap order, which is also the order of the avatars after the banIds entries in the
     * strip.
     */
    public List<String> selectedIds;
    public List<QDGroupMember> members;
    public Map<String, QDGroupMember> memberMap;

    public RecyclerView recyclerView;
    public ListView listView;
    public LinearLayoutManager layoutManager;
    public LinearSmoothScroller smoothScroller;

    public MemberAdapter memberAdapter;
    public AvatarAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusColor = Color.BLACK;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_multi_member);
        initTitleView();
        viewTitle.setBackgroundColor(Color.BLACK);
        tvTitleBack.setText(R.string.select_member);
        tvTitleBack.setTextColor(Color.WHITE);

        recyclerView = findViewById(R.id.recycler_view);
        listView = findViewById(R.id.lv_list);

        groupId = getIntent().getStringExtra("groupId");
        banIds = getIntent().getStringArrayListExtra("banIdList");
        fromCall = getIntent().getBooleanExtra("isFromCall", false);

        if (banIds == null) {
            banIds = new ArrayList<>();
        }
        // The contains check keeps the id from being added twice; e.g. a passed list ["a","b"]
        // becomes ["a","b",<own id>], so the strip starts with three slots.
        if (!banIds.contains(QDLoginInfo.getInstance().getUserId())) {
            banIds.add(QDLoginInfo.getInstance().getUserId());
        }

        selectedIds = new ArrayList<>();
        members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);

        tvTitleRight.setBackgroundResource(R.drawable.btn_for_multi_member);
        tvTitleRight.setPadding(20, 8, 20, 8);
        tvTitleRight.setTextSize(12);

        // When the local database has no members for the group, they are fetched from the server,
        // which stores them there, and the adapter is built only on success; on error the list
        // stays empty and adapter stays null.
        if (members.size() == 0) {
            QDGroupManager.getInstance().getGroupInfo(groupId, new QDResultCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
                    setupAdapter();
                }

                @Override
                public void onError(String error) {

                }
            });
        } else {
            setupAdapter();
        }
        // Listeners are set even while the server fetch is pending; the item listener uses
        // memberAdapter, adapter and smoothScroller, which only setupAdapter creates, and the list
        // has no rows to tap until then.
        setupListeners();
    }

    /**
     * Rebuilt on every call; accounts act as keys, so a later member with the same account
     * replaces an earlier one.
     */
    private void setupAdapter() {
        memberMap = new HashMap<>();
        for (QDGroupMember member : members) {
            memberMap.put(member.getAccount(), member);
        }
        memberAdapter = new MemberAdapter(context, members, banIds);
        listView.setAdapter(memberAdapter);
        setupRecycler();
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDGroupMember member = memberAdapter.getItem(position);
                // The current user cannot be toggled; it is always in banIds instead.
                if (member.getAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    return;
                }
                if (selectedIds.contains(member.getAccount())) {
                    selectedIds.remove(member.getAccount());
                } else {
                    selectedIds.add(member.getAccount());
                }
                // Both views are refreshed from the same selectedIds list, so the list checkmarks
                // and the strip stay in step.
                memberAdapter.updateSelection(selectedIds);
                adapter.notifyDataSetChanged();
                // The item count is used as the target so the strip scrolls toward its end, where
                // the newest selection appears.
                smoothScroller.setTargetPosition(adapter.getItemCount());
				layoutManager.startSmoothScroll(smoothScroller);
				updateTitle();
            }
        });

        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Walks members rather than selectedIds, so the result follows group member order,
                // not tap order, and a selected id without a member entry is left out.
                List<QDCallMember> users = new ArrayList<>();
                for (QDGroupMember member : members) {
                    if (selectedIds.contains(member.getAccount())) {
                        QDCallMember user = new QDCallMember();
                        user.setId(member.getAccount());
                        // Nickname wins when present, otherwise the account name, the same rule
                        // the strip uses.
                        user.setName(TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName());
                        user.setAvatar(member.getIcon());
                        users.add(user);
                    }
                }
                if (fromCall) {
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) users);
                    setResult(RESULT_OK, data);
                } else {
                    Intent intent = new Intent(context, QDCallMultiActivity.class);
                    intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) users);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("isOut", true);
                    // "isAudio" is forwarded from this activity's own intent, defaulting to false
                    // when absent.
                    intent.putExtra("isAudio", getIntent().getBooleanExtra("isAudio", false));
                    startActivity(intent);
                }
                // Runs in both branches, so this screen never stays on the back stack after
                // confirming.
                finish();
            }
        });
    }

	private void setupRecycler() {
		layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AvatarAdapter();
        recyclerView.setAdapter(adapter);
        // SNAP_TO_END lines up the target item's end with the strip's end instead of its start.
        smoothScroller = new LinearSmoothScroller(this) {
            @Override
            public int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_END;
            }
        };
    }

    public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarHolder> {

		@Override
		public int getItemCount() {
			// banIds entries come first, then selected ids, matching the split in
			// onBindViewHolder.
			return banIds.size() + selectedIds.size();
		}

		@Override
		public void onBindViewHolder(AvatarHolder holder, int position) {
			QDGroupMember member;
			// With two banIds entries, position 3 maps to selectedIds.get(1).
			if (banIds.size() > position) {
				member = memberMap.get(banIds.get(position));
			} else {
				member = memberMap.get(selectedIds.get(position - banIds.size()));
			}
			// An id with no member record gets its image cleared, so a recycled holder does not
			// keep showing a previous avatar.
			if (member == null) {
				holder.avatarView.setImageDrawable(null);
				return;
			}
            ImageLoader.getInstance().displayAvatar(context,
                member.getAccount(), TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName(),
                member.getIcon(),holder.avatarView);
		}

		@Override
		public AvatarAdapter.AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each avatar is a 42 dp square with a 10 dp end margin; the corner radius is passed
			// as the raw value 5.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FileUtils.dpToPx(context, 42), FileUtils.dpToPx(context, 42));
            RoundedImageView imageView = new RoundedImageView(context);
            imageView.setCornerRadius(5);
			params.setMarginEnd(FileUtils.dpToPx(context, 10));
            imageView.setLayoutParams(params);
            return new AvatarHolder(imageView);
		}

		public class AvatarHolder extends RecyclerView.ViewHolder {
			public ImageView avatarView;

			public AvatarHolder(View itemView) {
				super(itemView);
				avatarView = (ImageView) itemView;
			}
		}
	}

	/**
	 * The confirm button is shown only when at least one member is selected, but the number it
	 * shows also includes banIds; e.g. only the current user in banIds plus two selections shows
	 * 3.
	 */
	private void updateTitle() {
		if (selectedIds.size() > 0) {
			tvTitleRight.setVisibility(View.VISIBLE);
		} else {
			tvTitleRight.setVisibility(View.GONE);
		}
		tvTitleRight.setText(String.format(getResources().getString(R.string.select_sure), String.valueOf(selectedIds.size() + banIds.size())));
	}
}
