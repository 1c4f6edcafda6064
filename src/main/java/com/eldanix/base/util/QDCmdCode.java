/*
 * Holds the protocol command codes as short constants, along with string codes for friend and
 * group notices. It also offers a lookup that turns a numeric command back into its constant's
 * name. A static block fills cmdMap once, when the class initializes, by reading every public
 * field through reflection; getCmdName then only reads that map. Only short-valued fields reach
 * the map, because reading a String, or the map field itself, as a short throws and is skipped.
 */
package com.eldanix.base.util;

import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * 系统命令字
 */
public class QDCmdCode {
    // 控制命令字
    public static final short COMMAND_LGN = 5;
    public static final short COMMAND_GET_MESSAGE_CODE = 32;
    public static final short COMMAND_DTB = 2;
    public static final short COMMAND_OLF = 600;
    public static final short COMMAND_MSG = 601;
    public static final short COMMAND_RCM = 602;
    public static final short COMMAND_SMR = 603;
    public static final short COMMAND_ACK = 604;
    public static final short CMD_SMM = 605;
    public static final short CMD_MRV = 606;
    public static final short COMMAND_SREQ = 607;
    public static final short COMMAND_SRET = 608;
    public static final short COMMAND_GD = 131;
    public static final short COMMAND_GVS = 620;
    public static final short COMMAND_AV = 129;
    public static final short COMMAND_DC = 599;// 断开连接
    public static final short COMMAND_GACK = 449;// 设置公告消息已读
    public static final short COMMAND_NTF_GDC = 834;
    public static final short COMMAND_NTF_ORG = 831; // 组织信息变更
    public static final short COMMAND_NTF_GMEETING = 853;// 群视频会议开始
    public static final short COMMAND_SSB = 768;
    public static final short CMD_SWRT = 128;
    public static final short CMD_CON = 226;

    // 用户注册命令字
    public static final short COMMAND_CCL = 0x71;
    public static final short COMMAND_SCL = 0x72;
    public static final short COMMAND_ALLOW_OR_REFUSE_INVITE = 508;
    public static final short CMD_SVUC = 101;

    // 用户对象命令字
    public static final short COMMAND_FUN = 640;// 自定义信息
    public static final short COMMAND_GOP = 775;
    public static final short COMMAND_RNG = 504;
    public static final short COMMAND_RMU = 502;
    public static final short COMMAND_AUR = 501;
    public static final short COMMAND_RM = 617;
    /**
     * 0x101 to 0x103 are 257 to 259, just above CMD_SEL at 256.
     */
    public static final short CMD_GMR = 0x101;
    public static final short CMD_OGA = 0x102;
    public static final short CMD_OGUA = 0x103;
    public static final short COMMAND_MVU = 506;

    // 用户管理命令字
    public static final short COMMAND_GUL = 500;
    public static final short COMMAND_CGR = 503;
    public static final short COMMAND_DLG = 505;
    public static final short COMMAND_INVITE_FRIEND_NOTICE = 819;// 通知~~通知管理员有人申请添加好友。

    // 用户资料命令字
    public static final short CMD_GUT = 410;
    public static final short COMMAND_GUI = 205;
    public static final short COMMAND_SUI = 206;
    /**
     * 0x75 is 117, between CMD_CSU at 116 and CMD_GSSC at 118.
     */
    public static final short CMD_GSC = 0x75;
    public static final short COMMAND_GET = 402;
    public static final short COMMAND_GAO = 200;
    public static final short CMD_DEFRIEND = 509;
    public static final short COMMAND_PWD = 209;// 修改密码
    public static final short COMMAND_GOM = 201;
    public static final short COMMAND_GOI = 202;
    public static final short COMMAND_GOUI = 203;
    public static final short COMMAND_GMU = 204;
    public static final short COMMAND_GUO = 407;

    // 群命名字
    public static final short COMMAND_INVITE_FRIEND = 507;// 通知~~管理员同意或者拒绝
    public static final short COMMAND_DELETE_FRIEND = 510;// 删除好友
    public static final short COMMAND_DELETE_COLLECT = 612;// 取消收藏
    public static final short COMMAND_GBW = 280;// 获取被群屏蔽用户列表
    public static final short COMMAND_GDT = 404;
    public static final short COMMAND_GST = 406;
    public static final short COMMAND_GSM = 409;
    public static final short COMMAND_GSMF = 411;
    public static final short COMMAND_GSN = 413;
    public static final short COMMAND_GGN = 414;
    public static final short CMD_GLN = 415;
    public static final short COMMAND_GLU = 416;
    public static final short COMMAND_GIU = 417;
    public static final short COMMAND_GRU = 418;
    public static final short COMMAND_GMSG = 419;
    public static final short COMMAND_GRM = 420;
    public static final short COMMAND_GSR = 448;
    public static final short COMMAND_RGM = 450;
    public static final short COMMAND_GSMN = 456;
    public static final short COMMAND_GOLF = 464;
    public static final short COMMAND_DGM = 465;
    public static final short COMMAND_GMS = 466;
    
