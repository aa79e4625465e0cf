/*
 * File size helpers of the message SDK.
 */
package velvirio.cn.message.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

    private static final Pattern SIZE = Pattern.compile("^\\s*([0-9]+(?:\\.[0-9]+)?)\\s*([KMGT]?)B?\\s*$", Pattern.CASE_INSENSITIVE);

    /**
     * A size as the server writes it, in bytes: "2048" is 2048, "1.5K" or "1.5KB" is 1536, "2MB" is
     * 2097152. Anything else is 0.
     */
    public static long convertSize2Length(String size) {
        if (size == null) {
            return 0;
        }
        Matcher m = SIZE.matcher(size);
        if (!m.matches()) {
            return 0;
        }
        double value = Double.parseDouble(m.group(1));
        String unit = m.group(2).toUpperCase(Locale.US);
        int power = unit.isEmpty() ? 0 : "KMGT".indexOf(unit) + 1;
        return (long) (value * Math.pow(1024, power));
    }
}
