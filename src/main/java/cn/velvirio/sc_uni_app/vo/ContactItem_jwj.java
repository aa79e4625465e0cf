/*
 * One row of the dispatch group list: kind, name text with its pinyin initials for search, the
 * group-type icon, the group id and its sort position.
 */
package cn.velvirio.sc_uni_app.vo;

import cn.velvirio.sc_uni_app.utils.CharacterParser;

public class ContactItem_jwj {
    public int type;
    public String text;
    public String firstLetters;
    public int iconResId;
    public long id;
    public int index;

    public ContactItem_jwj(int type, String text) {
        this.type = type;
        this.text = text;
        this.firstLetters = text == null ? null : CharacterParser.getInstance().getStringPinYinFirstLetters(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
