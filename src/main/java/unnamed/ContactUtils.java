/*
 * Builds the QDContact rows shown by contact and chat-selection screens and writes app contacts
 * into the phone's address book. The list builders add rows tagged with numeric type codes:
 * special entries, companies and departments parsed from the login's dept info string, friends
 * grouped by first letter, and recent sessions. Phone sync is a two-step flow. loadRawContacts
 * must run first to fill the static existingPhones and rawContactIds; upsertContact then uses them
 * to choose between renaming an existing entry and inserting a new raw contact. Both static caches
 * are shared by all callers and are rebuilt, not merged, on each load.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDSession;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDApplyDao;
import com.eldanix.base.database.QDFriendDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDLog;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.entity.QDSelfCompany;
import com.qd.teamwork.entity.QDSelfDept;
import com.qd.teamwork.view.QDSyncEndDialog;
import com.qd.teamwork.view.QDWarnDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactUtils {
    /**
     * Filled by loadRawContacts: maps a space-stripped phone number to its raw contact id. A
     * contact with no phone adds a null key, and a number seen twice keeps the later id.
     */
    public static Map<String, Integer> rawContactIds;
    /**
     * Filled by loadRawContacts in cursor order. It can hold null entries and duplicates, and
     * upsertContact searches it linearly with exact string equality.
     */
    public static List<String> existingPhones;

    /**
     * 通讯录同步添加联系人
     */
    public static void syncContacts(final Context context, QDWarnDialog warnDialog, final QDSyncEndDialog syncEndDialog,
                                    final List<QDContact> contacts) {
        // Only syncEndDialog is null-checked; warnDialog must be non-null.
        if (syncEndDialog == null)
            return;

        warnDialog.setMessage(R.string.sync_warn);
        warnDialog.setCancelText(R.string.cancel_sync);
        warnDialog.setSureText(R.string.continue_sync);
        warnDialog.setShowCancel(true);
        warnDialog.setSureListener(new QDWarnDialog.SureListener() {

            @Override
            public void onSure() {
                // Contacts are saved one by one in list order, and a failed save only bumps failed
                // before the loop goes on. For example, 5 contacts with one failure report success
                // 4 and failed 1.
                int count = contacts.size();
                int success = 0;
                int failed = 0;
                for (int i = 0; i < count; i++) {
                    QDContact contact = contacts.get(i);
                    if (saveContact(context, contact))
                        success++;
                    else
                        failed++;
                }

                // The summary dialog is shown only after every contact has been attempted.
                syncEndDialog.setSuccessCount(success);
                syncEndDialog.setFailedCount(failed);
                syncEndDialog.showDialog();
            }
        });

        warnDialog.showDialog();
    }


    /**
     * 修改现有联系人姓名
     */
    public static boolean updateContactName(Context context, String name, String phone) {
        try {
            ContentValues values = new ContentValues();
            // Only DISPLAY_NAME is written, on the raw contact's StructuredName row; the phone
            // number row is left unchanged.
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
            // The id comes from rawContactIds. If the phone is not in the map the argument becomes
            // the string "null", so no row matches and the method returns false.
            int rows = context.getContentResolver().update(
                    ContactsContract.Data.CONTENT_URI,
                    values,
                    ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{ String.valueOf(rawContactIds.get(phone)),
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
            // True when at least one row changed. Any exception from the resolver is printed and
            // turned into false.
            return rows > 0;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将联系人保存至手机
     */
    public static boolean saveContact(Context context, QDContact contact) {
        // Saving always goes through the upsert path, so the result depends on existingPhones
        // being loaded beforehand.
        return upsertContact(context, contact);
    }

    public static QDContact createUserContact(String userAccount, String userName) {
        QDContact contact = new QDContact();
        contact.setId(userAccount);
        contact.setName(userName);
        // The type codes set by these factories are 0 user, 1 header, 6 special, 10 friend and
        // member, 14 group, 8 company, 9 placeholder, 11 spacer, 13 footer, 12 self, 2 dept, 5
        // session, 3 divider and 4 section header.
        contact.setType(0);
        return contact;
    }

    public static QDContact createHeaderContact(String company_name) {
        QDContact contact = new QDContact();
        contact.setName(company_name);
        contact.setType(1);
        return contact;
    }

    public static QDContact createSpecialContact(String id, String name) {
        QDContact contact = new QDContact();
        contact.setId(id);
        contact.setName(name);
        contact.setType(6);

        // Only an id equal to "apply", in any letter case, gets a count (the unread apply count);
        // other special entries keep the default count.
        if (id.equalsIgnoreCase("apply"))
            contact.setCount(QDApplyDao.getInstance().getUnreadApplyCount());

        return contact;
    }

    public static QDContact createFriendContact(QDFriend friend) {
        return createFriendContactWithEmail(friend, false);
    }

    public static QDContact createFriendContactWithEmail(QDFriend friend, boolean isEmail) {
        QDContact contact = new QDContact();
        contact.setId(friend.getAccount());
        contact.setName(friend.getName());
        contact.setNickName(friend.getNickName());
        contact.setIcon(friend.getIcon());
        contact.setType(10);

        // An email is kept only when requested, non-empty and containing "@"; otherwise the
        // contact has no email set.
        if (isEmail && !TextUtils.isEmpty(friend.getEmail()) && friend.getEmail().contains("@"))
            contact.setEmail(friend.getEmail());

        return contact;
    }


    public static QDContact createGroupContact(QDGroup group) {
        QDContact contact = new QDContact();
        contact.setId(group.getId());
        contact.setName(group.getName());
        contact.setIcon(group.getIcon());
        contact.setType(14);
        return contact;
    }


    public static QDContact createMemberContact(QDGroupMember member) {
        QDContact contact = new QDContact();
        contact.setId(member.getAccount());
        contact.setName(member.getName());
        contact.setNickName(member.getNickName());
        contact.setIcon(member.getIcon());
        contact.setType(10);
        return contact;
    }

    public static QDContact createCompanyContact(String company_id, String comany_name) {
        QDContact contact = new QDContact();
        contact.setId(company_id);
        contact.setName(comany_name);
        contact.setType(8);

        return contact;
    }

    public static QDContact createPlaceholderContact() {
        QDContact contact = new QDContact();
        contact.setType(9);
        return contact;
    }

    public static QDContact createSpacerContact() {
        QDContact contact = new QDContact();
        contact.setType(11);
        return contact;
    }

    public static QDContact createFooterContact() {
        QDContact contact = new QDContact();
        contact.setType(13);
        return contact;
    }

    /**
     * Expects entries of the form "id,name/id,name/...", several of them joined by ";". The
     * company id and name come from the first segment of the first entry. For example,
     * "c1,Acme/d1,Sales;c1,Acme/d2,Dev" gives id c1, name Acme and two departments. That first
     * segment must contain a comma followed by a name, or indexing [1] throws.
     */
    public static QDSelfCompany parseCompany(String dept_info) {
        QDSelfCompany company = new QDSelfCompany();
        List<QDSelfDept> deptList = new ArrayList<QDSelfDept>();

        if (dept_info.contains(";")) {

            String[] infos = dept_info.split(";");
            company.setId(infos[0].split("/")[0].split(",")[0]);
            company.setName(infos[0].split("/")[0].split(",")[1]);
            // Every ";" entry goes through parseDept, and entries without "/" return null and are
            // left out of the list.
            for (String info : infos) {
                QDSelfDept dept;
                if ((dept = parseDept(info)) != null)
                    deptList.add(dept);
            }

        } else {

            // With no ";" the whole string is one entry. A bare "c1,Acme" gives the company but an
            // empty department list, because parseDept returns null for it.
            String[] infos = dept_info.split("/");
            company.setId(infos[0].split(",")[0]);
            company.setName(infos[0].split(",")[1]);
            QDSelfDept dept;
            if ((dept = parseDept(dept_info)) != null)
                deptList.add(dept);
        }

        company.setDeptList(deptList);

        return company;
    }

    public static QDContact createSelfContact() {
        QDContact contact = new QDContact();
        contact.setType(12);
        contact.setId(QDLoginInfo.getInstance().getUserId());
        contact.setName(QDLoginInfo.getInstance().getUserName());
        contact.setIcon(QDLoginInfo.getInstance().getUserIcon());

        return contact;
    }

    public static QDSelfDept parseDept(String info) {
        QDSelfDept dept = new QDSelfDept();
        // The department is the last "/" segment. For example, "c1,Acme/d1,Sales/d5,East" has 3
        // segments and gives id d5, name East and path "c1,Acme;d1,Sales;d5,East".
        if (info.contains("/")) {
            String[] infos = info.split("/");
            int deptGrade = infos.length;
            dept.setDeptId(infos[deptGrade - 1].split(",")[0]);
            dept.setDeptName(infos[deptGrade - 1].split(",")[1]);

            StringBuilder pathBuilder = new StringBuilder();
            for (int i = 0; i < deptGrade; i++) {
                pathBuilder.append(infos[i]);
                // Segments are re-joined with ";" and no trailing separator, the format
                // createDeptContact splits again.
                if (i != deptGrade - 1)
                    pathBuilder.append(";");
            }
            dept.setPath(pathBuilder.toString());
        } else {
            // A string with no "/" has no department level, so null is returned and callers skip
            // it.
            return null;
        }

        return dept;
    }

    public static QDContact createDeptContact(String id, String path) {
        QDContact contact = new QDContact();
        contact.setId(id);

        String[] levels = path.split(";");
        // The display name is the text after the first comma of the last ";" level. For the path
        // "c1,Acme;d1,Sales;d5,East" it is "East".
        contact.setName(levels[levels.length - 1].split(",")[1]);

        contact.setPath(path);
        contact.setType(2);
        return contact;
    }

    public static QDContact createSessionContact(QDSession session, boolean isEmail) {
        QDContact contact = new QDContact();
        contact.setId(session.getId());
        contact.setName(session.getName());
        contact.setIcon(session.getIcon());
        contact.setType(5);

        if (isEmail) {
            QDUser friend = QDUserDao.getInstance().getUserById(session.getId());
            if (friend != null && !TextUtils.isEmpty(friend.getEmail()) && friend.getEmail().contains("@"))
                contact.setEmail(friend.getEmail());
        }

        return contact;
    }

    public static QDContact createDividerContact() {
        QDContact contact = new QDContact();
        contact.setType(3);
        return contact;
    }

    public static QDContact createSectionHeaderContact(String firstLetter) {
        QDContact contact = new QDContact();
        contact.setName(firstLetter);
        contact.setType(4);
        return contact;
    }


    /**
     * 获取全部通讯录联系人，便于后面判断是否需要插入
     */
    public static void loadRawContacts(Context mContext) {
        // Existing collections are cleared and reused, so earlier references to them see the fresh
        // data.
        if (existingPhones == null)
            existingPhones = new ArrayList<String>();
        else
            existingPhones.clear();

        if (rawContactIds == null)
            rawContactIds = new HashMap<String,Integer>();
        else
            rawContactIds.clear();

        //从raw_contact表中返回display_name
        Cursor rawContactCursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                null, null, null, null);
        for (boolean hasRow = rawContactCursor.moveToFirst(); hasRow; hasRow = rawContactCursor.moveToNext()) {
            int rawContactId = rawContactCursor.getInt(rawContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));//获取_ID
            String name = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));//获取名字

            //根据_ID从data表中查询数据
            String addressWhere3 = ContactsContract.Data.RAW_CONTACT_ID + "=?";
            String[] selectionArgs3=new String[]{String.valueOf(rawContactId)};
            // One Phone query runs per raw contact, and only the first number found is kept, with
            // spaces removed.
            Cursor phoneCursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, addressWhere3, selectionArgs3, null);
            // A raw contact without a phone row stays null here, and null is then added to both
            // caches.
            String phone = null;
            if (phoneCursor.moveToFirst()) {
                phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");//获取电话
            }
            QDLog.e("11","the id: " + rawContactId + ", the name: " + name + ", the phone: " + phone);

            existingPhones.add(phone);
            // When two raw contacts share a number, the later one overwrites the map entry while
            // the list keeps both copies.
            rawContactIds.put(phone, rawContactId);
            phoneCursor.close();
        }
        rawContactCursor.close();

    }


    /**
     * 将联系人写入手机通讯录，号码已存在时只修改姓名
     */
    public static boolean upsertContact(Context mContext, QDContact contact) {
        // A null mobile, or caches that were never loaded, always leads to an insert. Because the
        // list holds space-stripped numbers, a mobile written with spaces will not match and is
        // inserted as a new contact.
        boolean isSuccess = true;
        String phone = contact.getMobile();
        if(phone != null && existingPhones!=null && existingPhones.contains(phone))
            isSuccess = updateContactName(mContext, contact.getName(), phone);
        else
            isSuccess = insertContact(mContext,contact.getName(),phone);

        return isSuccess;
    }


    /**
     * 获取自己所属的单位列表
     */
    public static List<QDSelfCompany> getOwnCompanies() {
        List<QDSelfCompany> companies = new ArrayList<QDSelfCompany>();
        // Companies are separated by "|", and each company string is parsed by parseCompany. For
        // example, "c1,A/d1,X|c2,B/d2,Y" gives two companies.
        String dept_info = QDLoginInfo.getInstance().getOwnDeptInfo();

        if (TextUtils.isEmpty(dept_info))
            return companies;

        if (dept_info.contains("|")) {//有多个单位

            // The pipe is escaped because String.split takes a regular expression. Empty pieces,
            // such as one after a trailing "|", are skipped below.
            String[] company_infos = dept_info.split("\\|");
            for (String company_info : company_infos) {
                if (TextUtils.isEmpty(company_info))
                    continue;
                companies.add(parseCompany(company_info));
            }
        } else {
            companies.add(parseCompany(dept_info));
        }

        return companies;
    }

    /**
     * 获取联系人全集
     */
    public static List<QDContact> buildContactList(Context context) {
        // Rows are built in this order: four special entries; then, when the feature flag and user
        // type allow it, a divider and, for each company, a header, a company row and its
        // department rows; then sorted friends under letter headers.
        List<QDContact> contactList = new ArrayList<QDContact>();

        final String applicationNotices = context.getResources().getString(R.string.application_notice);
        final String contactGroup = context.getResources().getString(R.string.contact_group);
        final String externalContact = context.getResources().getString(R.string.external_contact);

        //申请与通知
        contactList.add(createSpecialContact("apply", applicationNotices));
        //群聊
        contactList.add(createSpecialContact("groups", contactGroup));
        //好友分组
        contactList.add(createSpecialContact("friendLabel", externalContact));
        //服务号
        contactList.add(createSpecialContact("serviceLabel", context.getResources().getString(R.string.service_account)));

        //功能 1024 未被限制且用户类型不大于 5 时显示组织结构
        if (!FileUtils.isFeatureDisabled(QDAceConfig.C_FLAG_HIDE_CONTACT) && QDLoginInfo.getInstance().getUserType() <= 5) {

            contactList.add(createDividerContact());
            List<QDSelfCompany> companies = getOwnCompanies();
            int company_count = companies.size();
            for (int cc = 0; cc < company_count; cc++) {
                QDSelfCompany company = companies.get(cc);
                contactList.add(createHeaderContact(company.getName()));
                // The company itself is added as a type 0 row, using the company id and name.
                contactList.add(createUserContact(company.getId(), company.getName()));

                //添加部门节点
                List<QDSelfDept> depts = company.getDeptList();
                for (QDSelfDept dept : depts) {
                    contactList.add(createDeptContact(dept.getDeptId(), dept.getPath()));
                }

                // Dividers go only between companies, never after the last one.
                if (cc != company_count - 1)
                    contactList.add(createDividerContact());

            }
        }

        List<QDFriend> friends = QDFriendDao.getInstance().getAllFriends();
        CollectionUtils.sortFriends(friends);

        if (friends == null || friends.size() == 0)
            return contactList;

        // Starting from "" means the first friend with a non-empty letter always opens a header.
        // The comparison ignores case and the header is upper-cased, so the names "an", "Bo", "bi"
        // give headers A and B.
        String lastFirstLetter = "";
        List<String> accounts = new ArrayList<String>();
        for (QDFriend friend : friends) {
            String firstLetter = FileUtils.getFirstLetter(friend.getNameSp());
            if (!firstLetter.equalsIgnoreCase(lastFirstLetter)) {
                contactList.add(createSectionHeaderContact(firstLetter.toUpperCase()));
                lastFirstLetter = firstLetter;
            }

            contactList.add(createFriendContact(friend));

            //记录用户账号，用于订阅好友是否在线的状态
            accounts.add(friend.getAccount());
        }

        // Only the accounts of friends in this list are subscribed, in sorted order.
        QDClient.getInstance().subscribeStatus(accounts);

        return contactList;
    }

    /**
     * 获取联系人列表
     */
    public static List<QDContact> buildChatSelectList(Context context, int functype, QDMessage singleMsg,
                                                      List<QDMessage> multiMsgs, String title, boolean isEmail, String filePath, Uri multiFileUri) {
        // Company rows are gated by the same feature and user-type check as buildContactList.
        List<QDContact> contactList = new ArrayList<QDContact>();

        //功能 1024 未被限制且用户类型不大于 5 时显示所属单位
        if (!FileUtils.isFeatureDisabled(QDAceConfig.C_FLAG_HIDE_CONTACT) && QDLoginInfo.getInstance().getUserType() <= 5) {

            List<QDSelfCompany> companies = getOwnCompanies();
            for (QDSelfCompany company : companies) {
                contactList.add(createCompanyContact(company.getId(), company.getName()));
            }
        }


        // For functype 1002 the list stops after the company rows, with no placeholder, spacer,
        // footer or recent sessions.
        if (functype != 1002) {
            contactList.add(createPlaceholderContact());

            // The spacer is added when there is something to forward (a URI, messages or a file
            // path) or when functype is 1004.
            if (multiFileUri != null || singleMsg != null || multiMsgs != null ||
                    !TextUtils.isEmpty(filePath) || functype == 1004)
                contactList.add(createSpacerContact());

            if (!TextUtils.isEmpty(title))
                contactList.add(createFooterContact());

            List<QDSession> sessions = QDSessionDao.getInstance().getSessionByType(0);

            List<QDContact> temp = new ArrayList<QDContact>();

            // The self row is offered only when messages are being forwarded, and it is placed
            // ahead of the sessions.
            if (singleMsg != null || multiMsgs != null) temp.add(createSelfContact());

            if (sessions.size() != 0) {
                for (QDSession session : sessions) {
                    //跳过 id 为 1 及管理员账号的会话
                    if (!session.getId().equalsIgnoreCase("1") && !session.getId().equalsIgnoreCase("imadmin") && !session.getId().startsWith("viradmin"))
                        temp.add(createSessionContact(session, isEmail));
                }
            }
            // The divider and the recent-contacts header are added only when at least one recent
            // row exists, so an empty section never appears.
            if (temp.size() > 0) {
                contactList.add(createDividerContact());
                contactList.add(createSectionHeaderContact(context.getResources().getString(R.string.recent_contact)));
                contactList.addAll(temp);
            }
        }

        return contactList;
    }

    /**
     * 获取组织的联系人列表
     */
    public static List<QDContact> getCompanyContacts() {
        // Unlike the two list builders, this skips the feature-flag and user-type check.
        List<QDContact> contactList = new ArrayList<QDContact>();

        List<QDSelfCompany> companies = getOwnCompanies();
        for (QDSelfCompany company : companies) {
            contactList.add(createCompanyContact(company.getId(), company.getName()));
        }

        return contactList;
    }

    /**
     * 往手机通讯录里插入联系人信息
     */
    public static boolean insertContact(Context mContext, String userName, String userPhone) {
        // Three inserts run in order: an empty raw contact, a name row and a phone row. True is
        // returned only when all of them finish without an exception; any exception gives false.
        try {
            ContentValues values = new ContentValues();

            //首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
            Uri rawContactUri = mContext.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
            // parseId reads the new raw contact id from the returned URI. The following Data rows
            // use it to attach to that contact.
            long rawContactId = ContentUris.parseId(rawContactUri);
            values.clear();

            // 将向ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE表中插入的值
            // rawContactId是上面返回的rawContactId,所以说Data表中的RAW_CONTACT_ID实际上标示的是,该条数据属于那个联系人
            values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            // The name is stored as GIVEN_NAME here, while updateContactName writes DISPLAY_NAME.
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, userName);
            mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            values.clear();

            // 向ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE表中插入的值
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, userPhone);
            mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
