/*
 * Carries the outcome of a service call: a packed status word, a message string, warning texts and
 * an untyped payload, all fixed at construction. The constructor splits the status into a 16-bit
 * code and a 16-bit plugin ID. The three predicates judge the call from that code alone: 0 is a
 * clean success, 1 is a success with warnings, and anything else is a failure.
 */
package com.dorvador.api;

import java.util.List;

/**
 * 服务调用结果.
 */
public class Result {

    /**
     * 错误码.
     */
    private final int errorcode;

    /**
     * 插件ID.
     */
    private final int pluginID;

    /**
     * 结果信息.
     */
    private final String jsonMessage;

    /**
     * 警告信息.
     */
    private final List<String> warningMessages;

    /**
     * 结果数据.
     */
    private final Object result;

    /**
     * Result构造函数.
     * 
     * @param errorcode
     *        错误码
     * @param jsonMessage
     *        结果信息
     * @param warningMessages
     *        警告信息
     * @param result
     *        结果数据
     */
    Result(int errorcode, String jsonMessage, List<String> warningMessages, Object result) {
        // Keeps the low 16 bits. For example, 0x00030001 gives errorcode 1 here and pluginID 3 on
        // the next line, while a negative input such as -1 yields 65535 for both.
        this.errorcode = errorcode & 0xFFFF;
        this.pluginID = (errorcode >> 16) & 0xFFFF;
        this.jsonMessage = jsonMessage;
        this.warningMessages = warningMessages;
        this.result = result;
    }

    /**
     * 调用是否成功.
     * 
     * @return 是否成功
     */
    public boolean isSuccess() {
        // After the mask in the constructor the code lies in 0..65535, so only 0 and 1 count as
        // success.
        return this.errorcode >= 0 && this.errorcode <= 1;
    }

    /**
     * 调用是否成功，没有警告信息.
     * 
     * @return 是否成功
     */
    public boolean isSuccessWithoutWarning() {
        return this.errorcode == 0;
    }

    /**
     * 是否有警告信息，不用此方法时，只需使用isSuccess判断调用是否成功.
     * 
     * @return 是否有警告
     */
    public boolean hasWarning() {
        return this.errorcode == 1;
    }

    /**
     * 获取错误码
     * 
     * @return 错误码
     */
    public Integer getErrorcode() {
        return this.errorcode;
    }

    /**
     * 获取插件ID
     * 
     * @return 插件ID
     */
    public Integer getPluginID() {
        return this.pluginID;
    }

    /**
     * 获取结果信息.
     * 
     * @return 附加信息
     */
    public String getMessage() {
        return this.jsonMessage;
    }

    /**
     * 获取警告信息.
     * 
     * @return 警告信息
     */
    public List<String> getWarningMessages() {
        return this.warningMessages;
    }

    /**
     * 获取结果数据.
     * 
     * @return 结果数据
     */
    public Object getResult() {
        return this.result;
    }

    @Override
    public String toString() {
        return "Result [errorcode=" + errorcode + ", jsonMessage=" + jsonMessage + ", warningMessages=" + warningMessages
                + ", isSuccess()=" + isSuccess() + "]";
    }
}
