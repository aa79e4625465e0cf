/*
 * @mentions in chat text: finding the mentioned account ids and showing mentions as @name.
 */
package velvirio.cn.message.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionUtils {

    /** An @mention as sent: @（{"accId":id,"name":"name"}） (accId 0 mentions everyone). */
    private static final Pattern MENTION = Pattern.compile("@（\\{\"accId\":(\\d+),\"name\":\"([^\"]*)\"\\}）");

    /** The account ids mentioned in a message, in order. */
    public static List<Long> getAtIdsByMsg(String message) {
        List<Long> ids = new ArrayList<>();
        if (message == null) {
            return ids;
        }
        Matcher m = MENTION.matcher(message);
        while (m.find()) {
            ids.add(Long.parseLong(m.group(1)));
        }
        return ids;
    }

    /** Whether the message mentions the account selfId, or everyone (accId 0). */
    public static boolean messageAtSelf(String message, int selfId) {
        for (long id : getAtIdsByMsg(message)) {
            if (id == selfId || id == 0) {
                return true;
            }
        }
        return false;
    }

    /** The message as shown: each mention becomes @name. */
    public static CharSequence mention2Show(String message) {
        if (message == null) {
            return "";
        }
        return MENTION.matcher(message).replaceAll("@$2");
    }
}
