/*
 * Carries one SourceMessage row as public String fields with Lombok accessors; unset fields stay
 * null.
 */
package com.eldanix.base.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of the SourceMessage table.
 */
@Getter
@Setter
public class QDSourceMessage {
    public String chatId;
    public String msgId;
    public String msgType;
    public String content;
    public String senderName;
    public String subject;
    public String file;
    public String text;
    public String extData;
}
