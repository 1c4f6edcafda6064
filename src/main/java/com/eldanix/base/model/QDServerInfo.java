/*
 * Holds a server address as an IP string and a port, along with fixed default ports for each kind
 * of server, and can be passed between Android components through a Parcel. The Parcel constructor
 * and CREATOR rebuild an instance by reading the same two values in the order writeToParcel writes
 * them.
 */
package com.eldanix.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务器基本信息类
 */
public class QDServerInfo implements Parcelable
{
    public static final int DEFAULTPORT_ORG = 6663; // 组织结构

    public static final int DEFAULTPORT_GROUP = 6665; // 聊天

    public static final int DEFAULTPORT_MESSAGE = 6664; // 消息

    public static final int DEFAULTPORT_STATUS = 6662; // 在线状态
    
    /**
     * Has the same value, 6662, as DEFAULTPORT_STATUS.
     */
    public static final int DEFAULTPORT_AV = 6662; // 音视频

    public static final int DEFAULTPORT_API = 6669; // API网关

    public static final int DEFAULTPORT_FILE = 5557; // 文件服务器

    public static final int DEFAULTPORT_WATCHDOG = 6668; // 看门狗服务器
    
    public static final int DEFAULTPORT_PUSH = 6666; //push服务器

    public static final int DEFAULTPORT_BALANCE = 6660; // messagebalance
    
    public static final int DEFAULTPORT_LOGIN = 6661; // login
    /**
     * ip
     */
    public String ip = "";

    /**
     * 端口
     */
    public int port = 0;

    public String getIp()
    {
        return ip;
    }

    public int getPort()
    {
        return port;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    /**
     * Leaves ip as the empty string and port as 0.
     */
    public QDServerInfo()
    {
        
    }
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes ip before port, and the Parcel constructor reads them in this same order, so
        // changing the order on one side only would misread the data.
        dest.writeString(ip);
        dest.writeInt(port);
    }
    
    public QDServerInfo(String ip, int port)
    {
        this.ip = ip;
        this.port = port;
    }
    
    public QDServerInfo(Parcel parcel)
    {
        ip = parcel.readString();
        port = parcel.readInt();
    }
    
    public static final Parcelable.Creator<QDServerInfo> CREATOR = new Creator<QDServerInfo>()
    {
        
        @Override
        public QDServerInfo[] newArray(int size)
        {
            return new QDServerInfo[size];
        }
        
        @Override
        public QDServerInfo createFromParcel(Parcel source)
        {
            return new QDServerInfo(source);
        }
    };
}
