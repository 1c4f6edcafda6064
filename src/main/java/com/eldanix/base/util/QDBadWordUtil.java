/*
 * Finds, lists and masks listed words in text using a character trie made of nested HashMaps. Each
 * node maps a Character to its child node and holds an "isEnd" flag of "0" or "1". init loads the
 * words from QDBadWordDao, records each word's highest level and builds the trie, and every scan
 * method then goes through checkBadWord. The trie lives in the static wordMap, so init or
 * addBadWordToHashMap must run before any scan. Only the one-argument isContainBadWord checks for
 * a missing or empty trie.
 */
package com.eldanix.base.util;

import com.eldanix.base.bean.QDBadWord;
import com.eldanix.base.database.QDBadWordDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QDBadWordUtil {

    public static Map<String, String> wordMap;
    public static Map<String, Integer> levelMap = new HashMap<String, Integer>();
    /**
     * checkBadWord compares the requested type with the current value of this field. Equal means
     * stop at the first complete word; any other value keeps scanning past it.
     */
    public static int minMatchTYpe = 1;
    public static int maxMatchType = 2;

    public static void init() {
        List<QDBadWord> list = QDBadWordDao.getInstance().getAllWords();
        Set<String> set = new HashSet<String>();
        if (list == null || list.size() == 0) {
            list = new ArrayList<QDBadWord>();
        }
        for (QDBadWord word:list) {
            set.add(word.getWord());
            String key = word.getWord().toLowerCase();
            // levelMap is not cleared between calls, and words that differ only in case share a
            // key, so the highest level wins: "Foo" at 2 and "foo" at 3 leave "foo" mapped to 3.
            if (levelMap.containsKey(key)) {
                if (levelMap.get(key) < word.getLevel()) {
                    levelMap.put(key, word.getLevel());
                }
            } else {
                levelMap.put(key, word.getLevel());
            }
        }
        addBadWordToHashMap(set);
    }

    public static boolean isContainBadWord(String txt) {
        if (wordMap == null || wordMap.isEmpty()) {
            return false;
        }
        return isContainBadWord(txt, minMatchTYpe);
    }

    public static String replaceBadWord(String txt, String spStr) {
        return replaceBadWord(txt, minMatchTYpe, spStr);
    }

    public static void addBadWordToHashMap(Set<String> keyWordSet) {
        // Each call replaces the whole trie, and the loop's update step puts nowMap back at the
        // root before every word.
        wordMap = new HashMap(keyWordSet.size());

        Map nowMap = wordMap;
        for (Iterator key = keyWordSet.iterator(); key.hasNext(); nowMap = wordMap) {
            String key1 = (String) key.next();

            for (int i = 0; i < key1.length(); ++i) {
                char keyChar = key1.charAt(i);
                Object wordMap1;
                // Existing nodes are reused, so words with a common prefix share a path, and a
                // node once marked "1" is never set back to "0". For example, "ab" and "abc" give
                // a→b(1)→c(1); an empty word adds nothing.
                if (nowMap.get(keyChar) != null) {
                    wordMap1 = (Map) nowMap.get(keyChar);
                } else {
                    wordMap1 = new HashMap();
                    ((Map) wordMap1).put("isEnd", "0");
                    nowMap.put(keyChar, wordMap1);
                }

                nowMap = (Map) wordMap1;
                if (i == key1.length() - 1) {
                    nowMap.put("isEnd", "1");
                }
            }
        }

    }

    public static Set<String> getBadWord(String txt) {
        return getBadWord(txt, minMatchTYpe);
    }

    public static Set<String> getBadWord(String txt, int matchType) {
        HashSet keyWordList = new HashSet();

        // After a match, i jumps to the match's last character, so the loop's ++i resumes right
        // after it and matches never overlap.
        for (int i = 0; i < txt.length(); ++i) {
            int length = checkBadWord(txt, i, matchType);
            if (length > 0) {
                keyWordList.add(txt.substring(i, i + length));
                i = i + length - 1;
            }
        }

        return keyWordList;
    }

    public static int getLevel(String key) {
        String nKey = key.toLowerCase();
        if (levelMap.containsKey(nKey)) {
            return levelMap.get(nKey);
        }
        return 0;
    }

    public static boolean isContainBadWord(String txt, int matchType) {
        boolean flag = false;

        for (int i = 0; i < txt.length(); ++i) {
            int length = checkBadWord(txt, i, matchType);
            if (length > 0) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    public static int checkBadWord(String txt, int beginIndex, int matchType) {
        boolean flag = false;
        int matchFlag = 0;
        Map nowMap = wordMap;

        for (int i = beginIndex; i < txt.length(); ++i) {
            char word = txt.charAt(i);
            // Space characters add to the length without moving in the trie, so with the word "ab"
            // the text "a b" matches with length 3. Spaces at beginIndex count the same way.
            if (Character.isSpaceChar(word)) {
                ++matchFlag;
            } else {
                // First tries the exact character. Failing that, the else branch tries the
                // opposite case at the same node, so the word "ab" also matches "AB"; when both
                // fail, the scan stops.
                Map nextMap = (Map) nowMap.get(word);
                if (nextMap != null) {
                    nowMap = nextMap;
                    ++matchFlag;
                    if ("1".equals(nowMap.get("isEnd"))) {
                        flag = true;
                        if (minMatchTYpe == matchType) {
                            break;
                        }
                    }
                } else {
                    // 在当前节点上按另一种大小写继续匹配
                    if (Character.isUpperCase(word)) {
                        nowMap = (Map) nowMap.get(Character.toLowerCase(word));
                    } else {
                        nowMap = (Map) nowMap.get(Character.toUpperCase(word));
                    }
                    if (nowMap != null) {
                        ++matchFlag;
                        if ("1".equals(nowMap.get("isEnd"))) {
                            flag = true;
                            if (minMatchTYpe == matchType) {
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        // Characters consumed without ever reaching an end node do not count, so the result is 0
        // unless a complete word was seen.
        if (!flag) {
            matchFlag = 0;
        }

        return matchFlag;
    }

    public static String getReplaceChars(String replaceChar, int length) {
        String resultReplace = replaceChar;

        // Repeats replaceChar length times, so ("*", 3) gives "***". A length of 1 or less still
        // yields one copy.
        for (int i = 1; i < length; ++i) {
            resultReplace = resultReplace + replaceChar;
        }
        return resultReplace;
    }

    public static String replaceBadWord(String txt, int matchType, String replaceChar) {
        String resultTxt = txt;
        Set<String> set = getBadWord(txt, matchType);

        for (String word : set) {
            // String.replace swaps every occurrence of the found text, not only the positions
            // where it was matched.
            resultTxt = resultTxt.replace(word, getReplaceChars(replaceChar, word.length()));
        }

        return resultTxt;
    }
}
