/*
 * Edits a list of space members, each with a permission level stored in powerMap by contact id as
 * 7, 3 or 1. getView shows the level's name from the cloud_power string array, disables editing
 * for ids in disabledIds or when editable is false, and lets a row be removed, which drops both
 * the member and its level. showPowerPopup lists every name and writes the chosen level back into
 * powerMap and into the row text. After editing, callers read the result through getMemberList and
 * getPower.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FileUtils;
import unnamed.MultiClickListener;

public class QDCloudSpaceMemberAdapter extends BaseAdapter {

    public List<QDContact> members;
    public String[] powerNames;
    /**
     * Starts true; when false, levels cannot be changed but rows can still be removed.
     */
    public boolean editable = true;

    public Context context;
    /**
     * Ids missing from this map are shown with level 7 in getView.
     */
    public Map<String,Integer> powerMap;
    /**
     * Must be set before rows bind, since getView reads it without a null check.
     */
    public List<String> disabledIds;

    public QDCloudSpaceMemberAdapter(Context context){
        this.context = context;
        powerNames = this.context.getResources().getStringArray(R.array.cloud_power);
        powerMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder powerHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud_space_member,null);
            powerHolder = new ViewHolder();
            powerHolder.removeIcon = convertView.findViewById(R.id.iv_del);
            powerHolder.nameText = convertView.findViewById(R.id.tv_name);
            powerHolder.powerText = convertView.findViewById(R.id.tv_power);
            convertView.setTag(powerHolder);
        }else {
            powerHolder = (ViewHolder) convertView.getTag();
        }

        final QDContact contact = members.get(position);
        powerHolder.nameText.setText(contact.getName());

        // An id with no entry shows the level 7 name. For example, with powerMap {a: 3}, member a
        // shows powerNames[1] and everyone else shows powerNames[0]. A value other than 1, 3 or 7
        // leaves whatever text the recycled row already had.
        int power;
        if(powerMap.containsKey(contact.getId())){
            power = powerMap.get(contact.getId());
        }else {
            power = 7;
        }

        if(power == 1){
            powerHolder.powerText.setText(powerNames[2]);
        }else if(power == 3){
            powerHolder.powerText.setText(powerNames[1]);
        }else if(power == 7){
            powerHolder.powerText.setText(powerNames[0]);
        }

        // Disabled members get a greyed level box and a hidden remove icon.
        if(disabledIds.contains(contact.getId())){
            powerHolder.powerText.setEnabled(false);
            powerHolder.powerText.setBackgroundResource(R.drawable.bg_space_input_unenable);
            powerHolder.removeIcon.setVisibility(View.INVISIBLE);
        }else {
            if(!editable){
                powerHolder.powerText.setEnabled(false);
                powerHolder.powerText.setBackgroundResource(R.drawable.bg_space_input_unenable);
            }else {
                powerHolder.powerText.setEnabled(true);
                powerHolder.powerText.setBackgroundResource(R.drawable.bg_space_input);
            }
            powerHolder.removeIcon.setVisibility(View.VISIBLE);
        }

        powerHolder.powerText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                showPowerPopup(powerHolder.powerText, contact.getId());
            }
        });

        powerHolder.removeIcon.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Uses the position captured at bind time; notifyDataSetChanged rebinds every row,
                // so the rows after it get their shifted positions before the next tap.
                members.remove(position);
                powerMap.remove(contact.getId());
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public List<QDContact> getMemberList(){
        return members;
    }
    public void setMembers(List<QDContact> members) {
        this.members = members;
    }

    /**
     * Only ids stored through putPower or chosen in the popup have an entry; unboxing a missing
     * one throws NullPointerException.
     */
    public int getPower(String id){
        return powerMap.get(id);
    }

    public void putPower(String id,int power){
        powerMap.put(id, power);
    }

    public void onItemRemoved(int position){

    }

    /**
     * Builds a vertical list with one text per name and shows it below the tapped view. Position 0
     * stores 7, position 1 stores 3, and any later position stores 1, which is the reverse of the
     * mapping in getView. The row text is set directly, with no redraw of the list.
     */
    public final void showPowerPopup(TextView view, final String id){
        final PopupWindow popup = new PopupWindow(context);
        popup.setWidth(FileUtils.dp2px(context, 180));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FileUtils.dp2px(context, 200), ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundResource(R.drawable.bg_space_input);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(params);

        int size = powerNames.length;

        for(int i = 0; i < size; i++){
            final String name = powerNames[i];
            TextView text = new TextView(context);
            text.setTextColor(context.getColor(R.color.colorTextNormal));
            text.setTextSize(12);

            final int position = i;
            text.setText(name);
            layout.addView(text);
            text.setPadding(FileUtils.dp2px(context,5),FileUtils.dp2px(context,5),FileUtils.dp2px(context,5),FileUtils.dp2px(context,5));
            text.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    popup.dismiss();
                    int power;
                    if(position == 0){
                        power = 7;
                    }else if(position == 1){
                        power = 3;
                    }else {
                        power = 1;
                    }
                    powerMap.put(id, power);
                    view.setText(name);
                }
            });
        }

        // A transparent background, together with focusable and outside-touchable, lets a tap
        // outside the popup dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(true);
        popup.setContentView(layout);
        popup.setOutsideTouchable(true);

        popup.showAsDropDown(view);
    }

    public void setDisabledIds(List<String> disabledIds) {
        this.disabledIds = disabledIds;
    }

    public List<String> getDisabledIds() {
        return disabledIds;
    }

    public class ViewHolder{
        public ImageView removeIcon;
        public TextView powerText;
        public TextView nameText;
    }
}
