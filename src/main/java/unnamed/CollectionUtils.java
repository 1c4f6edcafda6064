/*
 * Sorters for the app's list types, each built from an anonymous Comparator handed to
 * Collections.sort. Each sort method reorders the list it is given in place and returns that same
 * list, so callers may ignore the result or chain it. Collections.sort is stable, so elements that
 * a comparator reports as equal keep their incoming order, which matters for values a comparator
 * does not rank. The comparators share the helpers at the end: compareRelation and compareChildren
 * order relations, and compareStrings defers to compareStringsIgnoreCase, which puts empty strings
 * last.
 */
package unnamed;

import android.text.TextUtils;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDRelation;
import com.eldanix.base.model.QDAccModel;
import com.eldanix.base.model.QDFileModel;
import com.qd.teamwork.entity.QDCloud;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.entity.QDMeetingModel;
import com.qd.teamwork.entity.QDPunchRecordEntity;
import com.qd.teamwork.entity.QDScheduleCalendarEntity;
import com.qd.teamwork.entity.ScheduleEntity;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionUtils {

	/**
	 * Orders schedules with a higher getAllDay value first, then by earlier start time, and
	 * finally by title using case-sensitive String.compareTo.
	 */
	public static List<ScheduleEntity> sortSchedules(List<ScheduleEntity> schedules) {
		Collections.sort(schedules, new Comparator<ScheduleEntity>() {
			@Override public int compare(ScheduleEntity schedule1, ScheduleEntity schedule2) {
				int allDay1 = schedule1.getAllDay();
				int allDay2 = schedule2.getAllDay();
				if (allDay1 == allDay2) {
					long startTime1 = schedule1.getStartTime();
					long startTime2 = schedule2.getStartTime();
					if (startTime1 == startTime2) {
						return schedule1.getTitle().compareTo(schedule2.getTitle());
					} else if (startTime1 < startTime2) {
						return -1;
					} else {
						return 1;
					}
				} else if (allDay1 > allDay2) {
					return -1;
				} else {
					return 1;
				}
			}
		});
		return schedules;
	}

	public static List<QDContact> sortContacts(List<QDContact> contacts) {
		Collections.sort(contacts, new Comparator<QDContact>() {
			@Override public int compare(QDContact contact1, QDContact contact2) {
				// Pairs where both contacts have type 5 are ordered; type 5 contacts go after all
				// other contacts, and pairs of other types compare as equal.
				if (contact1.getType() == 5 && contact2.getType() == 5) {
					String id1 = contact1.getId();
					String id2 = contact2.getId();
					// Status is fetched from the QDClient singleton for both contacts on every
					// comparison, not cached per contact.
					int status1 = QDClient.getInstance().getUserStatus(id1);
					int status2 = QDClient.getInstance().getUserStatus(id2);
					// Any status other than 0 or 6 counts as online, and online contacts sort
					// ahead of offline ones.
					boolean isOnline1 = status1 != 0 && status1 != 6;
					boolean isOnline2 = status2 != 0 && status2 != 6;

					if (isOnline1 == isOnline2) {
						int sort1 = contact1.getSort();
						int sort2 = contact2.getSort();

						// Within the same online state, a lower getSort value comes first; equal
						// sort values fall back to the spelling field ignoring case, with contacts
						// that lack one placed after those that have one, and identical or missing
						// spellings are decided by id through compareStrings.
						if (sort1 == sort2) {
							if (!TextUtils.isEmpty(contact1.getNameSp()) && !TextUtils.isEmpty(contact2.getNameSp())) {
								if (TextUtils.equals(contact1.getNameSp(), contact2.getNameSp())) {
									return compareStrings(contact1.getId(), contact2.getId());
								} else {
									return contact1.getNameSp().compareToIgnoreCase(contact2.getNameSp());
								}
							} else if (TextUtils.isEmpty(contact1.getNameSp()) && TextUtils.isEmpty(contact2.getNameSp())) {
								return compareStrings(contact1.getId(), contact2.getId());
							} else {
								return TextUtils.isEmpty(contact1.getNameSp()) ? 1 : -1;
							}
						} else if (sort1 < sort2) {
							return -1;
						} else {
							return 1;
						}
					} else if (!isOnline1 && isOnline2) {
						return 1;
					} else {
						return -1;
					}
				} else if (contact1.getType() == 5) {
					return 1;
				} else if (contact2.getType() == 5) {
					return -1;
				} else {
					return 0;
				}
			}
		});

		return contacts;
	}

	/**
	 * Types 0 and 1 form a leading group and types 2 and 3 a trailing group; pairs inside a group,
	 * mixed types included, are ranked by compareRelation, while a pair with an unlisted type
	 * compares as equal unless both types are the same.
	 */
	public static List<QDRelation> sortRelations(List<QDRelation> relations) {
		Collections.sort(relations, new Comparator<QDRelation>() {
			@Override public int compare(QDRelation relation1, QDRelation relation2) {
				int type1 = relation1.getType();
				int type2 = relation2.getType();
				if (type1 == type2) {
					return compareRelation(relation1, relation2);
				} else if (type1 == 1 && type2 == 0) {
					return compareRelation(relation1, relation2);
				} else if (type1 == 1 && (type2 == 2 || type2 == 3)) {
					return -1;
				} else if (type1 == 0 && type2 == 1) {
					return compareRelation(relation1, relation2);
				} else if (type1 == 0 && (type2 == 2 || type2 == 3)) {
					return -1;
				} else if (type1 == 2 && type2 == 3) {
					return compareRelation(relation1, relation2);
				} else if (type1 == 2 && (type2 == 0 || type2 == 1)) {
					return 1;
				} else if (type1 == 3 && type2 == 2) {
					return compareRelation(relation1, relation2);
				} else if (type1 == 3 && (type2 == 0 || type2 == 1)) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		return relations;
	}

	/**
	 * Directories come before plain files and are ordered by name ignoring case; plain files are
	 * ordered newest first by lastModified.
	 */
	public static List<File> sortFiles(List<File> files) {
		Collections.sort(files, new Comparator<File>() {
			@Override public int compare(File file1, File file2) {
				if (file1.isDirectory() && !file2.isDirectory()) {
					return -1;
				} else if (!file1.isDirectory() && file2.isDirectory()) {
					return 1;
				} else if (file1.isDirectory() && file2.isDirectory()) {
					return file1.getName().compareToIgnoreCase(file2.getName());
				} else if (!file1.isDirectory() && !file2.isDirectory()) {
					long time1 = file1.lastModified();
					long time2 = file2.lastModified();
					if (time1 == time2) {
						return 0;
					} else if (time1 <= time2) {
						return 1;
					} else {
						return -1;
					}
				} else {
					return 0;
				}
			}
		});

		return files;
	}

	/**
	 * Entries with a larger getIsFolder value lead; within the same value, a larger create time
	 * comes first, so the newest items appear at the top.
	 */
	public static List<QDFileModel> sortFileModels(List<QDFileModel> files) {
		Collections.sort(files, new Comparator<QDFileModel>() {
			@Override public int compare(QDFileModel file1, QDFileModel file2) {
				int isFolder1 = file1.getIsFolder();
				int isFolder2 = file2.getIsFolder();
				if (isFolder1 > isFolder2) {
					return -1;
				} else if (isFolder1 < isFolder2) {
					return 1;
				} else {
					long createTime1 = file1.getCreateTime();
					long createTime2 = file2.getCreateTime();
					if (createTime1 < createTime2) {
						return 1;
					} else if (createTime1 > createTime2) {
						return -1;
					} else {
						return 0;
					}
				}
			}
		});

		return files;
	}

	public static List<QDMeetingModel> sortMeetings(List<QDMeetingModel> meetings) {
		Collections.sort(meetings, new Comparator<QDMeetingModel>() {
			@Override public int compare(QDMeetingModel meeting1, QDMeetingModel meeting2) {
				long startTime1 = meeting1.getStartTime();
				long startTime2 = meeting2.getStartTime();
				// The arguments are swapped so the meeting with the later start time sorts first.
				return Long.compare(startTime2, startTime1);
			}
		});
		return meetings;
	}

	/**
	 * Groups by type in ascending order, then orders equal types by create time, oldest first.
	 */
	public static List<QDCloud> sortCloudsByCreateTimeAscending(final List<QDCloud> clouds) {
		Collections.sort(clouds, new Comparator<QDCloud>() {
			@Override public int compare(QDCloud cloud1, QDCloud cloud2) {
				int type1 = cloud1.getType();
				int type2 = cloud2.getType();
				if (type1 == type2) {
					long createTime1 = cloud1.getCreateTime();
					long createTime2 = cloud2.getCreateTime();
					if (createTime1 == createTime2) {
						return 0;
					} else if (createTime1 - createTime2 > 0) {
						return 1;
					} else {
						return -1;
					}
				}
				// Only the sign of this difference matters: type 3 against type 1 gives 2, so the
				// type 3 entry goes after.
				return type1 - type2;
			}
		});
		return clouds;
	}

	/**
	 * Uses the same type grouping as the ascending variant, but equal types put the newest create
	 * time first.
	 */
	public static List<QDCloud> sortCloudsByCreateTimeDescending(final List<QDCloud> clouds) {
		Collections.sort(clouds, new Comparator<QDCloud>() {
			@Override public int compare(QDCloud cloud1, QDCloud cloud2) {
				int type1 = cloud1.getType();
				int type2 = cloud2.getType();
				if (type1 == type2) {
					long createTime1 = cloud1.getCreateTime();
					long createTime2 = cloud2.getCreateTime();
					if (createTime1 == createTime2) {
						return 0;
					} else if (createTime2 - createTime1 > 0) {
						return 1;
					} else {
						return -1;
					}
				}
				return type1 - type2;
			}
		});
		return clouds;
	}

	/**
	 * Only type 3 entries are compared by size, smallest first; other same-type pairs return 0 and
	 * keep their incoming order because the sort is stable.
	 */
	public static List<QDCloud> sortCloudsBySizeAscending(final List<QDCloud> clouds) {
		Collections.sort(clouds, new Comparator<QDCloud>() {
			@Override public int compare(QDCloud cloud1, QDCloud cloud2) {
				int type1 = cloud1.getType();
				int type2 = cloud2.getType();
				if (type1 == type2) {
					if (type1 == 3) {
						long size1 = cloud1.getSize();
						long size2 = cloud2.getSize();
						if (size1 == size2) {
							return 0;
						} else if (size1 - size2 > 0) {
							return 1;
						} else {
							return -1;
						}
					}
					return 0;
				}
				return type1 - type2;
			}
		});
		return clouds;
	}

	/**
	 * Mirrors the ascending size sort: type groups stay in ascending order while type 3 entries
	 * run from largest to smallest size.
	 */
	public static List<QDCloud> sortCloudsBySizeDescending(final List<QDCloud> clouds) {
		Collections.sort(clouds, new Comparator<QDCloud>() {
			@Override public int compare(QDCloud cloud1, QDCloud cloud2) {
				int type1 = cloud1.getType();
				int type2 = cloud2.getType();
				if (type1 == type2) {
					if (type1 == 3) {
						long size1 = cloud1.getSize();
						long size2 = cloud2.getSize();
						if (size1 == size2) {
							return 0;
						} else if (size2 - size1 > 0) {
							return 1;
						} else {
							return -1;
						}
					}
					return 0;
				}
				return type1 - type2;
			}
		});
		return clouds;
	}

	/**
	 * Friends without a spelling field go last; the rest are grouped by the header that
	 * FileUtils.getHeader derives from that field, with "#" headers after all others, and ties
	 * within a header are broken by account ignoring case.
	 */
	public static List<QDFriend> sortFriends(List<QDFriend> friends) {
		Collections.sort(friends, new Comparator<QDFriend>() {
			@Override public int compare(QDFriend friend1, QDFriend friend2) {
				String displayName1 = friend1.getNameSp();
				String displayName2 = friend2.getNameSp();

				if (TextUtils.isEmpty(displayName1) && TextUtils.isEmpty(displayName2)) {
					return 0;
				} else if (TextUtils.isEmpty(displayName1)) {
					return 1;
				} else if (TextUtils.isEmpty(displayName2)) {
					return -1;
				}

				String header1 = FileUtils.getHeader(displayName1);
				String header2 = FileUtils.getHeader(displayName2);

				if (!header1.equalsIgnoreCase("#") && !header2.equalsIgnoreCase("#")) {
					int result = compareStrings(header1, header2);
					if (result != 0) {
						return result;
					}
				} else {
					if (header1.equalsIgnoreCase("#")) {
						if (!header2.equalsIgnoreCase("#")) {
							return 1;
						}
					} else {
						return -1;
					}
				}

				return compareStrings(friend1.getAccount(), friend2.getAccount());
			}
		});

		return friends;
	}

	/**
	 * The calendar with the larger getIsDefault value leads; among equal values, the later create
	 * time comes first.
	 */
	public static List<QDScheduleCalendarEntity> sortCalendarsByDefault(List<QDScheduleCalendarEntity> calendars) {
		Collections.sort(calendars, new Comparator<QDScheduleCalendarEntity>() {
			@Override public int compare(QDScheduleCalendarEntity calendar1, QDScheduleCalendarEntity calendar2) {
				int isDefault1 = calendar1.getIsDefault();
				int isDefault2 = calendar2.getIsDefault();

				if (isDefault1 > isDefault2) {
					return -1;
				} else if (isDefault1 < isDefault2) {
					return 1;
				} else {
					long createTime1 = calendar1.getCreateTime();
					long createTime2 = calendar2.getCreateTime();
					if (createTime1 > createTime2) {
						return -1;
					} else if (createTime1 < createTime2) {
						return 1;
					} else {
						return 0;
					}
				}
			}
		});
		return calendars;
	}

	public static List<QDAccModel> sortAccountsByFollow(List<QDAccModel> accounts) {
		Collections.sort(accounts, new Comparator<QDAccModel>() {
			@Override public int compare(QDAccModel account1, QDAccModel account2) {
				int follow1 = account1.getIsFollow();
				int follow2 = account2.getIsFollow();
				// The subtraction puts the larger getIsFollow value first: 1 against 0 gives 0 - 1
				// = -1, so the followed account leads, and equal values keep their incoming order.
				return follow2 - follow1;
			}
		});
		return accounts;
	}

	/**
	 * Sorts ascending by rule index, then ascending by getKqType within the same rule index.
	 */
	public static List<QDPunchRecordEntity.PunchBean> sortPunchBeans(List<QDPunchRecordEntity.PunchBean> punchBeans) {
		Collections.sort(punchBeans, new Comparator<QDPunchRecordEntity.PunchBean>() {
			@Override public int compare(QDPunchRecordEntity.PunchBean punchBean1, QDPunchRecordEntity.PunchBean punchBean2) {
				int ruleIndex1 = punchBean1.getRuleIndex();
				int ruleIndex2 = punchBean2.getRuleIndex();
				int kqType1 = punchBean1.getKqType();
				int kqType2 = punchBean2.getKqType();
				if (ruleIndex1 < ruleIndex2) {
					return -1;
				} else if (ruleIndex1 > ruleIndex2) {
					return 1;
				} else {
					if (kqType1 < kqType2) {
						return -1;
					} else if (kqType1 > kqType2) {
						return 1;
					} else {
						return 0;
					}
				}
			}
		});
		return punchBeans;
	}

	/**
	 * Roles rank as a fixed sequence rather than plain descending order: a higher role generally
	 * leads, but role 3 goes after any lower nonzero role while still ahead of role 0. Tracing
	 * roles 0 to 3 through the branches gives the order 2, 1, 3, 0; equal roles are ordered by
	 * spelling field, then by account, both ignoring case.
	 */
	public static List<QDGroupMember> sortGroupMembers(List<QDGroupMember> members) {
		Collections.sort(members, new Comparator<QDGroupMember>() {
			@Override public int compare(QDGroupMember groupMember1, QDGroupMember groupMember2) {
				int role1 = groupMember1.getRole();
				int role2 = groupMember2.getRole();

				if (role1 > role2) {
					if (role1 == 3  && role2 != 0) {
						return 1;
					}
					return -1;
				} else if (role1 < role2) {
					if (role2 == 3 && role1 != 0) {
						return -1;
					}
					return 1;
				} else {
					int out = compareStrings(groupMember1.getNameSp(), groupMember2.getNameSp());
					if (out == 0) {
						return compareStrings(groupMember1.getAccount(), groupMember2.getAccount());
					} else {
						return out;
					}
				}
			}
		});

		return members;
	}

	/**
	 * Oldest message first by create time; equal times keep their incoming order.
	 */
	public static List<QDMessage> sortMessagesByTime(List<QDMessage> messages) {
		Collections.sort(messages, new Comparator<QDMessage>() {
			@Override public int compare(QDMessage message1, QDMessage message2) {
				if (message1.getCreateTime() < message2.getCreateTime()) {
					return -1;
				} else if (message1.getCreateTime() == message2.getCreateTime()) {
					return 0;
				}
				return 1;
			}
		});

		return messages;
	}

	public static int compareRelation(QDRelation relation1, QDRelation relation2) {
		return compareChildren(relation1, relation2);
	}

	/**
	 * A lower child sort value comes first; equal values compare child spelling ignoring case,
	 * with a missing spelling placed after a present one, and identical or both-missing spellings
	 * fall back to child id through compareStringsIgnoreCase.
	 */
	public static int compareChildren(QDRelation relation1, QDRelation relation2) {
		int sort1 = relation1.getChildSort();
		int sort2 = relation2.getChildSort();

		if (sort1 == sort2) {
			if (!TextUtils.isEmpty(relation1.getChildSp()) && !TextUtils.isEmpty(relation2.getChildSp())) {
				if (TextUtils.equals(relation1.getChildSp(), relation2.getChildSp())) {
					return compareStringsIgnoreCase(relation1.getChildId(), relation2.getChildId());
				} else {
					return relation1.getChildSp().compareToIgnoreCase(relation2.getChildSp());
				}
			} else if (TextUtils.isEmpty(relation1.getChildSp()) && TextUtils.isEmpty(relation2.getChildSp())) {
				return compareStringsIgnoreCase(relation1.getChildId(), relation2.getChildId());
			} else {
				// Exactly one spelling is empty here, and the relation lacking it sorts after the
				// other.
				return TextUtils.isEmpty(relation1.getChildSp()) ? 1 : -1;
			}
		} else if (sort1 < sort2) {
			return -1;
		} else {
			return 1;
		}
	}

	public static int compareStrings(String str1, String str2) {
		return compareStringsIgnoreCase(str1, str2);
	}

	/**
	 * An empty string sorts after any non-empty one and two empty strings compare equal; otherwise
	 * the result is compareToIgnoreCase, so "apple" and "Apple" give 0.
	 */
	public static int compareStringsIgnoreCase(String str1, String str2) {
		try {
			if (str1.length() == 0) {
				return str2.length() == 0 ? 0 : 1;
			} else if (str2.length() == 0) {
				return -1;
			} else {
				return str1.compareToIgnoreCase(str2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}
}
