package com.qd.teamwork.entity;

/**
 * An application module of the approval list, with its unread count; id "-1" carries the total.
 */
public class QDAppModuleEntity {

    public String id;
    public String name;
    /**
     * The unread count. On the row with id "-1" it is the total.
     */
    public int count;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
