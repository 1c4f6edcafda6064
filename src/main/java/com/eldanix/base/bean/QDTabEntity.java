package com.eldanix.base.bean;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A session tab (chat_tag) of the TABS table; status 1 shows it. chats lists the sessions it holds.
 */
@Getter
@Setter
public class QDTabEntity {
    public String id;
    public String name;
    public int sort;
    public int status;
    public List<ChatEntity> chats;

    /**
     * Session ids in list order, duplicates kept. When chats is null the result is an empty list,
     * never null.
     */
    public List<String> getChatIdList() {
        List<String> ids = new ArrayList<>();
        if (chats != null) {
            for (ChatEntity chat : chats) {
                ids.add(chat.getId());
            }
        }
        return ids;
    }

    /**
     * A session of a tab: type is "user", "group" or "app".
     */
    @Getter
    @Setter
    public static class ChatEntity {
        public String type;
        public String id;
    }
}
