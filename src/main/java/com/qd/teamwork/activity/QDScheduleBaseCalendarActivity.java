/*
 * Holds the calendar form used for both creating and editing: name, description, a colour chosen
 * in a dialog, a public switch and a member list picked from contacts. contacts and memberIds are
 * kept parallel, in the same order and of the same length, so an index found in memberIds points
 * at the matching contact. onFormChanged and onColorChanged are empty here and are called after
 * each edit, so a subclass can react by overriding them. buildRequestParams turns the current form
 * into the request map.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.fragment.QDCalendarMemberPermissionDialogFragment;
import com.qd.teamwork.fragment.QDScheduleNewColorSelectDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ImageLoader;
import unnamed.MultiClickListener;
import unnamed.SettingItemHolder;

/**
 * The calendar form shared by create and edit: name, description, colour, public switch and the
 * members with their permission (0 preview, 1 edit, 2 manage).
 */
public class QDScheduleBaseCalendarActivity extends QDBaseActivity {
    public EditText nameEdit;
    public EditText descEdit;
    public TextView deleteText;
    public Button saveButton;
    public ImageView colorImage;
    public LinearLayout memberContainer;
    public SettingItemHolder publicItem;

    /**
     * Must be a string Color.parseColor accepts, such as "#318AFD"; any other value makes the
     * preview throw.
     */
    public String color = "#318AFD";
    /**
     * 0 or 1, set only by the public switch; it starts at 0.
     */
    public int isPublic;
    /**
     * Parallel to memberIds; every change to one list is made to the other as well.
     */
    public List<QDContact> contacts;
    public List<String> memberIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_new_create_calendar);
        initTitleView();
        contacts = new ArrayList<>();
        memberIds = new ArrayList<>();
        nameEdit = findViewById(R.id.et_name);
        descEdit = findViewById(R.id.et_desc);
        deleteText = findViewById(R.id.tv_del);
        saveButton = findViewById(R.id.btn_save);
        colorImage = findViewById(R.id.iv_color);
        memberContainer = findViewById(R.id.layout_container);
        publicItem = new SettingItemHolder(findViewById(R.id.view_public));
        publicItem.titleText.setText("公开日历");
        publicItem.switchButton.setVisibility(View.VISIBLE);
        publicItem.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch value is stored as 1 or 0 because buildRequestParams sends is_public
                // as a number.
                isPublic = isChecked ? 1 : 0;
                onFormChanged();
            }
        });
        // The preview is drawn once with the default colour before any choice is made.
        updateColorPreview();
        findViewById(R.id.layout_color).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The dialog gets the current colour to start from; a selection updates the field,
                // the preview and the colour hook in that order.
                QDScheduleNewColorSelectDialogFragment f = QDScheduleNewColorSelectDialogFragment.newInstance(color);
                f.setListener(new QDScheduleNewColorSelectDialogFragment.OnColorSelectListener() {
                    @Override
                    public void onSelected(String mColor) {
                        color = mColor;
                        updateColorPreview();
                        onColorChanged();
                    }
                });
                f.showNow(getSupportFragmentManager(), "QDScheduleNewColorSelectDialogFragment");
            }
        });
        findViewById(R.id.iv_add).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("selectMode", 1001);
                // The picker gets new ArrayList copies of the two lists.
                intent.putStringArrayListExtra("selectedIdList", new ArrayList<>(memberIds));
                intent.putParcelableArrayListExtra("selectedUserList", new ArrayList<>(contacts));
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
    }

    public void updateColorPreview() {
        colorImage.setImageDrawable(new ColorDrawable(Color.parseColor(color)));
    }

    /** One row per member: avatar and name; a tap opens the permission sheet. */
    public void addMemberViews(List<QDContact> list) {
        // All rows are removed first, so each call redraws the whole list from the given contacts.
        memberContainer.removeAllViews();
        for (QDContact contact : list) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_calendar_member, memberContainer, false);
            ((TextView) v.findViewById(R.id.tv_name)).setText(contact.getName());
            ImageLoader.getInstance().loadAvatar(context, contact.getId(), contact.getName(), contact.getIcon(), (ImageView) v.findViewById(R.id.iv_icon));
            v.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    // onPermissionChanged ignores its argument and only signals the form;
                    // buildRequestParams later reads each member's permission from
                    // getPermission().
                    QDCalendarMemberPermissionDialogFragment f = QDCalendarMemberPermissionDialogFragment.newInstance(contact, true);
                    f.setListener(new QDCalendarMemberPermissionDialogFragment.MemberPermissionListener() {
                        @Override
                        public void onPermissionChanged(int permission) {
                            onFormChanged();
                        }

                        @Override
                        public void onDelete(QDContact c) {
                            // Deletes the contact captured for this row, not the dialog's
                            // argument, from both lists so they stay parallel, then rebuilds the
                            // rows.
                            contacts.remove(contact);
                            memberIds.remove(contact.getId());
                            addMemberViews(contacts);
                            onFormChanged();
                        }
                    });
                    f.showNow(getSupportFragmentManager(), "QDCalendarMemberPermissionDialogFragment");
                }
            });
            memberContainer.addView(v);
        }
    }

    /** name, intro, color, is_public and users [{id, type}]. */
    public Map<String, Object> buildRequestParams() {
        // E.g. one member with edit rights gives {name, intro, color:"#318AFD", is_public:0,
        // users:[{id, type:1}]}.
        Map<String, Object> params = new HashMap<>();
        params.put("name", nameEdit.getText().toString());
        params.put("intro", descEdit.getText().toString());
        params.put("color", color);
        params.put("is_public", isPublic);
        List<Map<String, Object>> users = new ArrayList<>();
        for (QDContact c : contacts) {
            Map<String, Object> u = new HashMap<>();
            u.put("id", c.getId());
            // type is the member's permission value: 0 preview, 1 edit, 2 manage.
            u.put("type", c.getPermission());
            users.add(u);
        }
        params.put("users", users);
        return params;
    }

    /**
     * Called after a switch change, a member permission change, a deletion or a new member list.
     */
    public void onFormChanged() {
    }

    /**
     * Called after onColorChanged's caller has already stored the colour and redrawn the preview.
     */
    public void onColorChanged() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<QDContact> users = data.getParcelableArrayListExtra("selectedUserList");
            List<QDContact> kept = new ArrayList<>();
            // A returned user who was already a member keeps the existing QDContact and so its
            // permission; anyone new uses the picker's object. E.g. members [a(edit), b] and
            // picker result [b, c] give [b (old object), c]; a is dropped.
            for (QDContact u : users) {
                int index = memberIds.indexOf(u.getId());
                kept.add(index >= 0 ? contacts.get(index) : u);
            }
            // The lists are cleared only after kept is built, because the loop above reads
            // contacts through indices from memberIds.
            contacts.clear();
            memberIds.clear();
            for (QDContact c : kept) {
                contacts.add(c);
                memberIds.add(c.getId());
            }
            addMemberViews(contacts);
            onFormChanged();
        }
    }
}
