/*
 * Shows a paged inbox list. The user can mark an item complete, delete it after confirmation, open
 * its linked page or start a search, and a hint appears when new messages arrive. Pull-to-refresh
 * and load-more both call loadInbox through the shared pageIndex, and its reply either replaces or
 * extends the adapter rows. A long-press stores the row's position and gid so the confirm dialog's
 * delete can use them later. The fragment registers with the message callback manager when its
 * activity is created and unregisters on destroy. onReceiveMsg and clearNewDealHint share the
 * new-deal flag in the SDK config.
 */
package com.qd.teamwork.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDMessageCallBack;
import com.eldanix.base.callback.QDMessageCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDAppDealActivity;
import com.qd.teamwork.activity.QDSearchInboxActivity;
import com.qd.teamwork.entity.QDAppItem;
import com.qd.teamwork.view.QDWarnDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.FileUtils;
import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.google.gson.JsonArray;
import unnamed.AppDealAdapter;
import com.google.gson.JsonObject;

public class QDAppFragment extends QDBaseFragment implements QDMessageCallBack
{
	public SmartRefreshLayout refreshLayout;
	public ListView listView;
	
	/**
	 * The page loadInbox requests; onRefresh resets it to 1 and onLoadMore increments it.
	 */
	public int pageIndex = 0;
	public AppDealAdapter adapter;
	/**
	 * Row position and gid saved by the long-press handler for deleteInbox3; each long-press
	 * overwrites them.
	 */
	public int selectedPosition;
	public String selectedGid;
	public TextView newDealView;
	
