/*
 * Shows the "content" extra with its emoji parsed, treating a missing extra as empty text, and
 * closes on a tap on the text.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.qd.teamwork.R;

import unnamed.EmojiTextFormatter;

/**
 * A text message shown on its own, selectable (the chat menu's "select text").
 */
public class QDTextActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        TextView content = findViewById(R.id.tv_content);
        String text = getIntent().getStringExtra("content");
        content.setText(EmojiTextFormatter.getInstance().parseEmoji(text == null ? "" : text));
        content.setOnClickListener(v -> finish());
    }
}
