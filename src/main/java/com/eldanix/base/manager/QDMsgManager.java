/*
 * Sends chat, group, secret, revoke, read, collection and audio/video requests, and turns the
 * server's responses and pushes into database rows, session previews and listener callbacks. Each
 * send stores its callback under the message id and maps the request's command order to that id.
 * That way process can settle the callback from a success response, which carries the id, or from
 * a failure, which carries only the order. Incoming person and group batches go through
 * onReceiveMsg and onReceiveGMsg. Each one acknowledges the last item, classifies every item,
 * applies notifications at once, then stores ordinary messages in one insert and rebuilds one
 * session from the newest. The callback maps and the single-slot callback fields are instance
 * state shared by the send methods and process.
 */
package com.eldanix.base.manager;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDApply;
import com.eldanix.base.bean.QDCollectMessage;
import com.eldanix.base.bean.QDConversation;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDSession;
import com.eldanix.base.bean.QDSyncId;
import com.eldanix.base.bean.QDTabEntity;
import com.eldanix.base.callback.QDAvCallBackManager;
import com.eldanix.base.callback.QDCircleCallBackManager;
import com.eldanix.base.callback.QDContactCallBackManager;
import com.eldanix.base.callback.QDGroupCallBackManager;
import com.eldanix.base.callback.QDInboxCallBackManager;
import com.eldanix.base.callback.QDMeetingCallBackManager;
import com.eldanix.base.callback.QDMessageCallBackManager;
import com.eldanix.base.callback.QDNoticeCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.callback.QDSessionCallBackManager;
import com.eldanix.base.callback.QDTabUpdateCallBackManager;
import com.eldanix.base.callback.QDWpsFileCallBackManager;
import com.eldanix.base.command.QDBaseCommand;
import com.eldanix.base.command.param.QDParamsGOLF;
import com.eldanix.base.command.request.QDRequest;
import com.eldanix.base.command.request.QDRequestCM;
import com.eldanix.base.command.request.QDRequestDC;
import com.eldanix.base.command.request.QDRequestDGM;
import com.eldanix.base.command.request.QDRequestDelC;
import com.eldanix.base.command.request.QDRequestGC;
import com.eldanix.base.command.request.QDRequestGMS;
import com.eldanix.base.command.request.QDRequestGMSG;
import com.eldanix.base.command.request.QDRequestGOLF;
import com.eldanix.base.command.request.QDRequestGRM;
import com.eldanix.base.command.request.QDRequestGSR;
import com.eldanix.base.command.request.QDRequestGVS;
import com.eldanix.base.command.request.QDRequestMSG;
import com.eldanix.base.command.request.QDRequestMuser;
import com.eldanix.base.command.request.QDRequestOLF;
import com.eldanix.base.command.request.QDRequestRCM;
import com.eldanix.base.command.request.QDRequestRGM;
import com.eldanix.base.command.request.QDRequestRM;
import com.eldanix.base.command.request.QDRequestSMR;
import com.eldanix.base.command.request.QDRequestSMSG;
import com.eldanix.base.command.request.QDRequestSREQ;
import com.eldanix.base.command.request.QDRequestSRET;
import com.eldanix.base.command.request.QDRequestSWRT;
import com.eldanix.base.command.response.QDResponse;
import com.eldanix.base.command.response.QDResponseGMSG;
import com.eldanix.base.command.response.QDResponseMSG;
import com.eldanix.base.command.response.QDResponseNTE_AV_MEETING;
import com.eldanix.base.command.response.QDResponseNTE_AV_SREQ;
import com.eldanix.base.command.response.QDResponseNTE_AV_SRET;
import com.eldanix.base.command.response.QDResponseNTE_MSG;
import com.eldanix.base.command.response.QDResponseRCM;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.database.QDApplyDao;
import com.eldanix.base.database.QDConversationDao;
import com.eldanix.base.database.QDDbHelper;
import com.eldanix.base.database.QDFriendDao;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.database.QDSyncIdDao;
import com.eldanix.base.database.QDTabDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDCmdUtil;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDSoundHelper;
import com.eldanix.base.util.QDUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Every response and echoed request for this area passes through process. The private helpers
 * below turn raw list items into QDMessage, QDApply, QDFriend and QDGroupMember rows and keep the
 * session table in step.
 */
public class QDMsgManager extends QDBaseManager
{
	public static final String TAG = "QDMsgManager";

	/**
	 * Single slot shared by collectMessage, deleteCollection and getMsgReadStatus. Each call
	 * overwrites it, so only the most recent caller hears the result delivered in cases 466, 610
	 * and 612.
	 */
	public QDResultCallBack callBack;

	/**
	 * Maps a send request's command order to its message id. Success responses remove the entry by
	 * order. Failure responses carry only the order, and they use this map to find the message to
	 * mark as failed.
	 */
	public Map<Integer, String> msgOrderMap = new HashMap<>();
	/**
	 * Per-message callbacks for sends and group drops, keyed by message id. Every branch that
	 * reports a result also removes the entry, so each callback fires at most once.
	 */
	public Map<String, QDResultCallBack> callBackMap = new HashMap<>();
	/**
	 * Revoke callbacks keyed by the revoked message id. Cases 450 and 617 settle them, and so does
	 * case 419 when its response id matches an entry here.
	 */
	public Map<String, QDResultCallBack> revokeCallBackMap = new HashMap<>();
	/**
	 * gcCallBack receives the result of code 611 and avCallback the result of code 620. Like
	 * callBack, each keeps only the latest caller.
	 */
	public QDResultCallBack gcCallBack, avCallback;
	/**
	 * Played by doVibrateAndRing and stopped and released in reset.
	 */
	public QDSoundHelper soundHelper;

	public QDMsgManager(Context context)
	{
		super(null, context);
		soundHelper = new QDSoundHelper(context);
	}

	/**
	 * Builds or refreshes the one-to-one session row for the conversation that msg belongs to. The
	 * session is keyed by the other party's account, it is written with insertSession, and it is
	 * returned. point is the unread count the caller already computed. For an outgoing message any
	 * stored session is reused, so fields this method does not set keep their stored values.
	 */
	private QDSession replacePersonSession(QDConversation conversation, QDMessage msg, int point)
	{
		QDSession session = new QDSession();
		// Session type comes from the message: ctype 3 gives 5 for a "news" item and 3 otherwise.
		// Any other ctype gives 1 when sender and receiver match (a chat with oneself) and 0
		// otherwise.
		if (msg.getCtype() == 3)
		{
			if (msg.getType().equalsIgnoreCase("news")) session.setType(5);
			else session.setType(3);
		}
		else
		{
			if (msg.getSenderAccount().equalsIgnoreCase(msg.getReceiverAccount()))
				session.setType(1);
			else session.setType(0);
		}

		String fileInfo;
		// When the current user sent the message, the peer is the receiver. The stored row for
		// that peer replaces the new object, so the type computed above is dropped in favour of
		// the stored one.
		if (msg.getSenderAccount()
				.equalsIgnoreCase(QDLoginInfo.getInstance()
						.getUserId()))
		{
			QDSession oldSession = QDSessionDao.getInstance()
					.getSessionById(msg.getReceiverAccount());
			if (oldSession != null) session = oldSession;

			session.setId(msg.getReceiverAccount());
			session.setName(msg.getReceiverName());
			fileInfo = msg.getReceiverInfo();
		}
		else
		{
			session.setId(msg.getSenderAccount());
			session.setName(msg.getSenderName());
			fileInfo = msg.getSenderInfo();
		}

		// Top and mute flags are copied only when a conversation record exists. Otherwise the
		// session keeps its defaults, or the stored values when an old row was reused.
		if (conversation != null)
		{
			session.setIsTop(conversation.getIsTop());
			session.setIsMute(conversation.getNoDisturbingStyle());
		}

		// fileInfo holds the Gson form of the peer's user bean, which createMessage stores as
		// sender or receiver info. Only its "avatar" field is read, and only when present.
		if (!TextUtils.isEmpty(fileInfo))
		{
			JsonObject jsonObject = QDGson.getGson()
					.fromJson(fileInfo, JsonObject.class);
			if (jsonObject.has("avatar")) session.setIcon(jsonObject.get("avatar")
					.getAsString());
		}

		// A non-empty friend nickname wins over the name carried in the message.
		QDFriend friend = QDFriendDao.getInstance()
				.getFriendByAccount(session.getId());
		if (friend != null && !friend.getNickName()
				.isEmpty())
			session.setName(friend.getNickName());

		session.setPoint(point);
		// Message times are in milliseconds and the offset is in seconds. The time is cut to whole
		// seconds, shifted, then scaled back: createTime 10500 with offset 3 gives (10 - 3) * 1000
		// = 7000.
		session.setCreateTime(
				((msg.getCreateTime() / 1000)
						- QDLoginInfo.getInstance()
						.getOffsetTime()) * 1000);
		session.setSubject(msg.getSubject());
		session.setMsgId(msg.getMsgId());
		session.setMsgType(msg.getType());

		QDSessionDao.getInstance()
				.insertSession(session);

		return session;
	}

	/**
	 * Builds the session for a secret (ctype 4) message. The id is the peer account prefixed with
	 * "secret_", so it never collides with the plain session for the same peer. Unlike the person
	 * session it takes no icon, top or mute flags and no stored row. A friend nickname still
	 * overrides the name, and the row is written and returned.
	 */
	private QDSession replaceSecretSession(QDMessage msg, int point)
	{
		QDSession session = new QDSession();
		session.setType(4);

		QDFriend friend;
		if (msg.getSenderAccount()
				.equalsIgnoreCase(QDLoginInfo.getInstance()
						.getUserId()))
		{
			session.setId("secret_" + msg.getReceiverAccount());
			friend = QDFriendDao.getInstance()
					.getFriendByAccount(msg.getReceiverAccount());
			session.setName(msg.getReceiverName());
		}
		else
		{
			session.setId("secret_" + msg.getSenderAccount());
			friend = QDFriendDao.getInstance()
					.getFriendByAccount(msg.getSenderAccount());
			session.setName(msg.getSenderName());
		}

		if (friend != null && !friend.getNickName()
				.isEmpty())
			session.setName(friend.getNickName());

		session.setPoint(point);
		session.setCreateTime(
				((msg.getCreateTime() / 1000)
						- QDLoginInfo.getInstance()
						.getOffsetTime()) * 1000);
		session.setSubject(msg.getSubject());
		session.setMsgId(msg.getMsgId());
		session.setMsgType(msg.getType());

		QDSessionDao.getInstance()
				.insertSession(session);

		return session;
	}

	/**
	 * Builds the group session from msg and writes it, unless the stored session for the group is
	 * newer. In that case the stored row is returned untouched, so a late or synced older message
	 * cannot replace the latest preview. The last sender's id and name are kept for the preview
	 * line.
	 */
	private QDSession replaceGroupSession(QDConversation conversation, QDMessage msg, String groupName,
	                                      String groupIcon, int point, boolean isAtSelf)
	{
		QDSession session = new QDSession();
		session.setType(2);
		if (conversation != null)
		{
			session.setIsTop(conversation.getIsTop());
			session.setIsMute(conversation.getNoDisturbingStyle());
		}

		session.setId(msg.getGroupId());
		session.setName(groupName);
		session.setIcon(groupIcon);
		session.setPoint(point);
		session.setCreateTime(
				((msg.getCreateTime() / 1000)
						- QDLoginInfo.getInstance()
						.getOffsetTime()) * 1000);
		session.setSubject(msg.getSubject());
		session.setMsgId(msg.getMsgId());
		session.setMsgType(msg.getType());
		session.setSenderId(msg.getSenderAccount());
		session.setSenderName(msg.getSenderName());

		QDSession oldSession = QDSessionDao.getInstance()
				.getSessionById(msg.getGroupId());
		// Example: stored createTime 9000 and new 7000 returns the stored row. Equal times fall
		// through and overwrite.
		if (oldSession != null && oldSession.getCreateTime() > session.getCreateTime())
			return oldSession;

		// The at-me mark is sticky: once set on the stored row it survives every refresh.
		// Otherwise it is set only when this batch mentioned the user and there is still at least
		// one unread message (point > 0).
		if (oldSession != null && oldSession.getIsAtSelf() == 1)
			session.setIsAtSelf(1);
		else if (isAtSelf && point > 0) session.setIsAtSelf(1);
		else session.setIsAtSelf(0);

		QDSessionDao.getInstance()
				.insertSession(session);

		return session;
	}

