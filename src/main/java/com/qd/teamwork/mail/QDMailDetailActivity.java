/*
 * Rebuilds, from QDMailDao, the same filtered list that the list screen showed and opens the mail
 * at the passed index, so this filter must match the list's or the wrong mail opens. It shows the
 * subject, sender, time and preview text, and marks the mail read in the database.
 */
package com.qd.teamwork.mail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eldanix.base.bean.QDMail;
import com.eldanix.base.database.QDMailDao;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDBaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtils;

/**
 * One mail, picked by its index in the list the mail list screen showed (extras index, type, email,
 * isUnread). Opening it marks it read; the delete icon returns RESULT_OK with email and mailId so the
 * list moves it to the recycle folder.
 */
public class QDMailDetailActivity extends QDBaseActivity {
    /**
     * Set in onCreate and read later by the delete click.
     */
    public QDMail mail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_detail);
        initTitleView();
        int index = getIntent().getIntExtra("index", 0);
        int type = getIntent().getIntExtra("type", 0);
        String email = getIntent().getStringExtra("email");
        boolean isUnread = getIntent().getBooleanExtra("isUnread", false);
        List<QDMail> list = new ArrayList<>();
        for (QDMail m : QDMailDao.getInstance().getAllMailList()) {
            // Without an email extra, the mail of every account's inbox (type 0) is used;
            // otherwise both folder type and account must match.
            boolean inFolder = TextUtils.isEmpty(email) ? m.getType() == 0 : (m.getType() == type && m.getEmail().equals(email));
            // The unread filter applies to the inbox only; with isUnread true and a type of 2,
            // every mail of that folder is kept.
            if (inFolder && (!isUnread || type != 0 || m.getReadFlag() == 0)) {
                list.add(m);
            }
        }
        // An index past the end, e.g. after the data changed, closes the screen with no result.
        if (index >= list.size()) {
            finish();
            return;
        }
        mail = list.get(index);
        tvTitleName.setText(mail.getEmail());
        ((TextView) findViewById(R.id.tv_subject)).setText(mail.getTitle());
        ((TextView) findViewById(R.id.tv_sender)).setText(mail.getSender() + " <" + mail.getSenderAddress() + ">");
        ((TextView) findViewById(R.id.tv_time)).setText(DateUtils.formatTime(mail.getSendTime(), "yyyy-MM-dd HH:mm"));
        ((TextView) findViewById(R.id.tv_content)).setText(mail.getPreviewContent());
        // A result with no data tells the caller that read state changed; a later delete click
        // replaces it with a result that carries data.
        if (mail.getReadFlag() == 0) {
            QDMailDao.getInstance().setMailReadWithEmailAndMailId(mail.getId(), mail.getEmail());
            setResult(RESULT_OK);
        }
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.ic_mail_del);
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("email", mail.getEmail());
                data.putExtra("mailId", mail.getId());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
