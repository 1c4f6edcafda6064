/*
 * Lists the groups the user has joined, read from QDGroupDao and reloaded on every resume. Tapping
 * a group either hands it to the host QDGroupActivity (forward mode, taken from the arguments) or
 * opens QDGroupChatActivity with the group's id, name and icon. The root view is inflated once and
 * reused across view recreations, and on destroy it is removed from its old parent. The host
 * activity must be a QDGroupActivity, because both the click path and the load path cast to it.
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

import androidx.annotation.Nullable;

import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.database.QDGroupDao;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDGroupActivity;
import com.qd.teamwork.activity.QDGroupChatActivity;
import com.qd.teamwork.adapter.QDGroupAdapter;

import java.util.List;

import unnamed.MultiItemClickListener;

public class QDJoinedGroupFragment extends QDBaseFragment {

    public View rootView;
    public ListView listView;
    public View emptyView;

    public QDGroupAdapter adapter;
    public boolean forward;

    /**
     * The flag is stored under "isForward" and read back in onAttach, so the fragment should be
     * created here.
     */
    public static QDJoinedGroupFragment newInstance(boolean forward) {
        Bundle args = new Bundle();
        args.putBoolean("isForward", forward);
        QDJoinedGroupFragment fragment = new QDJoinedGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setEmptyView(emptyView);
        adapter = new QDGroupAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDGroup group = adapter.getItem(position);
                // Entries with an empty id do nothing when tapped.
                if (TextUtils.isEmpty(group.getId())) {
                    return;
                }
                if (forward) {
                    ((QDGroupActivity) getActivity()).forwardToGroup(group);
                } else {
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
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read during onAttach, so the mode is known before any view or click listener exists.
        forward = getArguments().getBoolean("isForward");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same cached view and keep its
        // list and empty view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group, container, false);
            listView = rootView.findViewById(R.id.lv_list);
            ViewStub viewStub = rootView.findViewById(R.id.view_stub);
            // A ViewStub replaces itself when inflated and can be inflated only once, so this
            // stays inside the null check.
            emptyView = viewStub.inflate();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the cached root from its container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadJoinedGroups();
    }

    public final void loadJoinedGroups() {
        List<QDGroup> groupList = QDGroupDao.getInstance().getJoinedGroupList();
        // An empty result clears the adapter so stale groups do not stay visible, and the empty
        // view shows instead.
        if (groupList.size() == 0) {
            adapter.clearGroups();
            listView.setEmptyView(emptyView);
        } else {
            ((QDGroupActivity) getActivity()).insertGroupHeaders(groupList);
            // The list is passed to the host before it reaches the adapter, so any entries the
            // host adds are shown too.
            adapter.setGroups(groupList);
        }
    }

}
