/*
 * Group chat screen layered on a base chat activity: it loads the group's history, marks it read,
 * and keeps the title, input bar, banners and per-member name and icon maps in step with the
 * group's mute, role and membership state. onCreate works in a fixed order: the adapter and
 * handler come first, then messages are loaded and marked read before the delayed unread-mention
 * check reads the fields that marking sets, and then the group record drives mute state, title,
 * banners and the remote info load. After onCreate registers it with four callback managers
 * (removed in onDestroy), incoming messages and group, member, meeting and file events update
 * these fields and views. applyMuteState and applyUnmuteState are the only places that switch the
 * input bar between the text box and a disabled voice button that shows the reason.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDGroupCallBack;
import com.eldanix.base.callback.QDGroupCallBackManager;
import com.eldanix.base.callback.QDMeetingCallBack;
import com.eldanix.base.callback.QDMeetingCallBackManager;
import com.eldanix.base.callback.QDMessageCallBack;
import com.eldanix.base.callback.QDMessageCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.callback.QDWpsFileCallBack;
import com.eldanix.base.callback.QDWpsFileCallBackManager;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDAtClickSpan;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDChatAdapter;
import com.qd.teamwork.entity.QDRobotEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.GroupUpdateEvent;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.reflect.TypeToken;

public class QDGroupChatActivity extends QDChatActivity implements QDMessageCallBack,QDGroupCallBack,QDMeetingCallBack,QDWpsFileCallBack{

	/**
	 * Y of the last ACTION_DOWN on the chat list while the mention hint is visible; together with
	 * lastTouchY it detects a downward drag of more than 100 pixels.
	 */
	public float downTouchY;
	public float lastTouchY;
	/**
	 * Created in onCreate and used only to delay scheduleHistoryCheck by 300 ms.
	 */
	public Handler handler;
	/**
	 * Current user's role in the group. Role 0 is the only role checked against mute flags; any
	 * other value skips them. ownerChange sets 2 when the user becomes owner.
	 */
	public int groupRole;
	/**
	 * Cached group record; null when it is not in the database, after the user is removed, or
	 * after the closing group event, so several handlers test it before use.
	 */
	public QDGroup group;
	
	
	/**
	 * Set by markMessagesRead when the loaded window holds an unread message that mentions the
	 * user.
	 */
	public boolean hasUnreadAtSelf;
	
	/**
	 * Adapter position of that mention in the loaded list; stays -1 until one is found.
	 */
	public int firstUnreadAtIndex = -1;
	
	/**
	 * Position the list scrolls to when the mention hint is tapped; scheduleHistoryCheck sets it.
	 */
	public int scrollTargetIndex = -1;
	
	/**
	 * Latest unread mention read from the database when none is in the loaded window;
	 * scheduleHistoryCheck uses its time to load the gap.
	 */
	public QDMessage lastUnreadAtMessage;
    /** 用户id和群内昵称的映射关系*/
	public Map<String, String> memberNicknames;
	/**
	 * Account to icon map rebuilt by refreshMembers and handed to the adapter alongside
	 * memberNicknames.
	 */
	public Map<String, String> memberIcons;


	/**
	 * Wires the settings button, send button, mention hint, top-message banner and list touch
	 * handling; onCreate calls it once, after messages are marked read.
	 */
	@SuppressLint("ClickableViewAccessibility") private void setListeners() {
		ivTitleRight.setOnClickListener(new MultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				hideInputPanels();
				Intent intent = new Intent(context, QDGroupSettingActivity.class);
				intent.putExtra("groupId", groupId);
				startActivity(intent);
			}
		});
		
		sendButton.setOnClickListener(new MultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				// Reads the group fresh from the database rather than the cached field; with no
				// group record nothing is sent.
				QDGroup group = QDGroupDao.getInstance().getGroupById(groupId);
				if(group == null){
					return;
				}
				QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(groupId,QDLoginInfo.getInstance().getUserId());
				// A user with no member row counts as role 0, so the mute checks still apply to
				// them.
				int userRole = member == null ? 0:member.getRole();
				if(userRole == 0){
					// Only role 0 is blocked; when both flags are set, the group-wide mute toast
					// wins over the personal one.
					if(group.getIsMute() != 0 || (member != null && member.getIsMute() != 0)){
						if(group.getIsMute() !=0){
							QDUtil.showToast(context, R.string.group_all_mute);
							return;
						}else {
							if (member != null && member.getIsMute() != 0){	
								QDUtil.showToast(context, R.string.self_mute);
								return;
							}
						}
					}
				}
				String text = inputEdit.getText().toString();
				// Whitespace-only input is ignored, but the text that is sent keeps its
				// surrounding spaces.
				if(TextUtils.isEmpty(text.trim())){
					return;
				}
				text = filterBadWords(text);
				QDMessage message;
				// Mention spans come from the editor, and their start and length are measured on
				// the editor's current text and stored in each span before the message is built.
				QDAtClickSpan[] spans = inputEdit.getText().getSpans(0, inputEdit.length(), QDAtClickSpan.class);
				if(spans.length == 0){
					message = QDClient.getInstance().createGTextMessage(groupId, chatName, text);
				}else {
					boolean hasRobot = false;
					for (QDAtClickSpan span : spans) {
						// A mention whose user id has the prefix "virrobot_" marks the message
						// with flag 16 once it is built.
						if(span.getUserId().startsWith("virrobot_")){
							hasRobot = true;
						}
						int start = inputEdit.getText().getSpanStart(span);
						int end = inputEdit.getText().getSpanEnd(span);
						span.setStartIndex(start);
						span.setLength(end - start);
					}
					message = QDClient.getInstance().createGAtMessage(groupId,chatName,text,spans);
					if(hasRobot){
						message.setFlag(16);
					}
				}
				// The quote is attached before sending; the box is then cleared and the message is
				// appended locally, so it shows even before any server reply.
				attachQuote(message);
				sendGroupMessage(message);
				inputEdit.setText("");
				chatAdapter.appendMessage(message);
			}
		});
		
		atSelfText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				atSelfText.setVisibility(View.GONE);
				// Scrolls to the target chosen by scheduleHistoryCheck, which is 0 after the older
				// gap was prepended.
				chatList.smoothScrollToPosition(scrollTargetIndex);
			}
		});
		
		topMessageView.setOnClickListener(new MultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				Intent intent = new Intent(context, QDTopMessageListActivity.class);
				// Passes the top-message list as parcelables and starts with request code 145, so
				// the result comes back to onActivityResult under that code.
				intent.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) topMessages);
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, 145);
				
			}
		});
		
		chatList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	// Touch tracking only runs while the mention hint shows; it returns false in all
            	// cases, so the list still scrolls normally.
            	if(atSelfText.getVisibility() == View.GONE){
                	return false;
                }
            	switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:                  
                    downTouchY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                	lastTouchY = event.getY();
                	// A downward drag hides the hint: down at 200 and move to 320 gives 120, which
                	// is more than 100, so the hint is hidden; an upward drag never hides it.
                	if(downTouchY < lastTouchY){
                		if (lastTouchY - downTouchY > 100){
                			atSelfText.setVisibility(View.GONE);
                		}
                	}
                default:
                    break;
                }
                return false;
            }
        });
		
	}
    /**
     * Parses the login config JSON; its "client_ext" value is itself a JSON string, so it is
     * parsed a second time before "group_limit_file" is read.
     */
    public final void applyGroupFileLimit() {
    	JsonObject config = QDGson.getGson().fromJson(QDLoginInfo.getInstance().getConfig(), JsonObject.class);
		boolean hasLimitGroupFile = false;

		if(config.has("client_ext")){
			JsonObject client_ext = QDGson.getGson().fromJson(config.get("client_ext").getAsString(), JsonObject.class);
			if(client_ext.has("group_limit_file")){
				if(client_ext.get("group_limit_file").getAsInt() == 1){
					hasLimitGroupFile = true;
				}
			}
		}
		
		// Reset first so that running again after updateIsWhite lifts the ban when the group
		// becomes white-listed; this needs group to be non-null.
		isForwardFileBanned = false;
		if(hasLimitGroupFile){
			if(group.getIsWhite() == 0){
				isForwardFileBanned = true;
			}
			// The function panel is rebuilt only when the limit is on, with its items built for
			// the group's current white-list flag.
			initFuncPanel(buildFuncItems(group.getIsWhite() == 0));
			
		}
	}

	public final void loadGroupInfo(){
		// The success result is parsed as the robot list; if parsing throws, the previous robots
		// are kept and refreshMembers still runs.
		QDClient.getInstance().getGroupManager().getGroupInfo(groupId, new QDResultCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					robots = QDGson.getGson().fromJson(result, new TypeToken<List<QDRobotEntity>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				refreshMembers();
			}
			
			@Override
			public void onError(String message) {
				QDUtil.showToast(context, message);
			}
		});
	}
	
	
	public final void scheduleHistoryCheck(){
		// Delayed 300 ms so the list has laid out and getFirstVisiblePosition reflects the initial
		// selection.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int firstVisible = chatList.getFirstVisiblePosition();
				
				if(hasUnreadAtSelf){
					// Example: the first visible row is 10 and the mention is at 3, so the hint
					// shows and a tap scrolls to 3; if the mention is already visible the hint is
					// hidden.
					if(firstUnreadAtIndex < firstVisible){
						atSelfText.setVisibility(View.VISIBLE);
						scrollTargetIndex = firstUnreadAtIndex;
					}else {
						atSelfText.setVisibility(View.GONE);
					}
				}else {
					if (lastUnreadAtMessage != null){
						// Older unread mention outside the window: messages between its time and
						// the first loaded item's time are prepended, and the target becomes
						// position 0. Hint visibility is not changed on this path.
						scrollTargetIndex = 0;
						long localTime = lastUnreadAtMessage.getCreateTime();
						QDMessage first = chatAdapter.getItem(0);
						long remoteTime = first.getCreateTime();
						List<QDMessage> list = QDMessageDao.getInstance().loadGroupMessageWithBtAndEt(groupId,localTime,remoteTime);
						chatAdapter.prependMessages(list);
					}else {
						atSelfText.setVisibility(View.GONE);
					}
				}
			}
		}, 300);
	}
	
	public final void showGroupEventEntry(){
		// The target info JSON must have "name" for the event banner to show; a tap opens "url"
		// only if present. Parse errors are swallowed and leave the banner hidden.
		String targetInfo = group.getTargetInfo();
		if(!TextUtils.isEmpty(targetInfo)){
			try {
				final JsonObject info = QDGson.getGson().fromJson(targetInfo,JsonObject.class);
				if(info != null){
					if(info.has("name")){
						eventView.setVisibility(View.VISIBLE);
						TextView name = eventView.findViewById(R.id.tv_name);
						TextView tvTitle = eventView.findViewById(R.id.tv_title);
						tvTitle.setText(R.string.group_event);
						name.setText(info.get("name").getAsString());
						
						eventView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(info.has("url")){
									FileUtils.openUrl(context, info.get("url").getAsString());
								}
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * 更新用户角色
	 */
	public final void refreshMembers(){
		// Both maps are cleared and rebuilt from the database each time, and the title count comes
		// from this member list. This needs group to be non-null.
		memberNicknames.clear();
		memberIcons.clear();
		List<QDGroupMember> members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
		tvTitleName.setText(chatName + "(" + members.size() + ")");
		QDGroupMember member = null;
		for (QDGroupMember groupMember : members) {
			memberNicknames.put(groupMember.getAccount(), groupMember.getNickName());
			memberIcons.put(groupMember.getAccount(), groupMember.getIcon());
			// Account ids are compared without case; if the user is not in the list, groupRole
			// keeps its previous value and member stays null.
			if(groupMember.getAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())){
				groupRole = groupMember.getRole();
			}
			
			if(groupMember.getAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())){
				member = groupMember;
			}
		}

		if(groupRole == 0){
			// Role 0 is muted when the group or the user's own member row is muted; a missing
			// member row counts as not personally muted.
			if(!(group.getIsMute() == 0 && (member == null || member.getIsMute() == 0))){
				applyMuteState();
			}else {
				applyUnmuteState();
			}
		}else {
			applyUnmuteState();
		}
		
		if(group.getIsMute() != 0 && groupRole == 0){
			applyMuteState();
		}
		chatAdapter.setNameAliases(memberNicknames);
		chatAdapter.setIconMap(memberIcons);
		chatAdapter.setUserRole(groupRole);
		chatAdapter.notifyDataSetChanged();
	}
	


    public final void markMessagesRead(List<QDMessage> messages) {
        // 获取指定消息的已读身份
        // 调用标记已读方法
        Collections.reverse(messages);
        QDMessage lastMessage = null;
        for (QDMessage message : messages) {
            if(message.getIsRead() == 0){
                lastMessage = message;
                break;
            }
        }

        if (lastMessage != null) {
            //判断是否有@消息
            if(messageTime == -1){
                int count = messages.size();

                for (int i = 0;i < count;i++){
                    QDMessage message = messages.get(i);
                    if(message.getIsAtSelf() == 1 && message.getIsRead() == 0){
                        hasUnreadAtSelf = true;
                        // Converts the index in the reversed list back to the original order: with
                        // 30 messages and i = 2, the position is 27. Scanning newest first means
                        // this is the newest unread mention.
                        firstUnreadAtIndex = count - 1 - i;
                        break;
                    }
                }
                if(!hasUnreadAtSelf){
                    lastUnreadAtMessage = QDMessageDao.getInstance().getLastUnreadAtSelfMessageByGroupId(groupId);
                }
            }
            // Only the newest unread message is reported to the server; locally every group
            // message is then marked read and the session's unread count is zeroed, even when
            // nothing was unread.
            QDClient.getInstance().setGMsgRead(lastMessage);
        }

        QDMessageDao.getInstance().setMessageReadByGroupId(groupId);
        QDSessionDao.getInstance().updateSessionPoint(groupId, 0);
    }
    

    public final void applyMuteState(){
        // Keyboard and panels are hidden first so no open input stays usable while muted.
        hideSoftInput();
        hideInputPanels();
        
        // The voice button is shown disabled and used as a label; its text names a group-wide mute
        // when the cached group is muted, and otherwise a personal mute.
        inputEdit.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
        switchIcon.setImageResource(R.mipmap.ic_chat_text);
        voiceButton.setEnabled(false);
        switchIcon.setEnabled(false);
        faceIcon.setEnabled(false);
        funcIcon.setEnabled(false);
        atIcon.setEnabled(false);
        replyIcon.setEnabled(false);
        if(group != null && group.getIsMute() != 0){
        	voiceButton.setText(R.string.group_all_mute);
        }else {
        	voiceButton.setText(R.string.self_mute);
		}
    }
    
    public final void applyUnmuteState(){
        inputEdit.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        switchIcon.setImageResource(R.mipmap.ic_chat_voice);

        voiceButton.setEnabled(true);
        switchIcon.setEnabled(true);
        faceIcon.setEnabled(true);
        funcIcon.setEnabled(true);
        atIcon.setEnabled(true);
        replyIcon.setEnabled(true);
        
        // Restores the normal voice-button label, which is used when the user switches to voice
        // input.
        voiceButton.setText(R.string.hold_to_talk);
    }

    public void openGroupFile(String dir){
		Intent intent = new Intent(context, QDGroupFileActivity.class);
		intent.putExtra("groupRole",groupRole);
		intent.putExtra("groupId",groupId);
		startActivity(intent);
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it is already true while the base class's onCreate runs.
		isGroup = true;
		super.onCreate(savedInstanceState);
		tvTitleName.setText(chatName);
		tvTitleName.setVisibility(View.VISIBLE);
		chatAdapter = new QDChatAdapter(context);
		chatAdapter.setGroupId(groupId);
		chatAdapter.setDefaultIcon(chatAvatar);
		chatList.setAdapter(chatAdapter);
		handler = new Handler();
		List<QDMessage> messages;
		// Opening at a given time: all messages after it are loaded, plus earlier ones to fill up
		// to 20, but never fewer than 5. Examples: 12 after gives 8 before; 18 after gives 2,
		// which is raised to 5; 30 after gives 0, which becomes 5.
		if(messageTime != -1){
			messages = new ArrayList<QDMessage>();
			List<QDMessage> noticeMessages = QDMessageDao.getInstance().loadMoreMessageWithGroupIdAfterTime(groupId,messageTime,-1);

			int size = noticeMessages.size();
			int count = 0;
			if(size < 20){
				count = 20 - size;
			}
			
			if(count < 5){
				count = 5;
			}
			
			List<QDMessage> tmpList;
			tmpList = QDMessageDao.getInstance().loadMoreMessageWithGroupIdBeforeTime(groupId,messageTime,count);
			// The earlier batch is reversed and placed ahead of the after-time messages.
			Collections.reverse(tmpList);
			messages.addAll(tmpList);
			messages.addAll(noticeMessages);
			chatAdapter.resetMessages(messages);
			// Selecting the count of earlier messages places the first message at or after the
			// requested time at the top of the view.
			pendingScrollIndex = tmpList.size();
			chatList.setSelection(pendingScrollIndex);
		}else {
			messages = QDMessageDao.getInstance().getMessagesByGroupId(groupId);
			chatAdapter.resetMessages(messages);
		}

		refreshNoticeBar();
		
		// The maps must exist before refreshMembers can run from the loadGroupInfo callback below.
		memberNicknames = new HashMap<>();
		memberIcons = new HashMap<>();
        markMessagesRead(messages);
		setListeners();
		// Runs after markMessagesRead so the delayed check sees the mention fields that call set.
		scheduleHistoryCheck();
		
		group = QDGroupDao.getInstance().getGroupById(groupId);
		// Without a local group record, the settings button and the whole input area are hidden;
		// memberJoined shows them again.
		if(group == null){
			ivTitleRight.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}else {
			chatName = group.getName();
			if(group.getIsMute() != 0){
				applyMuteState();
			}
			
			QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(groupId,QDLoginInfo.getInstance().getUserId());
			if(member != null && member.getIsMute() != 0){
				applyMuteState();
			}
			
			tvTitleName.setText(chatName + "(" + group.getUserCount() + ")");
			if(group.getType() == 4){
				showGroupEventEntry();
			}
			
			// A changed group icon is also written to the session record so the session list
			// matches.
			if(!TextUtils.equals(chatAvatar, group.getIcon())){
				chatAvatar = group.getIcon();
				QDSessionDao.getInstance().updateSessionIcon(groupId,chatAvatar);
				
			}
			
			loadGroupInfo();
			loadChatInfo();
			// Needs group to be set, which is why it sits only in this branch.
			applyGroupFileLimit();
		}
		
		noticeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QDMessageDao.getInstance().setNoticeMessageReadByGroupId(groupId);
				Intent intent = new Intent(context, QDGroupNoticeActivity.class);
				intent.putExtra("groupId", groupId);
				intent.putExtra("groupRole", groupRole);
				startActivity(intent);
				noticeView.setVisibility(View.GONE);
				
				// After the notice banner closes, the top-message banner comes back if there are
				// top messages.
				if(topMessageView.getVisibility() == View.GONE){
					if(topMessageIds != null && topMessageIds.size() > 0){
						topMessageView.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
        // Each registration is paired with a removal in onDestroy.
        QDMessageCallBackManager.getInstance().addCallBack(this);
        QDGroupCallBackManager.getInstance().addCallBack(this);
        QDMeetingCallBackManager.getInstance().addCallBack(this);
		QDWpsFileCallBackManager.getInstance().addCallBack(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// isSending is set when messages arrive while the screen is open; leaving then marks the
		// whole group read and clears the unread count.
		if(isSending){
			QDMessageDao.getInstance().setMessageReadByGroupId(groupId);
			QDSessionDao.getInstance().updateSessionPoint(groupId, 0);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
        QDMessageCallBackManager.getInstance().removeCallBack(this);
        QDGroupCallBackManager.getInstance().removeCallBack(this);
        QDMeetingCallBackManager.getInstance().removeCallBack(this);
		QDWpsFileCallBackManager.getInstance().removeCallBack(this);
	}
	
	@Subscribe
	public void onGroupEvent(GroupUpdateEvent event){
		// Events for other groups are ignored; each case below acts only on this group.
		if(!groupId.equalsIgnoreCase(event.getGroupId())){
			return;
		}
		
		switch (event.getType()) {
			case 0:
				if(this.groupId.equalsIgnoreCase(event.getGroup().getId())){
					chatName = event.getGroup().getName();
					tvTitleName.setText(chatName + "(" + QDGroupMemberDao.getInstance().getMembersCountByGroupId(groupId) + ")");
				}
				break;
			case 3:
				// Case 3 replaces the cached group with the event's copy without touching the
				// views.
				if(groupId.equalsIgnoreCase(event.getGroupId())){
					group = event.getGroup();
				}
				break;
			case 9:
				group = QDGroupDao.getInstance().getGroupById(groupId);
				refreshMembers();
				break;
			case 6:
				// Case 6 drops the group, hides the settings button and input, and closes the
				// screen.
				group = null;
				ivTitleRight.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				finish();
				break;
			case 7:
				group.setOwner(event.getOwner());
				// Case 7 stores the new owner and resets the user's role to 0, then applies mute
				// from the user's own member row.
				groupRole = 0;
				QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(groupId,QDLoginInfo.getInstance().getUserId());
				if(member.getIsMute() != 0){
					applyMuteState();
				}else {
					applyUnmuteState();
				}
				chatAdapter.setUserRole(groupRole);
				chatAdapter.notifyDataSetChanged();
				break;
			case 5:
				// Case 5 turns off stacking from the bottom and empties the adapter.
				chatList.setStackFromBottom(false);
				chatAdapter.clearMessages();
				break;
			default:
				break;
			}
	}

	@Override
	public void onMessageRead(String targetId, long time) {
		
	}

	@Override
	public void memberMuteChange(String groupId, List<String> userIds, int setState) {
		if(this.groupId.equalsIgnoreCase(groupId)){
			// Only acts when the current user is among the changed ids; a non-zero state mutes the
			// user.
			if(userIds.contains(QDLoginInfo.getInstance().getUserId())){
				if(setState != 0){
					applyMuteState();
				}else {
					applyUnmuteState();
				}
			}
		}
	}

	@Override
	public void onMessageSetTopOrUnTop(String groupId) {
		if (this.groupId.equalsIgnoreCase(groupId)){
			loadChatInfo();
		}
	}

	@Override
	public void robotChange(String groupId, String results) {
		if(this.groupId.equalsIgnoreCase(groupId)){
			// Cleared first, so an empty result leaves an empty robot list rather than the old
			// one.
			robots.clear();
			if(!TextUtils.isEmpty(results)){
				robots = QDGson.getGson().fromJson(results, new TypeToken<List<QDRobotEntity>>(){}.getType());
			}
		}
	}

	@Override
	public void onMeetingReceive(QDAVCmd cmd) {
		String cmdName = cmd.getCmdName();
		JsonObject body = QDGson.getGson().fromJson(cmd.getBody(),JsonObject.class);
		// Command names are matched without case: a close hides the calling text, join and leave
		// notices show the online count or hide it at 0, and a request from someone else updates
		// the call status.
		if(cmdName.equalsIgnoreCase("MeetClose")){
			onCallingText.setVisibility(View.GONE);
		}else if(cmdName.equalsIgnoreCase("LeavedNotify") || cmdName.equalsIgnoreCase("JoinedNotify")){
			if(body.get("onlinecount").getAsInt() == 0){
				onCallingText.setVisibility(View.GONE);
				return;
			}
			onCallingText.setText(getResources().getString(R.string.calling_member_count,body.get("onlinecount").getAsString()));
		}else if(cmdName.equalsIgnoreCase("MeetReq")){
			if (body.get("create_uid").getAsString().equals(QDLoginInfo.getInstance().getUserId())){
				return;
			}
			updateCallStatus(body);
		}
	}

	@Override
	public void onReceiveMsg(List<QDMessage> messages, String targetId) {
		if(targetId.equalsIgnoreCase(groupId)){
			isSending = true;
			chatAdapter.appendMessages(messages);
			
			// Expects a non-empty list: the last message of the batch is the one reported read to
			// the server.
			QDMessage lastMessage = messages.get(messages.size() - 1);
			QDClient.getInstance().setGMsgRead(lastMessage);

			for(QDMessage msg : messages){
				if(msg.getType().equalsIgnoreCase("notify")){
					// A notify with ext data "group_createnotice" refreshes the notice banner; a
					// notify with a source id copies its ext data onto the message it refers to.
					if(msg.getExtData().equalsIgnoreCase("group_createnotice")){
						refreshNoticeBar();
					}
					if(!TextUtils.isEmpty(msg.getSourceMsgId())){
						chatAdapter.updateExtData(msg.getSourceMsgId(), msg.getExtData());
					}
				}
			}
			scrollToBottom();
		}
	}

	@Override
	public void onMessageClear() {
		chatAdapter.clearMessages();
	}

	@Override
	public void onCmdMessageRead(String targetId, String msgId) {

	}

	@Override
	public void onDeleteMessage(String targetId, String msgId) {
		if(targetId.equalsIgnoreCase(groupId)){
			// The id "-1" refreshes the notice banner instead of removing a single message.
			if(TextUtils.equals(msgId, "-1")){
				refreshNoticeBar();
			}else {
				chatAdapter.removeMessage(msgId);
			}
		}
	}

	@Override
	public void onMessageConfirmed(String localId) {

	}

	@Override
	public void onMessageCanceled(String targetId, String msgId) {
		if(targetId.equalsIgnoreCase(groupId)){
			chatAdapter.applyCancel(msgId, true);
		}
	}

	@Override
	public void onP2PMeetingReceive(QDMessage message) {
		String content = message.getContent();
		// Same handling as onMeetingReceive, except the command name comes from the content's
		// "cmdname" field and the body from the ext data.
		String cmdName = QDGson.getGson().fromJson(content,JsonObject.class).get("cmdname").getAsString();
		JsonObject body = QDGson.getGson().fromJson(message.getExtData(),JsonObject.class);
		if(cmdName.equalsIgnoreCase("MeetClose")){
			onCallingText.setVisibility(View.GONE);
		}else if(cmdName.equalsIgnoreCase("LeavedNotify") || cmdName.equalsIgnoreCase("JoinedNotify")){
			if(body.get("onlinecount").getAsInt() == 0){
				onCallingText.setVisibility(View.GONE);
				return;
			}
			onCallingText.setText(getResources().getString(R.string.calling_member_count,body.get("onlinecount").getAsString()));
		}else if(cmdName.equalsIgnoreCase("MeetReq")){
			if (body.get("create_uid").getAsString().equals(QDLoginInfo.getInstance().getUserId())){
				return;
			}
			updateCallStatus(body);
		}
	}

	@Override
	public void updateGroupInfo(String id, QDGroup group) {
		if(id.equalsIgnoreCase(groupId)){
			this.group = group;
			// The title is only rewritten when the name differs without regard to case; the count
			// is read from the member table.
			if(!chatName.equalsIgnoreCase(group.getName())){
				chatName = group.getName();
				tvTitleName.setText(chatName + "(" + QDGroupMemberDao.getInstance().getMembersCountByGroupId(groupId) + ")");
			}
		}
	}

	@Override
	public void memberJoined(String groupId, List<QDGroupMember> members) {
		if(groupId.equalsIgnoreCase(this.groupId)){
			// Only acts when the group was dropped or never loaded, which restores the settings
			// button and input area after the user rejoins.
			if(group == null){
				group = QDGroupDao.getInstance().getGroupById(groupId);
				ivTitleRight.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				refreshMembers();
			}
		}
	}

	@Override
	public void managerChange(String groupId, String account, int role) {
		if(account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())){
			if(groupId.equalsIgnoreCase(this.groupId)){
				groupRole = role;
                // Becoming an ordinary member mutes the user only if the whole group is muted,
                // since the personal mute flag is not checked here; any other role unmutes.
                if(groupRole == 0){
                    if(group != null && group.getIsMute() != 0){
                        applyMuteState();
                    }
                }else {
                    applyUnmuteState();
                }
				chatAdapter.setUserRole(groupRole);
				chatAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void updateIsWhite(String groupId,int isWhite) {
		if(this.groupId.equalsIgnoreCase(groupId)){
			// Stores the new white-list flag and reapplies the file-forwarding limit and function
			// panel.
			group.setIsWhite(isWhite);
			applyGroupFileLimit();
		}
	}

	@Override
	public void memberRemoved(String groupId, List<String> userIds) {
		if(this.groupId.equalsIgnoreCase(groupId)){
			if(userIds.contains(QDLoginInfo.getInstance().getUserId())){
				// If the current user was removed, the group is dropped, the input area hidden,
				// and the title loses its member count; otherwise the member data is rebuilt.
				group = null;
				ivTitleRight.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				tvTitleName.setText(chatName);
			}else {
				refreshMembers();
			}
		}
	}

	@Override
	public void updateNickName(String groupId, String account, String nickName) {
		if(groupId.equalsIgnoreCase(this.groupId)){
			// Updates just one entry and hands the whole map to the adapter again.
			memberNicknames.put(account, nickName);
			chatAdapter.setNameAliases(memberNicknames);
			chatAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void muteChange(String groupId, int isMute) {
		if(this.groupId.equalsIgnoreCase(groupId)){
			// Acts only when the flag actually changes; the owner's input bar is never changed
			// here.
			if(group != null && group.getIsMute() != isMute){
				group.setIsMute(isMute);
				if(!group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())){
					if (isMute != 0 && groupRole == 0){
						applyMuteState();
					}else {
						// When no group-wide mute applies to this user, the state falls back to
						// the user's own mute flag.
						QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(this.groupId,QDLoginInfo.getInstance().getUserId());
						if(member.getIsMute() != 0){
							applyMuteState();
						}else {
							applyUnmuteState();
						}
					}
				}
			}
			
		}
	}

	@Override
	public void ownerChange(String groupId, String account) {
		if(groupId.equalsIgnoreCase(this.groupId)){
			if(account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())){
				// Becoming owner sets role 2 and always unmutes.
				groupRole = 2;
				applyUnmuteState();
				chatAdapter.setUserRole(groupRole);
				chatAdapter.notifyDataSetChanged();
			}else {
				QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(this.groupId,QDLoginInfo.getInstance().getUserId());
                // The adapter is only redrawn when the user's stored role differs from the cached
                // one, and the cached role is then synced.
                if(groupRole != member.getRole()){
                    chatAdapter.setUserRole(member.getRole());
                    chatAdapter.notifyDataSetChanged();
                }
				groupRole = member.getRole();
				if(member.getIsMute() != 0){
					applyMuteState();
				}else {
					applyUnmuteState();
				}
			}
		}
	}
	
	public final void refreshNoticeBar(){
		QDMessage message = QDMessageDao.getInstance().getUnreadNoticeMessageByGroupId(groupId);
		if(message == null){
			noticeView.setVisibility(View.GONE);
		}else {
			// When both the top-message and event banners show, the top-message banner is hidden
			// to make room for the notice.
			if(topMessageView.getVisibility() == View.VISIBLE && eventView.getVisibility() == View.VISIBLE){
				topMessageView.setVisibility(View.GONE);
			}
			noticeView.setVisibility(View.VISIBLE);
			TextView name = noticeView.findViewById(R.id.tv_name);
			TextView title = noticeView.findViewById(R.id.tv_title);
			ImageView ivArrow = noticeView.findViewById(R.id.iv_arrow);
			// The title carries the sender name and the body shows the notice text.
			title.setText(getString(R.string.group_notice1,message.getSenderName()));
			name.setText(message.getText());
			ivArrow.setOnClickListener(new MultiClickListener() {
				@Override
				public void onMultiClick(View v) {
					// The arrow marks notices read and hides the banner, then restores the
					// top-message banner if there are top messages.
					QDMessageDao.getInstance().setNoticeMessageReadByGroupId(groupId);
					noticeView.setVisibility(View.GONE);
                    if(topMessageView.getVisibility() == View.GONE){
                        if(!(topMessageIds == null || topMessageIds.size() <= 0)){
                            topMessageView.setVisibility(View.VISIBLE);
                        }
                    }
				}
			});
		}
	}

	@Override
	public void onSecretMessageRead(String targetId, long time) {

	}

	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			// A trailing separator is appended so that a sibling with a shared prefix does not
			// match: "/a/bc" is not inside "/a/b/".
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			// Canonical paths resolve "..": with dir "/c/wps" and name "../x", the file resolves
			// to "/c/x", which fails the check. Any IOException also gives false.
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onWpsFileChange(String groupId, String info,boolean delete) {
		if(delete){
			if (groupId.equalsIgnoreCase(this.groupId)){
				JsonObject object = QDGson.getGson().fromJson(info, JsonObject.class);
				String name = object.get("filename").getAsString();
				// The file name from the info JSON is joined to the cache directory, and the
				// result must stay inside it.
				String fileUrl = FilePaths.QD_WPS_CACHE_DIRECTORY  + name;
				File file = new File(fileUrl);
				if (!isInsideDirectory(new File(FilePaths.QD_WPS_CACHE_DIRECTORY), file)) {
					return;
				}
				// deleteOnExit only schedules deletion for when the virtual machine exits
				// normally; the file stays on disk until then.
				file.deleteOnExit();
			}
		}

	}
}
