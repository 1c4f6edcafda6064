/*
 * Input for QDRequestGOLF: an empty or null groupId selects every stored group, and isFirst adds
 * the offlinemsg property.
 */
package com.eldanix.base.command.param;

public class QDParamsGOLF {

    public String groupId;
    public boolean isFirst;

    public String getGroupId() {
        return groupId;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
