/*
 * Shows a mixed list of search results in which each QDSearchEntity's type number picks one of
 * four row layouts. Type 0 is a spacer, type 1 a section title, types 6, 7, 8, 9, 11, 13 and 15 a
 * "find more" link, and every other type a normal result row. Normal rows highlight the first
 * case-insensitive keyword match in the name and subject and choose an icon loader by type. They
 * then show either subject, time and check mark, or a count of matching chat records. selectedIds
 * and mobileRequired control the check mark for types 2 and 3. The entity list is created in the
 * constructor, and every method that changes it calls notifyDataSetChanged.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDSearchEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtils;
import unnamed.ImageLoader;

public class QDSearchAllAdapter extends BaseAdapter {

    public List<QDSearchEntity> entities;
    /**
     * Ids of checked entries. While null, no row shows a check mark.
     */
    public List<String> selectedIds;
    /**
     * When true, entries without a mobile value keep a hidden but space-holding check mark.
     */
    public boolean mobileRequired;

    public Context context;
    /**
     * Starts empty. An empty keyword makes indexOf return 0, so getView applies a zero-length span
     * at index 0 and nothing appears colored. A null keyword would throw in getView.
     */
    public String keyword;

    public QDSearchAllAdapter(Context context) {
        this(context, false);
    }

    public QDSearchAllAdapter(Context context, boolean mobileRequired) {
        this.context = context;
        this.keyword = "";
        this.entities = new ArrayList<>();
        this.mobileRequired = mobileRequired;
    }

    /**
     * Adds to the end and refreshes. A null argument throws.
     */
    public void appendEntities(List<QDSearchEntity> data) {
        this.entities.addAll(data);
        this.notifyDataSetChanged();
    }

    public void clearEntities() {
        if (entities == null) return;
        this.entities.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public QDSearchEntity getItem(int i) {
        return entities.get(i);
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the argument do not
     * reach the adapter.
     */
    public void replaceEntities(List<QDSearchEntity> entities) {
        this.entities.clear();
        this.entities.addAll(entities);
        this.notifyDataSetChanged();
    }

    /**
     * Does not refresh. The new keyword shows only on the next bind.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns (0 to 3), so the list only
     * reuses a row for the layout it was inflated with.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Any type not listed falls through to 3. For example, types 2, 3, 4 and 14 all get the normal
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        QDSearchEntity entity = entities.get(position);
        int type = entity.getType();
        switch (type) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 13:
            case 15:
                return 2;
        }
        return 3;
    }

    public class SearchItemHolder {

        public ImageView iconView;
        public TextView nameView;
        public TextView subjectView;
        public TextView timeView;
        public ImageView checkView;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SearchItemHolder holder;
        View itemView = convertView;

        // Because views are pooled by view type, a recycled convertView always carries a holder
        // filled for the same layout.
        if (itemView == null) {
            holder = new SearchItemHolder();
            switch (getItemViewType(i)) {
                // The spacer row fills no holder fields, and the second switch binds nothing for
                // it.
                case 0: //space
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_contact_space, null);
                    break;
                case 1: //title
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_contact_title, null);
                    holder.nameView = itemView.findViewById(R.id.tv_name);
                    itemView.setBackgroundColor(Color.WHITE);
                    break;
                case 2: //more
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_search_more, null);
                    holder.nameView = itemView.findViewById(R.id.tv_name);
                    break;
                case 3: //normal entity
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_search, null);
                    holder.iconView = itemView.findViewById(R.id.iv_icon);
                    holder.nameView = itemView.findViewById(R.id.tv_name);
                    holder.subjectView = itemView.findViewById(R.id.tv_subject);
                    holder.timeView = itemView.findViewById(R.id.tv_time);
                    ImageView lineView = itemView.findViewById(R.id.iv_line);
                    holder.checkView = itemView.findViewById(R.id.iv_check);
                    break;
            }
            itemView.setTag(holder);
        } else {
            holder = (SearchItemHolder) itemView.getTag();
        }

        QDSearchEntity entity = entities.get(i);
        int entityType = entity.getType();

        int itemType = getItemViewType(i);
        switch(itemType) {
            case 1:
                holder.nameView.setText(entity.getName());
                break;
            case 2:
                // Each "find more" type has its own label. Type 6 uses the group text, 8 the group
                // chat text, and so on.
                if (entityType == 6) holder.nameView.setText(R.string.find_more_group);
                else if (entityType == 8) {
                    holder.nameView.setText(R.string.find_more_group_chat);
                } else if (entityType == 9) {
                    holder.nameView.setText(R.string.find_more_person_chat);
                } else if (entityType == 7) {
                    holder.nameView.setText(R.string.find_more_user);
                } else if (entityType == 11) {
                    holder.nameView.setText(R.string.find_more_app);
                } else if(entityType == 13) {
                    holder.nameView.setText(R.string.find_more_schedule);
                } else if(entityType == 15) {
                    holder.nameView.setText(R.string.find_more_dept);
                }
                break;
            case 3:
                String recommendName = entity.getName();
                // Finds the first match ignoring case. For example, the name "Alice Wang" with
                // keyword "wang" gives idx 6, and the span covers 6 to 10.
                int idx = recommendName.toLowerCase().indexOf(keyword.toLowerCase());
                if (idx == -1) holder.nameView.setText(recommendName);
                else {
                    // If lower-casing changes the text length, idx plus the keyword length can run
                    // past the string and setSpan throws. The catch then shows the name unstyled.
                    try {
                        SpannableString ss = new SpannableString(recommendName);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5487EE")), idx, idx +
                                keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        holder.nameView.setText(ss);
                    } catch (Exception e) {
                        holder.nameView.setText(recommendName);
                    }

                }

                // Type 14 gets a fixed company icon, types 2 and 4 load entity.getIcon as an icon,
                // and all other types load an avatar built from id, name and icon.
                if (entityType == 14) {
                    ImageLoader.getInstance().loadResource(context, R.mipmap.ic_contact_company, holder.iconView);
                } else if (entityType == 2 || entityType == 4) {
                    ImageLoader.getInstance().loadIcon(context, entity.getIcon(), holder.iconView);
                } else {
                    ImageLoader.getInstance().loadAvatar(context, entity.getId(), entity.getName(), entity.getIcon(), holder.iconView);
                }

                int chatRecordCount = entity.getCount();
                // A count of 0 or 1 shows the single-result layout with subject, time and check
                // mark. Any other count replaces it with a summary line.
                if (chatRecordCount == 0 || chatRecordCount == 1) {
                    // Visibility is set in every branch because the view may be recycled from a
                    // row where it was shown or hidden.
                    if (TextUtils.isEmpty(entity.getSubject())) holder.subjectView.setVisibility(View.GONE);
                    else {
                        // Type 3 subjects are shown as they are, without highlighting.
                        if (entityType == 3) {
                            if (TextUtils.isEmpty(entity.getSubject())) holder.subjectView.setVisibility(View.GONE);
                            else {
                                holder.subjectView.setVisibility(View.VISIBLE);
                                holder.subjectView.setText(entity.getSubject());
                            }
                        } else {
                            holder.subjectView.setVisibility(View.VISIBLE);
                            String subject = entity.getSubject();
                            // The prefix is added before searching, so idx is measured on the text
                            // that is actually displayed.
                            if (entityType == 2) {
                                subject = context.getString(R.string.search_member_include) + subject;
                            }
                            idx = subject.toLowerCase().indexOf(keyword.toLowerCase());
                            if (idx == -1) holder.subjectView.setText(subject);
                            else {
                                // Long leading text is cut so the match stays near the start. For
                                // example, idx 20 gives startIdx 8, and the match lands at 12 + 3
                                // = 15 after the "..." prefix.
                                if (idx > 15) {
                                    int startIdx = idx - 12;
                                    subject = "..." + subject.substring(startIdx);
                                }
                                // Recomputed on the shortened text. It comes out as 15 after a
                                // cut, unless the keyword also matches inside the added "...".
                                idx = subject.toLowerCase().indexOf(keyword.toLowerCase());
                                try {
                                    SpannableString ss = new SpannableString(subject);
                                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5487EE")), idx,
                                            idx + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    holder.subjectView.setText(ss);
                                } catch (Exception e) {
                                    holder.subjectView.setText(subject);
                                }
                            }
                        }
                    }
                    // A time of 0 blanks the column. Any other value is divided by 1000 before
                    // formatting.
                    if (entity.getTime() == 0) holder.timeView.setText("");
                    else holder.timeView.setText(DateUtils.formatTime(context, entity.getTime() / 1000));

                    // Only types 3 and 2 can show a check mark. With mobileRequired, an entry
                    // without a mobile is made INVISIBLE, but its selected or unselected image is
                    // still set below.
                    if ((entityType == 3 || entityType == 2) && selectedIds != null) {
                        if (mobileRequired) {
                            if (TextUtils.isEmpty(entity.getMobile())) {
                                holder.checkView.setVisibility(View.INVISIBLE);
                            } else {
                                holder.checkView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.checkView.setVisibility(View.VISIBLE);
                        }

                        if (selectedIds.contains(entity.getId()))
                            holder.checkView.setImageResource(R.mipmap.ic_rounded_selected);
                        else holder.checkView.setImageResource(R.mipmap.ic_rounded_unselect);
                    } else {
                        holder.checkView.setVisibility(View.GONE);
                    }
                } else {
                    // A count above 1 (or below 0) shows the count in the subject line through a
                    // format string. For example, 5 is inserted as "5", and the time and check
                    // mark are cleared.
                    holder.timeView.setText("");
                    holder.checkView.setVisibility(View.GONE);
                    holder.subjectView.setVisibility(View.VISIBLE);
                    holder.subjectView.setText(String.format(context.getResources().getString(R.string.more_than_one_chat_history),
                            String.valueOf(chatRecordCount)));
                }
                break;
        }

        return itemView;
    }

}
