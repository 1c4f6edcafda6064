/*
 * Runs a DAO text search on one chat, either a group by id or a person by account, and maps every
 * matching message to a result row through SearchEntityFactory.fromMessage.
 */
package unnamed;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDMessageDao;
import com.qd.teamwork.entity.QDSearchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Local search of one chat's text messages: each matching message becomes one result row.
 */
public class SearchUtils {

    public static List<QDSearchEntity> searchGroupMessage(String groupId, String keyword) {
        return toEntities(QDMessageDao.getInstance().searchMessageWithGroupId(groupId, keyword));
    }

    public static List<QDSearchEntity> searchMessageByAccount(String account, String keyword) {
        return toEntities(QDMessageDao.getInstance().searchMessageWithAccount(account, keyword));
    }

    /**
     * Returns a new list in the DAO's order. Each row's count is whatever fromMessage derives from
     * the message's extData1, with 1 when that is not a number.
     */
    private static List<QDSearchEntity> toEntities(List<QDMessage> messages) {
        List<QDSearchEntity> entities = new ArrayList<>();
        for (QDMessage message : messages) {
            entities.add(SearchEntityFactory.fromMessage(message));
        }
        return entities;
    }
}
