/*
 * Stand-in for PinyinSearchLibrary's PinyinUtil (jitpack only, not served), on the served
 * pinyin4j: cuts a name into pinyin units and answers first letters.
 */
package com.pinyinsearch.util;

import com.pinyinsearch.model.PinyinSearchUnit;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinyinUtil {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static boolean isKanji(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    public static void parse(PinyinSearchUnit unit) {
        if (unit == null || unit.getBaseData() == null) return;
        unit.getPinyinUnits().clear();
        String s = unit.getBaseData();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (isKanji(c)) {
                List<String> spellings = new ArrayList<>();
                try {
                    String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                    if (all != null) for (String p : all) if (!spellings.contains(p)) spellings.add(p);
                } catch (Exception ignored) {
                }
                if (spellings.isEmpty()) spellings.add(String.valueOf(c));
                unit.getPinyinUnits().add(new PinyinSearchUnit.Unit(String.valueOf(c), spellings));
                i++;
            } else if (Character.isLetterOrDigit(c)) {
                int j = i;
                while (j < s.length() && Character.isLetterOrDigit(s.charAt(j)) && !isKanji(s.charAt(j))) j++;
                String run = s.substring(i, j);
                unit.getPinyinUnits().add(new PinyinSearchUnit.Unit(run, Collections.singletonList(run.toLowerCase())));
                i = j;
            } else {
                i++;
            }
        }
    }

    public static String getFirstLetter(PinyinSearchUnit unit) {
        if (unit == null) return null;
        if (unit.getPinyinUnits().isEmpty()) parse(unit);
        if (unit.getPinyinUnits().isEmpty()) return null;
        String p = unit.getPinyinUnits().get(0).pinyins.get(0);
        return p.isEmpty() ? null : p.substring(0, 1).toLowerCase();
    }
}
