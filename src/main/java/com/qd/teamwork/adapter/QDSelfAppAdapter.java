/*
 * Feeds a RecyclerView with a mixed list in which each item's type picks either a section title
 * row or a tappable app row with icon and name. A null or empty list is drawn as a single
 * placeholder row. getItemCount and getItemViewType must agree on that empty case: both report the
 * placeholder when apps is null or empty. Because of this, onBindViewHolder never indexes into
 * apps for that row. setApps replaces the list and forces a full rebind.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.model.QDSelfApp;
import com.qd.teamwork.R;

import java.util.List;

import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;

public class QDSelfAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for every layout inflation, and passed to the image loader and to FileUtils.openUrl.
     */
    public Context context;
    /**
     * Held by reference as passed to setApps; it is null until then, which the count and type
     * methods treat as empty.
     */
    public List<QDSelfApp> apps;

    public QDSelfAppAdapter(Context context) {
        this.context = context;
    }

    // View types: 0 = empty placeholder, 1 = section title, 2 = app entry
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType. 0 is returned only for the placeholder and 1 only
        // for items whose type is 1. Every other value falls through to the app entry layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, parent, false);
            return new EmptyViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_app_title, parent, false);
            return new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_app_portal, parent, false);
            return new PortalViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder matches neither branch and gets no binding. This matters because
        // with an empty list position 0 has no element in apps.
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.title.setText(apps.get(position).getName());
        } else if (holder instanceof PortalViewHolder) {
            PortalViewHolder viewHolder = (PortalViewHolder) holder;
            ImageLoader.getInstance()
                    .load(context, apps.get(position).getIcon(), viewHolder.icon);
            viewHolder.name.setText(apps.get(position).getName());
            // The listener reads the URL from apps when the row is clicked, using the position
            // passed to this bind, rather than a URL copied at bind time.
            viewHolder.root.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    FileUtils.openUrl(context, apps.get(position).getUrl());
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The empty check runs first so get(position) is never called on a null or empty list. Any
        // type other than 1, such as 0 or 2, yields an app row.
        if (apps == null || apps.size() == 0) {
            return 0;
        }
        if (apps.get(position).getType() == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still shows one placeholder row
        if (apps == null || apps.size() == 0) {
            return 1;
        }
        return apps.size();
    }

    /**
     * Swaps the whole list and redraws every row. Passing null or an empty list switches the view
     * to the single placeholder row.
     */
    public void setApps(List<QDSelfApp> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * root keeps the item view itself, so the click listener set in onBindViewHolder covers the
     * whole row.
     */
    public class PortalViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public View root;

        public PortalViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            root = itemView;
        }
    }

    /**
     * Wraps the placeholder layout; nothing is bound into it.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
