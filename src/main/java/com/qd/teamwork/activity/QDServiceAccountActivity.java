/*
 * One list view swaps between two adapters that are both created once. The title-right icon
 * toggles the adapters, and each toggle reloads from the database the list about to be shown.
 * onResume refreshes the point-1 list that the screen starts on, so that list is empty until
 * onResume runs after onCreate.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.eldanix.base.database.QDServiceAccountsDao;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDServiceAccountAdapter;
import com.qd.teamwork.adapter.QDServiceAccountAddAdapter;

import unnamed.MultiClickListener;

/**
 * The service accounts (api/customer/list, kept in the ServiceAccounts table), opened from the
 * contacts tab: the added ones (point 1), each opening a chat with the account; the title-right
 * icon switches to every account with its add/remove button (QDServiceAccountAddAdapter).
 */
public class QDServiceAccountActivity extends QDBaseActivity {
    public ListView listView;
    public QDServiceAccountAdapter adapter;
    public QDServiceAccountAddAdapter addAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_account);
        initTitleView();
        tvTitleBack.setText(R.string.service_account);
        listView = findViewById(R.id.lv_list);
        adapter = new QDServiceAccountAdapter(context);
        addAdapter = new QDServiceAccountAddAdapter(context);
        listView.setAdapter(adapter);
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.mipmap.ic_add);
        ivTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The adapter in place decides the direction, and each switch reads the DAO again,
                // so accounts added or removed on the full list appear when switching back.
                if (listView.getAdapter() == adapter) {
                    addAdapter.setAccounts(QDServiceAccountsDao.getInstance().getAllAccounts());
                    listView.setAdapter(addAdapter);
                } else {
                    adapter.setAccounts(QDServiceAccountsDao.getInstance().getAccountsWithPoint(1));
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the point-1 adapter is refreshed here, even when the full list is the one on
        // screen.
        adapter.setAccounts(QDServiceAccountsDao.getInstance().getAccountsWithPoint(1));
    }
}
