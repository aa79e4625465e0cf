/*
 * A Gson model for a message with a name, a return value and a list of typed parameters.
 */
package com.caldanor.icity.odf.utils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WebMessage {
    /**
     * The JSON key "return" is a Java keyword, so it is mapped onto this field.
     */
    @SerializedName("return")
    private String returnParm; //方法返回值

    private String name;

    private List<Parm> parm;

    public String getReturnParm() {
        return returnParm;
    }

    public String getName() {
        return name;
    }

    public List<Parm> getParm() {
        return parm;
    }

    public class Parm {
        public String type;
        public String value;

    }
}