	/**
	 * Plays the alert sound and vibrates for a new message. account is the conversation id, or
	 * "-1" for contact applies.
	 */
	private void doVibrateAndRing(String account)
	{
		// A global mute or the mobile do-not-disturb setting (value 1) stops both the sound and
		// the vibration. These checks run before either effect.
		if (QDSDKConfig.getInstance().isHaveMute()) return;
		if (QDLoginInfo.getInstance()
				.getNoDisturbingMobile() == 1) return;

		// The sound is skipped for the conversation the client marks with getDoNotRemindId, but
		// vibration still follows when enabled.
		if (QDSDKConfig.getInstance()
				.isHaveSound() && !TextUtils.equals(account, QDClient.getInstance()
				.getDoNotRemindId()))
			soundHelper.play();

		if (QDSDKConfig.getInstance()
				.isHaveVibrate())
		{
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for a fixed 400 ms.
			vibrator.vibrate(400);
		}
	}

	/**
	 * Acknowledges a personal batch with the item's cid and msgnum under code 604. onReceiveMsg
	 * passes the last item of the list, so one ack covers the whole batch.
	 */
	private void replyMsgRead(QDResponseRCM.ListBean bean)
	{
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("cid", bean.getCid());
		jsonObject.addProperty("msgnum", bean.getMsgNum());
		replyMsgAck(jsonObject.toString(), (short) 604);
	}

	/**
	 * Group counterpart of replyMsgRead: sends the group id and the last item's msgnum under code
	 * 449.
	 */
	private void replyGMsgRead(String groupId, long msgNum)
	{
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("groupid", groupId);
		jsonObject.addProperty("msgnum", msgNum);
		replyMsgAck(jsonObject.toString(), (short) 449);
	}

	/**
	 * Empties and nulls both callback maps and stops and nulls the sound helper. The send, revoke
	 * and receive paths use these fields, so this instance should take no further traffic
	 * afterwards.
	 */
	public void reset()
	{
		callBackMap.clear();
		callBackMap = null;
		revokeCallBackMap.clear();
		revokeCallBackMap = null;

		soundHelper.stopAll();
		soundHelper = null;
	}

	public void exit()
	{
		reset();
	}

	/**
	 * Marks the message as failed (status 2) in the database, then reports errCode to its send
	 * callback once and forgets it. Callers pass the id found through msgOrderMap or carried by
	 * the echoed request.
	 */
	private void onSendFailed(String msgId, String errCode)
	{
		msgOrderMap.remove(msgId);
		QDDbHelper.getInstance()
				.updateMessageStatus(msgId, 2);
		if (callBackMap.get(msgId) != null)
		{
			callBackMap.get(msgId)
					.onError(errCode);
			callBackMap.remove(msgId);
		}
	}

	/**
	 * 发送文本/ 图片/ 语音消息
	 *
	 * @param message 聊天消息实体对象
	 * @param cb      接受回调的接口
	 */
	public void sendMessage(QDMessage message, QDResultCallBack cb)
	{
		// The callback and the order mapping are stored before sendRequest, so they are already in
		// place when any response for this request comes back.
		callBackMap.put(message.getMsgId(), cb);

		final QDRequestMSG commandMsg = new QDRequestMSG(message);
		// Failure responses carry only the head's command order, so this entry is how case 601
		// finds the message id.
		msgOrderMap.put(commandMsg.getHead()
				.getCmdOrder(), message.getMsgId());

		sendRequest(commandMsg);
	}

	/**
	 * Sends a prebuilt JSON payload as-is. No callback is registered and no response case here
	 * reports back.
	 */
	public void sendMuserMsg(String jsonObject)
	{
		QDRequestMuser request = new QDRequestMuser(jsonObject);
		sendRequest(request);
	}

	/**
	 * 发送文本/ 图片/ 语音消息
	 *
	 * @param message 聊天消息实体对象
	 * @param cb      接受回调的接口
	 */
	public void sendGMessage(QDMessage message, QDResultCallBack cb)
	{
		// Same registration as sendMessage. Results arrive as code 419, and an echoed 419 request
		// marks the message failed.
		callBackMap.put(message.getMsgId(), cb);

		final QDRequestGMSG commandMsg = new QDRequestGMSG(message);
		msgOrderMap.put(commandMsg.getHead()
				.getCmdOrder(), message.getMsgId());

		sendRequest(commandMsg);
	}

	/**
	 * 发送系统消息
	 *
	 * @param nickname 接收消息成员的昵称
	 * @param account  接收消息成员的account
	 * @param optype   自定义消息类型
	 */
	public void sendCmdMessage(String account, String nickname, String optype)
	{
		// Payload shape:
		// {"to":[{"id":account,"name":nickname}],"flag":0,"content":"{\"optype\":optype}"}. The
		// content is a JSON string, not a nested object.
		List<Map<String, String>> toList = new ArrayList<>();
		Map<String, String> map = new HashMap<>();
		map.put("id", account);
		map.put("name", nickname);
		toList.add(map);

		JsonObject jsonObject = new JsonObject();
		jsonObject.add("to", QDGson.getGson()
				.toJsonTree(toList));
		jsonObject.addProperty("flag", 0);

		JsonObject jsonContent = new JsonObject();
		jsonContent.addProperty("optype", optype);
		jsonObject.addProperty("content", jsonContent.toString());
		QDRequestSWRT request = new QDRequestSWRT(jsonObject);
		sendRequest(request);
	}

	/**
	 * 发送正在输入
	 */
	public void sendWritingCmd(String account, String nickname)
	{
		// Same payload as sendCmdMessage with optype fixed to "writing". A "writing" push is
		// handled in case 805 and passed to onCmdMessageRead.
		List<Map<String, String>> toList = new ArrayList<>();
		Map<String, String> map = new HashMap<>();
		map.put("id", account);
		map.put("name", nickname);
		toList.add(map);

		JsonObject jsonObject = new JsonObject();
		jsonObject.add("to", QDGson.getGson()
				.toJsonTree(toList));
		jsonObject.addProperty("flag", 0);

		JsonObject jsonContent = new JsonObject();
		jsonContent.addProperty("optype", "writing");
		jsonObject.addProperty("content", jsonContent.toString());
		QDRequestSWRT request = new QDRequestSWRT(jsonObject);
		sendRequest(request);
	}

	/**
	 * 发送阅后即焚消息
	 */
	public void sendSecretMessage(QDMessage message, QDResultCallBack cb)
	{
		// Burn-after-reading send. It uses the same callback and order bookkeeping as sendMessage.
		callBackMap.put(message.getMsgId(), cb);
		QDRequestSMSG requestSMSG = new QDRequestSMSG(message);
		msgOrderMap.put(requestSMSG.getHead()
				.getCmdOrder(), message.getMsgId());
		sendRequest(requestSMSG);
	}

	/**
	 * 撤回消息
	 *
	 * @param message 撤回消息对象
	 * @param cb      回调
	 */
	public void revokeMessage(QDMessage message, QDResultCallBack cb)
	{
		// The revoke callback goes into revokeCallBackMap, keyed by the revoked message id. Code
		// 450 or 617 settles it.
		revokeCallBackMap.put(message.getMsgId(), cb);
		sendRequest(new QDRequestRM(message));
	}

	public void dropGroupMessage(QDMessage message, QDResultCallBack cb)
	{
		// The drop result arrives as code 465, which deletes the local row on success and settles
		// this callback either way.
		callBackMap.put(message.getMsgId(), cb);
		sendRequest(new QDRequestDGM(message));
	}

	/**
	 * 撤回消息
	 *
	 * @param message 撤回消息对象
	 * @param cb      回调
	 */
	public void revokeGMessage(QDMessage message, QDResultCallBack cb)
	{
		revokeCallBackMap.put(message.getMsgId(), cb);
		sendRequest(new QDRequestRGM(message));
	}

	public void sendAVRequest(QDAVCmd avCmd)
	{
		sendRequest(new QDRequestSREQ(avCmd));
	}

	public void sendAVResponse(QDAVCmd avCmd)
	{
		sendRequest(new QDRequestSRET(avCmd));
	}

	public void setMsgRead(QDMessage message)
	{
		// Sends the per-message read receipt. The peer's read pushes come back as code 801 or 811.
		QDRequestSMR request = new QDRequestSMR(message);
		sendRequest(request);
	}

	public void setGMsgRead(QDMessage message)
	{
		QDRequestGSR request = new QDRequestGSR(message);
		sendRequest(request);
	}

	/**
	 * Shorthand for a non-first offline fetch. A first fetch passes true to the overload below.
	 */
	public void fetchOfflineMsg()
	{
		fetchOfflineMsg(false);
	}

	public void fetchOfflineMsg(boolean isFirst)
	{
		sendRequest(new QDRequestOLF(isFirst));
	}

	public void fetchOfflineGMsg()
	{
		fetchOfflineGMsg(false);
	}

	public void fetchOfflineGMsg(boolean isFirst)
	{
		fetchOfflineGMsg("", isFirst);
	}

	public void fetchOfflineGMsg(String groupId)
	{
		fetchOfflineGMsg(groupId, false);
	}

	public void fetchOfflineGMsg(String groupId, boolean isFirst)
	{
		// The group id and first-fetch flag travel in a GOLF params object. onReceiveMsg and
		// onReceiveGMsg call this with a single group id right after a group is added locally.
		QDParamsGOLF paramsGOLF = new QDParamsGOLF();
		paramsGOLF.setGroupId(groupId);
		paramsGOLF.setFirst(isFirst);
		sendRequest(new QDRequestGOLF(paramsGOLF));
	}

	public void deleteConversation(String id)
	{
		sendRequest(new QDRequestDelC(id));
	}

	public void collectMessage(String messageId, QDResultCallBack cb)
	{
		// Overwrites the shared callBack slot, so overlapping collect, delete and read-status
		// calls deliver only to the last one.
		this.callBack = cb;
		sendRequest(new QDRequestCM(messageId));
	}

	public void getCollections(QDResultCallBack cb)
	{
		// The list of collections comes back under code 611 and is parsed into QDCollectMessage
		// objects.
		this.gcCallBack = cb;
		sendRequest(new QDRequestGC());
	}

	public void deleteCollection(String messageId, QDResultCallBack resultCallBack)
	{
		this.callBack = resultCallBack;
		sendRequest(new QDRequestDC(messageId));
	}

	public void getMsgReadStatus(QDMessage message, QDResultCallBack resultCallBack)
	{
		this.callBack = resultCallBack;
		// The request names one group message by group id, message id and message number. Its
		// reply goes to the shared callBack slot.
		JsonObject json = new JsonObject();
		json.addProperty("groupid", message.getGroupId());
		json.addProperty("msgid", message.getMsgId());
		json.addProperty("msgnum", message.getMsgNum());
		sendRequest(new QDRequestGMS(json.toString()));
	}

	public void getAVStatus(String userId, QDResultCallBack resultCallBack)
	{
		// The status string comes back as the first parameter of code 620.
		this.avCallback = resultCallBack;
		sendRequest(new QDRequestGVS(userId));
	}

