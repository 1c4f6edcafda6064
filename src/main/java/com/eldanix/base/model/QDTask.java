/*
 * Describes a task as read from JSON by Gson and kept in Java serializable form: its id and parent
 * link, name and content, times, reminders, counts, status, the people involved, and attachments.
 * Tasks nest through childs, whose entries are themselves QDTask objects, while pid points back to
 * a parent by id. Assignees, copied users, the creator and attachments all use the nested Bean
 * type, whose fields cover both an avatar and a file's url and size.
 */
package com.eldanix.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of a task also writes its nested lists and Beans, so Bean must implement
 * Serializable as well, or writing fails with NotSerializableException.
 */
public class QDTask implements Serializable {
    /**
     * id
     */
    public String id;

    /**
     * 父id
     */
    public String pid;

    /**
     * 任务名称
     */
    public String name;

    /**
     * 内容
     */
    public String content;

    /**
     * 内容类型
     */
    @SerializedName("content_type")
    public String contentType;

    /**
     * 创建时间
     */
    @SerializedName("create_time")
    public long createTime;

    /**
     * 提醒时间
     */
    @SerializedName("remind_data")
    public List<Integer> remindData;

    /**
     * 任务执行者
     */
    public List<Bean> assign;

    /**
     * 任务抄送人
     */
    public List<Bean> cc;

    /**
     * 是否抄送人/订阅者
     */
    public boolean isCC;

    /**
     * 是否执行者
     */
    public boolean isExecutor;

    /**
     * 任务完成时间
     */
    @SerializedName("end_time")
    public long endTime;

    /**
     * 任务终结时间（删除或结束）
     */
    @SerializedName("finish_time")
    public long finishTime;

    /**
     * 子任务数量
     */
    @SerializedName("childs_count")
    public int childsCount;

    /**
     * 任务附件数量
     */
    @SerializedName("attachs_count")
    public int attachsCount;

    /**
     * 提醒
     */
    @SerializedName("is_remind")
    public int isRemind;

    /**
     * 任务创建人
     */
    public Bean creator;

    /**
     * 任务状态
     */
    public int status;

    /**
     * 任务下子任务
     */
    public List<QDTask> childs;

    /**
     * 任务附件
     */
    public List<Bean> attachs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * contentType is filled from the JSON key content_type through its SerializedName annotation;
     * fields without that annotation, such as pid, are matched by their exact Java names.
     */
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the list parsed from remind_data; it stays null when the JSON has no such key,
     * because Gson leaves absent fields at their defaults.
     */
    public List<Integer> getRemindData() {
        return remindData;
    }

    public void setRemindData(List<Integer> remindData) {
        this.remindData = remindData;
    }

    public List<Bean> getAssign() {
        return assign;
    }

    public List<Bean> getCc() {
        return cc;
    }

    public void setCc(List<Bean> cc) {
        this.cc = cc;
    }

    /**
     * isCC and isExecutor have no SerializedName annotation, so Gson reads them from keys named
     * exactly isCC and isExecutor.
     */
    public boolean isCC() {
        return isCC;
    }

    public void setCC(boolean CC) {
        isCC = CC;
    }

    public boolean isExecutor() {
        return isExecutor;
    }

    public void setExecutor(boolean executor) {
        isExecutor = executor;
    }

    public void setAssign(List<Bean> assign) {
        this.assign = assign;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    /**
     * childsCount is read from childs_count separately from the childs list, and this class does
     * not keep the two in step; a task can report a count while childs is null.
     */
    public int getChildsCount() {
        return childsCount;
    }

    public void setChildsCount(int childsCount) {
        this.childsCount = childsCount;
    }

    public int getAttachsCount() {
        return attachsCount;
    }

    public void setAttachsCount(int attachsCount) {
        this.attachsCount = attachsCount;
    }

    /**
     * Returns the int read from is_remind, which is kept as a number, not a boolean.
     */
    public int getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(int isRemind) {
        this.isRemind = isRemind;
    }

    public Bean getCreator() {
        return creator;
    }

    public void setCreator(Bean creator) {
        this.creator = creator;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the nested subtasks; each entry is a full QDTask that can have its own childs, so
     * the structure is a tree of any depth.
     */
    public List<QDTask> getChilds() {
        return childs;
    }

    public void setChilds(List<QDTask> childs) {
        this.childs = childs;
    }

    public List<Bean> getAttachs() {
        return attachs;
    }

    public void setAttachs(List<Bean> attachs) {
        this.attachs = attachs;
    }

    /**
     * Used as the element type of assign, cc and attachs and as the type of creator; because the
     * class is static, it holds no reference to an enclosing task and can be serialized on its
     * own.
     */
    public static class Bean implements Serializable {
        public String id;
        public String name;
        public String url;
        public String avatar;
        public long size;
        /**
         * finishTime is the only Bean field that is renamed, here from finish_time; the other Bean
         * fields use their Java names as JSON keys.
         */
        @SerializedName("finish_time")
        public long finishTime;
        public int status;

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

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public long getFinishTime() {
            return finishTime;
        }

        public void setFinishTime(long finishTime) {
            this.finishTime = finishTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

}
