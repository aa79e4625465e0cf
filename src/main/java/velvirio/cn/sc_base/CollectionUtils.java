/*
 * Collection helpers of the base library.
 */
package velvirio.cn.sc_base;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
