/*
 * Base for typed command results: the constructor sets isCorrect when the head's command status is
 * 0, keeps parameter 0 as errCode otherwise, then calls transResponse.
 */
package com.eldanix.base.command.response;

public abstract class ABSResponse {
    public static final String TAG = "ABSResponse";

    public boolean isCorrect;
    public String errCode;
    /**
     * 反馈命令成功 正确
     *
     * @return
     */
    public boolean isCorrect() {
        return isCorrect;
    }

    public ABSResponse(QDResponse response) {
        isCorrect = response.getHead().getCmdStatus() == 0;
        if (!isCorrect) {
            errCode = response.getParam(0);
        }
        // Runs even on failure and inside the superclass constructor, so any subclass field
        // initializer runs afterwards and would overwrite values set here.
        transResponse(response);
    }

    public abstract void transResponse(QDResponse response);

}
