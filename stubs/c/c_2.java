/*
 * Stand-in for the obfuscated copy of commons-lang3's ToStringBuilder that the offline-code models
 * print themselves with (class c.c_2, append as a). Hands the work on to the served commons-lang3.
 */
package c;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class c_2 {
    private final ToStringBuilder builder;

    public c_2(Object object, ToStringStyle style) {
        builder = new ToStringBuilder(object, style);
    }

    public c_2 a(String fieldName, Object value) {
        builder.append(fieldName, value);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
