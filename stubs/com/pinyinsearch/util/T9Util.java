/*
 * Stand-in for PinyinSearchLibrary's T9Util (jitpack only, not served): matches dial-pad digits
 * against a name's pinyin units, a unit taken whole, by a leading part, or (for the last unit
 * touched) by any prefix; the matched original text is left in the unit's match keyword.
 */
package com.pinyinsearch.util;

import com.pinyinsearch.model.PinyinSearchUnit;

import java.util.List;

public class T9Util {

    public static char toT9(char c) {
        c = Character.toLowerCase(c);
        if (c >= '0' && c <= '9') return c;
        if (c >= 'a' && c <= 'c') return '2';
        if (c >= 'd' && c <= 'f') return '3';
        if (c >= 'g' && c <= 'i') return '4';
        if (c >= 'j' && c <= 'l') return '5';
        if (c >= 'm' && c <= 'o') return '6';
        if (c >= 'p' && c <= 's') return '7';
        if (c >= 't' && c <= 'v') return '8';
        if (c >= 'w' && c <= 'z') return '9';
        return c;
    }

    public static String toT9(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) sb.append(toT9(s.charAt(i)));
        return sb.toString();
    }

    public static boolean match(PinyinSearchUnit unit, String keyword) {
        if (unit == null || keyword == null || keyword.isEmpty()) return false;
        unit.getMatchKeyword().setLength(0);
        if (unit.getPinyinUnits().isEmpty()) PinyinUtil.parse(unit);
        List<PinyinSearchUnit.Unit> units = unit.getPinyinUnits();
        for (int start = 0; start < units.size(); start++) {
            StringBuilder matched = new StringBuilder();
            if (matchFrom(units, start, keyword, matched)) {
                unit.getMatchKeyword().append(matched);
                return true;
            }
        }
        return false;
    }

    private static boolean matchFrom(List<PinyinSearchUnit.Unit> units, int index, String rest, StringBuilder matched) {
        if (rest.isEmpty()) return true;
        if (index >= units.size()) return false;
        PinyinSearchUnit.Unit u = units.get(index);
        int mark = matched.length();
        for (String spelling : u.pinyins) {
            String digits = toT9(spelling);
            // the whole unit, or a leading part of it, then the next units
            for (int len = Math.min(digits.length(), rest.length()); len >= 1; len--) {
                if (!rest.startsWith(digits.substring(0, len))) continue;
                String taken = u.original.length() == digits.length() ? u.original.substring(0, len) : u.original;
                matched.append(taken);
                if (matchFrom(units, index + 1, rest.substring(len), matched)) return true;
                matched.setLength(mark);
            }
        }
        return false;
    }
}
