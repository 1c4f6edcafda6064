package com.eldanix.base.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * The punch info of an attendance group (PunchInfo table); its rules are in PunchRule.
 */
@Getter
@Setter
public class QDPunch {
    public String id;
    public String name;
    /**
     * The rule is kept as text here; its rows live in the PunchRule table.
     */
    public String punchRule;
    public String groupId;
}
