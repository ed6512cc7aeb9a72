/*
 * Renumbers a stream of generated heading lines into a fixed four-level scheme: 一、, （一）, 1．, （1）.
 * processTitle reads the number a heading already carries using a regex, strips it, and puts a
 * fresh number in front, taken from per-level counters held in the singleton's maps. Numbering
 * therefore continues from one call to the next until reset. A level whose counter is zero learns
 * its numbering format from the first patternTitles entry that matches, and later lines at that
 * level must match that learned regex. Starting a higher level zeroes the counters below it, so
 * those levels learn their formats again; processTitleArray is a separate helper that drops a
 * list's last element.
 */
package com.iflytek.sparkdoc.content_gen;

import android.util.Pair;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sparkdoc.core.constants.pojo.SseCallMidElementResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TitleMidProcess {

    public static final String TYPE_TITLE_INDEX_P = "pIndex"; //对应一级标题 ‘一、’
    public static final String TYPE_TITLE_CONTENT_P = "PrimaryTitle"; //对应一级标题 ‘一、’

    public static final String TYPE_TITLE_INDEX_S = "sIndex"; //对应二级标题 ‘（一）’
    public static final String TYPE_TITLE_CONTENT_S = "SecondaryTitle"; //对应二级标题 ‘（一）’

    public static final String TYPE_TITLE_INDEX_T = "tIndex"; //对应三级标题 ‘1.’
    public static final String TYPE_TITLE_CONTENT_T = "TertiaryTitle";//对应三级标题 ‘1.’

    public static final String TYPE_TITLE_INDEX_Q = "qIndex"; //对应四级标题 ‘(1)’
    public static final String TYPE_TITLE_CONTENT_Q = "QuaternaryTitle";//对应四级标题 ‘(1)’

    public static final String TYPE_TITLE_PATTERN_P = "primaryTitlePattern"; //对应一级标题 ‘一、’
    public static final String TYPE_TITLE_PATTERN_S = "secondaryTitlePattern"; //对应二级标题 ‘(一)’
    public static final String TYPE_TITLE_PATTERN_T = "tertiaryTitlePattern"; //对应三级标题 ‘1.’
    public static final String TYPE_TITLE_PATTERN_Q = "quaternaryTitlePattern";//对应四级标题 ‘(1)’

    public static final String TYPE_TITLE_CONTENT = "TitleContent";

    /**
     * Candidate heading prefixes, tried in array order with the first match winning, so the order
     * decides which format a level learns. The lookaheads tell nested decimals apart: "1．2" fails
     * the third entry because a digit follows the full-width point, and matches the fifth. "1．2.3"
     * fails the fifth because '.' follows, and matches the sixth. Every entry is anchored with ^,
     * so replaceAll with one of them removes only the leading prefix.
     */
    public static final String[] patternTitles = {
            "^[一二三四五六七八九十]{1,3}[、]",
            "^[（][一二三四五六七八九十]{1,3}[）]",
            "^\\d{1,3}．(?!\\d)",
            "^[（][\\d+]{1,3}[）]",
            "^\\d{1,3}．\\d{1,3}(?![.．\\d])",
            "^\\d{1,3}．\\d{1,3}.\\d{1,3}",
            "^[a-z]．",
            "^[A-Z]．",
            "^[IVXLCDM]+\\.",

    };

    /**
     * Spelled-out numbers for 0 through 20, indexed by value; toChineseNumber uses it directly
     * below 21 and as a digit table above that.
     */
    private static final String[] chineseDigits = {
            "零", "一", "二", "三", "四", "五", "六", "七", "八", "九",
            "十","十一","十二","十三","十四","十五","十六","十七","十八","十九",
            "二十"
    };

    /**
     * One counter per level, keyed by the TYPE_TITLE_INDEX_* constants, holding the last number
     * issued at that level; 0 means no heading at that level since reset or since the last heading
     * of a higher level.
     */
    private final HashMap<String, Integer> titleIndex = new HashMap<>();
    /**
     * Learned regex per level, keyed by TYPE_TITLE_PATTERN_*; reset stores an empty string, and an
     * entry is consulted only while its counter is above 0, which happens only after a match has
     * stored a real pattern.
     */
    private final HashMap<String, String> titlePatternMap = new HashMap<>();

    /**
     * Lazily created shared instance; because the counters live in it, every caller of getInstance
     * shares one numbering sequence.
     */
    private static TitleMidProcess titleMidProcess;

    private TitleMidProcess() {
        // Seeds every counter and pattern key so the lookups in processTitle find all of them from
        // the first call.
        reset();
    }

    /*单例模式*/
    public static TitleMidProcess getInstance() {
        // The outer check avoids locking once the instance exists; the inner check under the class
        // lock stops two racing first callers from both constructing one.
        if (titleMidProcess == null) {
            synchronized (TitleMidProcess.class) {
                if (titleMidProcess == null) {
                    titleMidProcess = new TitleMidProcess();
                }
            }
        }
        return titleMidProcess;
    }

    /* 获取一级标题内容 ’一、‘
    @param index int
    @return str */
    private String getPrimaryTitleContent(int index) {

        // Indexes beyond chineseDigits are spelled out by toChineseNumber. Example: index 3 gives "三、".
        return (toChineseNumber(index)) + "、";

    }

    /*获取四级标题内容 ’(1)‘
    @param index int
    @return str */
    private String getQuaternaryTitleContent(int index) {

        // Uses Arabic digits inside full-width parentheses, e.g. index 2 gives "（2）".
        return "（" + index + "）";

    }

    /*获取二级标题内容 ’(一)‘
    @param index int
    @return str */
    private String getSecondaryTitleContent(int index) {

        // Uses Chinese numerals inside full-width parentheses, e.g. index 12 gives "（十二）".
        return "（" + toChineseNumber(index) + "）";

    }

    /**
     * Values below 21 come straight from the table. Values from 21 to 99 are built as tens digit,
     * then 十, then ones digit: 35 gives "三十五", and 40 gives "四十" because a zero ones digit is
     * dropped. 100 and above fall back to plain decimal digits.
     */
    private static String toChineseNumber(int index) {
        if (index < chineseDigits.length) return chineseDigits[index];
        if (index < 100) {
            int ones = index % 10;
            return chineseDigits[index / 10] + "十" + (ones == 0 ? "" : chineseDigits[ones]);
        }
        return String.valueOf(index);
    }

    /*获取三级标题内容 ’1.‘
    @param index int
    @return str */
    private String getTertiaryTitleContent(int index) {
        // Appends the full-width point "．", e.g. index 4 gives "4．".
        return index + "．";
    }

    /*按标题层级重新编号标题文本
        @param text str
        @param midType str
        @return Pair<新文本, 标题类型>*/
    public Pair<String, String> processTitle(String text, String midType) {
        // Only TitleContent lines are renumbered; any other type passes through untouched and
        // leaves the counters unchanged.
        if (!midType.equals(TYPE_TITLE_CONTENT)) return new Pair<>(text, midType);
        LogUtil.d("processTitle",titleIndex.toString());
        Integer pIndex = titleIndex.get(TYPE_TITLE_INDEX_P);
        String primaryTitlePattern = titlePatternMap.get(TYPE_TITLE_PATTERN_P);

        // First primary heading since reset: every candidate is tried and the first match becomes
        // the primary format. Example: "二、 Market" matches the first entry and the counter goes to
        // 1. The prefix and the leading spaces are stripped, and the result is "一、Market" typed
        // PrimaryTitle, whatever number the text carried.
        if (pIndex != null && pIndex == 0) {
            for (String pattern : patternTitles) {
                Pattern compiledPattern = Pattern.compile(pattern);
                Matcher matcher = compiledPattern.matcher(text);
                boolean isMatch = matcher.find();
                if (isMatch) {
                    //记录一级标题所用的格式
                    titlePatternMap.put(TYPE_TITLE_PATTERN_P, pattern);
                    titleIndex.put(TYPE_TITLE_INDEX_P, pIndex + 1);
                    //清空匹配到的内容
                    text = text.replaceAll(pattern, "");
                    //去掉开头的空格
                    text = text.replaceAll("^ +", "");
                    String content = getPrimaryTitleContent(pIndex + 1) + text;
                    return new Pair<>(content, TYPE_TITLE_CONTENT_P);
                }
            }
        } else {
            // Once a primary format is known, only that format can start a new primary heading. A
            // match bumps the primary counter and zeroes the three lower counters, so their
            // numbering restarts and their formats are learned again on the next match.
            if (pIndex != null && primaryTitlePattern != null) {
                Pattern compiledPattern = Pattern.compile(primaryTitlePattern);
                Matcher matcher = compiledPattern.matcher(text);
                boolean isMatch = matcher.find();
                if (isMatch) {
                    titleIndex.put(TYPE_TITLE_INDEX_S, 0);
                    titleIndex.put(TYPE_TITLE_INDEX_T, 0);
                    titleIndex.put(TYPE_TITLE_INDEX_Q, 0);
                    titleIndex.put(TYPE_TITLE_INDEX_P, pIndex + 1);
                    //清空匹配到的内容
                    text = text.replaceAll(primaryTitlePattern, "");
                    //去掉开头的空格
                    text = text.replaceAll("^ +", "");
                    String content = getPrimaryTitleContent(pIndex + 1) + text;
                    return new Pair<>(content, TYPE_TITLE_CONTENT_P);
                }
            }
        }

        /**             二级标题部分               */
        Integer sIndex = titleIndex.get(TYPE_TITLE_INDEX_S);
        String secondaryTitlePattern = titlePatternMap.get(TYPE_TITLE_PATTERN_S);
        // Text that did not start a primary heading is tried as secondary. With this counter at 0,
        // the primary regex has already failed, so a different candidate is learned. For example,
        // after "一、Market", "3．Growth" fails the first two entries, matches the third, and becomes
        // "（一）Growth".
        if (sIndex != null && sIndex == 0) {
            for (String pattern : patternTitles) {
                Pattern compiledPattern = Pattern.compile(pattern);
                Matcher matcher = compiledPattern.matcher(text);
                boolean isMatch = matcher.find();
                if (isMatch) {
                    //记录二级标题所用的格式
                    titlePatternMap.put(TYPE_TITLE_PATTERN_S, pattern);
                    titleIndex.put(TYPE_TITLE_INDEX_S, sIndex + 1);
                    //清空匹配到的内容
                    text = text.replaceAll(pattern, "");
                    //去掉开头的空格
                    text = text.replaceAll("^ +", "");
                    String content = getSecondaryTitleContent(sIndex + 1) + text;
                    return new Pair<>(content, TYPE_TITLE_CONTENT_S);
                }
            }
        } else {
            // A known secondary format bumps its own counter and zeroes tertiary and quaternary,
            // leaving the primary counter as it is.
            if (sIndex != null && secondaryTitlePattern != null) {
                Pattern compiledPattern = Pattern.compile(secondaryTitlePattern);//二级标题方法获取
                Matcher matcher = compiledPattern.matcher(text);
                boolean isMatch = matcher.find();
                if (isMatch) {
                    titleIndex.put(TYPE_TITLE_INDEX_T, 0);
                    titleIndex.put(TYPE_TITLE_INDEX_Q, 0);
                    titleIndex.put(TYPE_TITLE_INDEX_S, sIndex + 1);
                    //清空匹配到的内容
                    text = text.replaceAll(secondaryTitlePattern, "");
                    //去掉开头的空格
                    text = text.replaceAll("^ +", "");
                    String content = getSecondaryTitleContent(sIndex + 1) + text;
                    return new Pair<>(content, TYPE_TITLE_CONTENT_S);
                }
            }
        }
        /**            三级标题部分              */
        Integer tIndex = titleIndex.get(TYPE_TITLE_INDEX_T);
        String tertiaryTitlePattern = titlePatternMap.get(TYPE_TITLE_PATTERN_T);

        // Same learn-or-follow logic one level down, reached only when neither the primary nor the
        // secondary step returned.
        if (tIndex != null && tIndex == 0) {
            for (String pattern : patternTitles) {
                Pattern compiledPattern = Pattern.compile(pattern);
                Matcher matcher = compiledPattern.matcher(text);
                boolean isMatch = matcher.find();
                if (isMatch) {

                    //记录三级标题所用的格式
                    titlePatternMap.put(TYPE_TITLE_PATTERN_T, pattern);
                    titleIndex.put(TYPE_TITLE_INDEX_T, tIndex + 1);
                    //清空匹配到的内容
                    text = text.replaceAll(pattern, "");
                    //去掉开头的空格
                    text = text.replaceAll("^ +", "");
                    String content = getTertiaryTitleContent(tIndex + 1) + text;
                    return new Pair<>(content, TYPE_TITLE_CONTENT_T);
                }
            }
        } else {
            if (tIndex != null && tertiaryTitlePattern != null) {
                Pattern compiledPattern = Pattern.compile(tertiaryTitlePattern);//三级标题方法获取
                Matcher matcher = compiledPattern.matcher(text);
                boolean isMatch = matcher.find();
                if (isMatch) {

                    titleIndex.put(TYPE_TITLE_INDEX_Q, 0);  // 新的三级标题出现，四级标题归零
                    // Only the quaternary counter below is reset; primary and secondary keep their
                    // values, so the next 1．, 2． continue under the current （一）.
                    titleIndex.put(TYPE_TITLE_INDEX_T, tIndex + 1);
                    //清空匹配到的内容
                    text = text.replaceAll(tertiaryTitlePattern, "");
                    //去掉开头的空格
                    text = text.replaceAll("^ +", "");
                    String content = getTertiaryTitleContent(tIndex + 1) + text;
                    return new Pair<>(content, TYPE_TITLE_CONTENT_T);
                }

            }
        }
        /**             四级标题部分               */
        Integer qIndex = titleIndex.get(TYPE_TITLE_INDEX_Q);
        String quaternaryTitlePattern = titlePatternMap.get(TYPE_TITLE_PATTERN_Q);

        // Quaternary is the deepest level, so a match here zeroes no other counter.
        if (qIndex != null && qIndex == 0) {
            for (String pattern : patternTitles) {
                Pattern compiledPattern = Pattern.compile(pattern);
                Matcher matcher = compiledPattern.matcher(text);
                boolean isMatch = matcher.find();
                if (isMatch) {
                    //记录四级标题所用的格式
                    titlePatternMap.put(TYPE_TITLE_PATTERN_Q, pattern);
                    titleIndex.put(TYPE_TITLE_INDEX_Q, qIndex + 1);
                    //清空匹配到的内容
                    text = text.replaceAll(pattern, "");
                    //去掉开头的空格
                    text = text.replaceAll("^ +", "");
                    String content = getQuaternaryTitleContent(qIndex + 1) + text;
                    return new Pair<>(content, TYPE_TITLE_CONTENT_Q);
                }
            }
        } else {
            if (qIndex != null && quaternaryTitlePattern != null) {
                Pattern compiledPattern = Pattern.compile(quaternaryTitlePattern);//四级标题方法获取
                Matcher matcher = compiledPattern.matcher(text);
                boolean isMatch = matcher.find();
                if (isMatch) {

                    titleIndex.put(TYPE_TITLE_INDEX_Q, qIndex + 1);
                    //清空匹配到的内容
                    text = text.replaceAll(quaternaryTitlePattern, "");
                    //去掉开头的空格
                    text = text.replaceAll("^ +", "");
                    String content = getQuaternaryTitleContent(qIndex + 1) + text;

                    return new Pair<>(content, TYPE_TITLE_CONTENT_Q);
                }
            }
        }

        // No level matched: the text comes back unchanged with its prefix intact, typed
        // QuaternaryTitle, and no counter moves. Any level whose counter was 0 has already tried
        // every candidate on this text.
        return new Pair<>(text, TYPE_TITLE_CONTENT_Q);
    }

    /* 复制列表，不包含最后一个元素 */
    public List<SseCallMidElementResult.MidTextAndParam> processTitleArray(List<SseCallMidElementResult.MidTextAndParam> texts) {

        List<SseCallMidElementResult.MidTextAndParam> outList = new ArrayList<>();

        // Stops at size() - 1, so an empty or one-element list yields an empty list; the output
        // holds the same element objects as the input.
        for (int i = 0; i < texts.size() - 1; i++) {
            outList.add(texts.get(i));
        }

        return outList;

    }


    /**
     * Zeroes every counter and blanks every learned format, so the next primary heading restarts
     * at 一、 and each level learns its format again; without it, numbering in the shared instance
     * continues from earlier calls.
     */
    public void reset() {
        titleIndex.put(TYPE_TITLE_INDEX_P, 0);
        titleIndex.put(TYPE_TITLE_INDEX_S, 0);
        titleIndex.put(TYPE_TITLE_INDEX_T, 0);
        titleIndex.put(TYPE_TITLE_INDEX_Q, 0);
        titlePatternMap.put(TYPE_TITLE_PATTERN_P, "");
        titlePatternMap.put(TYPE_TITLE_PATTERN_S, "");
        titlePatternMap.put(TYPE_TITLE_PATTERN_T, "");
        titlePatternMap.put(TYPE_TITLE_PATTERN_Q, "");
    }

}
