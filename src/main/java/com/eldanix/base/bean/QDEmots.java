package com.eldanix.base.bean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A sticker set of the Emots table, as listed in get_resource's emots.list. Its stickers (emots)
 * go to the EmotsPath table.
 */
@Getter
@Setter
public class QDEmots {
    public String id;
    public String name;
    public long version;
    public String url;
    public String icon;
    public String extData;
    public String extData1;
    public String extData2;
    /**
     * Gson leaves this null when the JSON has no emots key; check before iterating.
     */
    public List<QDEmotsPath> emots;
}