    // 较旧命令字
    public static final short CMD_GSI = 0x77;
    public static final short CMD_SEL = 256;
    public static final short CMD_TC = 3;
    public static final short COMMAND_GLT = 400;
    public static final short CMD_NCT = 10;
    public static final short CMD_PST = 224;
    public static final short CMD_RLG = 9;
    public static final short CMD_LBOUT = 12;
    public static final short CMD_LOUT = 13;
    public static final short COMMAND_OUT = 11;
    public static final short CMD_HLG = 16;
    public static final short CMD_HOUT = 17;
    public static final short CMD_DUC = 227;
    public static final short COMMAND_GMF = 403;
    public static final short CMD_CGUS = 772;
    public static final short CMD_AUC = 102;
    public static final short CMD_GGM = 408;
    public static final short CMD_GUC = 225;
    public static final short COMMAND_GCT = 401;
    /**
     * 1040 is the largest code here; every short code in the class is positive and well inside the
     * short range.
     */
    public static final short CMD_GUPC = 1040;
    public static final short CMD_CLG = 771;
    public static final short CMD_CSU = 116;
    public static final short CMD_CVU = 115;
    public static final short CMD_GSSC = 118;
    public static final short CMD_SSI = 120;
    public static final short CMD_SOU = 121;
    public static final short CMD_SOUN = 122;
    public static final short CMD_SUC = 100;
    public static final short COMMAND_SCS = 267;

    public static final short CMD_GUP = 207;
    public static final short COMMAND_GGMF = 412;

    public static final short CMD_OAD = 112;// 设置个人头像

    public static final short CMD_SUP = 208;

    public static final short COMMAND_GGI = 405;

    /**
     * 0x301 and 0x302 are 769 and 770, between COMMAND_SSB at 768 and CMD_CLG at 771.
     */
    public static final short CMD_CST = 0x301;
    public static final short CMD_ULS = 0x302;

    /**
     * 0x384 and 0x385 are 900 and 901; the casts leave the values unchanged because both fit in a
     * short.
     */
    public static final short CMD_PMSG = (short) 0x384; // 给讨论组发送信息
    public static final short CMD_PNMSG = (short) 0x385; // 给讨论组推送信息

    // 文件命令
    public static final short COMMAND_FUPLOAD = 624;// 上传文件
    public static final short COMMAND_FDATA = 625;// 上传数据
    public static final short COMMAND_FGET = 626;// 下载文件
    public static final short COMMAND_FSTART = 627;// 下载数据
    public static final short COMMAND_FOK = 628;// 成功传输完毕确认
    public static final short COMMAND_FCANCEL = 629;// 取消传输
    public static final short COMMAND_FINFO = 630;// 文件数据/地址信息
    
    // 会议
    public static final short COMMAND_AV_MEETING = 0x261; // 多人视频会议

    // 收藏
    public static final short COMMAND_COLLECT = 0x262; // 收藏
    /**
     * 0x262, 0x263, 0x266 and 0x267 are 610, 611, 614 and 615, so none of them clashes with the
     * decimal codes 612 and 617.
     */
    public static final short COMMAND_GET_COLLECT = 0x263; // 获取收藏
    public static final short COMMAND_MUSER = 0x266;
    public static final short COMMAND_SMSG = 0x267;
    /**
     * 825 is shared by this constant, the next one and COMMAND_NTE_AV_MEETING. cmdMap therefore
     * keeps only one of the three names: whichever field getFields yields last, and reflection
     * does not fix that order.
     */
    public static final short COMMAND_NTE_COLLECT = 825;
    public static final short COMMAND_NTE_DELETE_COLLECT = 825;

    // notice类型
    public static final String NOTICE_FRIEND_MOV = "MOV"; // 推送好友移动到未分组的消息
    public static final String NOTICE_FRIEND_PIVU = "PIVU"; // 推送申请添加好友
    public static final String NOTICE_FRIEND_REG = "REG"; // 推送邀请添加好友
    public static final String NOTICE_FRIEND_RIG = "RIG"; // 推送同意邀请添加好友
    public static final String NOTICE_FRIEND_REM = "REM"; // 推送移除好友
    public static final String NOTICE_FRIEND_PIVR = "PIVR"; // 推送拒绝申请添加好友
    public static final String NOTICE_FRIEND_AUI = "AUI"; // 推送用户发生了变化
    public static final String NOTICE_FRIEND_NIVU = "NIVU"; // 推送管理员同意添加好友
    public static final String NOTICE_FRIEND_NREM = "NREM"; // 推送移除好友时对应的管理员
    public static final String NOTICE_FRIEND_NEG = "NEG"; // 推送总管理员已读
    public static final String NOTICE_FRIEND_NIVR = "NIVR"; // 推送管理员拒绝添加好友
    public static final String NOTICE_FRIEND_PPBU = "PPBU"; // 推送管理员屏蔽某人
    public static final String NOTICE_FRIEND_NPBU = "NPBU"; // 推送取消管理员屏蔽某人

