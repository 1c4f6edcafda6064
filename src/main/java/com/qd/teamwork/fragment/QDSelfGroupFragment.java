/*
 * Lists the groups returned by QDGroupDao.getSelfGroupList inside a QDGroupActivity, reloading
 * them on every resume and whenever onGroupChange is called. The isForward argument, copied in
 * onAttach, decides what a tap does. In forward mode the group is handed to the host's
 * forwardToGroup; otherwise QDGroupChatActivity opens with the group's id, name and icon. A
 * non-empty list passes through the host's insertGroupHeaders before it reaches the adapter.
 */
package com.qd.teamwork.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.database.QDGroupDao;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDGroupActivity;
import com.qd.teamwork.activity.QDGroupChatActivity;
import com.qd.teamwork.adapter.QDGroupAdapter;

import java.util.List;

import unnamed.MultiItemClickListener;

public class QDSelfGroupFragment extends QDBaseFragment {

    public View rootView;
    public ListView listView;
    public View emptyView;
    public QDGroupAdapter adapter;
    public boolean isForward;

    /**
     * The flag travels in the arguments bundle, so it is restored with the fragment. onAttach
     * copies it into isForward.
     */
    public static QDSelfGroupFragment newInstance(boolean isForward)
    {
        Bundle args = new Bundle();
        args.putBoolean("isForward", isForward);
        QDSelfGroupFragment fragment = new QDSelfGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isForward = getArguments().getBoolean("isForward");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView.setEmptyView(emptyView);
        adapter = new QDGroupAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> adapterView, View view, int pos, long id) {
                QDGroup group = adapter.getItem(pos);
                // An entry with an empty id returns before either branch, so it is neither
                // forwarded nor opened.
                if(TextUtils.isEmpty(group.getId()))
                {
                    return;
                }

                if(isForward)
                {
                    // Forward mode requires the host activity to be a QDGroupActivity.
                    QDGroupActivity activity = (QDGroupActivity)getActivity();
                    activity.forwardToGroup(group);
                }
                else
                {
                    Intent intent = new Intent(context, QDGroupChatActivity.class);
                    intent.putExtra("chatId", group.getId());
                    intent.putExtra("chatName", group.getName());
                    intent.putExtra("chatAvatar", group.getIcon());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused when the view is recreated. This also keeps
        // the ViewStub from being inflated a second time, which a stub that has already replaced
        // itself cannot do.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group, container, false);
            listView = rootView.findViewById(R.id.lv_list);
            emptyView = ((ViewStub) rootView.findViewById(R.id.view_stub)).inflate();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cached rootView may still be attached to a parent, so it is detached before the
        // fragment goes away.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadGroups();
    }

    public void onGroupChange(QDGroup group)
    {
        loadGroups();
    }

    public final void loadGroups()
    {
        List<QDGroup> groupList = QDGroupDao.getInstance().getSelfGroupList();
        // On an empty list the adapter is cleared and the empty view is set again, so the stub's
        // layout shows instead of stale groups.
        if(groupList.size() == 0)
        {
            adapter.clearGroups();
            listView.setEmptyView(emptyView);
        }
        else
        {
            QDGroupActivity activity = (QDGroupActivity)getActivity();
            // The host receives the list before the adapter does, so any change it makes to the
            // list is what the adapter shows.
            activity.insertGroupHeaders(groupList);
            adapter.setGroups(groupList);
        }
    }
}
