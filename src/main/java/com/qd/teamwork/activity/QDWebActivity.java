/*
 * Shows a web page in one of two ways. With isSingle set it hands the webUrl extra to
 * FileUtils.openUrl and closes itself; otherwise it hosts a QDWebFragment built from the url,
 * info, isMain and accArticle extras. Back presses go to the fragment's goBack instead of closing
 * the activity.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;

import com.eldanix.base.model.QDAccHistoryModel;
import com.qd.teamwork.R;
import com.qd.teamwork.fragment.QDWebFragment;

import unnamed.FileUtils;
import androidx.fragment.app.FragmentTransaction;

public class QDWebActivity extends QDBaseActivity {
    public QDWebFragment webFragment;

    @Override
    public void onBackPressed() {
        // super is not called, so closing is left to the fragment's back handling.
        webFragment.goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String url = getIntent().getStringExtra("webUrl");
        boolean isSingle = getIntent().getBooleanExtra("isSingle", false);
        if(isSingle) {
            FileUtils.openUrl(context,url);
            finish();
        }else{
            String info = getIntent().getStringExtra("info");
            QDAccHistoryModel model = (QDAccHistoryModel) getIntent().getSerializableExtra("accArticle");
            boolean isMain = getIntent().getBooleanExtra("isMain", false);
            webFragment = QDWebFragment.newInstance(url,info,isMain,model,true);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if(!webFragment.isAdded()){
                // Added to the container layout with its class name as tag.
                fragmentTransaction.add(R.id.fl_container_layout,webFragment,webFragment.getClass().getName());
            }
            fragmentTransaction.commit();
        }
    }
}
