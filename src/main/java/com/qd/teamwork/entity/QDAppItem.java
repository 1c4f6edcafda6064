/*
 * Gson-mapped model of an app item laid out as header, body and footer label rows, plus an action
 * block and a target to open. LabelBean is the shared leaf: it carries display text, a title, a
 * color, a size, an image and a key. Header, body, and the action's buttons and labels are lists
 * of it. Footer is a single LabelBean that MessageDeserializer accepts in object or array form.
 * SubmitBean holds an open type, a url and a DataBean with an id and a name, and it serves both as
 * the item's target and as the action's submit.
 */
package com.qd.teamwork.entity;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QDAppItem {
    public List<LabelBean> header;
    public List<LabelBean> body;
    /**
     * Routed through MessageDeserializer, so a JSON footer given as an object or as an array ends
     * up as one LabelBean, while header and body stay lists.
     */
    @JsonAdapter(MessageDeserializer.class)
    public LabelBean footer;
    public ActionBean action;
    public SubmitBean target;

    public ActionBean getAction() {
        return action;
    }

    public List<LabelBean> getBody() {
        return body;
    }

    public LabelBean getFooter() {
        return footer;
    }

    public List<LabelBean> getHeader() {
        return header;
    }

    public SubmitBean getTarget() {
        return target;
    }

    public void setAction(ActionBean action) {
        this.action = action;
    }

    public void setBody(List<LabelBean> body) {
        this.body = body;
    }

    public void setFooter(LabelBean footer) {
        this.footer = footer;
    }

    public void setHeader(List<LabelBean> header) {
        this.header = header;
    }

    public void setTarget(SubmitBean target) {
        this.target = target;
    }

    /**
     * Non-static inner class, like SubmitBean and DataBean, so code that builds one directly needs
     * an enclosing QDAppItem, as in item.new ActionBean().
     */
    public class ActionBean {
        public List<LabelBean> btns;
        public List<LabelBean> labels;
        public SubmitBean submit;
        public String value;

        public List<LabelBean> getBtns() {
            return btns;
        }

        public List<LabelBean> getLabels() {
            return labels;
        }

        public SubmitBean getSubmit() {
            return submit;
        }

        public String getValue() {
            return value;
        }

        public void setBtns(List<LabelBean> btns) {
            this.btns = btns;
        }

        public void setLabels(List<LabelBean> labels) {
            this.labels = labels;
        }

        public void setSubmit(SubmitBean submit) {
            this.submit = submit;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Static, unlike its siblings, which lets MessageDeserializer create it with new
     * QDAppItem.LabelBean() and pass its class to Gson without an outer instance.
     */
    public static class LabelBean {
        public String color;
        public String image;
        public String key;
        public String label;
        public String size;
        public String title;

        public String getColor() {
            return color;
        }

        public String getImage() {
            return image;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public String getSize() {
            return size;
        }

        public String getTitle() {
            return title;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public class SubmitBean {
        public int opentype;
        /**
         * Gson fills this from either the "url" key or the "url_mobile" key; if both appear, the
         * one read last wins, and serialization always writes "url".
         */
        @SerializedName(value = "url", alternate = "url_mobile")
        public String url;
        /**
         * Has no getter or setter, so it is read and written through the field.
         */
        public DataBean data;

        public int getOpentype() {
            return opentype;
        }

        public String getUrl() {
            return url;
        }

        public void setOpentype(int opentype) {
            this.opentype = opentype;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public class DataBean {
        public String id;
        public String name;
        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
