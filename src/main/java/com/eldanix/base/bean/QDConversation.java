/*
 * Carries the settings of one conversation, read from JSON keys through SerializedName, with one
 * getter and setter per field and no logic.
 */
package com.eldanix.base.bean;

import com.google.gson.annotations.SerializedName;

public class QDConversation {

    /**
     * Renaming the Java field is harmless, but changing bgimg changes which key Gson reads.
     */
    @SerializedName(value = "bgimg")
    public String background;
    /**
     * Key strings are matched literally, so conversion_id and conversion_type must keep this exact
     * spelling.
     */
    @SerializedName(value = "conversion_id")
    public String conversionId;
    @SerializedName(value = "conversion_type")
    public int conversionType;
    /**
     * These int flags stay 0 when their key is absent.
     */
    @SerializedName(value = "is_top")
    public int isTop;
    @SerializedName(value = "no_disturbing_style")
    public int noDisturbingStyle;

    public String getBackground() {
        return background;
    }

    public String getConversionId() {
        return conversionId;
    }

    public int getConversionType() {
        return conversionType;
    }

    public int getIsTop() {
        return isTop;
    }

    public int getNoDisturbingStyle() {
        return noDisturbingStyle;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setConversionId(String conversionId) {
        this.conversionId = conversionId;
    }

    public void setConversionType(int conversionType) {
        this.conversionType = conversionType;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setNoDisturbingStyle(int noDisturbingStyle) {
        this.noDisturbingStyle = noDisturbingStyle;
    }
}