	/**
	 * Called by the adapter when a row's complete action is used; it reads that row's gid and
	 * marks it complete on the server.
	 */
	public AppDealAdapter.OnCompleteListener itemClickListener = new AppDealAdapter.OnCompleteListener()
	{
		@Override
		public void onComplete(int position)
		{
			JsonObject object = adapter.getItem(position);
			String gid = object.get("gid").getAsString();
			updateDealStatus(gid, position);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_app, container, false);
		contentView = view.findViewById(R.id.view_title);
		titleBarView = view.findViewById(R.id.view_search);
		refreshLayout = view.findViewById(R.id.refresh_layout);
		listView = view.findViewById(R.id.lv_list);
		// The stub is inflated right away so the empty view exists before it is attached to the
		// list.
		emptyContainer = ((ViewStub) view.findViewById(R.id.view_stub)).inflate();
		newDealView = view.findViewById(R.id.tv_new_deal);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initTitleBar(contentView);
		setEmptyView(R.mipmap.ic_empty_todo, R.string.empty_todo_list);
		titleBackText.setText(R.string.main_tab_app);
		titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
		listView.setEmptyView(emptyContainer);
		titleBarView.setVisibility(View.GONE);
		titleSearchIcon.setVisibility(View.VISIBLE);
		
		refreshLayout.setDisableContentWhenRefresh(true);
		refreshLayout.setDisableContentWhenLoading(true);
		adapter = new AppDealAdapter(context, itemClickListener);
		listView.setAdapter(adapter);
		
		getWarnDialog().setShowCancel(true);
		getWarnDialog().setContent(R.string.is_del);
		getWarnDialog().setSureListener(new QDWarnDialog.SureListener()
		{
			@Override
			public void onSure()
			{
				deleteInbox3();
			}
		});
		
		setListeners();
		
		// Starts the first load through autoRefresh, which leads to onRefresh, and clears any
		// pending new-deal flag.
		clearNewDealHint();
		QDMessageCallBackManager.getInstance().addCallBack(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		QDMessageCallBackManager.getInstance().removeCallBack(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 137 with RESULT_OK reloads the list from page 1 and clears the hint flag.
		if (resultCode == Activity.RESULT_OK && requestCode == 137)
		{
			clearNewDealHint();
		}
	}
	
	private void deleteInbox3()
	{
		getWaitingDialog().showDialog();
		QDClient.getInstance().getWorkManager().deleteInbox(selectedGid, new QDResultCallBack()
		{
			@Override
			public void onSuccess(Object bean)
			{
				getWaitingDialog().dismissDialog();
				// Removes the row at the position saved on long-press; the list is not fetched
				// again.
				adapter.removeItem(selectedPosition);
			}
			
			@Override
			public void onError(String error)
			{
				getWaitingDialog().dismissDialog();
				QDUtil.showToast(context, error);
			}
		});
	}
	
	private void loadInbox()
	{
		// Fetches page pageIndex of the inbox; both callbacks first stop the refresh and load-more
		// spinners.
		QDClient.getInstance().getWorkManager().getInboxList("", 0, 0, pageIndex, new QDResultCallBack<String>()
		{
			@Override
			public void onSuccess(String bean)
			{
				refreshLayout.finishLoadMore();
				refreshLayout.finishRefresh();
				JsonArray array = QDGson.getGson().fromJson(bean, JsonArray.class);
				// Page 1 replaces all rows and every later page appends, so a refresh drops rows
				// loaded before.
				if (pageIndex != 1)
				{
					adapter.addItems(array);
				}
				else
				{
					adapter.setItems(array);
				}
				// A page with fewer than 20 rows is treated as the last one and turns off
				// load-more until the next refresh turns it back on.
				if (array.size() < 20)
				{
					refreshLayout.setEnableLoadMore(false);
				}
			}
			
			@Override
			public void onError(String error)
			{
				refreshLayout.finishLoadMore();
				refreshLayout.finishRefresh();
				// A failed later page steps pageIndex back so the next load-more asks for the same
				// page. For example, a failed page 3 leaves 2, and the retry increments it to 3
				// again; page 1 stays unchanged.
				if (pageIndex > 1)
				{
					pageIndex--;
				}
				QDUtil.showToast(context, error);
			}
		});
	}
	
	private void clearNewDealHint()
	{
		refreshLayout.autoRefresh();
		QDSDKConfig.getInstance().setConfigNewDealMsg(false);
	}
	
	private void updateDealStatus(String gid, int position)
	{
		getWaitingDialog().showDialog();
		// Status 1 is sent for the row's gid; on success the row is removed locally at the
		// position captured when the action was used.
		QDClient.getInstance().getWorkManager().setInboxStatus(gid, 1, new QDResultCallBack()
		{
			@Override
			public void onSuccess(Object bean)
			{
				getWaitingDialog().dismissDialog();
				adapter.removeItem(position);
				QDUtil.showToast(context, R.string.deal_had_completed);
			}
			
			@Override
			public void onError(String error)
			{
				getWaitingDialog().dismissDialog();
				QDUtil.showToast(context, error);
			}
		});
	}
	
	private void setListeners()
	{
		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener()
		{
			@Override
			public void onLoadMore(RefreshLayout refreshlayout)
			{
				// Increments before loading; onError in loadInbox undoes this for pages above 1.
				pageIndex++;
				loadInbox();
			}
			
			@Override
			public void onRefresh(RefreshLayout refreshlayout)
			{
				pageIndex = 1;
				newDealView.setVisibility(View.GONE);
				// Turns load-more back on in case a short earlier page turned it off.
				refreshlayout.setEnableLoadMore(true);
				loadInbox();
			}
		});
		
		newDealView.setOnClickListener(new MultiClickListener()
		{
			@Override
			public void onMultiClick(View v)
			{
				clearNewDealHint();
			}
		});
		
		titleRightText.setOnClickListener(new MultiClickListener()
		{
			@Override
			public void onMultiClick(View v)
			{
				Intent intent = new Intent(context, QDAppDealActivity.class);
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new MultiItemClickListener()
		{
			@Override
			public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id)
			{
				JsonObject object = adapter.getItem(position);
				// The row's msg field holds a JSON string; its body.extdata is decoded by
				// QDUtil.decodeString and parsed into a QDAppItem.
				String msgBean = object.get("msg").getAsString();
				
				JsonObject messageBean = QDGson.getGson().fromJson(msgBean, JsonObject.class);
				String extData = messageBean.getAsJsonObject("body").get("extdata").getAsString();
				extData = QDUtil.decodeString(extData);
				QDAppItem appItem = QDGson.getGson().fromJson(extData, QDAppItem.class);
				
				// An item without a target opens nothing.
				if (appItem.getTarget() == null)
					return;
				FileUtils.openUrl(QDAppFragment.this, appItem.getTarget().getUrl());
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				JsonObject object = adapter.getItem(position);
				selectedPosition = position;
				selectedGid = object.get("gid").getAsString();
				getWarnDialog().showDialog();
				// Returning true consumes the long-press, so the item click handler does not also
				// fire for it.
				return true;
			}
		});
		titleSearchIcon.setOnClickListener(new MultiClickListener()
		{
			@Override
			public void onMultiClick(View v)
			{
				startActivity(new Intent(context, QDSearchInboxActivity.class));
			}
		});
	}
	
	@Override
	public void onCmdMessageRead(String conversationId, String messageId)
	{
	
	}
	
	@Override
	public void onMessageRead(String messageId, long timestamp)
	{
	
	}
	
	@Override
	public void onSecretMessageRead(String messageId, long timestamp)
	{
	
	}
	
	@Override
	public void onMessageConfirmed(String messageId)
	{
	
	}
	
	@Override
	public void onReceiveMsg(List<QDMessage> msgList, String conversationId)
	{
		// The hint appears only while the fragment is visible, and the flag is cleared at once, so
		// one pending flag shows the hint once; while the fragment is hidden, the flag stays set.
		if (QDSDKConfig.getInstance().isHaveNewDealMsg() && !isHidden())
		{
			QDSDKConfig.getInstance().setConfigNewDealMsg(false);
			newDealView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onMessageClear()
	{
		// Clears the rows locally only; pageIndex and the load-more state are left as they are.
		adapter.setItems(new JsonArray());
	}
	
	@Override
	public void onDeleteMessage(String messageId, String extraMsg)
	{
	
	}
	
	@Override
	public void onMessageSetTopOrUnTop(String extraMsg)
	{
	
	}
	
	@Override
	public void onMessageCanceled(String messageId, String conversationId)
	{
	
	}
}