	/**
	 * 接收消息
	 */
	@Override
	public boolean process(QDBaseCommand command)
	{
		// Responses are dispatched by command code. Requests handed back to process are matched by
		// code in the second branch, and any other command type returns false.
		if (command instanceof QDResponse)
		{
			final QDResponse response = (QDResponse) command;
			switch (response.getCmdCode())
			{
				case 419:
				{
					// result of sending a group message
					int head = response.getHead()
							.getCmdOrder();
					// isCollect marks a successful response. Only then does the content hold a
					// QDResponseGMSG with the server's view of the message.
					if (response.isCollect())
					{
						msgOrderMap.remove(head);

						QDResponseGMSG responseMsg = QDGson.getGson()
								.fromJson(response.getContent(), QDResponseGMSG.class);

						// If the id in the response has a pending revoke callback, the result
						// settles the revoke and the message row is left as it is. Otherwise the
						// row is updated and the send callback fires.
						if (revokeCallBackMap.get(responseMsg.getMsgId()) != null)
						{
							revokeCallBackMap.get(responseMsg.getMsgId())
									.onSuccess(responseMsg);
							revokeCallBackMap.remove(responseMsg.getMsgId());
						}
						else
						{
							QDDbHelper.getInstance()
									.updateMessage(responseMsg);

							if (callBackMap.get(responseMsg.getMsgId()) != null)
							{
								callBackMap.get(responseMsg.getMsgId())
										.onSuccess(responseMsg);
								callBackMap.remove(responseMsg.getMsgId());
							}
						}
					}
					else
					{
						// Failure: only the command order is known, so msgOrderMap maps it back to
						// the message id. The first response parameter becomes the error code.
						onSendFailed(msgOrderMap.get(head), response.getParam(0));
					}
					return true;
				}
				case 420:
					// parseCmdContent extracts the content string and hands it to parseJson. Here
					// a live group batch (isSync false) is stored and shown.
					QDCmdUtil.parseCmdContent(response, new QDCmdUtil.JsonContent()
					{
						@Override
						public void parseJson(String s)
						{
							QDResponseRCM responseRCM = QDGson.getGson()
									.fromJson(s, QDResponseRCM.class);
							onReceiveGMsg(responseRCM, false);
						}
					});
					return true;
				// Acknowledged and consumed, with no local change.
				case 448:
					return true;
				case 450:
				case 617:
				{
					// A revoke has completed. The message is marked revoked, the messages that
					// quote it are updated, and any pending revoke callback gets true once and is
					// removed.
					JsonObject jsonObj = QDGson.getGson()
							.fromJson(response.getContent(), JsonObject.class);
					String msgId = jsonObj.get("msgid")
							.getAsString();
					QDMessageDao.getInstance()
							.changeMessageRevoke(msgId);
					QDMessageDao.getInstance()
							.updateCiteRevokeMessage(msgId);
					if (revokeCallBackMap.containsKey(msgId))
					{
						revokeCallBackMap.get(msgId)
								.onSuccess(true);
						revokeCallBackMap.remove(msgId);
					}
					return false;
				}
				case 620:
					// On success the first parameter is passed to avCallback as the status. Any
					// other outcome reports an empty error string.
					if (response.isCollect())
					{
						avCallback.onSuccess(response.getParam(0));
						return false;
					}
					avCallback.onError("");
					return false;
				case 853:
				{
					// The meeting command is wrapped and handed to the meeting listeners without
					// local storage.
					QDResponseNTE_AV_MEETING meeting = new QDResponseNTE_AV_MEETING(response);
					QDMeetingCallBackManager.getInstance().onMeetingReceive(meeting.getCmd());
					return false;
				}
				case 601:
				case 614:
				case 615:
				{
					// result of sending a personal message
					final int index = response.getHead()
							.getCmdOrder();
					// Success: the order entry is dropped, the stored message is updated from the
					// server's copy, and the send callback fires once.
					if (response.isCollect())
					{
						msgOrderMap.remove(index);

						QDResponseMSG responseMsg = QDGson.getGson()
								.fromJson(response.getContent(), QDResponseMSG.class);
						QDDbHelper.getInstance()
								.updateMessage(responseMsg);

						if (callBackMap.get(responseMsg.getMsgId()) != null)
						{
							callBackMap.get(responseMsg.getMsgId())
									.onSuccess(responseMsg);
							callBackMap.remove(responseMsg.getMsgId());
						}
					}
					else
					{
						// The failure code comes from the first parameter. The message id is
						// recovered through the command order.
						String errCode = response.getParam(0);

						onSendFailed(msgOrderMap.get(index), errCode);
					}
					return true;
				}
				case 800:
					// Reacts to the notice by sending an RCM request built from it.
					readMsg(QDGson.getGson()
							.fromJson(response.getContent(), QDResponseNTE_MSG.class));
					return true;
				case 801:
				{
					String cid;
					long msgnum;
					JsonObject jsonObject = QDGson.getGson().fromJson(response.getContent(), JsonObject.class);
					// A read receipt from the peer: every message sent to recvid up to msgnum is
					// marked as acknowledged, then listeners are told.
					cid = jsonObject.get("cid").getAsString();
					String sender = jsonObject.get("recvid").getAsString();
					msgnum = jsonObject.get("msgnum").getAsLong();
					// A cid starting with "secuser_" belongs to a secret conversation, so the
					// secret message table and callback are used instead.
					if (cid.startsWith("secuser_"))
					{
						QDMessageDao.getInstance().setSecretMessageSendAckLessNum(sender, msgnum);
						QDMessageCallBackManager.getInstance().onSecretMessageRead(sender, msgnum);
					}
					else
					{
						QDMessageDao.getInstance().setMessageSendAckLessNum(sender, msgnum);
						QDMessageCallBackManager.getInstance().onMessageRead(sender, msgnum);
					}

					return true;
				}
				case 804:
				{
					// Reacts to a group notice by requesting that group's messages with GRM.
					JsonObject json = QDGson.getGson()
							.fromJson(response.getContent(), JsonObject.class);
					readGMsg(json.get("groupid")
							.getAsString());
					return true;
				}
				case 805:
				{
					JsonObject obj = QDGson.getGson()
							.fromJson(response.getContent(), JsonObject.class);
					// The push is an object whose "content" holds optype and whose "from" holds id
					// and name. Optypes other than writing, shake and inbox_update are ignored.
					String optype = obj.getAsJsonObject("content")
							.get("optype")
							.getAsString();
					String id = obj.getAsJsonObject("from")
							.get("id")
							.getAsString();
					String name = obj.getAsJsonObject("from")
							.get("name")
							.getAsString();
					if (optype.equalsIgnoreCase("writing"))
					{
						QDMessageCallBackManager.getInstance()
								.onCmdMessageRead(optype, id);
					}
					else if (optype.equalsIgnoreCase("shake"))
					{
						// A shake becomes a command message built by the client and is delivered
						// to listeners as a one-item list. It is not inserted here.
						QDMessage message = QDClient.getInstance()
								.createCmdMessage(id, name, optype, 1);
						List<QDMessage> messageList = new ArrayList<>(1);
						messageList.add(message);
						QDMessageCallBackManager.getInstance()
								.onReceiveMsg(messageList, id);
					}
					else if (optype.equalsIgnoreCase("inbox_update"))
					{
						QDInboxCallBackManager.getInstance()
								.onInboxUpdate();
					}
					return false;
				}
				case 811:
				{
					// The user read this chat on another device: messages from senderid up to
					// msgnum become read, then the session's unread badge is recounted from the
					// database.
					JsonObject responseObj = QDGson.getGson()
							.fromJson(response.getContent(), JsonObject.class);
					String senderId = responseObj.get("senderid")
							.getAsString();
					long msgNum = responseObj.get("msgnum")
							.getAsLong();
					QDMessageDao.getInstance()
							.setMessageReadLessNum(senderId, msgNum);
					int point = QDMessageDao.getInstance()
							.getUnreadCountByAccount(senderId);
					QDSessionDao.getInstance()
							.updateSessionPoint(senderId, point);
					QDSessionCallBackManager.getInstance()
							.onRefresh();
					return true;
				}
				case 812:
				{
					// Group version of 811: messages up to msgnum become read and the group
					// session badge is recounted.
					JsonObject responseObj = QDGson.getGson()
							.fromJson(response.getContent(), JsonObject.class);
					String groupId = responseObj.get("groupid")
							.getAsString();
					long msgNum = responseObj.get("msgnum")
							.getAsLong();
					QDMessageDao.getInstance()
							.setGMessageReadLessNum(groupId, msgNum);
					int point = QDMessageDao.getInstance()
							.getUnreadCountByGroupId(groupId);
					QDSessionDao.getInstance()
							.updateSessionPoint(groupId, point);
					QDSessionCallBackManager.getInstance()
							.onRefresh();
					return false;
				}
				case 464:
					QDCmdUtil.parseCmdContent(response, new QDCmdUtil.JsonContent()
					{
						@Override
						public void parseJson(String s)
						{
							QDResponseRCM responseRCM = QDGson.getGson()
									.fromJson(s, QDResponseRCM.class);
							// A content string that parses to nothing ends processing. The group
							// read state is adjusted only when the group still has an unread
							// message (-1 means none).
							if (responseRCM == null) return;

							String groupId = responseRCM.getGroupId();
							if (QDMessageDao.getInstance()
									.getLastUnreadMsgNumByGroupId(groupId) != -1)
							{
								QDMessageDao.getInstance()
										.setGMessageReadLessNum(groupId, responseRCM.getCurMsgnum());
								QDSessionDao.getInstance()
										.updateSessionPoint(groupId, QDMessageDao.getInstance()
												.getUnreadCountByGroupId(groupId));
								QDSessionCallBackManager.getInstance()
										.onRefresh();
							}

							// The synced batch is stored with isSync true, so group and member
							// tables are not rewritten from old notifications.
							onReceiveGMsg(responseRCM, true);
						}
					});
					return false;
				case 465:
				{
					// result of dropping a group message
					if (response.isCollect())
					{
						// Success content carries the dropped message id. The local row is deleted
						// before the drop callback hears true.
						String msgId = QDGson.getGson()
								.fromJson(response.getContent(), JsonObject.class)
								.get("msgid")
								.getAsString();
						QDMessageDao.getInstance()
								.deleteMessageByMsgId(msgId);
						if (callBackMap.get(msgId) != null)
							callBackMap.get(msgId)
									.onSuccess(true);
						callBackMap.remove(msgId);
						return false;
					}
					// On failure the id comes from the response property "msgid" and the callback
					// gets an empty error.
					String msgId = response.getProp("msgid");
					if (callBackMap.get(msgId) != null)
						callBackMap.get(msgId)
								.onError("");
					callBackMap.remove(msgId);
					return false;
				}
				case 466:
					// Without a registered callBack the response is consumed silently. On success
					// the raw content string is passed through unparsed.
					if (this.callBack != null)
					{
						if (response.isCollect())
						{
							QDCmdUtil.parseCmdContent(response, new QDCmdUtil.JsonContent()
							{
								@Override
								public void parseJson(String s)
								{
									callBack.onSuccess(s);
								}
							});
						}
						else
						{
							this.callBack.onError(response.getParam(0));
						}
					}
					return true;
				case 600:
					QDCmdUtil.parseCmdContent(response, new QDCmdUtil.JsonContent()
					{
						@Override
						public void parseJson(String s)
						{
							// Sync of one personal conversation: read and acknowledgement states
							// are brought up to the server's numbers first, then the list is
							// stored by onReceiveMsg.
							final QDResponseRCM responseRCM = QDGson.getGson()
									.fromJson(s, QDResponseRCM.class);

							final String cid = responseRCM.getCid();
							int ctype = responseRCM.getCtype();
							// The cid must split into at least three parts. Part 1 is taken as an
							// account and part 2 as another. If part 1 is the current user, part 2
							// is the peer. Example: "u_me_bob" with user "me" gives peer "bob".
							String[] array = cid.split("_");
							if (array.length > 2)
							{
								String acc = array[1];
								String sender = array[2];
								if (acc.equalsIgnoreCase(QDLoginInfo.getInstance()
										.getUserId())) acc = sender;
								final long msgNum = responseRCM.getCurMsgnum();
								final long toMsgNum = responseRCM.getToCurMsgNum();
								// Secret chats mark received messages read up to curMsgnum and
								// sent messages acknowledged up to toCurMsgNum, without touching
								// the session badge.
								if (ctype == 4)
								{
									QDMessageDao.getInstance()
											.setSecretMessageReadByAccount(acc, msgNum);
									QDMessageDao.getInstance()
											.setSecretMessageSendAckLessNum(acc, toMsgNum);
								}
								else
								{
									// -1 means the peer has no unread message or no successfully
									// sent message. The matching update, and the badge refresh,
									// happen only when there is something to change.
									long lastUnreadMsgNum = QDMessageDao.getInstance()
											.getLastUnreadMsgNumByAccount(acc);
									long lastMsgNum = QDMessageDao.getInstance()
											.getLastSendOkMsgNumByAccount(acc);
									if (lastUnreadMsgNum != -1)
									{
										QDMessageDao.getInstance()
												.setMessageReadLessNum(acc, msgNum);
										QDSessionDao.getInstance()
												.updateSessionPoint(acc, QDMessageDao.getInstance()
														.getUnreadCountByAccount(acc));
										QDSessionCallBackManager.getInstance()
												.onRefresh();
									}
									if (lastMsgNum != -1)
									{
										QDMessageDao.getInstance()
												.setMessageSendAckLessNum(acc, toMsgNum);
									}
								}
							}
							onReceiveMsg(responseRCM, true);
						}
					});
					return false;
				case 602:
					QDCmdUtil.parseCmdContent(response, new QDCmdUtil.JsonContent()
					{
						@Override
						public void parseJson(String s)
						{
							// Live personal batch: stored and shown with isSync false.
							QDResponseRCM responseRCM = QDGson.getGson()
									.fromJson(s, QDResponseRCM.class);
							onReceiveMsg(responseRCM, false);
						}
					});
					return true;
				case 603:
					return true;
				case 610:
				case 612:
					// Collect and delete-collection results: true on success, the first parameter
					// as the error otherwise, each only when callBack is set.
					if (response.isCollect())
					{
						if (this.callBack != null)
							this.callBack.onSuccess(true);
						return false;
					}
					if (this.callBack != null)
						this.callBack.onError(response.getParam(0));
					return false;
				case 611:
					if (response.isCollect())
					{
						if (this.gcCallBack != null)
						{
							QDCmdUtil.parseCmdContent(response, new QDCmdUtil.JsonContent()
							{
								@Override
								public void parseJson(String s)
								{
									// Empty content means there are no collections and yields an
									// empty list rather than an error.
									if (TextUtils.isEmpty(s))
									{
										gcCallBack.onSuccess(new ArrayList<>());
									}
									else
									{
										// The content is an object whose "list" array is
										// deserialized into QDCollectMessage items.
										JsonObject jsonObject = QDGson.getGson()
												.fromJson(s, JsonObject.class);
										List<QDCollectMessage> collectList = QDGson.getGson()
												.fromJson(jsonObject.get("list")
														.getAsJsonArray()
														.toString(), new TypeToken<List<QDCollectMessage>>()
												{
												}.getType());
										gcCallBack.onSuccess(collectList);
									}
								}
							});
						}
						return false;
					}
					if (this.gcCallBack != null)
						this.gcCallBack.onError(response.getParam(0));
					return false;
				case 822:
				{
					// The push is acknowledged before the call is handed to the audio/video
					// listeners.
					QDResponseNTE_AV_SREQ request = new QDResponseNTE_AV_SREQ(response);
					replyNTEAck(request.getAck());
					QDAvCallBackManager.getInstance()
							.onAvCall(request.getCmd());
					return true;
				}
				case 823:
				{
					// Same order as 822: acknowledge first, then forward the peer's answer.
					QDResponseNTE_AV_SRET requestSet = new QDResponseNTE_AV_SRET(response);
					replyNTEAck(requestSet.getAck());
					QDAvCallBackManager.getInstance()
							.onAvResponse(requestSet.getCmd());
					return true;
				}
				case 824:
					// Only notifies listeners. There is no payload and no local state change.
					QDAvCallBackManager.getInstance()
							.onAvOtherPlatformResponse();
					return false;
				default:
					return false;
			}
		}
		else if (command instanceof QDRequest)
		{
			// A request handed back to process: group (419) and personal (601) sends are marked
			// failed with error code "10086" using the id the request carries.
			QDRequest request = (QDRequest) command;
			switch (request.getCmdCode())
			{
				case 419:
					onSendFailed(((QDRequestGMSG) request).getMsgId(), "10086");
					return true;
				case 601:
					onSendFailed(((QDRequestMSG) request).getMsgId(), "10086");
					return true;
				// These requests are consumed with no further action.
				case 420:
				case 602:
				case 603:
					return true;
				default:
					return false;
			}
		}

		return false;
	}

