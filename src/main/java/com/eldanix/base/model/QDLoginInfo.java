/*
 * Keeps the signed-in user's session, server addresses, profile and do-not-disturb settings in one
 * process-wide object backed by a private SharedPreferences file. Callers take the shared object
 * from getInstance and call init once with a Context, which loads every persisted field from that
 * file. After that they read or change values through the public fields or the getters and
 * setters. Changes stay in memory until save writes all persisted fields in one editor and applies
 * it. The file keys are the String constants declared here, except ext data, mmLevel and userType,
 * which use literal keys in both initData and save.
 */
package com.eldanix.base.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The int codes at the top are plain public values for callers to compare against; nothing in this
 * class reads them.
 */
public class QDLoginInfo {
	// 登录超时提示码
	public static int LOGIN_TIME_OUT = 10086;
	// 需要短信验证码
	public static int LOGIN_NEEDMSCODE = 29;
	// 短信验证码服务
	public static int LOGIN_SMSCODE_SERVER = 30;
	// 验证码无效
	public static int LOGIN_INVALID_SMSCODE = 31;
	// 验证码超时
	public static int LOGIN_OVERTIME_SMSCODE = 32;

	// -------------------- 登录信息 --------------------
	public static final String SP_NAME = "com.qd.eldanix.sp";
	// 登录账号
	public static final String ACCOUNT = "account";
	// 登录IP
	public static final String LOGIN_SERVER = "loginServer";
	// 登录端口
	public static final String LOGIN_PORT = "loginPort";
	// 用户ID
	public static final String USER_ID = "userId";
	// 用户姓名
	public static final String USER_NAME = "userName";
	// 用户头像文件名
	public static final String USER_ICON = "userIcon";
	// ssid
	public static final String SSID = "ssid";
	// 是否已登录
	public static final String IS_LOGIN = "isLogin";
	// 与服务器的毫秒时间差
	public static final String OFFSET_TIME = "offsetTime";
	// 公司名称
	public static final String SCNAME = "scname";
	// 手机号码
	public static final String MOBILE = "mobile";
	// 邮箱
	public static final String EMAIL = "email";
	// 文件服务器地址
	public static final String FILE_SERVER = "fileServer";
	/**
	 * Keys for the three extra server addresses held in extServer, webApiServer and webFileServer;
	 * initData and save both refer to these constants, so renaming one keeps reads and writes on
	 * the same key.
	 */
	public static final String EXT_SERVER = "extServer";
	public static final String WEB_API_SERVER = "webApiServer";
	public static final String WEB_FILE_SERVER = "webFileServer";
	// 文件上传大小限制
	public static final String FILE_LIMIT = "fileLimit";
	// 域名
	public static final String DOMAIN = "domain";
	// webAPI中登录凭证 token
	public static final String LOGIN_TOKEN = "loginToken";
	// 企业认证信息
	public static final String AUTHEN = "authen";
	// 免打扰模式 0取消久免打扰 1定时免打扰
	public static final String DISTURB_STYLE = "disturbStyle";
	// 免打扰开始时间
	public static final String DISTURB_START = "disturbStart";
	// 免打扰结束时间
	public static final String DISTURB_END = "disturbEnd";
	// 级别
	public static final String LEVEL = "level";
	// 职位
	public static final String JOB = "job";
	// 签名
	public static final String INTRO = "intro";
	// 部门
	public static final String OWN_DEPT_INFO = "ownDeptInfo";
	// 座机号码
	public static final String PHONE = "phone";
	// 性别
	public static final String SEX = "sex";
	// 公司配置
	public static final String CONFIG = "config";
	// 推送Token
	public static final String PUSH_TOKEN = "pushToken";
	// 是否首次运行
	public static final String IS_FIRST = "isFirst";

	// 屏蔽公司手机号码
	public static final String NO_DISTURB_MOBILE = "noDisturbMobile";

	// -------------------- 视频连接 --------------------
	public static final String MEDIA_SERVER = "mediaServer";

	/**
	 * Key for the token field; like every key here it must be read with the same type it was
	 * written with, since SharedPreferences throws ClassCastException on a type mismatch.
	 */
	public static final String TOKEN = "token";

