/*
 * Lists the entries in CloudSelection.selected and lets the user remove them one at a time after
 * confirming in a warning dialog. Tapping a row stores that row's cloud and shows the dialog.
 * Confirming removes the cloud, refreshes the list and marks that something changed. After a
 * removal, Back returns RESULT_OK so the caller can react.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDCloudAdapter;
import com.qd.teamwork.entity.QDCloud;
import com.qd.teamwork.view.QDWarnDialog;

import unnamed.CloudSelection;

public class QDCloudSelectedActivity extends QDBaseActivity {
	public ListView listView;

	public View emptyView;
	public QDCloudAdapter adapter;

	public QDCloud selectedCloud;

	public boolean hasSelection;

	public QDCloudAdapter.OnCloudClickListener clickListener = new QDCloudAdapter.OnCloudClickListener() {
		@Override public void onCloudClick(int position, QDCloud cloud) {
			// The dialog shows before selectedCloud is assigned. This works because onSure runs
			// only on a later user tap.
			getWarnDialog().showDialog();
			selectedCloud = cloud;
		}
	};

	@Override
	public void onBackPressed() {
		// hasSelection becomes true only after at least one confirmed removal. Without one, Back
		// falls through to the default handling and sets no result.
		if (hasSelection) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_list);

		initTitleView();
		tvTitleBack.setText(R.string.selected_file);

		listView = findViewById(R.id.lv_list);
		emptyView = findViewById(R.id.view_stub);

		// Reuses the group-member list layout and hides its search bar.
		findViewById(R.id.view_search).setVisibility(View.GONE);

		listView.setEmptyView(emptyView);
		emptyView.setVisibility(View.VISIBLE);

		getWarnDialog().setShowCancel(true);
		getWarnDialog().setContentText(R.string.is_del);
		getWarnDialog().setSureListener(new QDWarnDialog.SureListener() {
			@Override public void onSure() {
				hasSelection = true;
				CloudSelection.remove(selectedCloud);
				adapter.notifyDataSetChanged();
			}
		});

		adapter = new QDCloudAdapter(context);
		adapter.setListener(clickListener);
		listView.setAdapter(adapter);

		// Delete mode is switched on before the shared selection list is handed to the adapter.
		adapter.setDeleteMode(true);
		adapter.setClouds(CloudSelection.selected);
	}
}