	/**
	 * Stores one personal batch and applies its notifications. The curMsgnum and toCurMsgNum
	 * values decide which incoming items count as read and which outgoing items count as
	 * delivered. isSync is true for code 600 and false for 602, and it suppresses group-table
	 * writes and tag updates. Notifications change contacts, groups and sessions immediately.
	 * Ordinary items are collected and written together at the end, and a single session is
	 * rebuilt from the newest of them.
	 */
	private void onReceiveMsg(QDResponseRCM responseRCM, boolean isSync)
	{
		long curMsgNum = responseRCM.getCurMsgnum();
		long toCurMsgNum = responseRCM.getToCurMsgNum();

		List<QDResponseRCM.ListBean> list = responseRCM.getList();

		// An empty or missing list returns before any ack is sent.
		if (list == null || list.size() == 0) return;

		QDLog.e("1111", "cid " + responseRCM.getCid() + " size " + list.size());
		// The last item's msgnum acknowledges the whole batch before any item is processed.
		replyMsgRead(list.get(list.size() - 1));

		// friendList and friendIdList stay index-aligned: every add puts the friend and its
		// account at the same position, so one index removes both.
		List<QDMessage> messageList = new ArrayList<>();
		List<QDMessage> messageDelayList = new ArrayList<>();
		List<QDApply> friendApplyList = new ArrayList<>();
		List<QDFriend> friendList = new ArrayList<>();
		List<String> friendIdList = new ArrayList<>();
		QDMessage message;
		QDResponseRCM.ListBean.UBean from, to;

		long msgNum;
		for (QDResponseRCM.ListBean listBean : list)
		{
			from = listBean.getFrom();
			to = listBean.getTo();
			String type = listBean.getType();
			if (type.equalsIgnoreCase("notify"))
			{
				// A notification whose content is still a string cannot be read as JSON and is
				// skipped.
				if (listBean.getContent() instanceof String) continue;

				JsonObject content = (JsonObject) listBean.getContent();
				String optype = content.get("optype")
						.getAsString();
				if (optype.equalsIgnoreCase("friend_invite"))
				{
					// The current user's own invites are not stored as applies.
					if (content.get("id")
							.getAsString()
							.equalsIgnoreCase(QDLoginInfo.getInstance()
									.getUserId()))
						continue;

					QDFriend friend = QDFriendDao.getInstance()
							.getFriendByAccount(content.get("id")
									.getAsString());
					QDApply apply = createApply(content);
					// An invite counts as read when the batch already covers it (msgNum <=
					// curMsgNum), when the sender is already a friend, or when it is at least
					// 432000000 ms (five days) old. For example, an invite with msgNum 7 and
					// curMsgNum 9 is read.
					if (listBean.getMsgNum() <= curMsgNum || friend != null ||
							System.currentTimeMillis() - apply.getCreateTime() >= 432000000L)
						apply.setIsRead(1);

					if (friend != null) apply.setStatus(0);

					friendApplyList.add(apply);
				}
				else if (optype.equalsIgnoreCase("friend_reply"))
				{
					int replyStatus = content.get("replystatus")
							.getAsInt();
					// When content id is the current user, the other party is the `to` user.
					// Status 1 marks the apply accepted and adds `to` as a friend using
					// send_py_first and send_avatar. Status 2 only marks the apply refused.
					if (content.get("id")
							.getAsString()
							.equalsIgnoreCase(QDLoginInfo.getInstance()
									.getUserId()))
					{
						String sendAccount = to.getId();
						if (replyStatus == 1)
						{
							QDApplyDao.getInstance()
									.setFriendApplyStatusAndRead(sendAccount, 1);
							QDFriend friend = new QDFriend();
							friend.setAccount(to.getId());
							friend.setName(to.getName());
							friend.setNameSp(content.get("send_py_first")
									.getAsString());
							friend.setIcon(content.get("send_avatar")
									.getAsString());
							friendList.add(friend);
							friendIdList.add(to.getId());

							message = createMessage(listBean);
							message.setIsRead(1);
							messageList.add(message);

							QDContactCallBackManager.getInstance()
									.onRefresh();
						}
						else if (replyStatus == 2)
						{
							QDApplyDao.getInstance()
									.setFriendApplyStatusAndRead(sendAccount, 2);
						}
					}
					else
					{
						// When the content describes someone else, only an acceptance matters:
						// that person becomes a friend through createFriend, which also subscribes
						// to their status.
						if (replyStatus == 1)
						{
							QDFriend friend = createFriend(content);
							friendList.add(friend);
							friendIdList.add(friend.getAccount());
							message = createMessage(listBean);
							message.setIsRead(1);
							messageList.add(message);

							QDContactCallBackManager.getInstance()
									.onRefresh();
						}
					}
				}
				else if (optype.equalsIgnoreCase("friend_removed"))
				{
					String account = content.get("id")
							.getAsString();
					if (account.equalsIgnoreCase(QDLoginInfo.getInstance()
							.getUserId()))
						account = to.getId();
					// A friend added and removed within the same batch is simply dropped from both
					// lists, so it never reaches the database. Otherwise the stored friend, its
					// session and its messages are deleted at once.
					if (friendIdList.contains(account))
					{
						// the friend was added earlier in this batch, so drop it before it is stored
						int index = friendIdList.indexOf(account);
						friendIdList.remove(index);
						friendList.remove(index);
					}
					else
					{
						deleteFriend(account);
						QDSessionCallBackManager.getInstance()
								.onRefresh();
						QDContactCallBackManager.getInstance()
								.onRefresh();
					}
				}
				else if (optype.equalsIgnoreCase("friend_nick"))
				{
					// Updates the stored friend's nickname and first-letter key in place.
					String account = content.get("account")
							.getAsString();
					String nickName = content.get("nick")
							.getAsString();
					String nameSp = content.get("py_first")
							.getAsString();
					QDFriendDao.getInstance()
							.updateFriendInfo(account, nickName, nameSp);
					QDContactCallBackManager.getInstance()
							.onRefresh();
				}
				else if (optype.equalsIgnoreCase("group_apply"))
				{
					// Applies made by the current user are skipped. The rest use the same read
					// rules as friend invites, except that existing friendship is not a factor.
					if (content.get("applyid")
							.getAsString()
							.equalsIgnoreCase(QDLoginInfo.getInstance()
									.getUserId()))
						continue;

					QDApply apply = createGroupApply(content);
					if (listBean.getMsgNum() <= curMsgNum ||
							System.currentTimeMillis() - apply.getCreateTime() >= 432000000L)
						apply.setIsRead(1);
					friendApplyList.add(apply);
				}
				else if (optype.equalsIgnoreCase("group_removeduser") || optype.equalsIgnoreCase("group_delete") ||
						optype.equalsIgnoreCase("group_userleave"))
				{
					// The current user left or lost a group. Except for a plain leave, a read
					// notice is stored and shown in the group session first. The group is then
					// removed from the listeners' view and its session and messages are deleted.
					String groupId = content.get("id")
							.getAsString();
					if (!optype.equalsIgnoreCase("group_userleave"))
					{
						String groupName = content.get("name")
								.getAsString();
						message = createGMessage(groupId, groupName, listBean);
						message.setIsRead(1);
						QDMessageDao.getInstance()
								.insertMessage(message);
						int point = QDMessageDao.getInstance()
								.getUnreadCountByGroupId(groupId);

						// 当前会话被删
						replaceGroupSession(QDConversationDao.getInstance()
								.getConversationByIdAndType(groupId, 1), message, groupName, "", point, false);

						// 将更新消息抛出，更新当前聊天框中的数据
						QDSessionCallBackManager.getInstance()
								.onRefresh();
						List<QDMessage> msgList = new ArrayList<>(1);
						msgList.add(message);
						QDMessageCallBackManager.getInstance()
								.onReceiveMsg(msgList, groupId);
					}

					// During sync the group row is kept. Only a live notice deletes it.
					if (!isSync)
					{
						QDGroupDao.getInstance()
								.deleteGroup(groupId);
					}

					// Listeners are told that the current user was removed from the group.
					List<String> member = new ArrayList<>(1);
					member.add(QDLoginInfo.getInstance()
							.getUserId());

					QDGroupCallBackManager.getInstance()
							.memberRemoved(groupId, member);

					// This runs after the notice was stored and shown above, so listeners see the
					// message before the group's session and messages are removed.
					QDUtil.deleteGroupSessionAndMessage(groupId);
				}
				else if (optype.equalsIgnoreCase("group_joineduser") || optype.equalsIgnoreCase("group_apply_join"))
				{
					// The notification body is deserialized as the group. Its id is taken from
					// "id", and targetInfo is decoded when present.
					QDGroup group = QDGson.getGson()
							.fromJson(content.toString(), QDGroup.class);
					group.setId(content.get("id")
							.getAsString());
					String targetInfo = group.getTargetInfo();
					if (!TextUtils.isEmpty(targetInfo))
					{
						group.setTargetInfo(QDUtil.decodeString(targetInfo));
					}
					if (!isSync)
					{
						QDGroupDao.getInstance()
								.insertGroup(group);

						// A live join also fetches the new group's offline messages.
						fetchOfflineGMsg(group.getId());
					}

					message = createGMessage(group.getId(), group.getName(), listBean);
					message.setIsRead(1);
					QDMessageDao.getInstance()
							.insertMessage(message);
					int point = QDMessageDao.getInstance()
							.getUnreadCountByGroupId(group.getId());
					replaceGroupSession(QDConversationDao.getInstance()
							.getConversationByIdAndType(group.getId(), 1), message, group.getName(), group.getIcon(), point, false);

					QDSessionCallBackManager.getInstance()
							.onRefresh();
					List<QDMessage> msgList = new ArrayList<>(1);
					msgList.add(message);
					QDMessageCallBackManager.getInstance()
							.onReceiveMsg(msgList, group.getId());
					// When the current user sent the join apply, it is marked accepted and read,
					// and the contact list is refreshed.
					if (optype.equalsIgnoreCase("group_apply_join"))
					{
						if (from.getId()
								.equalsIgnoreCase(QDLoginInfo.getInstance()
										.getUserId()))
						{
							String applyId = content.get("id")
									.getAsString();
							QDApplyDao.getInstance()
									.setGroupApplyStatusAndRead(to.getId(), applyId, 1);
							QDContactCallBackManager.getInstance()
									.onRefresh();
						}
					}
				}
				else if (optype.equalsIgnoreCase("group_apply_reject"))
				{
					// The matching refusal: only the current user's own apply is marked as
					// refused.
					if (from.getId()
							.equalsIgnoreCase(QDLoginInfo.getInstance()
									.getUserId()))
					{
						String applyId = content.get("id")
								.getAsString();
						QDApplyDao.getInstance()
								.setGroupApplyStatusAndRead(to.getId(), applyId, 2);
						QDContactCallBackManager.getInstance()
								.onRefresh();
					}
				}
				else if (optype.equalsIgnoreCase("user_cancelmsg"))
				{
					// A personal revoke. Unknown messages are ignored. Depending on the
					// C_FLAG_CANCEL_NOT_STORAGE flag the row is deleted or marked revoked, and
					// quotes of it are updated in both cases.
					String msgId = content.get("msgid")
							.getAsString();
					message = QDMessageDao.getInstance()
							.getMessageByMsgId(msgId);
					if (message == null) continue;
					if (QDUtil.isMatchCFlag(QDAceConfig.C_FLAG_CANCEL_NOT_STORAGE))
						QDMessageDao.getInstance()
								.deleteMessageByMsgId(message.getMsgId());
					else QDMessageDao.getInstance()
							.changeMessageRevoke(msgId);

					QDMessageDao.getInstance()
							.updateCiteRevokeMessage(msgId);

					// The session is the peer's: the sender, or the receiver when the current user
					// sent it.
					String sessionId = listBean.getFrom()
							.getId();
					if (sessionId.equalsIgnoreCase(QDLoginInfo.getInstance()
							.getUserId()))
						sessionId = listBean.getTo()
								.getId();

					QDSession session = QDSessionDao.getInstance()
							.getSessionById(sessionId);
					boolean sessionChanged = false;

					// Revoking an unread message lowers the badge by one.
					if (session != null && message.getIsRead() == 0)
					{
						int point = session.getPoint();
						point--;
						session.setPoint(point);
						sessionChanged = true;
					}
					// When the revoked message is the session preview, the preview moves to the
					// newest remaining message in delete mode, or its subject is cleared if none
					// is left. In mark mode it shows the fixed recall text with type "cancel".
					if (session != null && session.getMsgId()
							.equalsIgnoreCase(msgId))
					{
						if (QDUtil.isMatchCFlag(QDAceConfig.C_FLAG_CANCEL_NOT_STORAGE))
						{
							QDMessage newMessage = QDMessageDao.getInstance()
									.getLastMessageByAccount(sessionId);
							if (newMessage == null)
							{
								session.setSubject("");
							}
							else
							{
								session.setSubject(newMessage.getSubject());
								session.setMsgId(newMessage.getMsgId());
							}
						}
						else
						{
							session.setMsgType("cancel");
							if (listBean.getFrom()
									.getId()
									.equalsIgnoreCase(QDLoginInfo.getInstance()
											.getUserId()))
								session.setSubject("您撤回了一条消息");
							else
								session.setSubject(listBean.getFrom()
										.getName() + "撤回了一条消息");
						}
						sessionChanged = true;
					}

					// The session is written and refreshed only if the badge or preview changed.
					// The revoke callback fires either way.
					if (sessionChanged)
					{
						QDSessionDao.getInstance()
								.updateSession(session);

						QDSessionCallBackManager.getInstance()
								.onRefresh();
					}

					QDMessageCallBackManager.getInstance()
							.onMessageCanceled(sessionId, msgId);
				}
				else if (optype.equalsIgnoreCase("conversion_delete"))
				{
					// The conversation removed is keyed by the peer account: to when from is the
					// current user, otherwise from.
					String sessionId;
					if (from.getId()
							.equalsIgnoreCase(QDLoginInfo.getInstance()
									.getUserId()))
					{
						sessionId = to.getId();
					}
					else
					{
						sessionId = from.getId();
					}
					QDSessionDao.getInstance()
							.deleteSessionById(sessionId);
					QDSessionCallBackManager.getInstance()
							.onRefresh();
				}
				else if (optype.equalsIgnoreCase("conversion_modify"))
				{
					// The pushed conversation settings are stored, and the session's top and mute
					// flags are updated to match.
					QDConversation conversation = QDGson.getGson()
							.fromJson(content.toString(), QDConversation.class);
					QDConversationDao.getInstance()
							.insertConversation(conversation);
					QDSessionDao.getInstance()
							.updateSessionIsTopAndMute(conversation.getConversionId(), conversation.getIsTop(), conversation.getNoDisturbingStyle());
					QDSessionCallBackManager.getInstance()
							.onRefresh();
				}
				else if (optype.equalsIgnoreCase("placenotify"))
				{
					// Placement notices use a strict comparison: with curMsgNum 10, msgNum 9 is
					// read but msgNum 10 stays unread.
					message = createMessage(listBean);
					if (message.getMsgNum() < curMsgNum)
					{
						message.setIsRead(1);
					}
					else
					{
						message.setIsRead(0);
					}
					// ctype 100 notices are stored in their own insert and announced through the
					// circle listeners. They never touch a session.
					message.setCtype(100);
					messageDelayList.add(message);
				}
				else if (optype.equalsIgnoreCase("wps_changeshowtip"))
				{
					// The message is stored only when is_showtip is 1. The file-change listeners
					// are told in every case, keyed by the peer account.
					message = createMessage(listBean);
					if (content.get("is_showtip")
							.getAsInt() == 1)
					{
						message.setIsRead(1);
						messageList.add(message);
					}

					String receiverId = message.getSenderAccount();
					if (receiverId.equalsIgnoreCase(QDLoginInfo.getInstance()
							.getUserId()))
						receiverId = message.getReceiverAccount();

					QDWpsFileCallBackManager.getInstance()
							.onWpsFileChange(receiverId, QDGson.getGson()
									.toJson(content), false);
				}
				else if (optype.equalsIgnoreCase("av_send"))
				{
					// Only synced history turns a call event into a read call record. "AudioEnd"
					// marks it as an audio call and any other command name as video.
					if (isSync)
					{
						String cmdName = content.get("cmdname")
								.getAsString();
						boolean isAudio = cmdName.equalsIgnoreCase("AudioEnd");
						message = createMessage(listBean);
						message.setIsRead(1);
						if (isAudio)
						{
							message.setType("netaudio");
							message.setSubject("[语音通话]");
						}
						else
						{
							message.setType("netvideo");
							message.setSubject("[视频通话]");
						}
						message.setContent("对方已取消");
						messageList.add(message);
					}
				}
				else if (optype.equalsIgnoreCase("chat_update_tag"))
				{
					// A live push replaces the whole tab table with the decoded list and then
					// notifies tab listeners. Sync ignores it.
					if (!isSync)
					{
						String data = QDUtil.decodeString(content.get("list")
								.getAsString());
						QDTabDao.getInstance()
								.deleteTable();

						List<QDTabEntity> tabList = QDGson.getGson()
								.fromJson(data, new TypeToken<List<QDTabEntity>>()
								{
								}.getType());

						QDTabDao.getInstance()
								.insertTabList(tabList);

						QDTabUpdateCallBackManager.getInstance()
								.onTabUpdate();
					}
				}
			}
			else if (type.equalsIgnoreCase("formview") || type.equalsIgnoreCase("news"))
			{
				// A formview with ctype 0 is built like a chat message. Other formview and news
				// items are built as app messages, which always count as incoming.
				if (type.equalsIgnoreCase("formview") && listBean.getCtype() == 0)
					message = createMessage(listBean);
				else message = createAppMessage(listBean);
				msgNum = message.getMsgNum();
				// Incoming messages up to curMsgNum become read and outgoing ones up to
				// toCurMsgNum become status 3. With curMsgNum 5, an incoming msgNum 5 is read and
				// msgNum 6 stays unread.
				if (msgNum <= curMsgNum && message.getDirection() == 1)
					message.setIsRead(1);
				if (msgNum <= toCurMsgNum && message.getDirection() == 0)
					message.setStatus(3);
				messageList.add(message);

				int flag = message.getFlag();
				// Flag bit 8 on an unread item records a type 3 sync id for the sender and raises
				// the new-deal config flag.
				if ((flag & 8) == 8 &&
						message.getIsRead() == 0)
				{
					QDSyncId syncId = new QDSyncId();
					syncId.setType(3);
					syncId.setGroupId(message.getSenderAccount());
					syncId.setSyncId("1");
					QDSyncIdDao.getInstance()
							.insertSyncId(syncId);
					QDSDKConfig.getInstance()
							.setConfigNewDealMsg(true);
				}

				// Flag bit 2 on an unread item is raised to the notice listeners at once.
				if ((flag & 2) == 2 &&
						message.getIsRead() == 0)
					QDNoticeCallBackManager.getInstance()
							.onNotice(message);
			}
			else if (type.equalsIgnoreCase("confirmed"))
			{
				// A confirmation notice names the confirmed message in the decoded extdata at
				// data.msgid. An empty extdata skips the item.
				if (TextUtils.isEmpty(listBean.getExtdata()
						.toString()))
					continue;

				String dataString = QDUtil.decodeString(listBean.getExtdata()
						.toString());
				JsonObject obj = QDGson.getGson()
						.fromJson(dataString, JsonObject.class);
				String msgId = obj.getAsJsonObject("data")
						.get("msgid")
						.getAsString();
				QDMessageDao.getInstance()
						.updateMessageType(msgId, "confirmed");
				QDMessageCallBackManager.getInstance()
						.onMessageConfirmed(msgId);
				// In a sync batch the confirmed message may be in this batch and not stored yet.
				// The list copy is retyped as well so the final insert keeps the change.
				if (isSync)
				{
					for (QDMessage tempMsg : messageList)
					{
						if (tempMsg.getMsgId()
								.equalsIgnoreCase(msgId))
						{
							tempMsg.setType("confirmed");
							break;
						}
					}
				}
			}
			else
			{
				// Every other type is treated as an ordinary chat message.
				message = createMessage(listBean);

				if (message.getType()
						.equalsIgnoreCase("custom") &&
						!TextUtils.isEmpty(message.getExtData()))
				{
					try
					{
						JsonObject jsonObject = QDGson.getGson()
								.fromJson(message.getExtData(), JsonObject.class);
						String worktype = jsonObject.get("type")
								.getAsString();
						// A custom message of type "clearlocalmsg" deletes local messages older
						// than it and sessions older than its session-adjusted time, then is
						// dropped itself. Unparsable extdata falls through and the message is kept
						// as normal.
						if (worktype.equalsIgnoreCase("clearlocalmsg"))
						{
							long time = message.getCreateTime();
							long sessionTime = ((message.getCreateTime() / 1000)
									- QDLoginInfo.getInstance()
									.getOffsetTime()) * 1000;
							QDMessageDao.getInstance()
									.deleteMessageBeforeTime(time);
							QDSessionDao.getInstance()
									.deleteSessionBeforeTime(sessionTime);
							QDMessageCallBackManager.getInstance()
									.onMessageClear();
							continue;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				// Flag bit 0x20 on a text message stores it as type "confirmed".
				if ((message.getFlag() & 0x20) == 0x20 && message.getType()
						.equalsIgnoreCase("text"))
					message.setType("confirmed");

				msgNum = message.getMsgNum();
				if (msgNum <= curMsgNum &&
						message.getDirection() == 1)
				{
					message.setIsRead(1);
				}
				if (msgNum <= toCurMsgNum &&
						message.getDirection() == 0)
				{
					message.setStatus(3);
				}

				messageList.add(message);
			}
		}

		// Applies are written first. Only an unread apply rings, with "-1" as the account, unless
		// do-not-disturb is on.
		if (friendApplyList.size() != 0 || friendList.size() != 0)
		{
			boolean hasUnreadApply = false;
			if (friendApplyList.size() != 0)
			{
				QDApplyDao.getInstance()
						.insertApplyList(friendApplyList);
				for (QDApply apply : friendApplyList)
				{
					if (apply.getIsRead() == 0)
					{
						hasUnreadApply = true;
						break;
					}
				}
			}
			if (friendList.size() != 0)
				QDFriendDao.getInstance()
						.insertFriends(friendList);

			if (!QDUtil.isDisturb() && hasUnreadApply) doVibrateAndRing("-1");

			QDContactCallBackManager.getInstance()
					.onRefresh();

			QDSessionCallBackManager.getInstance()
					.onRefresh();
		}

		// Placement notices get their own insert and notify the circle listeners.
		if (messageDelayList.size() != 0)
		{
			QDMessageDao.getInstance()
					.insertMessageList(messageDelayList);

			QDCircleCallBackManager.getInstance()
					.onCircleReceive();
		}

		if (messageList.size() != 0)
		{
			QDMessageDao.getInstance()
					.insertMessageList(messageList);

			// The session is rebuilt from the newest message only, so the whole batch is treated
			// as one conversation. The unread badge is counted from the database after the insert.
			Map<String, Object> messageMap = getMaxTimeMessage(messageList);
			QDMessage msg = (QDMessage) messageMap.get("msg");
			boolean needVibrate = (boolean) messageMap.get("isHave");
			String sender = msg.getSenderAccount();
			String recv = msg.getReceiverAccount();
			// The peer is the sender, or the receiver when the current user sent the newest
			// message.
			if (sender.equalsIgnoreCase(QDLoginInfo.getInstance()
					.getUserId())) sender = recv;

			int point;
			// The unread count comes from the table that matches the ctype: app code for 3, secret
			// messages for 4, account otherwise.
			if (msg.getCtype() == 3)
			{
				point = QDMessageDao.getInstance()
						.getUnreadCountByAppCode(sender);
			}
			else if (msg.getCtype() == 4)
			{
				point = QDMessageDao.getInstance()
						.getUnreadSecretCountByAccount(sender);
			}
			else
			{
				point = QDMessageDao.getInstance()
						.getUnreadCountByAccount(sender);
			}

			boolean isDisturb = false;
			// Secret sessions are built without a conversation record, so only the global
			// do-not-disturb can silence them.
			if (msg.getCtype() == 4)
			{
				replaceSecretSession(msg, point);
			}
			else
			{
				QDConversation conversation = QDConversationDao.getInstance()
						.getConversationByIdAndType(sender, msg.getCtype());
				replacePersonSession(conversation, msg, point);

				if (conversation != null && conversation.getNoDisturbingStyle() == 1)
					isDisturb = true;
			}

			// Alerts need an unread incoming item, a conversation not set to mute style 1, and
			// global do-not-disturb off.
			if (needVibrate && !isDisturb && !QDUtil.isDisturb())
				doVibrateAndRing(sender);

			QDMessageCallBackManager.getInstance()
					.onReceiveMsg(messageList, sender);
		}
	}

	/**
	 * Stores one group batch and applies its notifications. The local group row may be missing
	 * until a create or join notice in this batch supplies it. isSync is true for code 464 and
	 * false for 420. In sync mode, notices only add messages and do not rewrite group or member
	 * tables, while revoke, delete and notice-removal changes run in either mode. Messages are
	 * inserted together and the group session is rebuilt from the newest.
	 */
	private void onReceiveGMsg(QDResponseRCM responseRCM, boolean isSync)
	{
		String groupId = responseRCM.getGroupId();
		QDGroup group = QDGroupDao.getInstance()
				.getGroupById(groupId);

		long curMsgNum = responseRCM.getCurMsgnum();

		List<QDResponseRCM.ListBean> list = responseRCM.getList();

		// An empty or missing list returns before the ack.
		if (list == null || list.size() == 0) return;

		// The last item's message number acknowledges the whole batch.
		replyGMsgRead(groupId, list.get(list.size() - 1)
				.getMsgNum());

		// Tracks the group name from create, join and rename notices, for use when no group row
		// exists.
		String groupName = "";
		List<QDMessage> messageList = new ArrayList<>();
		QDMessage message;
		for (QDResponseRCM.ListBean listBean : list)
		{
			if (listBean.getType()
					.equalsIgnoreCase("notify"))
			{
				if (listBean.getContent() instanceof String) continue;
				JsonObject content = (JsonObject) listBean.getContent();
				String optype = content.get("optype")
						.getAsString();
				// without a local group only these notifications can be handled
				if (!optype.equalsIgnoreCase("group_create") &&
						!optype.equalsIgnoreCase("group_joinuser") &&
						!optype.equalsIgnoreCase("group_apply_join") && group == null)
					continue;
				// The guard above makes group non-null in every case except the three that create
				// it, so those other cases may call group.getName().
				switch (optype)
				{
					// The creation notice is stored as read. Only a live batch stores the group
					// row, with targetInfo decoded.
					case "group_create":
						groupName = content.get("name")
								.getAsString();
						message = createGMessage(groupId, groupName, listBean);
						message.setIsRead(1);
						messageList.add(message);
						if (!isSync)
						{
							group = QDGson.getGson()
									.fromJson(content.toString(), QDGroup.class);
							group.setId(groupId);
							String targetInfo = group.getTargetInfo();
							if (!TextUtils.isEmpty(targetInfo))
							{
								group.setTargetInfo(QDUtil.decodeString(targetInfo));
							}
							QDGroupDao.getInstance()
									.insertGroup(group);
						}
						break;
					// A live join stores the group, fetches its offline messages, saves the
					// members and notifies listeners. From then on the local group variable points
					// at the new row.
					case "group_joinuser":
						QDGroup joinGroup = QDGson.getGson()
								.fromJson(content.toString(), QDGroup.class);
						groupName = joinGroup.getName();
						message = createGMessage(groupId, joinGroup.getName(), listBean);
						message.setIsRead(1);
						messageList.add(message);
						if (!isSync)
						{
							joinGroup.setId(content.get("id")
									.getAsString());
							QDGroupDao.getInstance()
									.insertGroup(joinGroup);

							fetchOfflineGMsg(joinGroup.getId());

							QDMessage message3 = createGMessage(joinGroup.getId(), joinGroup.getName(), listBean);
							messageList.add(message3);
							message3.setIsRead(1);

							// userinfo lists members as "account;name;icon;nameSp" entries
							// separated by "|". Example: "u1;n1;i1;a|u2;n2;i2;b" becomes two
							// members, each with role 0.
							String userInfo = content.get("userinfo")
									.getAsString();
							List<QDGroupMember> list1 = new ArrayList<>();
							if (userInfo.contains("|"))
							{
								String[] array = userInfo.split("\\|");
								for (String anArray : array)
									list1.add(createMember(anArray.split(";"), groupId));
							}
							else
							{
								list1.add(createMember(userInfo.split(";"), groupId));
							}
							QDGroupMemberDao.getInstance()
									.insertMemberList(list1);
							QDGroupCallBackManager.getInstance()
									.memberJoined(groupId, list1);
							group = joinGroup;
						}
						break;
					// The group row is built from the notice whether or not it is a sync batch. It
					// is stored and its offline messages fetched only in live mode.
					case "group_apply_join":
						group = QDGson.getGson()
								.fromJson(content.toString(), QDGroup.class);
						group.setId(content.get("id")
								.getAsString());
						groupName = group.getName();
						String targetInfo = group.getTargetInfo();
						if (!TextUtils.isEmpty(targetInfo))
						{
							group.setTargetInfo(QDUtil.decodeString(targetInfo));
						}

						if (!isSync)
						{
							QDGroupDao.getInstance()
									.insertGroup(group);

							fetchOfflineGMsg(group.getId());
						}

						message = createGMessage(group.getId(), group.getName(), listBean);
						message.setIsRead(1);
						messageList.add(message);

						// When the current user is the applicant, the apply for this group is
						// marked accepted and read.
						if (listBean.getFrom()
								.getId()
								.equalsIgnoreCase(QDLoginInfo.getInstance()
										.getUserId()))
						{
							QDApplyDao.getInstance()
									.setGroupApplyStatusAndRead(listBean.getTo()
											.getId(), groupId, 1);
							QDContactCallBackManager.getInstance()
									.onRefresh();
						}
						break;
					// In live mode only the leading account of each userinfo entry is kept:
					// "u1;x|u2;y" gives [u1, u2].
					case "group_removeuser":
						message = createGMessage(groupId, group.getName(), listBean);
						message.setIsRead(1);
						messageList.add(message);
						if (!isSync)
						{
							String userInfo = content.get("userinfo")
									.getAsString();
							List<String> members = new ArrayList<>();
							if (userInfo.contains("|"))
							{
								String[] userArray = userInfo.split("\\|");
								for (String anUserArray : userArray)
									members.add(anUserArray.split(";")[0]);
							}
							else
							{
								String account = userInfo.split(";")[0];
								members.add(account);
							}
							// the group id goes first in the array passed to the database helper
							members.add(0, groupId);
							String[] membersArray = new String[members.size()];
							membersArray = members.toArray(membersArray);

							QDDbHelper.getInstance()
									.deleteGroupMembers(membersArray);

							// The group id is removed again so listeners receive only member
							// accounts.
							members.remove(0);
							QDGroupCallBackManager.getInstance()
									.memberRemoved(groupId, members);
						}
						break;
					// The in-memory name changes at once, so later items in this batch use it. A
					// message is added only when the notice carries a subject.
					case "group_rename":
						String name = content.get("name")
								.getAsString();
						groupName = name;
						group.setName(name);
						if (!TextUtils.isEmpty(listBean.getSubject()))
						{
							message = createGMessage(groupId, group.getName(), listBean);
							message.setIsRead(1);
							messageList.add(message);
						}
						if (!isSync)
						{
							// Live mode rewrites the stored group from the notice and passes the
							// row to the group listeners.
							QDGroup group1 = QDGson.getGson()
									.fromJson(content.toString(), QDGroup.class);
							group1.setId(groupId);
							String targetInform = group1.getTargetInfo();
							if (!TextUtils.isEmpty(targetInform))
							{
								group1.setTargetInfo(QDUtil.decodeString(targetInform));
							}
							QDGroupDao.getInstance()
									.insertGroup(group1);
							QDGroupCallBackManager.getInstance()
									.updateGroupInfo(groupId, group1);
						}
						break;
					case "group_createnotice":
					case "group_updatenotice":
						message = createGMessage(groupId, group.getName(), listBean);
						message.setIsRead(1);
						// Both create and update notices are tagged "group_createnotice". The
						// notice text becomes the message text, notice_id becomes the source id,
						// and extData1 is set to "0".
						message.setExtData("group_createnotice");
						String notice = content.get("notice")
								.getAsString();
						message.setText(notice);
						if (content.has("notice_id"))
						{
							String noticeId = content.get("notice_id")
									.getAsString();
							message.setSourceMsgId(noticeId);
						}
						message.setExtData1("0");
						messageList.add(message);
						break;
					// If the deleted notice is the group's unread notice, that notice is marked
					// read and listeners get a delete with id "-1". Every message sourced from the
					// notice is then deleted.
					case "group_deletenotice":
						if (content.has("notice_id"))
						{
							String noticeId = content.get("notice_id")
									.getAsString();
							QDMessage localMessage = QDMessageDao.getInstance()
									.getUnreadNoticeMessageByGroupId(groupId);
							if (localMessage != null && TextUtils.equals(localMessage.getSourceMsgId(), noticeId))
							{
								QDMessageDao.getInstance()
										.setNoticeMessageReadByGroupId(groupId);
								QDMessageCallBackManager.getInstance()
										.onDeleMessage(groupId, "-1");
							}

							QDMessageDao.getInstance()
									.deleteMessageByGroupIdAndSourceId(groupId, noticeId);
						}
						break;
					// Live mode updates the member's group nickname in storage and in listeners.
					case "group_setnickname":
						if (!isSync)
						{
							String user = content.get("user")
									.getAsString();
							String nickname = content.get("nickname")
									.getAsString();
							QDDbHelper.getInstance()
									.updateMemberNickName(groupId, user, nickname);
							QDGroupCallBackManager.getInstance()
									.updateNickName(groupId, user, nickname);
						}
						break;
					case "group_setmanager":
						message = createGMessage(groupId, group.getName(), listBean);
						message.setIsRead(1);
						messageList.add(message);
						if (!isSync)
						{
							String ownerInfo = content.get("userinfo")
									.getAsString();
							// Only the account before the first ";" matters. The new role is
							// stored and passed to listeners.
							String[] userArray = ownerInfo.split(";");
							int role = content.get("role")
									.getAsInt();
							QDDbHelper.getInstance()
									.updateMemberRole(groupId, userArray[0], role);

							QDGroupCallBackManager.getInstance()
									.managerChange(groupId, userArray[0], role);
						}
						break;
					case "group_changeowner":
						message = createGMessage(groupId, group.getName(), listBean);
						message.setIsRead(1);
						messageList.add(message);
						if (!isSync)
						{
							String owner = content.get("owner")
									.getAsString();
							// The old owner becomes a member first, then the new owner gets role 2
							// and the group row records the new owner.
							QDDbHelper.getInstance()
									.changeOwnerToMember(groupId);
							QDDbHelper.getInstance()
									.updateMemberRole(groupId, owner, 2);
							QDGroupDao.getInstance()
									.updateGroupOwner(groupId, owner);
							QDGroupCallBackManager.getInstance()
									.ownerChange(groupId, owner);
						}
						break;
					case "group_modifymute":
						if (!TextUtils.isEmpty(listBean.getSubject()))
						{
							message = createGMessage(groupId, group.getName(), listBean);
							message.setIsRead(1);
							messageList.add(message);
						}
						if (!isSync)
						{
							String userInfo = content.get("userinfo")
									.getAsString();
							String account;
							List<String> member = new ArrayList<>();
							// An empty userinfo means the mute_expire value applies to the whole
							// group rather than to members.
							if (TextUtils.isEmpty(userInfo))
							{
								QDDbHelper.getInstance()
										.updateGroupMute(groupId, content.get("mute_expire")
												.getAsInt());

								QDGroupCallBackManager.getInstance()
										.muteChange(groupId, content.get("mute_expire")
												.getAsInt());
							}
							else
							{
								// For several members the database array holds the accounts
								// followed by the group id. "u1;a|u2;b" gives [u1, u2, gid].
								if (userInfo.contains("|"))
								{
									String[] userArray = userInfo.split("\\|");
									// member accounts followed by the group id
									String[] array = new String[userArray.length + 1];
									for (int i = 0; i < userArray.length; i++)
									{
										array[i] = userArray[i].split(";")[0];
										member.add(userArray[i].split(";")[0]);
									}
									array[userArray.length] = groupId;
									QDDbHelper.getInstance()
											.updateMemberMute(array, content.get("mute_expire")
													.getAsInt());

									QDGroupCallBackManager.getInstance()
											.memberMuteChange(groupId, member, content.get("mute_expire")
													.getAsInt());
								}
								else
								{
									// A single member is updated through the member DAO by group
									// id and account.
									String[] array = userInfo.split(";");
									account = array[0];
									QDGroupMemberDao.getInstance()
											.updateMemberMute(groupId, account, content.get("mute_expire")
													.getAsInt());
									member.add(userInfo.split(";")[0]);
								}

								QDGroupCallBackManager.getInstance()
										.memberMuteChange(groupId, member, content.get("mute_expire")
												.getAsInt());
							}
						}
						break;
					// The leave notice is stored tagged with its optype, and the leaving member
					// (first field of userinfo) is deleted in both modes.
					case "group_userleave":
						message = createGMessage(groupId, group.getName(), listBean);
						message.setIsRead(1);
						message.setExtData(optype);
						messageList.add(message);
						String ownerInfo = content.get("userinfo")
								.getAsString();
						String[] userArray = ownerInfo.split(";");
						QDGroupMemberDao.getInstance()
								.deleteGroupMember(groupId, userArray[0]);
						break;
					// Group revoke: the row is marked revoked and its quotes updated. If the
					// revoked message was unread, the badge drops by one.
					case "group_cancelmsg":
						String msgId = content.get("msgid")
								.getAsString();
						QDMessage localMessage = QDMessageDao.getInstance()
								.getMessageByMsgId(msgId);
						QDMessageDao.getInstance()
								.changeMessageRevoke(msgId);
						QDMessageDao.getInstance()
								.updateCiteRevokeMessage(msgId);
						QDSession session = QDSessionDao.getInstance()
								.getSessionById(groupId);
						if (session != null && localMessage != null && localMessage.getIsRead() == 0)
							session.setPoint(session.getPoint() - 1);
						if (session != null && session.getMsgId()
								.equalsIgnoreCase(msgId))
						{
							session.setMsgType("cancel");
							// When the revoked message is the preview, the subject names the local
							// sender, or the notice's sender if the message is not stored, and the
							// at-me mark is cleared.
							session.setSubject((localMessage != null ? localMessage.getSenderName() : listBean.getFrom()
									.getName()) + "撤回一条消息");
							session.setIsAtSelf(0);
						}
						if (session != null)
						{
							QDSessionDao.getInstance()
									.updateSession(session);

							QDSessionCallBackManager.getInstance()
									.onRefresh();
						}
						QDMessageCallBackManager.getInstance()
								.onMessageCanceled(groupId, msgId);
						break;
					// The message is deleted outright. If it was the preview, the preview id and
					// subject are emptied rather than moved to an earlier message.
					case "group_destorymsg":
						msgId = content.get("msgid")
								.getAsString();
						localMessage = QDMessageDao.getInstance()
								.getMessageByMsgId(msgId);
						QDMessageDao.getInstance()
								.deleteMessageByMsgId(msgId);
						session = QDSessionDao.getInstance()
								.getSessionById(groupId);
						if (session != null)
						{
							if (localMessage != null && localMessage.getIsRead() == 0)
								session.setPoint(session.getPoint() - 1);
							if (TextUtils.equals(session.getMsgId(), msgId))
							{
								session.setMsgId("");
								session.setSubject("");
							}
							QDSessionDao.getInstance()
									.updateSession(session);
						}
						QDMessageCallBackManager.getInstance()
								.onDeleMessage(groupId, msgId);
						break;
					case "group_sharefile":
						message = createGMessage(groupId, group.getName(), listBean);
						message.setIsRead(1);
						messageList.add(message);
						break;
					// extdata is decoded as JSON. With update_msgid it updates an earlier post.
					// When the new status is 1 and the earlier post is stored, that post's own
					// extData gets status 1 instead of being replaced by the incoming data.
					case "jielong_post":
						String extData = (String) listBean.getExtdata();
						String data = QDUtil.decodeString(extData);
						JsonObject jsonObject = QDGson.getGson()
								.fromJson(data, JsonObject.class);
						message = createGMessage(groupId, group.getName(), listBean);
						if (jsonObject.has("update_msgid"))
						{
							String sourceMsgId = jsonObject.get("update_msgid")
									.getAsString();
							JsonObject dataObj = jsonObject.get("data")
									.getAsJsonObject();
							if (dataObj.get("status")
									.getAsInt() == 1)
							{
								QDMessage sourceMessage = QDMessageDao.getInstance()
										.getMessageByMsgId(sourceMsgId);
								if (sourceMessage != null)
								{
									jsonObject = QDGson.getGson()
											.fromJson(sourceMessage.getExtData(), JsonObject.class);
									jsonObject.get("data")
											.getAsJsonObject()
											.addProperty("status", 1);
								}
							}
							// The chosen JSON is written to the earlier post and also to this
							// message, which points back to the earlier post through sourceMsgId.
							QDMessageDao.getInstance()
									.updateMessageExtData(sourceMsgId, QDGson.getGson()
											.toJson(jsonObject));
							message.setExtData(QDGson.getGson()
									.toJson(jsonObject));
							message.setSourceMsgId(sourceMsgId);
						}
						message.setIsRead(1);
						messageList.add(message);
						break;
					// Only tells listeners to reload the group's pinned messages. Nothing is
					// stored.
					case "group_set_msg_top":
						QDMessageCallBackManager.getInstance()
								.onMessageSetTopOrUnTop(groupId);
						break;
					// The is_white value is stored on the group and passed to listeners.
					case "group_set_white":
						int isWhite = content.get("is_white")
								.getAsInt();
						QDGroupDao.getInstance()
								.updateGroupIsWhite(groupId, isWhite);

						QDGroupCallBackManager.getInstance()
								.isWhite(groupId, isWhite);
						break;
					// The robot notice is stored, and its decoded extData is handed to the
					// listeners.
					case "group_imrobot_set":
						message = createGMessage(groupId, group.getName(), listBean);
						message.setIsRead(1);
						messageList.add(message);
						QDGroupCallBackManager.getInstance()
								.robotChange(groupId, message.getExtData());
						break;
					// Same rule as the personal case: stored only when is_showtip is 1, with
					// listeners told every time, keyed by group.
					case "wps_changeshowtip":
						message = createGMessage(groupId, group.getName(), listBean);
						if (content.get("is_showtip")
								.getAsInt() == 1)
						{
							message.setIsRead(1);
							messageList.add(message);
						}

						QDWpsFileCallBackManager.getInstance()
								.onWpsFileChange(groupId, QDGson.getGson()
										.toJson(content), true);
						break;
					// The message uses the name collected in this batch, which stays empty unless
					// an earlier item set it. Only MeetReq and MeetClose are stored, while every
					// live item goes to the meeting listeners.
					case "avmeet_send":
						message = createGMessage(groupId, groupName, listBean);
						final String cmdName = content.get("cmdname")
								.getAsString();
						if (cmdName.equalsIgnoreCase("MeetReq") || cmdName.equalsIgnoreCase("MeetClose"))
						{
							message.setIsRead(1);
							messageList.add(message);
						}
						if (!isSync)
							QDMeetingCallBackManager.getInstance()
									.onP2PMeetingReceive(message);
						break;
					default:
						break;
				}
			}
			else if (group != null)
			{
				// Ordinary group messages are kept only for a known group. Incoming ones up to
				// curMsgNum become read, and groups have no delivered status.
				message = createGMessage(groupId, group.getName(), listBean);
				if (message.getMsgNum() <= curMsgNum && message.getDirection() == 1)
				{
					message.setIsRead(1);
				}
				messageList.add(message);
			}
		}

		// The session badge is recounted after the insert, and the session is rebuilt from the
		// newest message.
		if (messageList.size() != 0)
		{
			QDMessageDao.getInstance()
					.insertMessageList(messageList);

			Map<String, Object> messageMap = getMaxTimeMessage(messageList);
			message = (QDMessage) messageMap.get("msg");
			boolean needVibrate = (boolean) messageMap.get("isHave");
			int point = QDMessageDao.getInstance()
					.getUnreadCountByGroupId(groupId);

			// The stored group's name and icon win. Without a row, the name gathered from notices
			// is used with no icon.
			String subject = groupName;
			String icon = "";
			if (group != null)
			{
				subject = group.getName();
				icon = group.getIcon();
			}
			// isAtSelf is true when an unread incoming message in the batch mentions the current
			// user. replaceGroupSession makes the mark sticky.
			boolean isAtSelf = (boolean) messageMap.get("isAtSelf");
			QDConversation conversation = QDConversationDao.getInstance()
					.getConversationByIdAndType(groupId, 1);
			replaceGroupSession(conversation, message, subject, icon, point, isAtSelf);

			boolean isDisturb = false;
			if (conversation != null && conversation.getNoDisturbingStyle() == 1)
				isDisturb = true;

			// Alerts follow the same rule as the personal path, keyed by group id.
			if (needVibrate && !isDisturb && !QDUtil.isDisturb())
				doVibrateAndRing(groupId);

			QDMessageCallBackManager.getInstance()
					.onReceiveMsg(messageList, groupId);
		}
	}

	private void readMsg(QDResponseNTE_MSG msg)
	{
		// Reacts to a new-message notice by requesting the messages it names with an RCM request.
		sendRequest(new QDRequestRCM(msg));
	}

	private void readGMsg(String groupId)
	{
		sendRequest(new QDRequestGRM(groupId));
	}

	/**
	 * Converts a personal list item into a message row. Direction, read flag, file status and
	 * status are all chosen from who sent it. Sender and receiver beans are kept as JSON for later
	 * avatar lookups. extdata is decoded unless empty, and the file is kept only when present.
	 */
	private QDMessage createMessage(QDResponseRCM.ListBean listBean)
	{
		QDMessage message = new QDMessage();
		message.setCid(listBean.getCid());
		message.setCtype(listBean.getCtype());
		message.setContent(listBean.getContent()
				.toString());
		message.setSourceMsgId(listBean.getSourceMsgId());

		if (TextUtils.isEmpty(listBean.getExtdata()
				.toString()))
		{
			message.setExtData("");
		}
		else
		{
			message.setExtData(QDUtil.decodeString(listBean.getExtdata()
					.toString()));
		}

		message.setFlag(listBean.getFlag());

		QDResponseRCM.ListBean.UBean from = listBean.getFrom();
		QDResponseRCM.ListBean.UBean to = listBean.getTo();

		String fromId = from.getId();
		String toId = to.getId();
		int platform = from.getPlatform();
		// A message to oneself counts as outgoing only when it comes from platform 5. Otherwise it
		// is treated as incoming and unread.
		if (fromId.equalsIgnoreCase(toId))
		{
			if (platform == 5)
			{
				// sync message
				message.setDirection(0);
				message.setIsRead(1);
				message.setFileStatus(1);
				message.setStatus(1);
			}
			else
			{
				message.setDirection(1);
				message.setIsRead(0);
				message.setFileStatus(3);
				message.setStatus(4);
			}
		}
		else
		{
			// With different ends, the current user as sender means outgoing (direction 0, read,
			// status 1). Anything else is incoming (direction 1, unread, status 4).
			if (fromId.equalsIgnoreCase(QDLoginInfo.getInstance()
					.getUserId()))
			{
				// message from other PC
				message.setDirection(0);
				message.setIsRead(1);
				message.setFileStatus(1);
				message.setStatus(1);
			}
			else
			{
				// receive message
				message.setIsRead(0);
				message.setDirection(1);
				message.setFileStatus(3);
				message.setStatus(4);
			}
		}
		message.setSenderAccount(fromId);
		message.setSenderName(from.getName());
		message.setReceiverAccount(to.getId());
		message.setReceiverName(to.getName());
		message.setType(listBean.getType());
		message.setSubject(listBean.getSubject());
		message.setText(listBean.getText());
		message.setMsgNum(listBean.getMsgNum());
		message.setMsgId(listBean.getMsgId());
		// The creation time is the sender bean's date.
		message.setCreateTime(from.getDate());
		message.setSenderInfo(QDGson.getGson()
				.toJson(from));
		message.setReceiverInfo(QDGson.getGson()
				.toJson(to));

		if (listBean.getFile() != null) message.setFileInfo(listBean.getFile()
				.toString());

		return message;
	}

	/**
	 * Builds an app or news row. The sender is the refer user when present, the direction is
	 * always incoming, and the time comes from the from bean. No receiver, source id or file is
	 * recorded, and the read flag is left for the caller to set.
	 */
	private QDMessage createAppMessage(QDResponseRCM.ListBean listBean)
	{
		QDMessage message = new QDMessage();
		message.setCid(listBean.getCid());
		message.setCtype(listBean.getCtype());
		message.setContent(listBean.getContent()
				.toString());

		if (TextUtils.isEmpty(listBean.getExtdata()
				.toString()))
		{
			message.setExtData("");
		}
		else
		{
			message.setExtData(QDUtil.decodeString(listBean.getExtdata()
					.toString()));
		}

		message.setFlag(listBean.getFlag());

		if (listBean.getRefer() != null)
		{
			message.setSenderAccount(listBean.getRefer()
					.getId());
			message.setSenderName(listBean.getRefer()
					.getName());
		}
		message.setDirection(1);
		message.setMsgId(listBean.getMsgId());

		message.setMsgNum(listBean.getMsgNum());
		message.setType(listBean.getType());
		message.setSubject(listBean.getSubject());
		message.setText(listBean.getText());
		message.setCreateTime(listBean.getFrom()
				.getDate());

		message.setSenderInfo(QDGson.getGson()
				.toJson(listBean.getRefer()));

		return message;
	}

	/**
	 * Builds a group row with ctype 1. Direction and read state follow only whether the current
	 * user sent it. The group name is whatever the caller passes, which may be empty during early
	 * notices.
	 */
	private QDMessage createGMessage(String groupId, String groupName, QDResponseRCM.ListBean listBean)
	{
		QDMessage message = new QDMessage();
		message.setGroupId(groupId);
		message.setGroupName(groupName);
		message.setCtype(1);
		message.setContent(listBean.getContent()
				.toString());
		message.setSourceMsgId(listBean.getSourceMsgId());
		if (TextUtils.isEmpty(listBean.getExtdata()
				.toString()))
		{
			message.setExtData("");
		}
		else
		{
			message.setExtData(QDUtil.decodeString(listBean.getExtdata()
					.toString()));
		}
		message.setFlag(listBean.getFlag());

		QDResponseRCM.ListBean.UBean from = listBean.getFrom();
		QDResponseRCM.ListBean.UBean to = listBean.getTo();

		String account = from.getId();
		if (account.equalsIgnoreCase(QDLoginInfo.getInstance()
				.getUserId()))
		{
			message.setDirection(0);
			message.setIsRead(1);
			message.setFileStatus(1);
			message.setStatus(1);
		}
		else
		{
			message.setDirection(1);
			message.setIsRead(0);
			message.setFileStatus(3);
			message.setStatus(4);
		}

		message.setSenderAccount(account);
		message.setSenderName(from.getName());
		message.setType(listBean.getType());
		message.setSubject(listBean.getSubject());
		message.setText(listBean.getText());
		message.setMsgNum(listBean.getMsgNum());
		message.setMsgId(listBean.getMsgId());
		message.setCreateTime(from.getDate());
		message.setSenderInfo(QDGson.getGson()
				.toJson(from));
		message.setReceiverInfo(QDGson.getGson()
				.toJson(to));

		if (listBean.getFile() != null) message.setFileInfo(listBean.getFile()
				.toString());

		// Only incoming text messages are checked for mentions. Every other message gets isAtSelf
		// 0.
		if (message.getType()
				.equalsIgnoreCase("text") && message.getDirection() == 1)
			message.setIsAtSelf(isAtSelf(message.getContent()));
		else message.setIsAtSelf(0);

		return message;
	}

	/**
	 * Returns 1 when the content JSON has an "at" array with an entry whose userid is the current
	 * user or "*". Example: {"at":[{"userid":"*"}]} gives 1. Empty content or content with no "at"
	 * array gives 0.
	 */
	private int isAtSelf(String content)
	{
		if (!TextUtils.isEmpty(content))
		{
			JsonObject contentObj = QDGson.getGson()
					.fromJson(content, JsonObject.class);
			if (contentObj.has("at"))
			{
				if (contentObj.get("at")
						.isJsonArray())
				{
					JsonArray atList = contentObj.getAsJsonArray("at");
					int size = atList.size();
					for (int i = 0; i < size; i++)
					{
						JsonObject o = atList.get(i)
								.getAsJsonObject();
						String userid = o.get("userid")
								.getAsString();
						if (userid.equalsIgnoreCase(QDLoginInfo.getInstance()
								.getUserId()) || userid.equalsIgnoreCase("*"))
							return 1;

					}
				}
			}
		}
		return 0;
	}

	/**
	 * Builds a friend from a reply notice. id, name, avatar and py_first must be present, and
	 * nickname defaults to empty. Every flag and contact field starts empty or 0. Creating the
	 * friend also subscribes to their online status.
	 */
	private QDFriend createFriend(JsonObject content)
	{
		QDFriend friend = new QDFriend();
		friend.setAccount(content.get("id")
				.getAsString());
		friend.setName(content.get("name")
				.getAsString());
		if (content.has("nickname")) friend.setNickName(content.get("nickname")
				.getAsString());
		else friend.setNickName("");
		friend.setIcon(content.get("avatar")
				.getAsString());
		friend.setNote("");
		friend.setNameSp(content.get("py_first")
				.getAsString());
		friend.setMobile("");
		friend.setEmail("");
		friend.setIsTop(0);
		friend.setDisturbStyle(0);
		friend.setIsBlack(0);
		friend.setExtData("");
		friend.setExtData1("");

		QDClient.getInstance()
				.subscribeStatus(friend.getAccount());

		return friend;
	}

	/**
	 * Builds a friend apply (type 0) aimed at the current user, unread and pending. operadate is
	 * in seconds and is scaled to milliseconds: 1000 becomes 1000000, which is what the five-day
	 * age check compares against.
	 */
	private QDApply createApply(JsonObject content)
	{
		QDApply apply = new QDApply();
		String id = content.get("id")
				.getAsString();
		apply.setId(id);
		apply.setName(content.get("name")
				.getAsString());
		if (content.has("avatar")) apply.setExtData(content.get("avatar")
				.getAsString());
		apply.setIsRead(0);
		apply.setStatus(0);
		apply.setType(0);
		apply.setValidation(content.get("desc")
				.getAsString());
		apply.setTargetId(QDLoginInfo.getInstance()
				.getUserId());
		long date = content.get("operadate")
				.getAsLong() * 1000L;
		apply.setCreateTime(date);

		return apply;
	}

	/**
	 * The array must hold at least four fields, in the order account, name, icon, nameSp. New
	 * members get role 0.
	 */
	private QDGroupMember createMember(String[] userArray, String groupId)
	{
		QDGroupMember member = new QDGroupMember();
		member.setGroupId(groupId);
		member.setName(userArray[1]);
		member.setRole(0);
		member.setAccount(userArray[0]);
		member.setIcon(userArray[2]);
		member.setNameSp(userArray[3]);
		return member;
	}

	/**
	 * Builds a group apply (type 1). The applicant comes from applyid and applyname, the group id
	 * becomes the target, and the group name goes into extData. The time is scaled from seconds as
	 * in createApply.
	 */
	private QDApply createGroupApply(JsonObject content)
	{
		QDApply apply = new QDApply();
		apply.setId(content.get("applyid")
				.getAsString());
		apply.setName(content.get("applyname")
				.getAsString());
		apply.setIsRead(0);
		apply.setStatus(0);
		apply.setType(1);
		apply.setValidation(content.get("desc")
				.getAsString());
		apply.setTargetId(content.get("id")
				.getAsString());
		apply.setExtData(content.get("name")
				.getAsString());

		long date = content.get("operadate")
				.getAsLong() * 1000L;
		apply.setCreateTime(date);

		return apply;
	}

	/**
	 * Removes the friend together with its session and stored messages.
	 */
	private void deleteFriend(String account)
	{
		QDFriendDao.getInstance()
				.deleteFriendByAccount(account);
		QDSessionDao.getInstance()
				.deleteSessionById(account);
		QDMessageDao.getInstance()
				.deleteMessageByAccount(account);
	}

	/**
	 * Scans the batch once. "msg" is the message with the largest createTime, with the earliest
	 * one winning ties. "isHave" is true for any unread incoming message, and "isAtSelf" for any
	 * unread incoming mention. An empty list leaves "msg" null.
	 */
	public Map<String, Object> getMaxTimeMessage(List<QDMessage> msgList)
	{
		Map<String, Object> map = new HashMap<>();
		QDMessage message = null;
		boolean isHave = false;
		boolean isAtSelf = false;
		int size = msgList.size();
		for (int i = 0; i < size; i++)
		{
			QDMessage msg = msgList.get(i);
			if (msg.getIsRead() == 0 && msg.getDirection() == 1) isHave = true;
			if (msg.getDirection() == 1 && msg.getIsAtSelf() == 1 && msg.getIsRead() == 0)
				isAtSelf = true;
			// Example: createTimes 5, 9, 9 select the second message, since only a strictly later
			// time replaces the current choice.
			if (i == 0 || message.getCreateTime() < msg.getCreateTime()) message = msg;
		}
		map.put("msg", message);
		map.put("isHave", isHave);
		map.put("isAtSelf", isAtSelf);
		return map;
	}
}