    // 群通知类型
    public static final String NTE_GROUP_EGC = "EGC";
    public static final String NTE_GROUP_EGF = "EGF";
    public static final String NTE_GROUP_EGM = "EGM";
    public static final String NTE_GROUP_EGT = "EGT";
    public static final String NTE_GROUP_ERA = "ERA";
    public static final String NTE_GROUP_EUA = "EUA";
    public static final String NTE_GROUP_NNN = "NNN";
    public static final String NTE_GROUP_NRA = "NRA";
    public static final String NTE_GROUP_NUA = "NUA";
    public static final String NTYTYPE_GROUP_NNC = "NNC";
    public static final String NTYTYPE_GROUP_NRO = "NRO";

    // 组织命令
    public static final short COMMAND_NTF_GBW = 852; // 推送屏蔽群消息
    public static final short COMMAND_GET_APP = 264; // 版本检查
    public static final short COMMAND_SLGA = 266;

    // 消息转发命令
    public static final short COMMAND_NTE_FUN = 820; // 用户信息
    public static final short COMMAND_NTE_GAO = 815; // 添加组织
    public static final short COMMAND_NTE_POPM = 811; // P2P消息
    public static final short COMMAND_NTE_PGOPM = 812; // Public Group Msg
    public static final short COMMAND_NTE_SCF = 813; // 群聊天信息
    public static final short COMMAND_NTE_SSCF = 814; // 组织聊天消息
    public static final short COMMAND_NTE_MSG = 800; // 消息推送
    public static final short COMMAND_NTE_OPM = 801; // P2P消息
    public static final short COMMAND_NTE_GOUI = 816; // 获取组织用户详细信息
    public static final short COMMAND_NTE_PLATFORM_USERINFO = 807; // 推送平台用户加入组织
    public static final short COMMAND_NTE_PLATFORM_USERPWD = 808; // 推送修改密码
    public static final short COMMAND_NTE_NUSS = 802; // 推送用户状态
    public static final short COMMAND_NTE_USERINFO = 806; // 推送用户信息
    public static final short COMMAND_NTE_GROUP = 803; // 推送群修改
    /**
     * This has the same value as COMMAND_NTE_COLLECT, so getCmdName(825) may return either name,
     * or COMMAND_NTE_DELETE_COLLECT.
     */
    public static final short COMMAND_NTE_AV_MEETING = 825;

    public static final short COMMAND_NTE_WRT = 805; // 推送指令
    public static final short COMMAND_NTE_GMSG = 804; // 推送群消息
    public static final short COMMAND_NTE_GNUSS = 817; // 推送群成员状态
    public static final short COMMAND_NTE_OUT = 810; // 推送退出

    // 安全传输命令
    public static final short COMMAND_SB = (short) 904; // 确认建立安全传输信道

    // 视频命令
    public static final short COMMAND_NTE_AV_SREQ = 822; // 通知~~用户A邀请B视频。{"types":1,"sender":A,"call_id":"",
                                                         // "receiver":B}
    public static final short COMMAND_NTE_AV_SRET = 823; // 通知~~用户B拒绝或者接受邀请。{"types":1,"sender":B,"call_id":"",
                                                         // "receiver":A}
    public static final short COMMAND_NTE_AV_BEGIN = 821; // 通知~~用户开始视频。{"types":1,"user_id":,"call_id":""}
    public static final short COMMAND_NTE_AV_PLATFORM_RET = 824; // 通知~~使用了平台密码登录视频的。{"call_id":""}
    public static final short COMMAND_NTE_AV = 830; // 通知~~使用了查询到呼叫中心的用户是我的用户要立即呼叫的时候。{"types":1,"sender":"","call_id":"",
                                                    // "receiver":""}

    public static String getCmdName(short cmd) {
        // SparseArray.get returns null for a code that no field holds, and TextUtils.isEmpty
        // treats null as empty, so unknown codes fall through to the hex label.
        String name = cmdMap.get(cmd);
        if (TextUtils.isEmpty(name)) {
            // Builds the fallback label: an unknown code 1000 gives "UNKNOWN 0x3E8". A negative
            // short would sign-extend to eight hex digits, such as FFFFFFFF for -1.
            name = "UNKNOWN 0x" + Integer.toHexString(cmd).toUpperCase(Locale.getDefault());
        }
        return name;
    }

    /**
     * The static block below reads this field, so it must be initialized first. Static
     * initializers run in text order, so the declaration has to stay above the block.
     */
    public static SparseArray<String> cmdMap = new SparseArray<String>();

    static {
        // getFields returns only public fields, which here means every constant plus cmdMap
        // itself.
        Field[] fields = QDCmdCode.class.getFields();
        for (Field field : fields) {
            try {
                // getShort throws IllegalArgumentException for the String constants and for
                // cmdMap, and the empty catch simply skips those fields.
                short value = field.getShort(null);
                String name = field.getName();
                // put overwrites an existing entry with the same key, so when values repeat, the
                // last field read keeps the code.
                cmdMap.put(value, name);
            } catch (Exception e) {
            }
        }
    }

}
