/*
 * Reuses the quick-reply listener type: the trimmed name goes to onReplySaved, which the caller
 * treats as the new name. An empty or blank entry keeps the dialog open and calls nothing.
 */
package com.qd.teamwork.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.qd.teamwork.R;

/**
 * Asks for a new name for a group file or folder, prefilled with the present one, and hands the
 * entered text to the callback.
 */
public class QDRenameFileOrFolderDialogFragment extends DialogFragment {
    /**
     * Not kept in the arguments; with a null callback, confirm just closes the dialog.
     */
    public QDAddQuickReplyDialogFragment.OnQuickReplyAddListener callback;

    public static QDRenameFileOrFolderDialogFragment newInstance(String name) {
        QDRenameFileOrFolderDialogFragment fragment = new QDRenameFileOrFolderDialogFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(QDAddQuickReplyDialogFragment.OnQuickReplyAddListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rename_file_or_folder, container, false);
        final EditText nameEdit = view.findViewById(R.id.et_content);
        // Expects the arguments set by newInstance; without them getArguments returns null and
        // this call throws.
        nameEdit.setText(getArguments().getString("name"));
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so a name of only spaces counts as empty; "  a.txt " is passed on as
                // "a.txt".
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                if (callback != null) {
                    callback.onReplySaved(name);
                }
                // Closes only after the callback has returned.
                dismiss();
            }
        });
        return view;
    }
}
