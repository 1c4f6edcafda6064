/*
 * Composes and sends an email from one of the user's configured mail accounts, or saves the input
 * as a local draft. onCreate builds the header rows, the rich-text body and the attachment strip,
 * then prefills them from a mail passed in the intent. Recipients are held as picked contacts, in
 * index-aligned id and contact lists, plus free-typed addresses, and each change rebuilds the chip
 * row from those lists. Typing in the To or Cc field runs a delayed contact search whose results
 * show in a reused popup. Sending turns the body's inline images into MIME parts, stores the mail
 * through QDMailDao, hands it to QDMailUtils.sendEmail and closes; pressing back with unsaved
 * input offers a draft save instead.
 */
package com.qd.teamwork.mail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMail;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDMailDao;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.eldanix.base.util.encrypt.QDAES256;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDBaseActivity;
import com.qd.teamwork.activity.QDFilesActivity;
import com.qd.teamwork.activity.QDPhotosActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.mail.adapter.QDMailEmailAdapter;
import com.qd.teamwork.mail.holder.MailSendHolder;
import jp.wasabeef.richeditor.RichEditor;
import com.qd.teamwork.view.FlowLayout;
import com.qd.teamwork.view.QDWarnDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.jsoup.nodes.Element;

import unnamed.BottomMenuDialog;
import org.greenrobot.eventbus.EventBus;
import unnamed.FileUtils;
import org.jsoup.Jsoup;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.MediaPicker;
import unnamed.MultiClickListener;

@SuppressLint("HandlerLeak")
public class QDMailSendActivity extends QDBaseActivity implements View.OnClickListener {

    /**
     * layoutContainer holds the attachment tiles followed by the add tile while fewer than five
     * files are attached; flReceiver and flCc hold the recipient chips.
     */
    public FlowLayout flReceiver, flCc, layoutContainer;
    /**
     * The search-result popup is created on the first non-empty search result and reused after
     * that; it stays null until then.
     */
    public PopupWindow window;
    public Spinner spinner;
    public EditText etCc, etReceiver, etSubject;
    public RichEditor webView, etContent;
    public ImageView ivReceiverAdd, ivCcAdd, ivReceiverEnd, ivPic, ivFile, ivLine;
    public Group group;
    public View viewSender, viewReceiver, viewCc, viewSubject;
    public TextView tvOriSender, tvOriSendDate, tvOriReceiver, tvOriReceiverMore, tvOriCC, tvOriCCTitle, tvOriCCMore, tvOriSubject;
    /**
     * content holds the body HTML between reading the editor and building the final markup.
     * createContentImgPartList rewrites it in place, so getContent must run after it. mailBox is
     * the account address from the intent and may be empty.
     */
    public String mailBox, content;
    /**
     * isReceiver records which field, To or Cc, last changed its text, and it decides which field
     * the search and the popup act on. isOpen tracks whether the attachment strip is shown.
     */
    public boolean isReceiver, isOpen;
    public QDMail oriMail;
    /**
     * toList and ccList hold free-typed addresses. receiverIdList and receiverUserList are kept
     * index-aligned, as are ccIdList and ccUserList, so removing a chip by id can drop the
     * matching contact. fileList holds attachment paths in display order.
     */
    public List<String> toList, ccList, fileList, receiverIdList, ccIdList;
    public List<QDContact> receiverUserList, ccUserList;
    /**
     * mail is the record built by the latest send or save; currentMail is the mail passed in for
     * editing, and its id is reused when it is saved or sent.
     */
    public QDMail mail, currentMail;
    /**
     * The sending account chosen in the spinner; its address, encrypted password and server
     * settings are read by sendEmail and saveEmail.
     */
    public QDMailEntity entity;
    public BottomMenuDialog bottomDialog;

