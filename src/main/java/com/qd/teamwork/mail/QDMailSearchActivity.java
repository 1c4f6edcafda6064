/*
 * Runs a database search on every edit of the search field and shows the hits with the mail list's
 * adapter.
 */
package com.qd.teamwork.mail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.eldanix.base.database.QDMailDao;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDBaseActivity;
import com.qd.teamwork.mail.adapter.QDMailAdapter;

/**
 * Searches the stored mail (QDMailDao.searchMail) as the user types.
 */
public class QDMailSearchActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_search);
        EditText etSearch = findViewById(R.id.et_search);
        ListView listView = findViewById(R.id.lv_list);
        // The adapter stays in mode 0, so rows show no check boxes.
        final QDMailAdapter adapter = new QDMailAdapter(context);
        listView.setAdapter(adapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                // A blank or spaces-only query clears the list, because setDataList turns null
                // into an empty list, rather than searching for "". searchMail returns its list
                // directly, so each edit queries on the UI thread.
                adapter.setDataList(key.isEmpty() ? null : QDMailDao.getInstance().searchMail(key));
            }
        });
    }
}
