/*
 * Gson model for a batch of messages: the top level holds cid, ctype, the user and group ids, two
 * message numbers and the list of messages. Each ListBean entry describes one message, with from,
 * refer and to sharing the UBean shape, an optional file body, and content and extdata parsed by
 * QDGsonDeserializer into a plain Object. The classes hold data only, and every field is public as
 * well as reachable through its getter and setter.
 */
package com.eldanix.base.command.response;

import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.http.QDGsonDeserializer;

import java.util.List;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class QDResponseRCM {

    /**
     * The annotation value equals the field name, so it maps the same key cid that Gson would use
     * anyway.
     */
    @SerializedName(value = "cid")
    public String cid;
    public int ctype;
    /**
     * curmsgnum and tocurmsgnum map to two separate long fields, and nothing here checks how the
     * two compare.
     */
    @SerializedName(value = "curmsgnum")
    public long curMsgnum;
    @SerializedName(value = "groupid")
    public String groupId;
    /**
     * list has no annotation and uses the key list; if the key is missing Gson leaves it null, so
     * callers must check before iterating.
     */
    public List<ListBean> list;
    @SerializedName(value = "tocurmsgnum")
    public long toCurMsgNum;
    @SerializedName(value = "userid")
    public String userId;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public long getCurMsgnum() {
        return curMsgnum;
    }

    public void setCurMsgnum(long curMsgnum) {
        this.curMsgnum = curMsgnum;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public long getToCurMsgNum() {
        return toCurMsgNum;
    }

    public void setToCurMsgNum(long toCurMsgNum) {
        this.toCurMsgNum = toCurMsgNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A single message in the batch. Fields with no SerializedName use their own names as JSON keys.
     */
    public static  class ListBean {

        public String cid;
        /**
         * content goes through QDGsonDeserializer and is typed Object, so its runtime type depends
         * on that adapter and callers must test it before casting; extdata follows the same rule.
         */
        @JsonAdapter(QDGsonDeserializer.class)
        public Object content;
        public int ctype;
        @JsonAdapter(QDGsonDeserializer.class)
        public Object extdata;
        public int flag;
        /**
         * from, refer and to all use UBean, so each is an object with avatar, date, id, name and
         * platform keys, and each stays null when its key is absent.
         */
        public UBean from;
        @SerializedName(value = "msgid")
        public String msgId;
        @SerializedName(value = "msgnum")
        public long msgNum;
        public UBean refer;
        @SerializedName(value = "sourcemsgid")
        public String sourceMsgId;
        public String subject;
        public String text;
        public UBean to;
        /**
         * type is a String while ctype is an int; both are read independently and nothing here
         * links them.
         */
        public String type;

        /**
         * file is a nested QDFileBody bound by its own field mappings; it stays null when the
         * message JSON has no file key.
         */
        public QDFileBody file;

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public Object getContent() {
            return content;
        }

        /**
         * setContent accepts any Object, so a value set here need not match what
         * QDGsonDeserializer would produce.
         */
        public void setContent(Object content) {
            this.content = content;
        }

        public int getCtype() {
            return ctype;
        }

        public void setCtype(int ctype) {
            this.ctype = ctype;
        }

        public Object getExtdata() {
            return extdata;
        }

        public void setExtdata(Object extdata) {
            this.extdata = extdata;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public UBean getFrom() {
            return from;
        }

        public void setFrom(UBean from) {
            this.from = from;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public long getMsgNum() {
            return msgNum;
        }

        public void setMsgNum(long msgNum) {
            this.msgNum = msgNum;
        }

        public UBean getRefer() {
            return refer;
        }

        public void setRefer(UBean refer) {
            this.refer = refer;
        }

        public String getSourceMsgId() {
            return sourceMsgId;
        }

        public void setSourceMsgId(String sourceMsgId) {
            this.sourceMsgId = sourceMsgId;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public UBean getTo() {
            return to;
        }

        public void setTo(UBean to) {
            this.to = to;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public QDFileBody getFile() {
            return file;
        }

        public void setFile(QDFileBody file) {
            this.file = file;
        }

        /**
         * UBean fields have no annotations, so their JSON keys are exactly avatar, date, id, name
         * and platform; date is a long, so large values fit.
         */
        public static class UBean {

            public String avatar;
            public long date;
            public String id;
            public String name;
            public int platform;

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public long getDate() {
                return date;
            }

            public void setDate(long date) {
                this.date = date;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getPlatform() {
                return platform;
            }

            public void setPlatform(int platform) {
                this.platform = platform;
            }
        }
    }
}
