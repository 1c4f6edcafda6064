/*
 * Lets the user pick receivers with the contact picker and sends one text to all of them in a
 * single call. Tapping the receiver line opens QDSelectContactActivity with the current selection,
 * and onActivityResult replaces both selection lists and shows the chosen names. send() checks the
 * text and the receivers, builds one JSON body holding the receiver list and the message fields,
 * and hands it to sendMuserMsg. It then shows a success toast and closes without waiting for any
 * reply.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MultiClickListener;

/**
 * 群发消息 (the "+" menu's mass message): receivers are picked with the contact picker
 * (selectMode 1001), and one text goes to all of them as person messages (command 614).
 */
public class QDMassMessageSendActivity extends QDBaseActivity {

    public TextView receiverView, sendView;
    public EditText inputEdit;
    /**
     * Both lists are replaced together from the picker result and passed back in each time the
     * picker opens, so it starts from the earlier choice.
     */
    public ArrayList<String> selectedIdList = new ArrayList<>();
    public ArrayList<QDContact> selectedUserList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass_message_send);
        initTitleView();
        tvTitleName.setText(R.string.mass_messages);
        receiverView = findViewById(R.id.tv_receiver);
        inputEdit = findViewById(R.id.et_content);
        sendView = findViewById(R.id.tv_send);

        receiverView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("selectMode", 1001);
                intent.putStringArrayListExtra("selectedIdList", selectedIdList);
                intent.putParcelableArrayListExtra("selectedUserList", selectedUserList);
                // Request code 101 is what onActivityResult matches; the two must stay equal.
                startActivityForResult(intent, 101);
            }
        });
        sendView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                send();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed return with data replaces the selection; a cancel keeps the previous
        // receivers and label.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            selectedIdList = data.getStringArrayListExtra("selectedIdList");
            selectedUserList = data.getParcelableArrayListExtra("selectedUserList");
            List<String> names = new ArrayList<>();
            for (QDContact contact : selectedUserList) {
                names.add(contact.getName());
            }
            // Names are joined with a comma and no space, e.g. three contacts show as "A,B,C".
            receiverView.setText(TextUtils.join(",", names));
        }
    }

    public final void send() {
        String text = inputEdit.getText().toString();
        // Whitespace-only input is dropped with no toast; the check uses the trimmed text, but the
        // untrimmed text is what gets sent.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // Checked after the text, so an empty message never shows the receiver warning.
        if (selectedUserList.isEmpty()) {
            QDUtil.showToast(context, R.string.warn_select_user_or_dept_first);
            return;
        }
        // Each receiver becomes an {"id","name"} map, which Gson turns into a JSON array of
        // objects under "to".
        List<Map<String, String>> receiverList = new ArrayList<>();
        for (QDContact contact : selectedUserList) {
            Map<String, String> map = new HashMap<>();
            map.put("id", contact.getId());
            map.put("name", contact.getName());
            receiverList.add(map);
        }
        // the 614 body of sendMuserMsg, carrying the text itself rather than a read reminder
        QDMessage message = QDClient.getInstance().createTextMessage(text);
        // Type, subject and text are read from the SDK's text message so the body carries the same
        // values createTextMessage produced; format and extdata are empty strings and file is an
        // empty object.
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("to", QDGson.getGson().toJsonTree(receiverList));
        jsonObject.addProperty("type", message.getType());
        jsonObject.addProperty("subject", message.getSubject());
        jsonObject.addProperty("format", "");
        jsonObject.addProperty("text", message.getText());
        jsonObject.addProperty("avatar", QDLoginInfo.getInstance().getUserIcon());
        jsonObject.addProperty("extdata", "");
        jsonObject.add("file", new JsonObject());
        QDClient.getInstance().sendMuserMsg(jsonObject.toString());
        // The toast and finish run right after the call, which takes no callback, so the screen
        // closes whatever the outcome of the send.
        QDUtil.showToast(context, R.string.send_success);
        finish();
    }
}