	/**
	 * The expiry is written with putLong and read with getLong, so changing tokenExpireTime to an
	 * int would break loading of already stored data.
	 */
	public static final String TOKEN_EXPIRE_TIME = "tokenExpireTime";

	public static final String VERIFY_TOKEN = "verifyToken";

	public static final String SESSION_ID = "sessionId";

	/**
	 * Shared object created on the first getInstance call; it is a plain public field, so anything
	 * assigning it replaces the object every later getInstance call returns.
	 */
	public static QDLoginInfo instance;

	/**
	 * Creation runs under the class lock, so two threads making the first call get the same
	 * object; the lock is taken on every call. The object returned has null or zero fields until
	 * init is called.
	 */
	public static QDLoginInfo getInstance() {
		synchronized (QDLoginInfo.class) {
			if (instance == null) {
				instance = new QDLoginInfo();
			}
		}
		return instance;
	}

	// 登录账号
	public String account;
	// 登录IP
	public String loginServer;
	// 登录端口
	public int loginPort;
	// 用户ID
	public String userId;
	// 用户姓名
	public String userName;
	// 用户头像文件名
	public String userIcon;
	// ssid
	public String ssid;
	// 是否已登录
	public boolean isLogin;
	// 与服务器的毫秒时间差
	public long offsetTime;
	// 公司名称
	public String scname;
	// 手机号码
	public String mobile;
	// 邮箱
	public String email;
	// 文件服务器地址
	public String fileServer;
	/**
	 * Loaded and saved like fileServer; each reads as an empty string when never stored.
	 */
	public String extServer;
	public String webApiServer;
	public String webFileServer;
	// 文件上传大小限制
	public int fileLimit;
	// 域名
	public String domain;
	// webAPI中登录凭证 token
	public String loginToken;
	// 企业认证信息
	public String authen;
	// 免打扰模式 0取消久免打扰 1定时免打扰
	public int disturbStyle;
	// 免打扰开始时间
	public String disturbStart;
	// 免打扰结束时间
	public String disturbEnd;
	// 级别
	public String levelInfo;
	// 职位
	public String job;
	// 签名
	public String intro;
	// 部门
	public String ownDeptInfo;
	// 座机号码
	public String phone;
	// 性别
	public int sex;
	// 公司配置
	public String config;
	// 推送Token
	public String pushToken;
	/**
	 * Stored under the literal key "mmLevel" and read with default 0.
	 */
	public int mmLevel;
	// 用户类型
	public int userType;
	// 是否是第一次运行
	public boolean isFirst;
	// 手机是否屏蔽
	public int noDisturbingMobile;
	// 认证凭据
	public String token;
	/**
	 * Saved under SESSION_ID; reads as an empty string when never stored.
	 */
	public String sessionId;
	// 认证凭据的过期时间
	public long tokenExpireTime;
	// 刷新认证凭据时需要上传的
	public String verifyToken;
	// 用户对应媒体session服务器连接地址
	public String mediaServer;
	// context环境
	public Context context;

	/**
	 * 可编辑字段配置
	 */
	public String fields;
	// 扩展数据
	public String extData1;
	/**
	 * Like extData1, extData2 to extData5 are free strings stored under literal lowercase keys
	 * "extdata2" to "extdata5", each defaulting to an empty string.
	 */
	public String extData2;
	public String extData3;
	public String extData4;
	public String extData5;

	/**
	 * Must run before save, which uses the Context kept here; calling it again reloads every field
	 * from the file and discards unsaved in-memory changes.
	 */
	public void init(Context context) {
		this.context = context;
		initData(context);
	}

