// Stand-in for the vivo VoIP Service Kit's com.voip.service.VoipCall (vendor download, served by no
// registry): the description of one call that the app reports to the phone's call service - who
// calls, the call id, the app's package and the activity that shows the call, type, state, direction.
package com.voip.service;

public class VoipCall {
    private String callerId;
    private String callId;
    private String callerName;
    private String packageName;
    private String activityName;
    private int callType;
    private int callState;
    private int direction;

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    /** 1 for an incoming call. */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        return "VoipCall{callId=" + callId + ", callerId=" + callerId + ", callerName=" + callerName
                + ", package=" + packageName + "/" + activityName + ", type=" + callType
                + ", state=" + callState + ", direction=" + direction + "}";
    }
}
