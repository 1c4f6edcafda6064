/*
 * Offers three cloud destinations as list items: company, personal and shared space. Tapping one
 * opens the matching screen and passes along the message and multi-select flag from this screen's
 * own intent. The screen is registered on the default EventBus from onCreate to onDestroy. It
 * closes itself when the string event "finishCloud" is posted.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldanix.base.bean.QDMessage;
import com.qd.teamwork.R;

import unnamed.CloudSelection;
import org.greenrobot.eventbus.EventBus;
import unnamed.ImageLoader;
import unnamed.ItemViewHolder;
import org.greenrobot.eventbus.Subscribe;

/**
 * My Cloud Select Activity.
 * <p/>
 * Select {@link QDCloudDetailActivity}.
 * <p/>
 * Select {@link QDCloudShareSpaceActivity}.
 */
public class QDCloudSelectActivity extends QDBaseActivity implements View.OnClickListener {
	/**
	 * Forwarded unchanged to whichever screen opens next. It is null if the caller put no
	 * "message" extra.
	 */
	public QDMessage message;
	public boolean multiSelect;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_select);

		initTitleView();
		tvTitleBack.setText(R.string.save_to_cloud);

		setupCompanyItem();
		setupPersonItem();
		setupSpaceItem();

		message = getIntent().getParcelableExtra("message");
		// Defaults to false when the caller sends no "isMulti" extra. When true, the title changes
		// and the selection is reset on each navigation.
		multiSelect = getIntent().getBooleanExtra("isMulti", false);

		if (multiSelect) {
			tvTitleBack.setText(R.string.send_cloud_file);
		}

		// Registered only after message and multiSelect are set, and unregistered in onDestroy, so
		// events reach this screen only while it exists.
		EventBus.getDefault().register(this);
	}

	@Override public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onFinishActivity(String event) {
		// Every String posted on the default bus reaches this method. Only "finishCloud", in any
		// letter case, closes the screen.
		if (event.equalsIgnoreCase("finishCloud")) {
			finish();
		}
	}

	/**
	 * The last branch handles view_company and any other view routed here. "type" is 0 for
	 * personal and 1 for company, and the space screen gets no title or type.
	 */
	@Override public void onClick(View v) {
		Intent intent;

		if (v.getId() == R.id.view_person) {
			intent = new Intent(context, QDCloudDetailActivity.class);
			intent.putExtra("title", getResources().getString(R.string.cloud_person));
			intent.putExtra("type", 0);
		} else if (v.getId() == R.id.view_space) {
			intent = new Intent(context, QDCloudShareSpaceActivity.class);
		} else {
			intent = new Intent(context, QDCloudDetailActivity.class);
			intent.putExtra("title", getResources().getString(R.string.cloud_company));
			intent.putExtra("type", 1);
		}

		intent.putExtra("message", message);
		intent.putExtra("isMulti", multiSelect);

		// CloudSelection is cleared only in multi-select mode, on every tap, before the next
		// screen starts.
		if (multiSelect) {
			CloudSelection.clear();
		}

		startActivity(intent);
	}

	/**
	 * Each setup method wraps an included item view in ItemViewHolder, sets its label and icon,
	 * and sends its clicks to onClick. The three methods differ only in ids and resources.
	 */
	public final void setupCompanyItem() {
		ItemViewHolder viewHolder = new ItemViewHolder(findViewById(R.id.view_company));
		viewHolder.nameView.setText(R.string.cloud_company);
		ImageLoader.getInstance().displayImage(context, R.mipmap.ic_cloud_public, viewHolder.iconView);

		findViewById(R.id.view_company).setOnClickListener(this);
	}

	public final void setupPersonItem() {
		ItemViewHolder viewHolder = new ItemViewHolder(findViewById(R.id.view_person));
		viewHolder.nameView.setText(R.string.cloud_person);
		ImageLoader.getInstance().displayImage(context, R.mipmap.ic_cloud_person, viewHolder.iconView);

		findViewById(R.id.view_person).setOnClickListener(this);
	}

	public final void setupSpaceItem() {
		ItemViewHolder viewHolder = new ItemViewHolder(findViewById(R.id.view_space));
		viewHolder.nameView.setText(R.string.cloud_space);
		ImageLoader.getInstance().displayImage(context, R.mipmap.ic_cloud_folder, viewHolder.iconView);

		findViewById(R.id.view_space).setOnClickListener(this);
	}
}