	// 开启时初始化数据
	private void initData(Context context) {
		// Same file name and mode as save, so reads and writes go to one preferences file.
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Absent keys take the defaults given in each call, so a fresh install yields empty
		// strings, 0 for numbers and false for isLogin.
		account = sp.getString(ACCOUNT, "");
		loginServer = sp.getString(LOGIN_SERVER, "");
		loginPort = sp.getInt(LOGIN_PORT, 0);
		userId = sp.getString(USER_ID, "");
		userName = sp.getString(USER_NAME, "");
		userIcon = sp.getString(USER_ICON, "");
		ssid = sp.getString(SSID, "");
		isLogin = sp.getBoolean(IS_LOGIN, false);
		offsetTime = sp.getLong(OFFSET_TIME, 0);
		scname = sp.getString(SCNAME, "");
		mobile = sp.getString(MOBILE, "");
		fileServer = sp.getString(FILE_SERVER, "");
		webApiServer = sp.getString(WEB_API_SERVER, "");
		webFileServer = sp.getString(WEB_FILE_SERVER, "");
		// A missing limit reads as -1, which differs from a stored 0.
		fileLimit = sp.getInt(FILE_LIMIT, -1);
		domain = sp.getString(DOMAIN, "");
		loginToken = sp.getString(LOGIN_TOKEN, "");
		authen = sp.getString(AUTHEN, "");
		disturbStyle = sp.getInt(DISTURB_STYLE, 0);
		// When nothing is stored the do-not-disturb window defaults to start "2300" and end
		// "0800"; both stay strings and are not parsed here.
		disturbStart = sp.getString(DISTURB_START, "2300");
		disturbEnd = sp.getString(DISTURB_END, "0800");
		// The LEVEL key fills the field levelInfo.
		levelInfo = sp.getString(LEVEL, "");
		ownDeptInfo = sp.getString(OWN_DEPT_INFO, "");
		sex = sp.getInt(SEX, 0);
		phone = sp.getString(PHONE, "");
		intro = sp.getString(INTRO, "");
		email = sp.getString(EMAIL, "");
		job = sp.getString(JOB, "");
		config = sp.getString(CONFIG, "");
		pushToken = sp.getString(PUSH_TOKEN, "");
		mediaServer = sp.getString(MEDIA_SERVER, "");
		extServer = sp.getString(EXT_SERVER, "");
		sessionId = sp.getString(SESSION_ID, "");
		token = sp.getString(TOKEN, "");
		tokenExpireTime = sp.getLong(TOKEN_EXPIRE_TIME, 0);
		verifyToken = sp.getString(VERIFY_TOKEN, "");
		// These literal keys must match the ones in save exactly, or save writes one key while
		// this reads another and always gets the default.
		extData1 = sp.getString("extdata1", "");
		extData2 = sp.getString("extdata2", "");
		extData3 = sp.getString("extdata3", "");
		extData4 = sp.getString("extdata4", "");
		extData5 = sp.getString("extdata5", "");
		// Defaults to true, so a fresh install reports a first run until setFirst(false) is
		// followed by save.
		isFirst = sp.getBoolean(IS_FIRST, true);
		noDisturbingMobile = sp.getInt(NO_DISTURB_MOBILE, 0);
		// mmLevel and userType use literal keys rather than constants.
		mmLevel = sp.getInt("mmLevel", 0);
		userType = sp.getInt("userType", 0);
	}

	// 保存至SharedPreferences
	public void save() {
		// Needs init to have run first: with context still null this line throws
		// NullPointerException.
		SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		// Each value is written with the same type initData reads it with; passing a null String
		// to putString removes the key, so the next initData reads its default, an empty string
		// for account.
		editor.putString(ACCOUNT, account);
		editor.putString(LOGIN_SERVER, loginServer);
		editor.putInt(LOGIN_PORT, loginPort);
		editor.putString(SSID, ssid);
		editor.putString(USER_ID, userId);
		editor.putString(USER_NAME, userName);
		editor.putString(USER_ICON, userIcon);
		editor.putBoolean(IS_LOGIN, isLogin);
		editor.putLong(OFFSET_TIME, offsetTime);
		editor.putString(SCNAME, scname);
		editor.putString(MOBILE, mobile);
		editor.putString(FILE_SERVER, fileServer);
		editor.putString(WEB_API_SERVER, webApiServer);
		editor.putString(WEB_FILE_SERVER, webFileServer);
		editor.putInt(FILE_LIMIT, fileLimit);
		editor.putString(DOMAIN, domain);
		editor.putString(LOGIN_TOKEN, loginToken);
		editor.putString(AUTHEN, authen);
		editor.putInt(DISTURB_STYLE, disturbStyle);
		editor.putString(DISTURB_START, disturbStart);
		editor.putString(DISTURB_END, disturbEnd);
		editor.putString(LEVEL, levelInfo);
		editor.putString(OWN_DEPT_INFO, ownDeptInfo);
		editor.putInt(SEX, sex);
		editor.putString(PHONE, phone);
		editor.putString(EMAIL, email);
		editor.putString(INTRO, intro);
		editor.putString(JOB, job);
		editor.putString(CONFIG, config);
		editor.putString(PUSH_TOKEN, pushToken);
		editor.putString(MEDIA_SERVER, mediaServer);
		editor.putString(EXT_SERVER, extServer);
		editor.putString(SESSION_ID, sessionId);
		editor.putString(TOKEN, token);
		editor.putLong(TOKEN_EXPIRE_TIME, tokenExpireTime);
		editor.putString(VERIFY_TOKEN, verifyToken);
		editor.putString("extdata1", extData1);
		editor.putString("extdata2", extData2);
		editor.putString("extdata3", extData3);
		editor.putString("extdata4", extData4);
		editor.putString("extdata5", extData5);
		editor.putBoolean(IS_FIRST, isFirst);
		editor.putInt(NO_DISTURB_MOBILE, noDisturbingMobile);
		editor.putInt("mmLevel", mmLevel);
		editor.putInt("userType", userType);
		// apply updates the in-memory preferences at once and writes the file in the background
		// without reporting failure. Neither fields nor context is written, so fields is null
		// again in a new process.
		editor.apply();
	}