    /**
     * Main-looper handler used only to delay the search runnable.
     */
    public Handler changeHandler = new Handler(Looper.getMainLooper());
    /**
     * The runnable reads the field that isReceiver points at when it runs, not when it was posted,
     * so it searches the text the user last typed.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 发送搜索联系人的请求
            String search;
            if (isReceiver) {
                search = etReceiver.getText().toString();
            } else {
                search = etCc.getText().toString();
            }
            getRemoteData(search);
        }
    };
    /**
     * Confirming the empty-subject warning sends the mail anyway.
     */
    public QDWarnDialog.SureListener listener = new QDWarnDialog.SureListener() {
        @Override
        public void onSure() {
            sendEmail();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_send);
        initTitleView();
        // Read before initView, whose initSpinner preselects the account of this address.
        mailBox = getIntent().getStringExtra("email");
        initView();
        initEditor();
        initBottomDialog();
        // currentMail is read after initView but before initData, which copies it into the views.
        currentMail = (QDMail) getIntent().getSerializableExtra("mail");
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.str_send);
        tvTitleBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvTitleBack.setText(R.string.str_cancel);
        // The add tile goes in first, so every attachment tile can later be inserted just before
        // the last child.
        layoutContainer.addView(createAddView());
        // The lists must exist before initData fills them and before any listener from setListener
        // can fire.
        toList = new ArrayList<>();
        ccList = new ArrayList<>();
        fileList = new ArrayList<>();
        receiverIdList = new ArrayList<>();
        ccIdList = new ArrayList<>();
        receiverUserList = new ArrayList<>();
        ccUserList = new ArrayList<>();
        initData();
        // The shared warn dialog is configured as the empty-subject confirmation, and its confirm
        // button calls sendEmail through listener.
        getWarnDialog().setSureListener(listener);
        getWarnDialog().setCancelable(true);
        getWarnDialog().setTitle(R.string.mail_empty_subject);
        getWarnDialog().setSureText(R.string.str_send);
        setListener();
    }

    private void initView() {
        viewSender = findViewById(R.id.view_sender);
        viewReceiver = findViewById(R.id.view_receiver);
        viewCc = findViewById(R.id.view_cc);
        viewSubject = findViewById(R.id.view_subject);
        etContent = findViewById(R.id.et_email_content);
        ivFile = findViewById(R.id.iv_file);
        ivPic = findViewById(R.id.iv_pic);
        layoutContainer = findViewById(R.id.layout_container);
        ivLine = findViewById(R.id.iv_attach_line);
        group = findViewById(R.id.group);
        tvOriSender = findViewById(R.id.tv_ori_sender);
        tvOriSendDate = findViewById(R.id.tv_ori_send_date);
        tvOriReceiver = findViewById(R.id.tv_ori_receiver);
        tvOriReceiverMore = findViewById(R.id.tv_ori_receiver_more);
        tvOriCC = findViewById(R.id.tv_ori_cc);
        tvOriCCTitle = findViewById(R.id.tv_ori_cc_title);
        tvOriCCMore = findViewById(R.id.tv_ori_cc_more);
        tvOriSubject = findViewById(R.id.tv_ori_subject);
        webView = findViewById(R.id.web_view);

        // Each header row wraps the same row layout in a MailSendHolder, and each init method
        // keeps references only to the parts it needs.
        initReceiverView();
        initSenderView();
        initCcView();
        initSubjectView();

        ivFile.setOnClickListener(this);
        ivPic.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
    }

    /**
     * Prefills every field from currentMail and does nothing when no mail was passed.
     */
    private void initData() {
        if (currentMail != null) {
            etContent.setHtml(currentMail.getContent());
            String to = currentMail.getReceiveTo();
            String cc = currentMail.getReceiveCc();
            // To and Cc strings are parsed by setReceiverInfo into the free-address lists and then
            // shown as chips. The Cc row is revealed only when it has entries.
            if (!TextUtils.isEmpty(to)) {
                setReceiverInfo(true, to);
                initFlowView(flReceiver, receiverUserList, toList);
            }
            if (!TextUtils.isEmpty(cc)) {
                setReceiverInfo(false, cc);
                initFlowView(flCc, ccUserList, ccList);
                viewCc.setVisibility(View.VISIBLE);
            }
            etSubject.setText(currentMail.getTitle());
            String attach = currentMail.getAttachInfo();
            if (!TextUtils.isEmpty(attach)) {
                // Attachment paths are stored joined by "|" with a trailing separator, as
                // sendEmail and saveEmail write them. split drops the trailing empty piece, so
                // "a.pdf|b.png|" gives two files.
                for (String s : attach.split("\\|")) {
                    fileList.add(s);
                    layoutContainer.addView(createFileView(s), layoutContainer.getChildCount() - 1);
                }
                // Five files plus the add tile make six children, and removing index 5 drops the
                // add tile so no sixth file can be picked. For example, [add] becomes [f1..f5,
                // add] after five inserts and then [f1..f5].
                if (layoutContainer.getChildCount() == 6) {
                    layoutContainer.removeViewAt(5);
                }
            }
        }
    }

    /**
     * The To row keeps references to its input, its add button, its chip layout and its end arrow,
     * which setListener wires up.
     */
    private void initReceiverView() {
        MailSendHolder holder = new MailSendHolder(viewReceiver);
        holder.tvTag.setText(R.string.email_receiver);
        etReceiver = holder.etContent;
        ivReceiverAdd = holder.ivAdd;
        flReceiver = holder.flowLayout;
        ivReceiverEnd = holder.ivEnd;
    }

    /**
     * The From row hides the address input and both icons and shows the account spinner instead.
     */
    private void initSenderView() {
        MailSendHolder holder = new MailSendHolder(viewSender);
        holder.tvTag.setText(R.string.email_sender);
        holder.ivAdd.setVisibility(View.GONE);
        holder.ivEnd.setVisibility(View.GONE);
        holder.scrollView.setVisibility(View.GONE);
        holder.spinner.setVisibility(View.VISIBLE);
        spinner = holder.spinner;
        initSpinner();
    }

    private void initCcView() {
        MailSendHolder holder = new MailSendHolder(viewCc);
        holder.tvTag.setText(R.string.email_cc);
        holder.ivEnd.setImageResource(R.drawable.ic_mail_close);
        etCc = holder.etContent;
        ivCcAdd = holder.ivAdd;
        flCc = holder.flowLayout;
        // On the Cc row the end icon is a close button: it drops every Cc entry and chip, hides
        // the row and resets the To row's arrow to its collapsed state.
        holder.ivEnd.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                ccIdList.clear();
                ccUserList.clear();
                ccList.clear();
                flCc.removeAllViews();
                viewCc.setVisibility(View.GONE);
                ivReceiverEnd.setImageResource(R.drawable.ic_mail_arrow_down);
            }
        });
    }

    private void initSubjectView() {
        MailSendHolder holder = new MailSendHolder(viewSubject);
        holder.tvTag.setText(R.string.email_subject);
        holder.ivAdd.setVisibility(View.GONE);
        holder.ivEnd.setVisibility(View.GONE);
        holder.etContent.setHint(R.string.mail_subject_hint);
        etSubject = holder.etContent;
    }

    private void initEditor() {
        etContent.setEditorHeight(80);
        etContent.setEditorFontSize(15);
        etContent.setEditorFontColor(getColor(R.color.colorTextNormal));
        etContent.setPadding(15, 15, 15, 15);
        etContent.setInputEnabled(true);
        etContent.setPlaceholder(getString(R.string.please_enter_email_content));
    }

    /**
     * Rebuilds a chip row from scratch, contacts first and then free addresses. An address that
     * also belongs to a contact is removed from addrList so it appears once, as the contact; this
     * changes the caller's list, and only the first matching occurrence is removed.
     */
    public void initFlowView(FlowLayout flowLayout, List<QDContact> userList, List<String> addrList) {
            flowLayout.removeAllViews();
            for (QDContact contact : userList) {
                if (addrList.contains(contact.getEmail())) {
                    addrList.remove(contact.getEmail());
                }
                createUserView(contact.getId(), contact.getName(), contact.getEmail(), flowLayout);
            }

            // Free addresses get an empty id, which the chip's close button uses to tell them
            // apart from contacts.
            for (String s : addrList) {
                createUserView("", "", s, flowLayout);
            }
    }

    /**
     * Lists every configured account as "userName<email>". It preselects the default account when
     * no address came in, or otherwise the account whose email equals mailBox. The loop keeps
     * overwriting, so with several matches the last one wins; with no match, index stays 0 and
     * entity is not set here.
     */
    private void initSpinner() {
        List<String> list = new ArrayList<>();
        int index = 0;
        for (int i = 0, len = QDMailUtils.getInstance().getMailList().size(); i < len; i++) {
            QDMailEntity mailEntity = QDMailUtils.getInstance().getMailList().get(i);
            if ((TextUtils.isEmpty(mailBox) && mailEntity.getIsDefault() == 1)
                    || (!TextUtils.isEmpty(mailBox) && mailEntity.getEmail().equals(mailBox))) {
                index = i;
                entity = mailEntity;
            }
            list.add(QDLoginInfo.getInstance().getUserName() + "<" + mailEntity.getEmail() + ">");
        }
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.item_mail_spinner, list);
        spinner.setAdapter(adapter);
        spinner.setSelection(index);
        spinner.setPrompt(getString(R.string.select_other_email));
    }

    private void setListener() {
        // The To and Cc watchers only record which field is active and pass the text to the
        // delayed search.
        etCc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isReceiver = false;
                onTextChangeResult(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // When the field loses focus, leftover text containing "@" becomes a free Cc address, and
        // text without "@" is dropped. The field is cleared in both cases, which fires the watcher
        // with empty text and closes the popup.
        etCc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(etCc.getText().toString()) && etCc.getText().toString().contains("@")) {
                        ccList.add(etCc.getText().toString());
                    }
                    etCc.setText("");
                    initFlowView(flCc, ccUserList, ccList);
                }
            }
        });

        etReceiver.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isReceiver = true;
                onTextChangeResult(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same rule as the Cc field, committing the leftover text to toList.
        etReceiver.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(etReceiver.getText().toString()) && etReceiver.getText().toString().contains("@")) {
                        toList.add(etReceiver.getText().toString());
                    }
                    etReceiver.setText("");
                    initFlowView(flReceiver, receiverUserList, toList);
                }
            }
        });
        // Opens the contact picker with the current To selection so it can be edited, and request
        // code 156 routes the result back to the To lists. The casts hold because these lists are
        // either created as ArrayList in onCreate or returned as ArrayList by the picker.
        ivReceiverAdd.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("isShowEmail", true);
                intent.putExtra("selectMode", 1001);
                intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) receiverIdList);
                intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<QDContact>) receiverUserList);
                startActivityForResult(intent, 156);
            }
        });
        // Same as the To picker, for Cc with request code 157.
        ivCcAdd.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("isShowEmail", true);
                intent.putExtra("selectMode", 1001);
                intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) ccIdList);
                intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<QDContact>) ccUserList);
                startActivityForResult(intent, 157);
            }
        });

        // The To row's end arrow toggles the Cc row, and the arrow points up while Cc is visible.
        ivReceiverEnd.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (viewCc.getVisibility() == View.VISIBLE) {
                    viewCc.setVisibility(View.GONE);
                    ivReceiverEnd.setImageResource(R.drawable.ic_mail_arrow_down);
                } else {
                    viewCc.setVisibility(View.VISIBLE);
                    ivReceiverEnd.setImageResource(R.drawable.ic_mail_arrow_up);
                }
            }
        });

        // Spinner positions map one to one onto QDMailUtils' mail list, because initSpinner built
        // its items in that order.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                entity = QDMailUtils.getInstance().getMailList().get(position);
                spinner.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling a picker leaves the current
        // state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 103) {
                // The photo picker hands back its pick through MediaPicker.selectedPhotos rather than
                // the intent. The limit of 1 means only the first entry is used.
                String filePath = MediaPicker.selectedPhotos.get(0).getPath();
                onPhotoResult(filePath);
            } else if (requestCode == 104) {
                // A file that is already attached is ignored. Otherwise it is inserted before the
                // add tile, with the same five-file cap as in initData.
                String filePath = data.getStringExtra("filePath");
                if (fileList.contains(filePath)) {
                    return;
                }
                fileList.add(filePath);
                layoutContainer.addView(createFileView(filePath), layoutContainer.getChildCount() - 1);
                if (layoutContainer.getChildCount() == 6) {
                    layoutContainer.removeViewAt(5);
                }
            } else if (requestCode == 156) {
                // The picker returns the whole selection, which replaces the previous id and
                // contact lists together and keeps them aligned. Free-typed addresses in toList
                // are kept and rebuilt next to the contacts.
                receiverIdList = data.getStringArrayListExtra("selectedIdList");
                receiverUserList = data.getParcelableArrayListExtra("selectedUserList");
                initFlowView(flReceiver, receiverUserList, toList);
            } else if (requestCode == 157){
                ccIdList = data.getStringArrayListExtra("selectedIdList");
                ccUserList = data.getParcelableArrayListExtra("selectedUserList");
                initFlowView(flCc, ccUserList, ccList);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes at once only when the body, the subject and all To and Cc lists are empty;
        // otherwise it hides the keyboard and asks whether to save a draft. TextUtils.isEmpty also
        // treats a null body HTML as empty.
        if (TextUtils.isEmpty(this.etContent.getHtml()) && toList.isEmpty() && receiverIdList.isEmpty()  && this.etSubject.length() == 0 && ccList.isEmpty() && ccIdList.isEmpty()) {
            super.onBackPressed();
        } else {
            hideSoftInput();
            bottomDialog.show();
        }
    }

    private void initBottomDialog() {
        BottomMenuDialog.BottomDialogBuilder builder = new BottomMenuDialog.BottomDialogBuilder();
        builder.setContext(context);
        builder.setItems(getString(R.string.mail_not_save_draft), getString(R.string.mail_save_draft));
        builder.setCancelable(true);
        // Item 0 discards the input and item 1 saves it; either way the screen closes. After a
        // save, the "refreshMail" event is posted on EventBus.
        builder.setItemClickListener(new BottomMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(String item, int position) {
                if (position != 0) {
                    saveEmail();
                    EventBus.getDefault().post("refreshMail");
                }
                finish();
            }
        });
        bottomDialog = builder.create();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_file) {
            // Toggles the attachment strip and its divider, and the file icon turns blue while the
            // strip is open.
            isOpen = !isOpen;
            if (isOpen) {
                ivFile.setImageResource(R.drawable.ic_mail_file_blue);
                ivLine.setVisibility(View.VISIBLE);
                layoutContainer.setVisibility(View.VISIBLE);
            } else {
                ivFile.setImageResource(R.drawable.ic_mail_file);
                ivLine.setVisibility(View.INVISIBLE);
                layoutContainer.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.iv_pic) {
            // The image picker is limited to one image, and its result arrives as request code
            // 103.
            Intent intent = new Intent(context, QDPhotosActivity.class);
            intent.putExtra("limit", 1);
            intent.putExtra("isOnlyImg", true);
            startActivityForResult(intent, 103);
        } else if (v.getId() == R.id.tv_title_right) {
            // Sending is refused when the To field has no typed text and there is no To entry. An
            // empty subject first asks for confirmation through the warn dialog.
            if (etReceiver.getText().toString().isEmpty() && (toList.size() + receiverIdList.size() == 0)) {
                QDUtil.showToast(context, R.string.enter_mail_to_first);
            } else if (TextUtils.isEmpty(etSubject.getText().toString())) {
                getWarnDialog().show();
            } else {
                sendEmail();
            }
        }
    }

    private void sendEmail() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        // Text still in the To field is taken as an address, without the "@" check used when the
        // field loses focus.
        if (!TextUtils.isEmpty(etReceiver.getText().toString())) {
            toList.add(etReceiver.getText().toString());
        }
        if (toList.size() + receiverIdList.size() == 0) {
            QDUtil.showToast(context, R.string.enter_mail_to_first);
            return;
        }
        String subject = etSubject.getText().toString();
        if (TextUtils.isEmpty(subject)) {
            subject = "";
        }
        content = etContent.getHtml();
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        mail = new QDMail();
        try {
            mail.setReadFlag(1);
            StringBuilder to = new StringBuilder();
            StringBuilder cc = new StringBuilder();
            StringBuilder attach = new StringBuilder();
            StringBuilder picInfo = new StringBuilder();
            InternetAddress[] receiverAddressList = MailParseTool.createMailReceiver(receiverUserList, toList, to);
            InternetAddress[] ccAddressList = MailParseTool.createMailReceiver(ccUserList, ccList, cc);
            InternetAddress sender = new InternetAddress(entity.getEmail(), QDLoginInfo.getInstance().getUserName());
            // Inline images are turned into parts first, because this rewrites content's image
            // sources to generated content ids and getContent below reads the rewritten content.
            List<MimeBodyPart> bodyPartList = createContentImgPartList(picInfo);
            if (oriMail != null) {
                bodyPartList.addAll(createOriImgPartList());
            }
            // The multipart gets the full HTML, with the footer line and any quoted original, plus
            // the inline image parts and the attachment files; the stored content is the same
            // HTML.
            MimeMultipart mimeMultipart = MailParseTool.createContentPart(getContent(true), bodyPartList, fileList);
            mail.setContent(getContent(true));
            // Builds the preview text: image tags become a fixed marker, style blocks and named
            // entities such as "&nbsp;" are dropped, remaining tags are stripped, and the result
            // is cut to 100 characters. For example, "<p>Hi&nbsp;<img src='cid:x'/></p>" gives
            // "Hi" followed by the marker.
            String previewContent = content.replaceAll("<(img|IMG)(.*?)(/>|></img>|>)", "[\u56fe\u7247]")
                    .replaceAll("<style>(.*?)(/>|</style>)", "")
                    .replaceAll("\\&[a-zA-Z]{1,10};", "")
                    .replaceAll("<[^>]*>", "");
            mail.setPreviewContent(previewContent.length() > 100 ? previewContent.substring(0, 100) : previewContent);
            // Drops the last character the To builder wrote; the Cc text is trimmed only when it
            // has content.
            mail.setReceiveTo(to.substring(0, to.length() - 1));
            if (cc.length() > 0) {
                mail.setReceiveCc(cc.substring(0, cc.length() - 1));
            }
            mail.setSender(QDLoginInfo.getInstance().getUserName());
            mail.setSenderAddress(entity.getEmail());
            String id;
            // A mail that is being edited keeps its id; a new mail gets the current time in whole
            // seconds, so 1,234,567 ms gives "1234". The same id is passed to
            // QDMailUtils.sendEmail.
            if (currentMail != null) {
                id = currentMail.getId();
            } else {
                id = String.valueOf(System.currentTimeMillis() / 1000);
            }
            mail.setId(id);
            mail.setTitle(subject);
            // Paths are joined with a trailing "|", the format that initData splits.
            for (String file : fileList) {
                attach.append(file).append("|");
            }
            mail.setAttachInfo(attach.toString());
            mail.setType(4);
            mail.setAttachCount(fileList.size());
            mail.setEmail(entity.getEmail());
            // Only the first file's name is recorded as the attachment name.
            if (fileList.size() > 0) {
                mail.setAttachFlag(1);
                mail.setAttachName(new File(fileList.get(0)).getName());
            }
            mail.setPicInfo(picInfo.toString());
            mail.setSendTime(System.currentTimeMillis());
            // The record is stored before sending starts. QDMailUtils.sendEmail gets the decrypted
            // account password and the account's server and port, and SSL is on only when the flag
            // equals 1.
            QDMailDao.getInstance().insertMail(mail);
            QDMailUtils.sendEmail(sender, QDAES256.decryptPwdToString(entity.getEmailPwd()), receiverAddressList, ccAddressList, subject, mimeMultipart, entity.getSendServer(), entity.getSendPort(), entity.getSendIsSsl() == 1, id);
            EventBus.getDefault().post("refreshMail");
            // On success it posts the refresh event and closes. Any exception is shown as a toast
            // and the screen stays open with its input.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            QDUtil.showToast(context, e.getMessage());
        }
    }

    private void clearViewSelectedStatus(FlowLayout layout) {
        // Resets every chip in the layout to unselected; EditText children and views without a
        // close icon are skipped.
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = layout.getChildAt(i);
            if (!(view instanceof EditText)) {
                ImageView ivClose = view.findViewById(R.id.iv_close);
                if (ivClose != null) {
                    ivClose.setVisibility(View.GONE);
                    view.setBackgroundResource(R.drawable.bg_mail_user_normal);
                }
            }
        }
    }

    private void onPhotoResult(String path) {
        // Adds the picked image to the body as a 320-wide img whose src is "cid:" plus the local
        // path, and createContentImgPartList later turns that path into an inline part. A
        // non-empty body gets a line break first.
        String content = etContent.getHtml();
        if (TextUtils.isEmpty(content)) {
            content = "<div><img src='cid:" + path + "' border='0' width='320'/></div>";
        } else {
            content = content + "<br><div>" + "<img src='cid:" + path + "' border='0' width='320'/></div>";
        }
        etContent.setHtml(content);
    }

    private String getContent(boolean isSend) {
        // Wraps the content field in an HTML page that declares GB18030. With isSend it adds the
        // grey footer line from mail_editor_card, which drafts leave out. Because it reads the
        // field, content must be set, and for sending its image sources rewritten, before the
        // call.
        StringBuilder builder2 = new StringBuilder();
        builder2.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GB18030\">")
                .append("</head><body><div>").append(content).append("</div><br>");
        if (isSend) {
            builder2.append("<div style=\"font-size:14px;color:#878D94;margin-top:48px;\"><span>").append(getString(R.string.mail_editor_card)).append("</span><br></div>");
        }

        // The quoted original follows the footer only when oriMail is set.
        if (oriMail != null) {
            builder2.append(appendOriContent());
        }
        builder2.append("<br></body></html>");
        return builder2.toString();
    }

    private String appendOriContent() {
        // Builds the quoted-original block from the header text views. It adds the extra To line
        // only when that view is visible and the Cc lines only when the Cc title is visible, then
        // appends the original body.
        StringBuilder builder = new StringBuilder();
        builder.append("<div style=\"font-size:10px;color:#878D94;margin-top:12px;\"><span>")
                .append(getString(R.string.mail_ori_label))
                .append(getString(R.string.mail_ori))
                .append(getString(R.string.mail_ori_label))
                .append("</span></div>");
        builder.append("<div style=\"background-color:#F4F4F4;font-size:12px;color:#878D94;padding:12px;border-radius: 8px; margin-top:4px;margin-bottom:16px\"><span>")
                .append(getString(R.string.email_sender)).append(tvOriSender.getText().toString()).append("</span><br>")
                .append("<span>").append(getString(R.string.email_receiver)).append(tvOriReceiver.getText().toString()).append("</span><br>");
        if (tvOriReceiverMore.getVisibility() == View.VISIBLE) {
            builder.append("<span>").append(tvOriReceiverMore.getText().toString()).append("</span><br>");
        }
        if (tvOriCCTitle.getVisibility() == View.VISIBLE) {
            builder.append("<span>").append(tvOriCC.getText().toString()).append("</span><br>");
            if (tvOriCCMore.getVisibility() == View.VISIBLE) {
                builder.append("<span>").append(tvOriCCMore.getText().toString()).append("</span><br>");
            }
        }
        builder.append("<span>").append(getString(R.string.email_subject)).append(tvOriSubject.getText().toString()).append("</span><br></div>");
        builder.append(oriMail.getContent());
        return builder.toString();
    }

    private String appendOriWithEmptyContent() {
        // Uses the same page wrapper as getContent but holds only the quoted original.
        StringBuilder builder2 = new StringBuilder();
        builder2.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GB18030\">")
                .append("</head><body>").append(appendOriContent()).append("<br>").append("</body></html>");
        return builder2.toString();
    }

    private View createAddView() {
        // The add tile is a 60dp square, and tapping it opens the file picker with request code
        // 104.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FileUtils.dp2px(context, 60), FileUtils.dp2px(context, 60));
        ImageView view = new ImageView(context);
        view.setLayoutParams(params);
        view.setImageResource(R.drawable.ic_mail_file_add);
        view.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startActivityForResult(new Intent(context, QDFilesActivity.class), 104);
            }
        });
        return view;
    }

    /**
     * 创建文件测View{@link View}
     *
     * @return {@link View}
     */
    private View createFileView(final String path) {
        // The attachment tile is an 80dp square showing the file icon, name and size. The size is
        // read from the file when the tile is created, and File.length gives 0 for a missing file.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FileUtils.dp2px(context, 80), FileUtils.dp2px(context, 80));
        View view = LayoutInflater.from(context).inflate(R.layout.layout_mail_attachment, null);
        ImageView imageView = view.findViewById(R.id.iv_icon);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvSize = view.findViewById(R.id.tv_size);
        ImageView ivClose = view.findViewById(R.id.iv_del);
        File file = new File(path);
        imageView.setImageResource(FileUtils.getFileIcon(context, file.getName()));
        tvName.setText(file.getName());
        tvSize.setText(FileUtils.formatSize(file.length()));
        view.setLayoutParams(params);
        ivClose.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The size is read before removal: if five files were attached, the add tile had
                // been removed, so it is appended again. For example, going from 5 files to 4 puts
                // the add tile back at the end.
                int size = fileList.size();
                fileList.remove(path);
                layoutContainer.removeView(view);
                if (size == 5) {
                    layoutContainer.addView(createAddView());
                }
            }
        });
        return view;
    }

    private View createUserView(String id, String name, String email, FlowLayout flowLayout) {
        // Creates a chip and adds it to flowLayout, showing "name<email>" or just the email when
        // there is no name. Tapping the chip toggles a selected look that reveals its close icon.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_mail_user, null);
        TextView textView = view.findViewById(R.id.tv_info);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        view.setBackgroundResource(R.drawable.bg_mail_user_normal);
        if (TextUtils.isEmpty(name)) {
            textView.setText(email);
        } else {
            textView.setText(name + "<" + email + ">");
        }
        view.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (ivClose.getVisibility() == View.VISIBLE) {
                    view.setBackgroundResource(R.drawable.bg_mail_user_normal);
                    ivClose.setVisibility(View.GONE);
                } else {
                    // Before a chip is selected, the chips in the To layout are reset to
                    // unselected.
                    clearViewSelectedStatus(flReceiver);
                    view.setBackgroundResource(R.drawable.bg_mail_user_select);
                    ivClose.setVisibility(View.VISIBLE);
                }
            }
        });
        // Removing a chip takes a free address (empty id) out of the To or Cc address list. A
        // contact is found by id and removed at the same index from both the id and contact lists,
        // keeping them aligned; an id that is not found changes nothing.
        ivClose.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                flowLayout.removeView(view);
                if (TextUtils.isEmpty(id)) {
                    if (flowLayout == flReceiver) {
                        toList.remove(email);
                    } else {
                        ccList.remove(email);
                    }
                } else {
                    if (flowLayout == flReceiver) {
                        int index = receiverIdList.indexOf(id);
                        if (index != -1) {
                            receiverIdList.remove(index);
                            receiverUserList.remove(index);
                        }
                    } else {
                        int index = ccIdList.indexOf(id);
                        if (index != -1) {
                            ccIdList.remove(index);
                            ccUserList.remove(index);
                        }
                    }
                }
            }
        });
        flowLayout.addView(view);
        return view;
    }

    private void onTextChangeResult(CharSequence text) {
        // 移除之前的延迟任务
        changeHandler.removeCallbacks(runnable);

        if (TextUtils.isEmpty(text)) {
            if (window != null) {
                window.dismiss();
            }
            return;
        }

        changeHandler.postDelayed(runnable, 800);
    }

    /**
     * 远程匹配本地邮箱
     *
     * @param data {@link String}
     */
    private void getRemoteData(String data) {
        // An empty query sends no request. An empty result hides the popup, and errors are
        // ignored, leaving the popup as it was.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        QDClient.getInstance().getSelfManager().searchEmail(data, new QDResultCallBack<JsonArray>() {
            @Override
            public void onSuccess(JsonArray array) {
                if (array.size() == 0) {
                    if (window != null) {
                        window.dismiss();
                    }
                    return;
                }
                showPopupWindow(array);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 匹配远程邮箱地址
     *
     * @param array {@link JsonArray}
     */
    private void showPopupWindow(JsonArray array) {
        View v;
        // The popup anchors below whichever field is active.
        if (isReceiver) {
            v = etReceiver;
        } else {
            v = etCc;
        }
        // The popup is created once and then reused. Later results swap the adapter data, and the
        // popup is placed again below the active input field.
        if (window != null) {
            ListView listView = window.getContentView().findViewById(R.id.lv_list);
            QDMailEmailAdapter adapter = (QDMailEmailAdapter) listView.getAdapter();
            adapter.setArray(array);
            adapter.notifyDataSetChanged();
            listView.setTag(array);
            // y is the field's screen top plus its measured height plus 10dp. For example, a top
            // of 400px and a height of 120px at 3x density, where 10dp is 30px, give y = 550. The
            // list's tag always holds the latest array, which the item click reads.
            v.measure(0, 0);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int y = location[1] + v.getMeasuredHeight() + FileUtils.dp2px(context, 10);
            if (window.isShowing()) {
                window.update(0, y, -1, -1);
            } else {
                window.showAtLocation(v, Gravity.NO_GRAVITY, 0, y);
            }
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_popup_app, null);
            view.setBackgroundColor(getColor(R.color.colorActivityBackground));
            TextView tvTitle = view.findViewById(R.id.tv_title);
            ListView listView = view.findViewById(R.id.lv_list);
            tvTitle.setVisibility(View.GONE);
            listView.setAdapter(new QDMailEmailAdapter(context, array));
            listView.setTag(array);
            // The popup is full width and not focusable, so the input keeps focus and typing
            // continues. The touch interceptor returns false, so touches are not consumed there.
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setTouchable(true);
            window.setFocusable(false);
            window.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }

            });
            window.setBackgroundDrawable(new BitmapDrawable());
            v.measure(0, 0);
            int h = v.getMeasuredHeight();
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            window.showAtLocation(v, Gravity.NO_GRAVITY, 0, location[1] + h + FileUtils.dp2px(context, 10));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // If the picked gid is already in the active field's id list, the popup just
                    // closes. Otherwise a QDContact is built from gid, name, avatar and email and
                    // added to both aligned lists, the chips are rebuilt and the field is cleared.
                    JsonObject object = ((JsonArray) parent.getTag()).get(position).getAsJsonObject();
                    if (receiverIdList.contains(object.get("gid").getAsString()) && isReceiver) {
                        window.dismiss();
                        return;
                    }
                    if (ccIdList.contains(object.get("gid").getAsString()) && !isReceiver) {
                        window.dismiss();
                        return;
                    }
                    QDContact contact = new QDContact();
                    contact.setId(object.get("gid").getAsString());
                    contact.setName(object.get("name").getAsString());
                    contact.setIcon(object.get("avatar").getAsString());
                    contact.setEmail(object.get("email").getAsString());
                    contact.setType(5);
                    if (isReceiver) {
                        receiverIdList.add(contact.getId());
                        receiverUserList.add(contact);
                        initFlowView(flReceiver, receiverUserList, toList);
                        etReceiver.setText("");
                    } else {
                        ccIdList.add(contact.getId());
                        ccUserList.add(contact);
                        initFlowView(flCc, ccUserList, ccList);
                        etCc.setText("");
                    }
                    // Clearing the field already cancels the search through the watcher;
                    // cancelling here as well ensures no search runs after the pick.
                    changeHandler.removeCallbacks(runnable);
                    window.dismiss();
                }
            });
        }
    }

    private List<MimeBodyPart> createOriImgPartList() throws MessagingException {
        // Builds one inline part for each cid-to-path entry in the original mail's picture map, in
        // the order of the map's key set.
        List<MimeBodyPart> list = new ArrayList<>();
        Map<String, String> map = QDMailUtils.getInstance().getPicMap(oriMail);
        if (!map.isEmpty()) {
            for (String cid : map.keySet()) {
                String imgPath = map.get(cid);
                MimeBodyPart imgPart = MailParseTool.createImgPart(cid, imgPath);
                list.add(imgPart);
            }
        }
        return list;
    }

    private List<MimeBodyPart> createContentImgPartList(StringBuilder info) throws MessagingException {
        // For each img whose src contains "cid:", it drops the first four characters (the prefix
        // written by onPhotoResult) and creates a new UUID content id and an inline part. It then
        // swaps the path in content for that id, so the source becomes "cid:<uuid>", and records
        // "uuid=path|" in info. Other sources are left unchanged.
        List<MimeBodyPart> list = new ArrayList<>();
        ArrayList<Element> eArray = Jsoup.parse(content).select("img");
        if (!eArray.isEmpty()) {
            for (Element element : eArray) {
                String imgPath = element.attr("src");
                if (imgPath.contains("cid:")) {
                    String cid = QDUtil.getUUID();
                    imgPath = imgPath.substring(4);
                    MimeBodyPart imgPart = MailParseTool.createImgPart(cid, imgPath);
                    list.add(imgPart);
                    content = content.replace(imgPath, cid);
                    info.append(cid).append("=").append(imgPath).append("|");
                }
            }
        }
        return list;
    }

    /**
     * Saves the current input as a draft, type 2, as opposed to type 4 used by sendEmail. No inline
     * image parts are built.
     */
    private void saveEmail() {
        String subject = etSubject.getText().toString();
        // A null editor HTML is stored as an empty body.
        content = etContent.getHtml() == null ? "" : etContent.getHtml();
        mail = new QDMail();
        mail.setReadFlag(1);
        StringBuilder to = new StringBuilder();
        StringBuilder cc = new StringBuilder();
        StringBuilder attach = new StringBuilder();
        StringBuilder picInfo = new StringBuilder();
        // The picture info for a draft comes only from oriMail, because the body's images are not
        // turned into parts here.
        if (oriMail != null) {
            picInfo.append(oriMail.getPicInfo());

        }
        // The stored body is built without the footer line.
        mail.setContent(getContent(false));
        try {
            // The builders are filled only for display; an encoding failure is logged and the
            // draft is still saved.
            MailParseTool.createMailReceiver(receiverUserList, toList, to);
            MailParseTool.createMailReceiver(ccUserList, ccList, cc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(content)) {
            String previewContent = content.replaceAll("<(img|IMG)(.*?)(/>|></img>|>)", "[\u56fe\u7247]")
                    .replaceAll("<style>(.*?)(/>|</style>)", "")
                    .replaceAll("\\&[a-zA-Z]{1,10};", "")
                    .replaceAll("<[^>]*>", "");
            mail.setPreviewContent(previewContent.length() > 100 ? previewContent.substring(0, 100) : previewContent);
        } else {
            mail.setPreviewContent("");
        }
        // A draft may have no recipients, so To and Cc are trimmed only when they have content.
        if (to.length() > 0) {
            mail.setReceiveTo(to.substring(0, to.length() - 1));
        }
        if (cc.length() > 0) {
            mail.setReceiveCc(cc.substring(0, cc.length() - 1));
        }
        mail.setSender(QDLoginInfo.getInstance().getUserName());
        mail.setSenderAddress(entity.getEmail());
        String id;
        // Uses the same id rule as sendEmail, so saving a mail that is being edited keeps its id.
        if (currentMail != null) {
            id = currentMail.getId();
        } else {
            id = String.valueOf(System.currentTimeMillis() / 1000);
        }
        mail.setId(id);
        mail.setTitle(subject);
        for (String file : fileList) {
            attach.append(file).append("|");
        }
        mail.setAttachInfo(attach.toString());
        mail.setType(2);
        mail.setAttachCount(fileList.size());
        mail.setEmail(entity.getEmail());
        if (fileList.size() > 0) {
            mail.setAttachFlag(1);
            mail.setAttachName(new File(fileList.get(0)).getName());
        }
        mail.setPicInfo(picInfo.toString());
        mail.setSendTime(System.currentTimeMillis());
        QDMailDao.getInstance().insertMail(mail);
    }

    private void setReceiverInfo(boolean isReceiver, String text) {
        if (text.contains(";")) {
            String[] list = text.split(";");
            for (String k : list) {
                if (isReceiver) {
                    toList.add(k.split("=")[1]);
                } else {
                    ccList.add(k.split("=")[1]);
                }
            }
        } else {
            if (isReceiver) {
                toList.add(text.split("=")[1]);
            } else {
                ccList.add(text.split("=")[1]);
            }
        }
    }
}
