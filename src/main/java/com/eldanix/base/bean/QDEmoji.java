package com.eldanix.base.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * A saved sticker of the Emoji table. type 2 is a network emoji whose extData holds the message
 * content; otherwise extData holds the file info.
 */
@Getter
@Setter
public class QDEmoji {
    public String name;
    public String path;
    public int sort;
    public long time;
    public String group;
    public int type;
    /**
     * Read it by type: message content when type is 2, file info for every other value.
     */
    public String extData;
}
