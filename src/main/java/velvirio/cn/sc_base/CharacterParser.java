/*
 * The shared instance of the character (pinyin) parser of the base library.
 */
package velvirio.cn.sc_base;

public class CharacterParser {

    private static final CharacterParser INSTANCE = new CharacterParser();

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }
}
