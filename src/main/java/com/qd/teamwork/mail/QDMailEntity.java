/*
 * Holds one mail account as Gson fills it from the server's JSON, with its receive and send server
 * settings; being Serializable, it can go into a Bundle or an Intent extra.
 */
package com.qd.teamwork.mail;

import java.io.Serializable;

/**
 * One mail account as the web API lists it (api/users/email_list.html); emailPwd is the password
 * encrypted with QDAES256.encryptPwd.
 */
public class QDMailEntity implements Serializable {
    public String id, gid, email, emailPwd, recvServer, recvServerType, sendServer;
    /**
     * recvIsSsl and sendIsSsl hold 1 or 0, the values the add-account dialog sends; ports are ints
     * here although the dialog sends them as strings.
     */
    public int recvPort, recvIsSsl, sendPort, sendIsSsl, isDefault;

    public String getId() {
        return id;
    }

    public String getGid() {
        return gid;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailPwd() {
        return emailPwd;
    }

    public String getRecvServer() {
        return recvServer;
    }

    public int getRecvPort() {
        return recvPort;
    }

    public int getRecvIsSsl() {
        return recvIsSsl;
    }

    public String getRecvServerType() {
        return recvServerType;
    }

    public String getSendServer() {
        return sendServer;
    }

    public int getSendPort() {
        return sendPort;
    }

    public int getSendIsSsl() {
        return sendIsSsl;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
