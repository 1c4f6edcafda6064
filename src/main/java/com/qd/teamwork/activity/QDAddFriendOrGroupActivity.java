/*
 * Builds the add screen, which has four entries (person, scan, contact, group) filled from one row
 * layout, a tab strip that switches between the first three and the group entry, and click routing
 * to the search, scan and own-QR screens. onCreate inflates the layout and binds the title views
 * before initView looks up the rows. initView fills each row before it wires the tab and click
 * listeners. Taps on the person and group rows open the same remote search screen, which tells
 * them apart by the "mode" extra.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.Group;

import com.google.android.material.tabs.TabLayout;
import com.qd.teamwork.R;

import unnamed.SearchItemHolder;

public class QDAddFriendOrGroupActivity extends QDBaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private View personView;
    private View scanView;
    private View contactView;
    private View groupView;
    /**
     * Constraint-layout group that the tab listener shows or hides; one visibility change applies
     * to every view the layout puts in it.
     */
    private Group pageGroup;

    /**
     * Looks up views, so it must run after setContentView; every row holder is filled before any
     * listener is attached.
     */
    private void initView() {

        tabLayout = findViewById(R.id.tl_layout);
        personView = findViewById(R.id.view_person);
        scanView = findViewById(R.id.view_scan);
        contactView = findViewById(R.id.view_contact);
        groupView = findViewById(R.id.view_group);
        pageGroup = findViewById(R.id.group);

        initPersonItem();
        initScanItem();
        initContactItem();
        initGroupItem();

        // Only selection changes matter here; reselecting or leaving a tab does nothing, since
        // onTabSelected already sets both visibilities explicitly.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab g) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab g) {
                // First tab shows the person/scan/contact items, the other tab the group item
                if (g.getPosition() == 0) {
                    pageGroup.setVisibility(View.VISIBLE);
                    groupView.setVisibility(View.GONE);
                } else {
                    pageGroup.setVisibility(View.GONE);
                    groupView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab g) {

            }
        });

        // The activity handles these clicks itself; onClick routes them by view id.
        findViewById(R.id.tv_self_code).setOnClickListener(this);
        personView.setOnClickListener(this);
        scanView.setOnClickListener(this);
        contactView.setOnClickListener(this);
        groupView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The person and group rows both open remote search and differ only in the "mode"
            // extra: 0 here, 1 for the group row.
            case R.id.view_person: {
                Intent intent = new Intent(context, QDSearchRemoteActivity.class);
                intent.putExtra("mode", 0);
                startActivity(intent);
            }break;

            case R.id.view_group: {
                Intent intent = new Intent(context, QDSearchRemoteActivity.class);
                intent.putExtra("mode", 1);
                startActivity(intent);
            }break;

            case R.id.view_scan: {
                startActivity(new Intent(context, QDScanActivity.class));
            }break;

            // The self-code text opens the own QR code screen rather than a search.
            case R.id.tv_self_code: {
                startActivity(new Intent(context, QDQrcodeActivity.class));
            }break;
        }
    }

    /**
     * initTitleView must bind tvTitleBack before its text is set at the end, and initView needs
     * the inflated layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_or_group);

        initTitleView();
        initView();

        tvTitleBack.setText(R.string.str_add);
    }

    /**
     * The contact and group rows hide their divider but keep its space (INVISIBLE rather than
     * GONE); the person and scan rows leave the divider as the layout defines it.
     */
    private void initContactItem() {
        // Each init method wraps its row in a fresh holder only to fill it; the holder is not kept
        // afterwards.
        SearchItemHolder holder = new SearchItemHolder(contactView);

        holder.icon.setImageResource(R.mipmap.ic_search_contact);
        holder.title.setText(R.string.search_contact_title);
        holder.desc.setText(R.string.search_contact_desc);
        holder.divider.setVisibility(View.INVISIBLE);
    }

    private void initGroupItem() {
        SearchItemHolder holder = new SearchItemHolder(groupView);

        holder.icon.setImageResource(R.mipmap.ic_search_search);
        holder.title.setText(R.string.search_group_title);
        holder.desc.setText(R.string.search_group_desc);
        holder.divider.setVisibility(View.INVISIBLE);
    }

    private void initPersonItem() {
        SearchItemHolder holder = new SearchItemHolder(personView);

        holder.icon.setImageResource(R.mipmap.ic_search_search);
        holder.title.setText(R.string.search_person_title);
        holder.desc.setText(R.string.search_person_desc);
    }

    private void initScanItem() {
        SearchItemHolder holder = new SearchItemHolder(scanView);

        holder.icon.setImageResource(R.mipmap.ic_search_scan);
        holder.title.setText(R.string.search_scan_title);
        holder.desc.setText(R.string.search_scan_desc);
    }
}
