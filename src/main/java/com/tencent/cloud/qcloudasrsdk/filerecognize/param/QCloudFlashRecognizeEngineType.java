/*
 * Lists three flash recognition engine options, each pairing a numeric code with an engine type
 * string that getEngineType returns.
 */
package com.tencent.cloud.qcloudasrsdk.filerecognize.param;

public enum QCloudFlashRecognizeEngineType {
    QCloudFlashRecognizeEngineType8k(1,"8k_zh"),
    QCloudFlashRecognizeEngineType16k(2,"16k_zh"),
    QCloudFlashRecognizeEngineType16kvideo(3,"16k_zh_video");
    /**
     * Codes run 1 to 3 in declaration order, so each is one more than the constant's ordinal.
     */
    public int code;
    public String getEngineType() {
        return engineType;
    }

    public String engineType;
    QCloudFlashRecognizeEngineType(int code, String engineType){
        this.code = code;
        this.engineType = engineType;
    }
}
