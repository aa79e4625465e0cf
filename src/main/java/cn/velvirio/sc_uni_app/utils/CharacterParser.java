/*
 * Pinyin of Chinese text for contact search (full spelling, or initials), on pinyin4j; other
 * characters pass through.
 */
package cn.velvirio.sc_uni_app.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    private String spell(char c) {
        if (c >= 0x4E00 && c <= 0x9FA5) {
            try {
                String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (all != null && all.length > 0) return all[0];
            } catch (Exception ignored) {
            }
        }
        return String.valueOf(c);
    }

    public String getStringPinYin(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) sb.append(spell(text.charAt(i)));
        return sb.toString();
    }

    public String getStringPinYinFirstLetters(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String s = spell(text.charAt(i));
            if (!s.trim().isEmpty()) sb.append(s.charAt(0));
        }
        return sb.toString();
    }
}
