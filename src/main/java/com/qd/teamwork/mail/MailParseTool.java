/*
 * Turns a received javax.mail message into the fields of a QDMail and saves its files, and builds
 * the MIME parts of an outgoing mail. Reading keeps no state except in isHaveAttachment, which
 * adds to the four static fields. Nothing here resets those fields, so a caller must clear them
 * before each message, or the counts and lists of earlier messages carry over. getContent and
 * isHaveAttachment both walk the part tree recursively, going into multipart and message/rfc822
 * parts. For sending, createImgPart builds inline parts that createContentPart puts beside the
 * HTML body in a related multipart, wrapped together with file attachments in a mixed one.
 */
package com.qd.teamwork.mail;

import android.text.TextUtils;

import com.eldanix.base.bean.QDMail;
import com.qd.teamwork.entity.QDContact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import unnamed.FilePaths;

/**
 * Reads the parts of a received mail and builds the parts of a mail to send. Receivers are kept as
 * "name=address" joined by ";"; attachments as saved paths joined by "|"; inline pictures as
 * "cid=path" joined by "|". isHaveAttachment fills the static fields for one message.
 */
public class MailParseTool {
    /**
     * Counts the attachment parts saved since the fields were last cleared; firstFileName is set
     * only on the step from 0 to 1, so it names the first attachment met in tree order.
     */
    public static int attachCount;
    public static String firstFileName = "";
    /**
     * attachInfo holds saved paths; picInfo holds "cid=path" entries with the angle brackets of
     * the Content-ID removed.
     */
    public static StringBuilder attachInfo = new StringBuilder();
    public static StringBuilder picInfo = new StringBuilder();

    public static boolean isSeen(MimeMessage msg) throws MessagingException {
        return msg.getFlags().contains(Flags.Flag.SEEN);
    }

    /**
     * Only the first From address is used. The shown sender is the decoded personal name, or the
     * bare address when there is none; the cast assumes an internet address.
     */
    public static void getFrom(MimeMessage msg, QDMail mail) throws MessagingException, UnsupportedEncodingException {
        Address[] froms = msg.getFrom();
        if (froms == null || froms.length == 0) {
            return;
        }
        InternetAddress address = (InternetAddress) froms[0];
        String person = address.getPersonal();
        mail.setSender(TextUtils.isEmpty(person) ? address.getAddress() : MimeUtility.decodeText(person));
        mail.setSenderAddress(address.getAddress());
    }

    /**
     * JavaMail reports -1 when the size is unknown, and that is clamped to 0.
     */
    public static long getSize(MimeMessage msg) throws MessagingException {
        return Math.max(msg.getSize(), 0);
    }

    /**
     * A recipient without a name repeats its address, e.g. "Ann" a@x and unnamed b@y give
     * "Ann=a@x;b@y=b@y"; no recipients of that type give "".
     */
    public static String getReceiverInfo(MimeMessage msg, Message.RecipientType type) throws MessagingException {
        Address[] addresses = msg.getRecipients(type);
        if (addresses == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Address a : addresses) {
            InternetAddress address = (InternetAddress) a;
            if (sb.length() > 0) {
                sb.append(";");
            }
            String name = address.getPersonal();
            sb.append(TextUtils.isEmpty(name) ? address.getAddress() : name).append("=").append(address.getAddress());
        }
        return sb.toString();
    }

    public static String getSubject(MimeMessage msg) throws MessagingException, UnsupportedEncodingException {
        String subject = msg.getSubject();
        return subject == null ? "" : MimeUtility.decodeText(subject);
    }

    /**
     * Falls back to the received date, then to 0 when neither date is set.
     */
    public static long getSendDate(MimeMessage msg) throws MessagingException {
        Date date = msg.getSentDate();
        if (date == null) {
            date = msg.getReceivedDate();
        }
        return date == null ? 0 : date.getTime();
    }