	/**
	 * 获取默认可编辑字段
	 */
	public String getFields() {
		// Same as getFields(false), which returns the stored configuration when one is set.
		return getFields(false);
	}

	/**
	 * 获取默认可编辑字段
	 */
	public String getFields(boolean limit) {
		// The fixed default is returned when fields is null or empty, and whenever limit is true,
		// whatever setFields stored.
		if (TextUtils.isEmpty(fields) || limit) {
			// Default text listing three editable entries, mobile, phone and email, each with view
			// and edit set to "1"; the string is rebuilt on every call.
			return "[" + "{field:\"mobile\",\"title\":\"手机\", \"view\":\"1\", \"edit\":\"1\"},"
					+ "{field:\"phone\",\"title\":\"座机\", \"view\":\"1\", \"edit\":\"1\"}," + "{field:\"email\",\"title\":\"邮箱\", \"view\":\"1\", \"edit\":\"1\"}" + "]";
		}
		return fields;
	}

	/**
	 * Held only in memory, since initData and save do not touch it.
	 */
	public void setFields(String fields) {
		this.fields = fields;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getLoginServer() {
		return loginServer;
	}

	public void setLoginServer(String loginServer) {
		this.loginServer = loginServer;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getLoginPort() {
		return loginPort;
	}

	public void setLoginPort(int loginPort) {
		this.loginPort = loginPort;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * Changes memory only; isLogin survives a restart only after save.
	 */
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public long getOffsetTime() {
		return offsetTime;
	}

	/**
	 * Kept as a long count of milliseconds and persisted with putLong; reads 0 when never saved.
	 */
	public void setOffsetTime(long offsetTime) {
		this.offsetTime = offsetTime;
	}

	public String getScname() {
		return scname;
	}

	public void setScname(String scname) {
		this.scname = scname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getFileServer() {
		return fileServer;
	}

	/**
	 * 文件服务器路径，<br>
	 * 例：http://203.0.113.10:80/
	 */
	public void setFileServer(String fileServer) {
		this.fileServer = fileServer;
	}

	public int getFileLimit() {
		return fileLimit;
	}

	public void setFileLimit(int fileLimit) {
		this.fileLimit = fileLimit;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public String getAuthen() {
		return authen;
	}

	public void setAuthen(String authen) {
		this.authen = authen;
	}

	public int getDisturbStyle() {
		return disturbStyle;
	}

	public void setDisturbStyle(int disturbStyle) {
		this.disturbStyle = disturbStyle;
	}

	public String getDisturbStart() {
		return disturbStart;
	}

	public void setDisturbStart(String disturbStart) {
		this.disturbStart = disturbStart;
	}

	public String getDisturbEnd() {
		return disturbEnd;
	}

	public void setDisturbEnd(String disturbEnd) {
		this.disturbEnd = disturbEnd;
	}

	public String getLevelInfo() {
		return levelInfo;
	}

	public void setLevelInfo(String levelInfo) {
		this.levelInfo = levelInfo;
	}

	/**
	 * 获取我所在的部门
	 */
	public String getOwnDeptInfo() {
		return ownDeptInfo;
	}

	/**
	 * 保存用户所在部门，<br>
	 * 数据格式<br>
	 * { "id":"7b9e1697-61fe-43eb-b439-8cf354418ebe", //部门id <br>
	 * "name":"产品研发部" //部门名称<br>
	 * "phone":"", // 部分电话<br>
	 * "mobile":"", // 部门手机<br>
	 * "position":"" // 部分位置，此字段没有值<br>
	 * }
	 * 
	 * @param ownDeptInfo
	 */
	public void setOwnDeptInfo(String ownDeptInfo) {
		// Stores the text as given; no JSON parsing or checking happens here or in save.
		this.ownDeptInfo = ownDeptInfo;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * 签名
	 */
	public String getIntro() {
		return intro;
	}

	/**
	 * 签名
	 */
	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	/**
	 * 获取当前推送TOKEN
	 */
	public String getPushToken() {
		return pushToken;
	}

	/**
	 * 保存当前推送token
	 */
	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public String getMediaServer() {
		return mediaServer;
	}

	public String getExtServer() {
		return extServer;
	}

	public void setExtServer(String extServer) {
		this.extServer = extServer;
	}

	public void setMmLevel(int mmLevel) {
		this.mmLevel = mmLevel;
	}

	public int getMmLevel() {
		return mmLevel;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUserType() {
		return userType;
	}

	public void setSessionId(String sessionId) {

		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Persisted with putLong by save; reads 0 when never stored.
	 */
	public void setTokenExpireTime(long tokenExpireTime) {
		this.tokenExpireTime = tokenExpireTime;
	}

	public long getTokenExpireTime() {
		return tokenExpireTime;
	}

	public void setVerifyToken(String verifyToken) {
		this.verifyToken = verifyToken;
	}

	public String getVerifyToken() {
		return verifyToken;
	}

	public void setMediaServer(String mediaServer) {
		this.mediaServer = mediaServer;
	}

	public String getWebFileServer() {
		return webFileServer;
	}

	public void setWebFileServer(String webFileServer) {
		this.webFileServer = webFileServer;
	}

	public String getWebApiServer() {
		return webApiServer;
	}

	public void setWebApiServer(String webApiServer) {
		this.webApiServer = webApiServer;
	}

	/**
	 * 设置是否是首次打开应用
	 */
	public void setFirst(boolean isFirst) {
		// Takes effect across restarts only after save, since initData otherwise reads the default
		// true.
		this.isFirst = isFirst;
	}

	/**
	 * 是否是首次打开应用
	 * 
	 * @return true-是首次，false-不是首次
	 */
	public boolean isFirst() {
		return isFirst;
	}

	/**
	 * 屏蔽与公司通讯录手机号码相同的消息 1 屏蔽 0 不屏蔽
	 */
	public int getNoDisturbingMobile() {
		return noDisturbingMobile;
	}

	/**
	 * 屏蔽与公司通讯录手机号码相同的消息 1 屏蔽 0 不屏蔽
	 */
	public void setNoDisturbingMobile(int noDisturbingMobile) {
		// Persisted by save under NO_DISTURB_MOBILE and read back with default 0.
		this.noDisturbingMobile = noDisturbingMobile;
	}

	public String getExtData1() {
		return extData1;
	}

	public void setExtData1(String extData1) {
		this.extData1 = extData1;
	}

	public String getExtData2() {
		return extData2;
	}

	public void setExtData2(String extData2) {
		this.extData2 = extData2;
	}

	public String getExtData3() {
		return extData3;
	}

	public void setExtData3(String extData3) {
		this.extData3 = extData3;
	}

	public String getExtData4() {
		return extData4;
	}

	public void setExtData4(String extData4) {
		this.extData4 = extData4;
	}

	public String getExtData5() {
		return extData5;
	}

	public void setExtData5(String extData5) {
		this.extData5 = extData5;
	}

}
