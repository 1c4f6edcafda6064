/*
 * Outgoing contract for connecting to a server and sending requests.
 */
package com.eldanix.base.interfaces;

import com.eldanix.base.command.request.QDRequest;
import com.eldanix.base.model.QDServerInfo;

public interface QISendCmd {

    void connectServer(QDServerInfo serverInfo);

    void sendRequest(QDRequest cmd);
}
