package com.eldanix.base.model;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A comment (api/comment list/create), passed back to the schedule screen as the "comment" extra.
 * create_time is in seconds.
 */
@Getter
@Setter
public class QDComment implements Serializable {
    public String id;
    public String intro;
    /**
     * Seconds, not milliseconds: multiply by 1000 before building a Date, e.g. 1700000000 becomes
     * 1700000000000.
     */
    public long create_time;
    public Creator creator;
    /**
     * Gson leaves this null when the JSON has no attachs.
     */
    public List<Bean> attachs;

    @Getter
    @Setter
    public static class Creator implements Serializable {
        public String id;
        public String name;
        public String avatar;
    }

    // 附件
    @Getter
    @Setter
    public static class Bean implements Serializable {
        public String id;
        public String name;
        public String url;
        public long size;
    }
}
