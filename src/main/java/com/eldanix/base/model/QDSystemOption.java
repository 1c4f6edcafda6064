/*
 * Collects the values a client sends to log in: the account and password or a mobile number, the
 * enterprise domain, the server address, the device, push and client version details, and a user
 * name and icon. Fields are public and also have getters and setters. Only setPassword transforms
 * its input, storing the password in the form given by the encryption type it records at the same
 * time.
 */
package com.eldanix.base.model;

import com.eldanix.base.util.QDUtil;
import com.eldanix.base.util.encrypt.QDAES256;

/**
 * 客户端设备信息类
 */
public class QDSystemOption
{
    /**
     * 登录用户的账号
     */
    public String account;
    
    /**
     * 登录用户的密码
     */
    public String password;
    
    /**
     * 登录用户的手机号，用于验证码登录
     */
    public String mobile;
    
    /**
     * 登录用户所属企业域名
     */
    public String domain;
    
    public String server;
    
    public String selfIp;
    
    /**
     * 加密类型
     */
    public int entype;
    
    /**
     * 登录使用的设备信息
     */
    public String deviceInfo;
    
    /**
     * 登录用户所在设备的推送token
     */
    public String pushId;
    
    /**
     * 设备类型
     */
    public int platform;
    
    /**
     * 应用版本
     */
    public String clientVer;
    
    /**
     * 推送类型
     */
    public int pushType;
    
    public int loginFlag;
    
    public boolean isWebToken;
    
    public boolean isEntry;

    public String userName;

    public String userIcon;

    public int port;

    public void setUserName(String userName){
        this.userName = userName;
    }

    public void setUserIcon(String userIcon){
        this.userIcon = userIcon;
    }

    public String getUserName(){
        return userName;
    }

    public String getUserIcon(){
        return userIcon;
    }
    
    public String getAccount()
    {
        return account;
    }
    
    public String getClientVer()
    {
        return clientVer;
    }
    
    public String getDeviceInfo()
    {
        return deviceInfo;
    }
    
    public String getDomain()
    {
        return domain;
    }
    
    public int getEntype()
    {
        return entype;
    }
    
    public int getLoginFlag()
    {
        return loginFlag;
    }
    
    public String getMobile()
    {
        return mobile;
    }
    
    /**
     * For encryption types 1 and 2 this returns the encoded value stored by setPassword, not the
     * password that was passed in.
     */
    public String getPassword()
    {
        return password;
    }
    
    public int getPlatform()
    {
        return platform;
    }
    
    public String getPushId()
    {
        return pushId;
    }
    
    public int getPushType()
    {
        return pushType;
    }
    
    public String getSelfIp()
    {
        return selfIp;
    }
    
    public String getServer()
    {
        return server;
    }
    
    public boolean isEntry() {
        return isEntry;
    }
    
    public boolean isWebToken()
    {
        return isWebToken;
    }
    
    public void setAccount(String account)
    {
        this.account = account;
    }
    
    public void setClientVer(String clientVer)
    {
        this.clientVer = clientVer;
    }
    
    public void setDeviceInfo(String deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }
    
    public void setDomain(String domain)
    {
        this.domain = domain;
    }
    
    public void setEntry(boolean isEntry) {
        this.isEntry = isEntry;
    }
    
    /**
     * Changes only the type, so a password already stored keeps the form it was given by an
     * earlier setPassword call or a direct assignment.
     */
    public void setEntype(int entype)
    {
        this.entype = entype;
    }
    
    public void setLoginFlag(int loginFlag)
    {
        this.loginFlag = loginFlag;
    }
    
    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }
    
    /**
     * Sets entype and password together, so that after this call the stored password is in the
     * form that entype names; assigning the public password field directly skips this encoding.
     */
    public void setPassword(String password, int entype)
    {
        this.entype = entype;
        switch (entype)
        {
            // Type -1 ignores the given password and stores an empty string.
            case -1:
                this.password = "";
                break;
            // Type 1 stores the result of QDUtil.getMd5 in place of the plain text.
            case 1:
                this.password = QDUtil.getMd5(password);
                break;
            // Type 2 stores the output of QDAES256.encryptPwd.
            case 2:
                this.password = QDAES256.encryptPwd(password);
                break;
            // Any other type, for example 0, keeps the password exactly as passed, including null.
            default:
                this.password = password;
                break;
        }
    }
    
    public void setPlatform(int platform)
    {
        this.platform = platform;
    }
    
    public void setPushId(String pushId)
    {
        this.pushId = pushId;
    }
    
    public void setPushType(int pushType)
    {
        this.pushType = pushType;
    }
    
    public void setSelfIp(String selfIp)
    {
        this.selfIp = selfIp;
    }
    
    public void setServer(String server)
    {
        this.server = server;
    }
    
    public void setWebToken(boolean isWebToken)
    {
        this.isWebToken = isWebToken;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
