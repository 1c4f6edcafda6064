/*
 * Searches inbox items by keyword and lets the user open an item's link or mark it done. Pressing
 * the keyboard's search action calls queryInbox, which sends the trimmed keyword and the intent's
 * "index" to the work manager. The JSON array it returns replaces the adapter's rows. Tapping a
 * row unpacks the nested JSON in its "msg" field to find a target URL. The adapter's complete
 * callback calls setInboxDone with the row's "gid", and a successful status change updates that
 * one row in place without searching again.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDAppItem;

import org.greenrobot.eventbus.EventBus;
import unnamed.FileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.MultiItemClickListener;
import unnamed.AppDealAdapter;

public class QDSearchInboxActivity extends QDBaseActivity {

	public EditText searchInput;
	public TextView cancelView;
	public ImageView clearView;
	public ListView listView;
	public AppDealAdapter adapter;
	/**
	 * Read once from the "index" intent extra, with 0 as the default, and passed as the second
	 * argument of every inbox query.
	 */
	public int index;

	public final void initView() {

		// 搜索框
		searchInput = findViewById(R.id.et_search);

		cancelView = findViewById(R.id.tv_cancel);

		clearView = findViewById(R.id.iv_clear);

		TextView infoView = findViewById(R.id.tv_info);

		listView = findViewById(R.id.lv_list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_inbox);

		initView();

		initEmptyView(R.mipmap.ic_empty_search, R.string.empty_search_result);

		// itemCompleteListener is a field initializer, so it is already set when the activity is
		// constructed and is not null here.
		adapter = new AppDealAdapter(context, itemCompleteListener);
		listView.setAdapter(adapter);
		listView.setEmptyView(viewEmpty);

		index = getIntent().getIntExtra("index", 0);

		// 联想搜索框搜索事件
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the search action runs a query, and the keyword is trimmed, so " abc "
				// searches "abc". Returning false leaves the action unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyWord = searchInput.getText().toString().trim();
					// 搜索
					queryInbox(keyWord);
				}
				return false;
			}
		});

		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空搜索框
				searchInput.setText("");
			}
		});

		// 取消按钮
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Posts "finish" on EventBus.c() before the soft keyboard is hidden and the page goes
				// back.
				EventBus.getDefault().post("finish");

				hideSoftInput();
				QDSearchInboxActivity.this.onBackPressed();
			}
		});


		listView.setOnItemClickListener(new MultiItemClickListener() {
			@Override
			public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {

				// The row's "msg" value is itself a JSON string. It is parsed again, its
				// body.extdata string is taken and passed through QDUtil.decodeString, and the
				// result is mapped to a QDAppItem.
				JsonObject item = adapter.getItem(position);
				String str = item.get("msg").getAsString();

				JsonObject jsonObject = QDGson.getGson().fromJson(str, JsonObject.class);
				String extdata = jsonObject.getAsJsonObject("body").get("extdata").getAsString();
				extdata = QDUtil.decodeString(extdata);
				QDAppItem appItem = QDGson.getGson().fromJson(extdata, QDAppItem.class);

				// An item with no target does nothing when tapped.
				if (appItem.getTarget() == null){
					return;
				}
				String url = appItem.getTarget().getUrl();
				FileUtils.openUrl(context, url);
			}
		});

	}

	public final void queryInbox(String content) {

		// Only the keyword and the index vary between calls; the two 1 arguments are fixed for
		// every search.
		QDClient.getInstance().getWorkManager().getInboxList(content, index, 1, 1, new QDResultCallBack<String>() {
			@Override
			public void onSuccess(String s) {

				JsonArray result = QDGson.getGson().fromJson(s, JsonArray.class);

				// Each successful search replaces all rows with the new array; paging and
				// appending are not used.
				adapter.setData(result);
			}

			@Override
			public void onError(String message) {
				QDUtil.showToast(context, message);
			}
		});

	}

	public final void setInboxDone(String id, final int position) {

		// The loading dialog opened here is closed in both onSuccess and onError.
		getWaitingDialog().showLoading();

		// The row position captured when the listener fired is passed through, so success updates
		// only that row through markItemDone.
		QDClient.getInstance().getWorkManager().setInboxStatus(id, 1, new QDResultCallBack() {
			@Override
			public void onSuccess(Object o) {

				getWaitingDialog().dismissLoading();

				adapter.markItemDone(position);

				QDUtil.showToast(context, R.string.deal_had_completed);
			}

			@Override
			public void onError(String message) {
				getWaitingDialog().dismissLoading();
				QDUtil.showToast(context, message);
			}
		});

	}

	/**
	 * Gets the item's server id from its "gid" field and starts the status change for that
	 * position.
	 */
	public AppDealAdapter.ItemCompleteListener itemCompleteListener = new AppDealAdapter.ItemCompleteListener() {
		@Override
		public void onComplete(int position) {

			JsonObject item = adapter.getItem(position);
			String id = item.get("gid").getAsString();

			setInboxDone(id, position);

		}
	};
}
