/*
 * Fetches department and company relation lists through request commands and sends each result to
 * a callback. getDeptInfo sends a GOI request and getCompanyInfo sends a GOM request. Both store
 * their callback in the same single field, so a second call before the first reply replaces the
 * first callback. process delivers code-201 and code-202 replies, or a request handed back with
 * error "7", then clears that field.
 */
package com.eldanix.base.manager;

import android.content.Context;

import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.command.QDBaseCommand;
import com.eldanix.base.command.request.QDRequest;
import com.eldanix.base.command.request.QDRequestGOI;
import com.eldanix.base.command.request.QDRequestGOM;
import com.eldanix.base.command.response.QDResponse;
import com.eldanix.base.command.response.QDResponseGOI;
import com.eldanix.base.command.response.QDResponseGOM;

public class QDOrgManager extends QDBaseManager {
    public QDResultCallBack callBack;

    public QDOrgManager(Context context) {
        super(null, context);
    }

    public void getDeptInfo(String deptId, QDResultCallBack callBack) {
        this.callBack = callBack;
        QDRequestGOI goi = new QDRequestGOI(deptId);
        sendRequest(goi);
    }

    public void getCompanyInfo(String companyId, QDResultCallBack callBack) {
        this.callBack = callBack;
        QDRequestGOM goi = new QDRequestGOM(companyId);
        sendRequest(goi);
    }


    @Override
    public boolean process(QDBaseCommand base) {
        if (base instanceof QDResponse) {
            QDResponse response = (QDResponse) base;
            short cmdCode = response.getCmdCode();
            switch (cmdCode) {
                // Code 201 is parsed as a GOM response and code 202 as a GOI response. In both
                // cases the callback is cleared after use, so a later duplicate reply is ignored.
                case 201:
                    if (callBack != null) {
                        if (response.isCollect()) {
                            QDResponseGOM responseGOI = new QDResponseGOM(response);
                            callBack.onSuccess(responseGOI.getRelationList());
                        } else {
                            callBack.onError(response.getParam(0));
                        }
                        callBack = null;
                    }
                    break;
                case 202:
                    if (callBack != null) {
                        if (response.isCollect()) {
                            QDResponseGOI responseGOI = new QDResponseGOI(response);
                            callBack.onSuccess(responseGOI.getRelationList());
                        } else {
                            callBack.onError(response.getParam(0));
                        }
                        callBack = null;
                    }
                    break;
                default:
                    break;
            }
        } else if (base instanceof QDRequest) {
            QDRequest request = (QDRequest) base;
            short cmdCode = request.getCmdCode();
            switch (cmdCode) {

                // A request handed back here gets the error string "7". process returns false in
                // every case, so it never reports a command as consumed.
                case 201:
                case 202:
                    if (callBack != null) {
                        callBack.onError("7");
                    }
                    callBack = null;
                    break;
                default:
                    break;
            }
        }
        return false;
    }
}
