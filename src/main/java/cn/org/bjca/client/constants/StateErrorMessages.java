/*
 * Maps status codes to message text. The map fills itself in an instance initializer that runs on
 * construction. Its 26 keys, in the groups 10100–10110, 10120–10125 and 10140–10148, each map to
 * an empty string.
 */
package cn.org.bjca.client.constants;

import java.util.HashMap;

/**
 * Package-private, so only this package can create it; get returns null for a code outside these
 * keys, not an empty string.
 */
final class StateErrorMessages extends HashMap<Integer, String> {
	
    // 状态码对应的错误信息
    {
        put(10100, "");
        put(10101, "");
        put(10102, "");
        put(10103, "");
        put(10104, "");
        put(10105, "");
        put(10106, "");
        put(10107, "");
        put(10108, "");
        put(10109, "");
        put(10110, "");
        put(10120, "");
        put(10121, "");
        put(10122, "");
        put(10123, "");
        put(10124, "");
        put(10125, "");
        put(10140, "");
        put(10141, "");
        put(10142, "");
        put(10143, "");
        put(10144, "");
        put(10145, "");
        put(10146, "");
        put(10147, "");
        put(10148, "");
    }
}
