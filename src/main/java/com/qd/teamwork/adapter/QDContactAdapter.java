/*
 * Renders a mixed contact directory in which each QDContact's integer type, 0 to 14, selects both
 * the row layout and how it is filled: titles, spacers, departments, users and fixed entry rows.
 * Selection state lives in id lists the owner supplies. selectedIds and disabledIds drive the
 * check icon on user-like rows, groupCheckedIds does so on department rows, and selectMode decides
 * which rows show a check at all. showPhone, fixed at construction, makes plain user rows show
 * mobile numbers and sync status, and viewMode can dim avatars. Taps on a department check are
 * reported through OnContactClickListener with the row position and contact.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.config.QDAceConfig;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactUtils;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;

public class QDContactAdapter extends BaseAdapter {

    /**
     * Receives taps on a department row's check icon; getView wires it only in the select modes
     * that show that check.
     */
    public interface OnContactClickListener {
        void onContactClick(int position, QDContact contact);
    }

    public Context context;

    public List<QDContact> contacts;
    /**
     * Ids whose check shows the selected image on user-like rows; only contains is used, so order
     * and duplicates do not matter.
     */
    public List<String> selectedIds;
    public int viewMode;

    /**
     * Ids of checked department rows, read only for type 7.
     */
    public List<String> groupCheckedIds;
    /**
     * Ids whose check is made INVISIBLE, keeping its space, in the select modes that would
     * otherwise show it.
     */
    public List<String> disabledIds;

    /**
     * Modes 1000, 1001 and 1004 show user checks, while 1000 and 1002 show department checks; any
     * other value hides both.
     */
    public int selectMode;
    public OnContactClickListener listener;

    public boolean showPhone;


    public QDContactAdapter(Context context) {
        this(context, false);
    }

    /**
     * Every list starts empty, so getCount and the contains checks work before any setter runs;
     * the setters store whatever list they are given.
     */
    public QDContactAdapter(Context context, boolean showPhone) {
        this.context = context;
        contacts = new ArrayList<>();
        selectedIds = new ArrayList<>();
        groupCheckedIds = new ArrayList<>();
        disabledIds = new ArrayList<>();
        this.showPhone = showPhone;
    }

    public static OnContactClickListener getListener(QDContactAdapter adapter) {
        return adapter.listener;
    }

    /**
     * Only viewMode 1 changes rendering, dimming some plain user avatars. This setter does not
     * refresh the list, so call it before the next notifyDataSetChanged; the same holds for
     * setSelectMode, setGroupCheckedIds and setDisabledIds.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setListener(OnContactClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns the contact type unchanged, so every contact's type must lie in
        // 0..14, the range this count covers and the inflate switch handles.
        return 15;
    }

    @Override
    public int getItemViewType(int position) {
        QDContact contact = contacts.get(position);
        // Because the type is the view type, rows are recycled only among contacts of the same
        // type.
        return contact.getType();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public QDContact getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Holds every view any layout uses; each layout fills only its own subset. That works because
     * a recycled row comes back only for the same view type, so the holder always matches the
     * contact being bound.
     */
    public static class ViewHolder {
        public ImageView iconView;
        public ImageView lineView;
        public TextView nameView;
        public ImageView checkView;
        public TextView subjectView;
        public ImageView arrowView;
        public TextView pointView;
        public ImageView extraView;
        public TextView infoView;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            switch (getItemViewType(i)) {
                case 0:
                // Types 0 and 2 share one layout that has only a name.
                case 2: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_self_dept, null);
                    holder.nameView = convertView.findViewById(R.id.tv_name);
                    break;
                }
                case 1:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14: {
                    // All these types share one layout, so each bind branch below must set the
                    // visibility of what it uses; a recycled row keeps the state left by the
                    // previous contact of the same type.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
                    holder.iconView = convertView.findViewById(R.id.iv_icon);
                    holder.lineView = convertView.findViewById(R.id.iv_line);
                    holder.nameView = convertView.findViewById(R.id.tv_name);
                    holder.checkView = convertView.findViewById(R.id.iv_check);
                    holder.subjectView = convertView.findViewById(R.id.tv_subject);
                    holder.arrowView = convertView.findViewById(R.id.iv_arrow);
                    holder.pointView = convertView.findViewById(R.id.tv_point);
                    holder.infoView = convertView.findViewById(R.id.tv_info);
                    break;
                }
                case 3: {
                    // 空白区域
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_space, null);
                    // The spacer keeps an empty holder, and its bind falls to the default case,
                    // which does nothing.
                    break;
                }
                case 4: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_title, null);
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.colorActivityBackground, null));
                    holder.nameView = convertView.findViewById(R.id.tv_name);
                    break;
                }
                case 7: {
                    // 部门
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_dept, null);
                    holder.lineView = convertView.findViewById(R.id.iv_line);
                    holder.nameView = convertView.findViewById(R.id.tv_name);
                    holder.checkView = convertView.findViewById(R.id.iv_check);
                    break;
                }
            }
            convertView.setTag(holder);
        } else {
            holder =(ViewHolder) convertView.getTag();
        }

        QDContact contact = contacts.get(i);
        // Alpha is reset on every bind because plain user rows may be dimmed to 180 below, and a
        // recycled row would otherwise keep that.
        if (holder.iconView != null) {
            holder.iconView.setImageAlpha(255);
        }
        switch (contact.getType()) {
            case 0: {
                holder.nameView.setText(R.string.contact_structure);
                break;
            }
            case 1: {
                ImageLoader.getInstance().loadResource(context, R.mipmap.ic_contact_company, holder.iconView);
                holder.nameView.setText(contact.getName());
                holder.nameView.setTypeface(null, Typeface.BOLD);
                // Type 1 hides the divider, arrow, badge and subject and bolds the name; it leaves
                // checkView untouched.
                holder.lineView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.GONE);
                holder.pointView.setVisibility(View.GONE);
                holder.subjectView.setVisibility(View.GONE);
                break;
            }
            case 2:
            case 4: {
                holder.nameView.setText(contact.getName());
                break;
            }
            case 5:
            case 10:
            case 12:
            case 14: {
                holder.iconView.setTag(contact.getIcon());
                holder.lineView.setVisibility(View.VISIBLE);
                holder.pointView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.GONE);
                holder.nameView.setTypeface(null, Typeface.NORMAL);
                // Type 10 shows "nickname(name)" when a nickname exists, e.g. nickname X and name
                // Y give "X(Y)", and then loads the avatar keyed on the nickname.
                if (contact.getType() == 10) {
                    holder.nameView.setText(contact.getName());
                    if (!TextUtils.isEmpty(contact.getNickName())) {
                        ImageLoader.getInstance().loadAvatar(context, contact.getId(), contact.getNickName(), contact.getIcon(), holder.iconView);
                        holder.nameView.setText(contact.getNickName() + "(" + contact.getName() + ")");
                    } else {
                        ImageLoader.getInstance().loadAvatar(context, contact.getId(), contact.getName(), contact.getIcon(), holder.iconView);
                    }
                    // With the online flag on, the subject starts with a bracketed user label, and
                    // a non-empty email is appended right after it with no separator.
                    if (FileUtils.isFunctionEnabled(QDAceConfig.C_FLAG_SHOW_ONLINE)) {
                        holder.subjectView.setVisibility(View.VISIBLE);
                        holder.subjectView.setText("[" + FileUtils.getUserLabel(context, contact.getId()) + "]");
                    } else {
                        holder.subjectView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(contact.getEmail())) {
                        holder.subjectView.append(contact.getEmail());
                    }
                } else if (contact.getType() == 12) {
                    ImageLoader.getInstance().loadResource(context, R.mipmap.ic_self_pc, holder.iconView);
                    holder.subjectView.setVisibility(View.GONE);
                    holder.nameView.setText(R.string.self_pc);
                } else if (contact.getType() == 14) {
                    ImageLoader.getInstance().loadImage(context, contact.getIcon(), holder.iconView);
                    holder.subjectView.setVisibility(View.GONE);
                    holder.nameView.setText(contact.getName());
                } else {
                    // This branch is the plain user row, type 5. With showPhone, the arrow becomes
                    // a phone icon only when a mobile exists, and the sync note shows when
                    // ContactUtils.existingPhones contains that mobile.
                    if (showPhone) {
                        if (TextUtils.isEmpty(contact.getMobile())) {
                            holder.arrowView.setVisibility(View.GONE);
                        } else {
                            holder.arrowView.setVisibility(View.VISIBLE);
                            holder.arrowView.setImageResource(R.mipmap.ic_phone_contact);
                        }
                        if (ContactUtils.existingPhones != null && ContactUtils.existingPhones.contains(contact.getMobile())) {
                            holder.infoView.setVisibility(View.VISIBLE);
                            holder.infoView.setText(R.string.had_sync);
                        } else {
                            holder.infoView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.arrowView.setVisibility(View.GONE);
                    }
                    // In viewMode 1, a user whose QDClient status is 0 or 6 gets a 180 alpha
                    // avatar; getUserStatus may be called twice per bind.
                    if (viewMode == 1 && (QDClient.getInstance().getUserStatus(contact.getId()) == 0
                            || QDClient.getInstance().getUserStatus(contact.getId()) == 6)) {
                        holder.iconView.setImageAlpha(180);
                    } else {
                        holder.iconView.setImageAlpha(255);
                    }
                    ImageLoader.getInstance().loadAvatar(context, contact.getId(), contact.getName(), contact.getIcon(), holder.iconView);
                    if (!TextUtils.isEmpty(contact.getEmail())) {
                        holder.subjectView.setVisibility(View.VISIBLE);
                        holder.subjectView.setText(contact.getEmail());
                    } else {
                        holder.subjectView.setVisibility(View.GONE);
                    }
                    holder.nameView.setText(contact.getName());
                    // This runs after the email is set, so a contact with both email and mobile
                    // shows only the mobile when showPhone is on.
                    if (showPhone && !TextUtils.isEmpty(contact.getMobile())) {
                        holder.subjectView.setVisibility(View.VISIBLE);
                        holder.subjectView.setText(contact.getMobile());
                    }
                }
                // Check visibility is settled in order, with later steps winning. First the select
                // mode shows it or sets it GONE, and inside those modes a disabled id makes it
                // INVISIBLE. Finally, under showPhone, a missing mobile makes it INVISIBLE even in
                // a mode that set it GONE.
                if (selectMode == 1000
                        || selectMode == 1001
                        || selectMode == 1004) {
                    if (disabledIds.contains(contact.getId())) {
                        holder.checkView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.checkView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.checkView.setVisibility(View.GONE);
                }
                if (showPhone && TextUtils.isEmpty(contact.getMobile())) {
                    holder.checkView.setVisibility(View.INVISIBLE);
                }
                // The selected or unselected image follows selectedIds whatever the check's
                // visibility.
                if (selectedIds.contains(contact.getId())) {
                    holder.checkView.setImageResource(R.mipmap.ic_rounded_selected);
                } else {
                    holder.checkView.setImageResource(R.mipmap.ic_rounded_unselect);
                }
                break;
            }
            case 6: {
                holder.nameView.setText(contact.getName());
                holder.lineView.setVisibility(View.VISIBLE);
                holder.pointView.setVisibility(View.GONE);
                holder.nameView.setTypeface(null, Typeface.NORMAL);
                // Type 6 rows are fixed entries told apart by id, compared case-insensitively; an
                // id outside these four gets no icon loaded here.
                if (contact.getId().equalsIgnoreCase("apply")) {
                    ImageLoader.getInstance().loadResource(context, R.mipmap.ic_contact_apply, holder.iconView);
                    int count = contact.getCount();
                    // The badge shrinks with the count: 1 to 9 at text size 10, 10 to 98 at size
                    // 8, and 99 or more shows "99+" at size 6. For example, 42 shows "42" at size
                    // 8, and 99 shows "99+". A count of 0 or less leaves the badge GONE.
                    if (count > 0) {
                        holder.pointView.setVisibility(View.VISIBLE);
                        if (count < 10) {
                            holder.pointView.setTextSize(10);
                            holder.pointView.setText(String.valueOf(count));
                        } else if (count < 99) {
                            holder.pointView.setTextSize(8);
                            holder.pointView.setText(String.valueOf(count));
                        } else {
                            holder.pointView.setTextSize(6);
                            holder.pointView.setText("99+");
                        }
                    }
                } else if (contact.getId().equalsIgnoreCase("groups")) {
                    ImageLoader.getInstance().loadResource(context, R.mipmap.ic_contact_group, holder.iconView);
                } else if (contact.getId().equalsIgnoreCase("friendLabel")) {
                    ImageLoader.getInstance().loadResource(context, R.mipmap.ic_friend_label, holder.iconView);
                } else if (contact.getId().equalsIgnoreCase(("serviceLabel"))) {
                    ImageLoader.getInstance().loadResource(context, R.mipmap.ic_service_label, holder.iconView);
                    holder.lineView.setVisibility(View.GONE);
                }
                holder.arrowView.setVisibility(View.GONE);
                break;
            }
            case 7: {
                // Department rows show the name followed by the member count, e.g. name Sales and
                // count 12 give "Sales(12)".
                holder.nameView.setText(contact.getName() + "(" + contact.getCount() + ")");
                holder.lineView.setVisibility(View.VISIBLE);
                // The divider is hidden when the next row is a spacer, type 3. The last row has no
                // next row and keeps its divider, and the bounds check keeps i + 1 inside the
                // list.
                if (i != getCount() - 1) {
                    QDContact nextContact = contacts.get(i + 1);
                    if (nextContact.getType() == 3) {
                        holder.lineView.setVisibility(View.INVISIBLE);
                    }
                }
                if (selectMode == 1000
                        || selectMode == 1002) {
                    holder.checkView.setVisibility(View.VISIBLE);
                    // A new listener is set on every bind, so a tap reports this row's position
                    // and contact rather than those of the row's previous contact.
                    holder.checkView.setOnClickListener(new MultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            if (listener != null) {
                                listener.onContactClick(i, contact);
                            }
                        }
                    });
                } else {
                    holder.checkView.setVisibility(View.GONE);
                }

                // Department checks follow groupCheckedIds, not selectedIds.
                if (groupCheckedIds.contains(contact.getId())) {
                    holder.checkView.setImageResource(R.mipmap.ic_rounded_selected);
                } else {
                    holder.checkView.setImageResource(R.mipmap.ic_rounded_unselect);
                }
                break;
            }
            case 8: {
                holder.nameView.setText(contact.getName());
                ImageLoader.getInstance().loadResource(context, R.mipmap.ic_contact_company, holder.iconView);
                holder.lineView.setVisibility(View.VISIBLE);
                break;
            }
            case 9: {
                holder.nameView.setText(R.string.str_friend);
                holder.iconView.setImageResource(R.mipmap.ic_contact_apply);
                holder.lineView.setVisibility(View.VISIBLE);
                holder.pointView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.GONE);
                holder.nameView.setTypeface(null, Typeface.NORMAL);
                break;
            }
            case 11: {
                holder.nameView.setText(R.string.str_group);
                ImageLoader.getInstance().loadResource(context, R.mipmap.ic_contact_group, holder.iconView);
                holder.lineView.setVisibility(View.VISIBLE);
                holder.pointView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.GONE);
                holder.nameView.setTypeface(null, Typeface.NORMAL);
                break;
            }
            case 13: {
                holder.nameView.setText(R.string.group_member);
                ImageLoader.getInstance().loadResource(context, R.mipmap.ic_contact_group, holder.iconView);
                holder.lineView.setVisibility(View.VISIBLE);
                holder.pointView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.GONE);
                holder.nameView.setTypeface(null, Typeface.NORMAL);
                break;
            }
            default:
                break;
        }

        return convertView;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setGroupCheckedIds(List<String> groupCheckedIds) {
        this.groupCheckedIds = groupCheckedIds;
    }

    public void setDisabledIds(List<String> disabledIds) {
        this.disabledIds = disabledIds;
    }

    public void setContacts(List<QDContact> contacts) {
        // Keeps the given list by reference. addContacts later adds into that same object, so it
        // must be mutable, while removeContactsByIds swaps in a new list and leaves it unchanged.
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    public void addContacts(List<QDContact> contacts) {
        this.contacts.addAll(contacts);
        notifyDataSetChanged();
    }

    public List<QDContact> getContacts() {
        return contacts;
    }

    public void setSelectedIds(List<String> selectedIds) {
        // Unlike the other selection setters, this one refreshes the list at once.
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    /**
     * Keeps, in their original order, the contacts whose id is not in ids; an empty ids list keeps
     * everything. Each contact costs one contains call on ids, so the work grows with both sizes.
     */
    public void removeContactsByIds(List<String> ids) {
        List<QDContact> newArray = new ArrayList<>();
        for (QDContact contact : contacts) {
            if (!ids.contains(contact.getId())) {
                newArray.add(contact);
            }
        }
        contacts = newArray;
        notifyDataSetChanged();
    }
}
