/*
 * Collects the account fields in a dialog and checks only that the address and password are filled
 * in, then sends them as a map to the work manager. On success the JSON reply is parsed as a
 * QDMailEntity, handed to the hosting activity if that is a QDMailListActivity, and the dialog
 * closes. On failure the error text is shown and the dialog stays open for another try.
 */
package com.qd.teamwork.mail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.eldanix.base.util.encrypt.QDAES256;
import com.qd.teamwork.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a mail account: the address, password and the receive (IMAP) and send (SMTP) servers go to
 * saveEmailAccount (api/users/email_save.html); the saved account joins the mail list screen.
 */
public class QDMailDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_mail_account, container, false);
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so a field of only spaces counts as empty.
                String email = text(view, R.id.et_email);
                String pwd = text(view, R.id.et_pwd);
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd)) {
                    QDUtil.showToast(getContext(), R.string.mail_account_empty);
                    return;
                }
                Map<String, Object> data = new HashMap<>();
                data.put("email", email);
                // Only the encrypted password goes into the request map.
                data.put("emailPwd", QDAES256.encryptPwd(pwd));
                // The receive type is always imap. Server and port fields go unvalidated as
                // trimmed strings, so an empty port is sent as "".
                data.put("recvServerType", "imap");
                data.put("recvServer", text(view, R.id.et_recv_server));
                data.put("recvPort", text(view, R.id.et_recv_port));
                // The SSL check boxes are sent as 1 or 0.
                data.put("recvIsSsl", ((CheckBox) view.findViewById(R.id.cb_recv_ssl)).isChecked() ? 1 : 0);
                data.put("sendServer", text(view, R.id.et_send_server));
                data.put("sendPort", text(view, R.id.et_send_port));
                data.put("sendIsSsl", ((CheckBox) view.findViewById(R.id.cb_send_ssl)).isChecked() ? 1 : 0);
                QDClient.getInstance().getWorkManager().saveEmailAccount(data, new QDResultCallBack<String>() {
                    @Override
                    public void onError(String error) {
                        QDUtil.showToast(getContext(), error);
                    }

                    @Override
                    public void onSuccess(String result) {
                        QDMailEntity entity = QDGson.getGson().fromJson(result, QDMailEntity.class);
                        // Hosted by any other activity, the saved account is not added to a list
                        // on screen.
                        if (getActivity() instanceof QDMailListActivity) {
                            ((QDMailListActivity) getActivity()).addMailBox(entity);
                        }
                        dismiss();
                    }
                });
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Reads a trimmed EditText value; the id must name an EditText in the dialog layout.
     */
    private static String text(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }
}
