package com.qd.teamwork.mail;

import android.os.Handler;
import android.text.TextUtils;

import com.eldanix.base.bean.QDMail;
import com.eldanix.base.bean.QDMailBoxInfo;
import com.eldanix.base.database.QDMailBoxDao;
import com.eldanix.base.database.QDMailDao;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDStringUtil;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.AndTerm;
import javax.mail.search.ComparisonTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.ReceivedDateTerm;

import org.greenrobot.eventbus.EventBus;
import unnamed.DateUtils;

/**
 * 邮件工具类
 */
public class QDMailUtils {
    public static QDMailUtils instance;

    public static QDMailUtils getInstance() {
        if (instance == null) {
            instance = new QDMailUtils();
        }
        // The pool is recreated here because reset() shuts it down and sets it to null. All read
        // tasks share at most three threads.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(3);
        }
        return instance;
    }

    public static ExecutorService executorService;
    public List<QDMailEntity> mailList;
    public Map<String, QDMailEntity> mailMap;

    public void addMail(QDMailEntity mail) {
        if (mailList == null) {
            mailList = new ArrayList<>();
        }
        mailList.add(mail);
    }

    public void addMailMap(String uid, QDMailEntity mailEntity) {
        if (mailMap == null) {
            mailMap = new HashMap<>();
        }
        mailMap.put(uid, mailEntity);
    }

    /**
     * Removes only the first account whose email matches. Nothing happens when the list was never
     * created.
     */
    public void removeMail(String email) {
        if (mailList == null) {
            return;
        }
        int index = -1;
        for (int i = 0, count = mailList.size(); i < count; i++) {
            if (mailList.get(i).getEmail().equals(email)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            mailList.remove(index);
        }
    }

    public void clearMailMap() {
        if (mailMap != null) {
            mailMap.clear();
        }
    }

    /**
     * Replaces the contents in place, so references obtained earlier from getMailList see the new
     * items.
     */
    public void setMailList(List<QDMailEntity> list) {
        if (mailList == null) {
            mailList = new ArrayList<>();
        } else {
            mailList.clear();
        }
        mailList.addAll(list);
    }

    public List<QDMailEntity> getMailList() {
        return mailList;
    }

    /**
     * An empty or null uid returns null without touching the map.
     */
    public QDMailEntity getMail(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        if (mailMap != null && mailMap.containsKey(uid)) {
            return mailMap.get(uid);
        }
        return null;
    }

    private Properties getProperties(final String host, final String port, final boolean isImap, boolean enableSSL) {
        final Properties props = new Properties();

        if (isImap) {
            // 使用imap会话机制，连接服务器
            props.setProperty("mail.store.protocol", "imap");
            props.setProperty("mail.imap.host", host);
            if (enableSSL) {
                // Plain IMAP runs over a TLS socket with no fallback to an unencrypted socket. The
                // socket factory uses the same port as the store.
                props.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.setProperty("mail.imap.socketFactory.fallback", "false");
                props.setProperty("mail.imap.auth", "true");
                props.setProperty("mail.imap.ssl.enable", "true");
                props.setProperty("mail.imap.partialfetch", "false");
                props.setProperty("mail.imaps.partialfetch", "false");
                props.setProperty("mail.imap.socketFactory.port", port);
            }
            props.setProperty("mail.imap.port", port);
        } else {

            props.setProperty("mail.store.protocol", "pop3");
            props.setProperty("mail.pop3.host", host);
            if (enableSSL) {
                // Plain POP3 runs over a TLS socket with no fallback to an unencrypted socket. The
                // socket factory uses the same port as the store.
                props.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.setProperty("mail.pop3.socketFactory.fallback", "false");
                props.setProperty("mail.pop3.socketFactory.auth", "true");
                props.setProperty("mail.pop3.ssl.enable", "true");
                props.setProperty("mail.pop3.socketFactory.port", port);
            }
            props.setProperty("mail.pop3.port", port);

        }


        return props;
    }

    public void autoReadMail(final String myEmailAccount, final String myEmailPwd, final String myEmailSMTPHost, final String port, final boolean enableSSL, final boolean isImap, final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                final Properties props = getProperties(myEmailSMTPHost, port, isImap, enableSSL);
                android.os.Message message = new android.os.Message();
                IMAPFolder mailFolder = null;
                Store store = null;
                try {
                    Session session = Session.getInstance(props);
                    // 根据session对象获取邮件存储对象store
                    if (isImap) {
                        store = session.getStore("imap");
                    } else {
                        store = session.getStore("pop3");
                    }
                    // 链接邮箱，包括邮箱的host地址和用户的邮箱地址和密码
                    store.connect(myEmailAccount, myEmailPwd);
                    long connectTime = System.currentTimeMillis();
                    QDLog.e("111", "the email: " + myEmailAccount + " connect time: " + (connectTime - startTime) + "毫秒");
                    HashMap<String, String> imapId = new HashMap<>();
                    //带上IMAP ID信息，由key和value组成，例如name，version，vendor，support-email等。
                    imapId.put("name", "myname");
                    imapId.put("version", "1.0.0");
                    imapId.put("vendor", "myclient");
                    imapId.put("support-email", "testmail@test.com");
                    // Sends the IMAP ID command with the map built above. The cast needs the store
                    // obtained above to be an IMAPStore.
                    IMAPStore imapStore = (IMAPStore) store;
                    imapStore.id(imapId);
                    // 获取Inbox对象
                    mailFolder = (IMAPFolder) store.getFolder("INBOX");
                    mailFolder.open(Folder.READ_WRITE);
                    autoFetchUnreadMail(mailFolder, myEmailAccount, message);
                    mailFolder.close(false);
                    store.close();
                    long endTime = System.currentTimeMillis();
                    QDLog.e("111", "the email :" + myEmailAccount + " total time: " + (endTime - startTime) + "毫秒, the read time: " + (endTime - connectTime) + "毫秒");
                    // A what value of 1 signals success and -1 signals failure. The message still
                    // goes out on failure so the receiver can react.
                    message.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = -1;
                }
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        });
    }

    public void readMail(final String myEmailAccount, final String myEmailPwd, final String myEmailSMTPHost, final String port, final boolean enableSSL, final boolean isImap, final Handler handler) {
        // Passes -1 as loadTime, which fetchMail treats as a refresh of new mail rather than a
        // page of older mail.
        readMail(myEmailAccount, myEmailPwd, myEmailSMTPHost, port, enableSSL, isImap, -1, handler);
    }

    public void readMail(final String myEmailAccount, final String myEmailPwd, final String myEmailSMTPHost, final String port, final boolean enableSSL, final boolean isImap, final long loadTime, final Handler handler) {

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                final Properties props = getProperties(myEmailSMTPHost, port, isImap, enableSSL);
                android.os.Message message = new android.os.Message();
                IMAPFolder mailFolder = null;
                Store store = null;
                try {
                    Session session = Session.getInstance(props);
                    // 根据session对象获取邮件存储对象store
                    if (isImap) {
                        store = session.getStore("imap");
                    } else {
                        store = session.getStore("pop3");
                    }
                    // 链接邮箱，包括邮箱的host地址和用户的邮箱地址和密码
                    store.connect(myEmailAccount, myEmailPwd);
                    long connectTime = System.currentTimeMillis();
                    QDLog.e("111", "the email: " + myEmailAccount + " connect time: " + (connectTime - startTime) + "毫秒");
                    HashMap<String, String> imapId = new HashMap<>();
                    //带上IMAP ID信息，由key和value组成，例如name，version，vendor，support-email等。
                    imapId.put("name", "myname");
                    imapId.put("version", "1.0.0");
                    imapId.put("vendor", "myclient");
                    imapId.put("support-email", "testmail@test.com");
                    // Sends the IMAP ID command with the map built above. The cast needs the store
                    // obtained above to be an IMAPStore.
                    IMAPStore imapStore = (IMAPStore) store;
                    imapStore.id(imapId);
                    // 获取Inbox对象，并以READ_WRITE方式打开
                    mailFolder = (IMAPFolder) store.getFolder("INBOX");
                    mailFolder.open(Folder.READ_WRITE);
                    fetchMail(mailFolder, myEmailAccount, loadTime);
                    mailFolder.close(false);
                    store.close();
                    long endTime = System.currentTimeMillis();
                    QDLog.e("111", "the email :" + myEmailAccount + " total time: " + (endTime - startTime) + "毫秒, the read time: " + (endTime - connectTime) + "毫秒");
                    // A what value of 1 signals success and -1 signals failure.
                    message.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = -1;
                }
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        });
    }

    private QDMail analysisMessage(MimeMessage message, String email, long uid) throws Exception {
        QDMail qdMail = new QDMail();
        qdMail.setEmail(email);
        if (MailParseTool.isSeen(message)) {
            qdMail.setReadFlag(1);
        } else {
            qdMail.setReadFlag(0);
        }
        MailParseTool.getFrom(message, qdMail);
        qdMail.setSize(MailParseTool.getSize(message));
        qdMail.setId("" + uid);
        qdMail.setReceiveTo(MailParseTool.getReceiverInfo(message, Message.RecipientType.TO));
        qdMail.setReceiveCc(MailParseTool.getReceiverInfo(message, Message.RecipientType.CC));

        String title = MailParseTool.getSubject(message);
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        qdMail.setTitle(title);
        long sendTime = MailParseTool.getSendDate(message);
        qdMail.setSendTime(sendTime);
        QDLog.e("111", "the email send time: " + DateUtils.formatTime(qdMail.getSendTime(), "MM-dd HH:mm"));
        StringBuilder contentSb = new StringBuilder();
        MailParseTool.getContent(message, contentSb);
        String content = contentSb.toString();
        // Image tags become "[图片]" before the generic tag strip runs. If the generic strip ran
        // first, images would vanish from the preview without a marker.
        String preContent = content.replaceAll("<(img|IMG)(.*?)(/>|></img>|>)", "[图片]")
                .replaceAll("<style>(.*?)(/>|</style>)", "")
                .replaceAll("\\&[a-zA-Z]{1,10};", "")
                .replaceAll("<[^>]*>", "");
        qdMail.setContent(contentSb.toString());
        // The preview keeps at most 100 characters of the stripped text. The full, unstripped
        // content is stored separately.
        if (preContent.length() > 100) {
            qdMail.setPreviewContent(preContent.substring(0, 100));
        } else {
            qdMail.setPreviewContent(preContent);
        }
        qdMail.setType(0);
        // MailParseTool keeps attachment results in static fields, so they are reset before each
        // message; otherwise one message's count, first file name and info would carry into the
        // next.
        MailParseTool.attachCount = 0;
        MailParseTool.firstFileName = "";
        MailParseTool.attachInfo = new StringBuilder();
        MailParseTool.picInfo = new StringBuilder();
        // Only reads the static fields back after isHaveAttachment has filled them for this
        // message.
        if (MailParseTool.isHaveAttachment(message, email, qdMail.getSize())) {
            qdMail.setAttachFlag(1);
            qdMail.setAttachName(MailParseTool.firstFileName);
            qdMail.setAttachCount(MailParseTool.attachCount);
            qdMail.setAttachInfo(MailParseTool.attachInfo.toString());
        } else {
            qdMail.setAttachFlag(0);
        }
        qdMail.setPicInfo(MailParseTool.picInfo.toString());
        return qdMail;
    }

    public static final int DEFAULT_READ_MAIL_COUNT = 10;

    private void fetchMail(IMAPFolder folder, String email, long time) throws Exception {
        // A time of -1 means a refresh of new mail. Any other value means loading older mail
        // before that time.
        if (time == -1) {
            QDMailBoxInfo mailBoxInfo = QDMailBoxDao.getInstance().getMailBoxInfoWithEmail(email);
            // A refresh time of 0 or no stored box means this account was never loaded, so the
            // first full read runs and creates the box record.
            if (mailBoxInfo != null && mailBoxInfo.getRefreshTime() != 0) {
                readMailWithRefreshTime(folder, email, mailBoxInfo.getRefreshTime());
            } else {
                readMailFirst(folder, email);
            }
        } else {
            readMailWithLoadTime(folder, email, time);
        }
    }

    private void readMailFirst(IMAPFolder folder, String email) throws Exception {
        QDMailBoxInfo mailBoxInfo = new QDMailBoxInfo();
        mailBoxInfo.setEmail(email);
        // 获得收件箱
        Message[] messages = folder.getMessages();
        List<QDMail> qdMailList = new ArrayList<>();
        int total = messages.length;
        int readCount = messages.length;
        if (readCount > DEFAULT_READ_MAIL_COUNT) {
            readCount = DEFAULT_READ_MAIL_COUNT;
            // More than 10 messages exist, so older ones remain and loading more is enabled.
            mailBoxInfo.setEnableLoadMore(1);
        } else {
            mailBoxInfo.setEnableLoadMore(0);
        }
        mailBoxInfo.setRefreshTime(System.currentTimeMillis());
        // Walks from the end of the folder, newest first. For example, with total 25 and readCount
        // 10 it reads indices 24 down to 15.
        for (int i = 1; i <= readCount; i++) {

            Message tempMsg = messages[total - i];
            MimeMessage msg = (MimeMessage) tempMsg;
            long uid = folder.getUID(tempMsg);
            QDMail qdMail = analysisMessage(msg, email, uid);
            qdMailList.add(qdMail);
            // The last message read is the oldest loaded, so its sent date becomes the point where
            // "load more" continues.
            if (i == readCount) {
                mailBoxInfo.setLoadTime(tempMsg.getSentDate().getTime());
            }
        }

        QDMailBoxDao.getInstance().insertBox(mailBoxInfo);
        QDMailDao.getInstance().insertMailList(qdMailList);
    }

    private void readMailWithRefreshTime(IMAPFolder folder, String email, long refreshTime) throws Exception {

        // IMAP date searches compare whole days only, so this can return mail from earlier on the
        // same day. The send-time check below narrows it to refreshTime and later.
        Message[] messages = folder.search(new ReceivedDateTerm(ComparisonTerm.GE, new Date(refreshTime)));
        List<QDMail> qdMailList = new ArrayList<>();
        int readCount = DEFAULT_READ_MAIL_COUNT;
        for (Message message : messages) {
            MimeMessage msg = (MimeMessage) message;
            long mailSendTime = MailParseTool.getSendDate(msg);
            if (mailSendTime >= refreshTime) {
                long uid = folder.getUID(message);
                QDMail qdMail = analysisMessage(msg, email, uid);
                qdMailList.add(qdMail);
                if (qdMailList.size() >= readCount) {
                    break;
                }
            }
        }
        // Fewer than 10 matches means everything since refreshTime was read, so the refresh point
        // can advance to now. It only advances when the search returned something.
        if (qdMailList.size() < readCount) {
            // 数量不足10,直接更新时间即可
            if (messages.length != 0) {
                QDMailBoxDao.getInstance().updateMailBoxInfoRefreshTimeWithEmail(email, System.currentTimeMillis());
            }
        } else {
            // Exactly 10 were read and more may remain, so the next refresh resumes from the last
            // collected send time instead of from now.
            QDMailBoxDao.getInstance().updateMailBoxInfoRefreshTimeWithEmail(email, qdMailList.get(qdMailList.size() - 1).getSendTime());
        }
        QDMailDao.getInstance().insertMailList(qdMailList);
    }

    private void readMailWithLoadTime(IMAPFolder folder, String email, long loadTime) throws Exception {

        // The LE search is also day-granular, so the loop keeps only mail sent strictly before
        // loadTime. Mail at loadTime itself was already loaded by the previous page.
        Message[] messages = folder.search(new ReceivedDateTerm(ComparisonTerm.LE, new Date(loadTime)));

        List<QDMail> qdMailList = new ArrayList<>();
        int readCount = DEFAULT_READ_MAIL_COUNT;
        // Iterates from the end of the search result to take the newest of the older mail first,
        // stopping after 10.
        for (int i = messages.length - 1; i >= 0; i--) {
            Message message = messages[i];
            MimeMessage msg = (MimeMessage) message;
            long mailSendTime = MailParseTool.getSendDate(msg);
            if (mailSendTime < loadTime) {
                long uid = folder.getUID(message);
                QDMail qdMail = analysisMessage(msg, email, uid);
                qdMailList.add(qdMail);
                if (qdMailList.size() >= readCount) {
                    break;
                }
            }
        }
        long lastTime = qdMailList.isEmpty() ? loadTime : qdMailList.get(qdMailList.size() - 1).getSendTime();
        // A page with fewer than 10 means the start of the mailbox was reached, so loading is
        // marked complete. Otherwise only the load point moves back to lastTime.
        if (qdMailList.size() < readCount) {
            QDMailBoxDao.getInstance().updateMailBoxInfoLoadCompleteWithEmail(email, lastTime);
        } else {
            QDMailBoxDao.getInstance().updateMailBoxInfoLoadTimeWithEmail(email, lastTime);
        }
        QDMailDao.getInstance().insertMailList(qdMailList);
    }

    private void autoFetchUnreadMail(IMAPFolder folder, String email, android.os.Message message) throws MessagingException, UnsupportedEncodingException {
        QDMailBoxInfo mailBoxInfo = QDMailBoxDao.getInstance().getMailBoxInfoWithEmail(email);
        long lastReadTime = 0;
        if (mailBoxInfo != null) {
            // The last notified send time is kept in extData1. When it is absent or 0, the box
            // refresh time is used, so mail already shown by a refresh is not reported again.
            lastReadTime = QDStringUtil.strToLong(mailBoxInfo.getExtData1());
            if (lastReadTime == 0) {
                lastReadTime = mailBoxInfo.getRefreshTime();
            }
        } else {
            mailBoxInfo = new QDMailBoxInfo();
            mailBoxInfo.setEmail(email);
        }
        // 查找上次读取之后的未读邮件
        Flags seen = new Flags(Flags.Flag.SEEN);
        FlagTerm unseenFlagTerm = new FlagTerm(seen, false);
        // The date search is day-granular. The strict greater-than check below drops mail at or
        // before lastReadTime, including the message reported last time.
        ReceivedDateTerm receivedDateTerm = new ReceivedDateTerm(ComparisonTerm.GE, new Date(lastReadTime));
        AndTerm andTerm = new AndTerm(unseenFlagTerm, receivedDateTerm);
        Message[] messages = folder.search(andTerm);
        List<Message> list = new ArrayList<>();
        for (Message message1 : messages) {
            long sendTime = message1.getSentDate().getTime();
            if (sendTime > lastReadTime) {
                list.add(message1);
            }
        }
        if (list.size() > 0) {
            QDLog.e("111", "new message count: " + list.size());
            // The last matching message is taken as the newest. Its sent date is stored so the
            // next automatic check starts after it.
            Message message1 = list.get(list.size() - 1);
            QDLog.e("111", "the email: " + email + "\n the time: " + DateUtils.formatDate(message1.getSentDate(), "MM-dd HH:mm"));
            mailBoxInfo.setExtData1("" + message1.getSentDate().getTime());
            QDMailBoxDao.getInstance().insertBox(mailBoxInfo);
            // Sets arg1 to the count of new unread mail and obj to a summary of the newest one.
            // When there is no new mail, both stay unset and only what is set by the caller.
            message.arg1 = list.size();
            QDMail qdMail = new QDMail();
            MimeMessage mimeMessage = (MimeMessage) message1;
            qdMail.setTitle(MailParseTool.getSubject(mimeMessage));
            MailParseTool.getFrom(mimeMessage, qdMail);
            qdMail.setSendTime(MailParseTool.getSendDate(mimeMessage));
            message.obj = qdMail;
        }

    }

    public static Properties createConnectProp(final String smtpHost, final int port, boolean enableSSL) {
        Properties mailProps = new Properties();
        mailProps.setProperty("mail.transport.protocol", "smtp");
        mailProps.setProperty("mail.smtp.host", smtpHost);
        mailProps.setProperty("mail.smtp.port", "" + port);
        if (enableSSL) {
            mailProps.setProperty("mail.smtp.auth", "true");
            // SMTP runs over a TLS socket on the same port, with no fallback to an unencrypted
            // socket.
            mailProps.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            mailProps.setProperty("mail.smtp.socketFactory.fallback", "false");
            mailProps.setProperty("mail.smtp.socketFactory.port", "" + port);
        }
        return mailProps;
    }

    public static void sendEmail(final InternetAddress from, final String pwd, final InternetAddress[] to, final InternetAddress[] cc, final String subject,
                                 final MimeMultipart bodyPart,
                                 final String host,
                                 final int port, final boolean enableSSL, final String mailId) {

        // Sending runs on its own thread, not the shared pool, so reset() does not stop it. The
        // result is reported through EventBus strings, not a handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Properties props = createConnectProp(host, port, enableSSL);
                Session session = null;
                try {
                    session = Session.getInstance(props);
                    session.setDebug(true);

                    MimeMessage message = new MimeMessage(session);
                    // 邮件发送人
                    message.setFrom(from);
                    // 邮件接收人
                    message.addRecipients(Message.RecipientType.TO, to);
                    // cc must be non-null. An empty array adds no CC header.
                    if (cc.length > 0) {
                        message.addRecipients(Message.RecipientType.CC, cc);
                    }
                    Date date = new Date();
                    // 邮件主题
                    message.setSubject(subject);
                    // 设置发送日期
                    message.setSentDate(date);
                    // 邮件内容
                    message.setContent(bodyPart);

                    // 保存邮件的修改
                    message.saveChanges();
                    Transport transport = session.getTransport();
                    transport.connect(from.getAddress(), pwd);
                    // 发送邮件,并发送到所有收件人地址
                    transport.sendMessage(message, message.getAllRecipients());
                    transport.close();
                    // The stored mail is marked with send time and type 1 only after the transport
                    // finished. A failure posts "sendMailFailed" and leaves the record unchanged.
                    QDMailDao.getInstance().updateMailTimeAndType(mailId, from.getAddress(), date.getTime(), 1);
                    EventBus.getDefault().post("sendMailSuccess");
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post("sendMailFailed");
                }
            }
        }).start();


    }

    public Map<String, String> getPicMap(QDMail mail) {
        Map<String, String> map = new HashMap<>();
        String str = mail.getPicInfo();
        if (TextUtils.isEmpty(str)) {
            return map;
        }
        // picInfo holds entries of the form "key=value" separated by "|". Splitting gives one map
        // entry per entry.
        String[] list = str.split("\\|");
        for (String item : list) {
            map.put(item.split("=")[0], item.split("=")[1]);
        }
        return map;
    }

    public void reset() {
        if (executorService != null) {
            // shutdownNow interrupts reads in progress. The next getInstance() builds a fresh
            // pool.
            executorService.shutdownNow();
            executorService = null;
        }
        if (mailList != null) {
            mailList.clear();
        }
        if (mailMap != null) {
            mailMap.clear();
        }
    }

}
