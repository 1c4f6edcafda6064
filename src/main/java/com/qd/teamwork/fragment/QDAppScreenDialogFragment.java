/*
 * Builds the filter sheet at runtime. onCreateView wires reset and confirm, then either parses the
 * cached JSON held in keyword or fetches the list through the work manager, reporting the raw JSON
 * through onConditionsLoaded so the caller can pass it back as keyword next time. showConditions
 * adds a title row per group and one CheckBox per option, tags each box with its group id and
 * option id, and keeps it in boxes. Confirm walks boxes to rebuild the parameter map, and
 * setConditions supplies the earlier map so the same options start checked.
 */
package com.qd.teamwork.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.google.gson.reflect.TypeToken;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDConditionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter sheet of the to-do workbench. Its conditions come from api/inbox/scen_list.html for
 * the module (m_type), or from the JSON loaded before (keyword). Each condition group is a row of
 * options; confirming hands back {group id: chosen option ids, comma-separated}.
 */
public class QDAppScreenDialogFragment extends DialogFragment {

    public interface OnScreenListener {
        void onScreenConfirm(Map<String, Object> params);

        void onConditionsLoaded(String json);
    }

    private String mType;
    private String keyword;
    /**
     * Previously confirmed choices, group id to comma-joined option ids. It is read only while
     * boxes are built, so it must be set before the view is created.
     */
    private Map<String, Object> conditions = new HashMap<>();
    private OnScreenListener screenListener;
    private LinearLayout containerLayout;
    /**
     * Every option box shown, across all groups; reset and confirm act on this list rather than on
     * the view tree.
     */
    private final List<CheckBox> boxes = new ArrayList<>();

    public static QDAppScreenDialogFragment newInstance(String mType, String keyword) {
        QDAppScreenDialogFragment fragment = new QDAppScreenDialogFragment();
        Bundle args = new Bundle();
        args.putString("m_type", mType);
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        // The fields are set directly as well as stored in the arguments; onCreate reads them back
        // from the arguments, which survive the fragment being recreated.
        fragment.mType = mType;
        fragment.keyword = keyword;
        return fragment;
    }

    public void setConditions(Map<String, Object> conditions) {
        this.conditions = conditions;
    }

    public void setScreenListener(OnScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mType = args.getString("m_type");
            keyword = args.getString("keyword");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_screen, container, false);
        containerLayout = view.findViewById(R.id.ll_container);
        view.findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CheckBox box : boxes) box.setChecked(false);
            }
        });
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                for (CheckBox box : boxes) {
                    if (!box.isChecked()) continue;
                    // tag[0] is the group id and tag[1] the option id. Ids of one group join with
                    // commas in box order: checking options 3 and 5 of group a gives {a: "3,5"}.
                    String[] tag = (String[]) box.getTag();
                    Object old = params.get(tag[0]);
                    params.put(tag[0], old == null ? tag[1] : old + "," + tag[1]);
                }
                // Dismisses before notifying. Groups with nothing checked are left out of params,
                // so confirming with everything cleared hands back an empty map.
                dismiss();
                if (screenListener != null) screenListener.onScreenConfirm(params);
            }
        });
        if (!TextUtils.isEmpty(keyword)) {
            showConditions(keyword);
        } else {
            QDClient.getInstance().getWorkManager().getConditionList(mType, new QDResultCallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    if (screenListener != null) screenListener.onConditionsLoaded(data);
                    showConditions(data);
                }

                @Override
                public void onError(String errMsg) {
                }
            });
        }
        return view;
    }

    private void showConditions(String json) {
        if (containerLayout == null) return;
        List<QDConditionEntity> groups = QDGson.getGson().fromJson(json, new TypeToken<List<QDConditionEntity>>() {
        }.getType());
        if (groups == null) return;
        for (QDConditionEntity group : groups) {
            TextView titleTv = new TextView(getContext());
            titleTv.setText(group.getName());
            containerLayout.addView(titleTv);
            if (group.getList() == null) continue;
            // Looks up this group's earlier choice; a missing map or entry leaves all of its boxes
            // unchecked.
            Object chosen = conditions == null ? null : conditions.get(group.getId());
            for (QDConditionEntity option : group.getList()) {
                CheckBox box = new CheckBox(getContext());
                box.setText(option.getName());
                box.setTag(new String[]{group.getId(), option.getId()});
                // Wrapping both sides in commas matches whole ids only. With chosen "12,3", option
                // 2 tests ",12,3," against ",2," and stays unchecked, while option 3 finds ",3,"
                // and is checked.
                box.setChecked(chosen != null && ("," + chosen + ",").contains("," + option.getId() + ","));
                boxes.add(box);
                containerLayout.addView(box);
            }
        }
    }
}
