/*
 * Searches remote users or groups and pages through the results. The "mode" extra chooses the
 * kind: 0 searches users, and any other value searches groups. Typing shows a tappable prompt that
 * ends with the keyword in colour. Tapping the prompt or pressing the keyboard's search action
 * resets page to 1 and runs a new search through searchPersons or searchGroups, which replaces the
 * list. Load-more increments the shared page field and calls the same query with isNewSearch
 * false, which appends results. A response with fewer than 20 items turns load-more off.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDFriendDao;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDSearchRemoteAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import unnamed.MultiItemClickListener;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class QDSearchRemoteActivity extends QDBaseActivity{

	public EditText searchInput;
	public TextView cancelView;
	public TextView infoView;
	public ImageView clearView;
	public ListView listView;
	public QDSearchRemoteAdapter adapter;
	public SmartRefreshLayout refreshLayout;
	/**
	 * Read from the intent in onCreate. Every search path, the load-more handler and the row tap
	 * branch on whether it is 0.
	 */
	public int mode;
	/**
	 * One-based page number shared by both query methods. It is set to 1 for each new search,
	 * raised before each load-more and lowered again when a load-more fails.
	 */
	public int page;

	public final SpannableString createHighlightedText(CharSequence text) {
		SpannableString ss = new SpannableString(text);
		// The colour span covers the whole keyword, from 0 to its length, so only the appended
		// keyword is coloured and not the prompt before it.
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4D81EB")), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}

	// 申请加入群聊
	public void joinGroup(final String groupId){

		// Sends a join request with empty greeting words. On success the group id is added to the
		// adapter's added ids, and on failure the server message is shown.
		getWaitingDialog().showLoading();

		String greetingWords = "";
		QDClient.getInstance().getGroupManager().applyJoinGroup(groupId, greetingWords, new QDResultCallBack() {
			@Override
			public void onSuccess(Object o) {

				getWaitingDialog().dismissLoading();

				adapter.addAddedId(groupId);
			}

			@Override
			public void onError(String message) {

				getWaitingDialog().dismissLoading();

				QDUtil.showToast(context, message);
			}
		});

	}

	public final void searchPersons(String keyword){

		queryFriends(keyword, true);
	}

	/**
	 * isNewSearch picks both the indicator and the merge. A new search uses the loading dialog and
	 * replaces the list, while a load-more uses the refresh footer and appends.
	 */
	public final void queryFriends(final String keyWord, final boolean isNewSearch) {

		if (isNewSearch){
			getWaitingDialog().showLoading();
		}

		// 根据关键词搜索用户
		QDClient.getInstance().getFriendManager().searchUser(keyWord, "", page, new QDResultCallBack<List<QDFriend>>() {
			@Override
			public void onSuccess(List<QDFriend> list) {

				if (isNewSearch){
					getWaitingDialog().dismissLoading();
				} else {
					refreshLayout.finishLoadMore();
				}

				// A page shorter than 20 is taken as the last one. For example, a first page of 20
				// keeps load-more on, and a second page of 7 turns it off.
				if (list.size() < 20){
					refreshLayout.setEnableLoadMore(false);
				} else {
					refreshLayout.setEnableLoadMore(true);
				}

				if (isNewSearch) {
					// On a new search only, the added ids are reloaded from the local friend table
					// before the new list is set, so appended pages reuse these ids.
					List<String> addedIds = QDFriendDao.getInstance().getAllFriendIds();
					adapter.setAddedIds(addedIds);
					adapter.setFriends(list);
				} else {
					adapter.appendFriends(list);
				}
			}

			@Override
			public void onError(String message) {

				// On failure the loading indicator is closed and a load-more page is rolled back, so
				// the next load-more asks for the failed page again.
				if (isNewSearch){
					getWaitingDialog().dismissLoading();
				} else {
					refreshLayout.finishLoadMore();
					page--;
				}
			}
		});
	}


	public final void searchGroups(String keyword){

		queryGroups(keyword, true);
	}

	public final void queryGroups(final String keyWord, final boolean isNewSearch) {

		if (isNewSearch){
			getWaitingDialog().showLoading();
		}

		// 搜索群
		QDClient.getInstance().getGroupManager().searchGroup(keyWord, page, new QDResultCallBack<List<QDGroup>>() {
			@Override
			public void onSuccess(List<QDGroup> list) {

				if (isNewSearch){
					getWaitingDialog().dismissLoading();
				} else {
					refreshLayout.finishLoadMore();
				}

				// Same 20-item page rule as the user search.
				if (list.size() < 20){
					refreshLayout.setEnableLoadMore(false);
				} else {
					refreshLayout.setEnableLoadMore(true);
				}

				if (isNewSearch) {
					// Group ids come from the local group table, and the same replace-or-append
					// split applies as for users.
					List<String> addedIds = QDGroupDao.getInstance().getGroupIdList();
					adapter.setAddedIds(addedIds);
					adapter.setGroups(list);
				} else {
					adapter.appendGroups(list);
				}

			}

			@Override
			public void onError(String message) {

				// Mirrors the user search. A failed load-more restores page, and no error message
				// is shown in either case.
				if (isNewSearch){
					getWaitingDialog().dismissLoading();
				} else {
					refreshLayout.finishLoadMore();
					page--;
				}
			}
		});
	}

	public final void initView() {

		// 搜索框
		searchInput = findViewById(R.id.et_search);

		cancelView = findViewById(R.id.tv_cancel);

		clearView = findViewById(R.id.iv_clear);

		infoView = findViewById(R.id.tv_info);

		listView = findViewById(R.id.lv_list);

		refreshLayout = findViewById(R.id.refresh_layout);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_remote);

		Intent intent = getIntent();
		// 模式 0：搜索远程用户；其他：搜索远程群
		mode = intent.getIntExtra("mode", 0);

		initView();

		// 文本编辑框监听事件
		setListener();

		// Pull-to-refresh is off. Only load-more is used, and each response turns it on or off.
		refreshLayout.setEnableRefresh(false);
		adapter = new QDSearchRemoteAdapter(context);
		listView.setAdapter(adapter);

	}

	public final void setListener(){

		// 文本编辑框输入监听事件
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Empty text hides the prompt. Otherwise setText resets it to the mode's prompt
				// string and then appends the current text, so typing "ab" shows the prompt
				// followed by a coloured "ab".
				if (s.length() == 0){
					infoView.setVisibility(View.GONE);
				} else {
					infoView.setVisibility(View.VISIBLE);
					if (mode == 0){
						infoView.setText(R.string.search_remote_person);
					} else {
						infoView.setText(R.string.search_remote_group);
					}
					infoView.append(createHighlightedText(s));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 联想搜索框搜索事件
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// page is reset before the query because both query methods read the field. The
				// keyword is not trimmed here. Returning true consumes the action for every
				// actionId.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					page = 1;
					adapter.setKeyword(searchInput.getText().toString());
					if (mode == 0){
						searchPersons(searchInput.getText().toString());
					} else {
						searchGroups(searchInput.getText().toString());
					}
				}
				return true;
			}
		});

		// 取消按钮
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				QDSearchRemoteActivity.this.finish();
			}
		});

		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 清空搜索框
				searchInput.setText("");
			}
		});

		// 搜索
		infoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Does the same as the keyboard search action, but hides the soft keyboard first.
				hideSoftInput();
				page = 1;
				adapter.setKeyword(searchInput.getText().toString());
				if (mode == 0){
					searchPersons(searchInput.getText().toString());
				} else {
					searchGroups(searchInput.getText().toString());
				}
			}
		});

		listView.setOnItemClickListener(new MultiItemClickListener() {
			@Override
			public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {

				// Only user results open a detail page, and group rows ignore taps. The cast to
				// QDFriend depends on mode 0 lists holding friends.
				if (mode == 0){
					// 查看人员详情
					QDFriend friend = (QDFriend) adapter.getItem(position);
					Intent intent = new Intent(context, QDUserDetailActivity.class);
					intent.putExtra("userId", friend.getAccount());
					context.startActivity(intent);

				}

			}
		});

		// 加载更多
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {

				// page is raised before the query, and onError lowers it again. The query reads
				// the search box as it is now, which may differ from the keyword of the first
				// page.
				page++;

				if (mode == 0){

					queryFriends(searchInput.getText().toString(), false);
				} else {

					queryGroups(searchInput.getText().toString(), false);
				}
			}
		});
	}
}