    /** Appends the text of the part: the HTML alternative when there is one, else the plain text. */
    public static void getContent(Part part, StringBuilder sb) throws Exception {
        // Text parts are appended whole and unconverted; a text part marked as an attachment is
        // skipped here.
        if (part.isMimeType("text/*") && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            sb.append(part.getContent().toString());
        } else if (part.isMimeType("message/rfc822")) {
            getContent((Part) part.getContent(), sb);
        } else if (part.isMimeType("multipart/alternative")) {
            Multipart multipart = (Multipart) part.getContent();
            Part chosen = null;
            // Keeps the first part unless a text/html part exists, and then the last html part:
            // [text/plain, text/html] picks html, while [text/plain, image/png] picks text/plain.
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart bodyPart = multipart.getBodyPart(i);
                if (chosen == null || bodyPart.isMimeType("text/html")) {
                    chosen = bodyPart;
                }
            }
            if (chosen != null) {
                getContent(chosen, sb);
            }
        } else if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                getContent(multipart.getBodyPart(i), sb);
            }
        }
    }

    /**
     * Saves the attachments and inline pictures of the mail under MAIL_PATH/email/ and records them
     * in the static fields; true when the mail has an attachment.
     */
    public static boolean isHaveAttachment(Part part, String email, long size) throws Exception {
        // has is only ever set to true, with no early exit, so every child is visited and saved
        // even after an attachment is found.
        boolean has = false;
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                if (isHaveAttachment(multipart.getBodyPart(i), email, size)) {
                    has = true;
                }
            }
        } else if (part.isMimeType("message/rfc822")) {
            has = isHaveAttachment((Part) part.getContent(), email, size);
        } else {
            String disposition = part.getDisposition();
            String fileName = part.getFileName();
            String[] cids = part.getHeader("Content-ID");
            // An attachment is either marked as one or has a file name and no Content-ID. A part
            // with a Content-ID that is not marked as an attachment counts as an inline picture,
            // even when it has a file name.
            boolean isAttach = Part.ATTACHMENT.equalsIgnoreCase(disposition) || (!TextUtils.isEmpty(fileName) && cids == null);
            if (isAttach || cids != null) {
                // Backslashes become slashes before the last path segment is taken, so
                // "dir\report.pdf" is saved as "report.pdf". A part without a name gets "file"
                // plus the current nanoTime.
                String name = TextUtils.isEmpty(fileName) ? "file" + System.nanoTime() : new File(MimeUtility.decodeText(fileName).replace('\\', '/')).getName();
                // Both attachments and pictures are written to disk before they are sorted; a
                // second part with the same name in the same account folder overwrites the first
                // file.
                String path = saveFile(part, email, name);
                if (isAttach) {
                    if (attachCount == 0) {
                        firstFileName = name;
                    }
                    attachCount++;
                    appendItem(attachInfo, path);
                    has = true;
                } else {
                    // A Content-ID of "<img1>" is recorded as "img1=path", the form an HTML cid:
                    // reference uses.
                    appendItem(picInfo, cids[0].replaceAll("[<>]", "") + "=" + path);
                }
            }
        }
        return has;
    }

    private static void appendItem(StringBuilder sb, String item) {
        if (sb.length() > 0) {
            sb.append("|");
        }
        sb.append(item);
    }

    /**
     * Copies the part's decoded stream in 8 KB chunks into MAIL_PATH/email/name.
     * try-with-resources closes both streams even when the copy throws.
     */
    private static String saveFile(Part part, String email, String name) throws Exception {
        File dir = new File(FilePaths.MAIL_PATH + email + File.separator);
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = part.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        return file.getPath();
    }

    /** The addresses of the picked contacts and the typed addresses; each is appended to sb as "name=address;". */
    public static InternetAddress[] createMailReceiver(List<QDContact> userList, List<String> addressList, StringBuilder sb) throws UnsupportedEncodingException {
        // Picked contacts come first and typed addresses after, in that order in both the array
        // and sb. A typed address is its own display name, e.g. "b@y" appends "b@y=b@y;". Unlike
        // getReceiverInfo, every entry ends with ";".
        List<InternetAddress> list = new ArrayList<>();
        for (QDContact contact : userList) {
            list.add(new InternetAddress(contact.getEmail(), contact.getName()));
            sb.append(contact.getName()).append("=").append(contact.getEmail()).append(";");
        }
        for (String address : addressList) {
            list.add(new InternetAddress(address, address));
            sb.append(address).append("=").append(address).append(";");
        }
        return list.toArray(new InternetAddress[0]);
    }

    /** A related multipart: the HTML body, the inline pictures, then each file as an attachment. */
    public static MimeMultipart createContentPart(String html, List<MimeBodyPart> imgPartList, List<String> fileList) throws Exception {
        // Builds mixed[ related[html, pictures...], attachments... ], so the pictures sit beside
        // the HTML that refers to them and the files are separate parts.
        MimeMultipart related = new MimeMultipart("related");
        MimeBodyPart text = new MimeBodyPart();
        text.setContent(html, "text/html;charset=UTF-8");
        related.addBodyPart(text);
        for (MimeBodyPart imgPart : imgPartList) {
            related.addBodyPart(imgPart);
        }
        MimeMultipart mixed = new MimeMultipart("mixed");
        MimeBodyPart relatedPart = new MimeBodyPart();
        relatedPart.setContent(related);
        mixed.addBodyPart(relatedPart);
        for (String path : fileList) {
            MimeBodyPart attach = new MimeBodyPart();
            File file = new File(path);
            attach.setDataHandler(new DataHandler(new FileDataSource(file)));
            // encodeText encodes a non-ASCII file name for the header.
            attach.setFileName(MimeUtility.encodeText(file.getName()));
            attach.setDisposition(Part.ATTACHMENT);
            mixed.addBodyPart(attach);
        }
        return mixed;
    }

    /**
     * Wraps the cid in angle brackets, as Content-ID requires; the HTML body refers to the picture
     * as cid: followed by the bare cid.
     */
    public static MimeBodyPart createImgPart(String cid, String path) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new FileDataSource(path)));
        part.setContentID("<" + cid + ">");
        part.setDisposition(Part.INLINE);
        return part;
    }
}
