/*
 * Fills the group robot screen with a mixed list of robot rows, section titles and spacers, where
 * each entity's type sets its kind. getView inflates a layout per type on first use, then binds
 * name, avatar, intro and an add or remove button. The button calls setRobotEnable on the hosting
 * QDGroupRobotActivity through the static getContext helper, and setRobots replaces the list and
 * redraws.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDGroupRobotActivity;
import com.qd.teamwork.entity.QDRobotEntity;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.MultiClickListener;
import unnamed.TypefaceItemHolder;

public class QDGroupRobotAdapter extends BaseAdapter {

    public Context context;
    public List<QDRobotEntity> robots;

    public QDGroupRobotAdapter(Context context) {
        this.context = context;
    }

    public static Context getContext(QDGroupRobotAdapter adapter) {
        return adapter.context;
    }

    public void setRobots(List<QDRobotEntity> robots) {
        this.robots = robots;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return robots == null ? 0 : robots.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Four types cover the values 0 to 3; ListView expects every getItemViewType result to be
        // below this count, so an entity type outside 0..3 does not fit.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the entity type keeps recycled views matched to their layout, so a title view is
        // never handed a robot row.
        return robots.get(position).getType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TypefaceItemHolder holder;
        if (convertView == null) {
            int viewType = getItemViewType(position);
            // 0/1: robot row, 2: title, 3: spacer
            if (viewType == 2) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_title, null);
                convertView.setBackgroundColor(Color.WHITE);
            } else if (viewType == 1 || viewType == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
                convertView.setBackgroundColor(Color.WHITE);
            } else if (viewType == 3) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_space, null);
            }
            holder = new TypefaceItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TypefaceItemHolder) convertView.getTag();
        }
        final QDRobotEntity robot = robots.get(position);
        // Spacer rows (type 3) match no branch below and get no data bound.
        int viewType = robot.getType();
        if (viewType == 2) {
            holder.nameText.setText(robot.getName());
        } else if (viewType == 1 || viewType == 0) {
            ImageLoader.getInstance().loadImageWithDefault(context, robot.getAvatar(), holder.icon, R.mipmap.ic_group_robot);
            holder.nameText.setText(robot.getName());
            holder.removeText.setVisibility(View.VISIBLE);
            // Type 1 rows show the remove label and type 0 rows show the add label.
            if (viewType == 1) {
                holder.removeText.setText(R.string.str_remove);
            } else {
                holder.removeText.setText(R.string.str_add);
            }
            // Visibility is set in both cases because a recycled row may still show an earlier
            // robot's intro.
            if (!TextUtils.isEmpty(robot.getIntro())) {
                holder.subjectText.setVisibility(View.VISIBLE);
                holder.subjectText.setText(robot.getIntro());
            } else {
                holder.subjectText.setVisibility(View.GONE);
            }
            // Built anew on each bind so it holds this row's robot and type: a type 1 row passes 0
            // to setRobotEnable, a type 0 row passes 1.
            holder.removeText.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    if (viewType == 1) {
                        ((QDGroupRobotActivity) getContext(QDGroupRobotAdapter.this)).setRobotEnable(robot.getId(), 0);
                    } else {
                        ((QDGroupRobotActivity) getContext(QDGroupRobotAdapter.this)).setRobotEnable(robot.getId(), 1);
                    }
                }
            });
        }
        return convertView;
    }
}
