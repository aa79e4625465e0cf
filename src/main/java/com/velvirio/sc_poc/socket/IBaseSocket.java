/*
 * Socket contract used by CommonUdpSocket: set the remote host and port, resolve them with
 * connect, bind a local socket whose port is reported asynchronously, send strings or byte ranges,
 * and finally disconnect.
 */
package com.velvirio.sc_poc.socket;

public interface IBaseSocket {
    /**
     * 初始化远程的连接信息 方便方便连接
     * @param remoteHost 目标成员主机
     * @param remotePort
     */
    void configRemoteNetInfo(String remoteHost, int remotePort);

    void connect();

    public void bindLocal(IBaseSocket.IBindComplete delegate) ;

    void disconnect();

    void sendStrMsg(String msgStr);

    /**
     * 发送数组Byte数据
     * @param data 数据
     * @param length 长度
     */
    void sendBytesMsg(byte[] data, int length);

    /**
     * 发送数组Byte数据
     * @param data 数据
     * @param offset 开始下标
     * @param length 长度
     */
    void sendBytesMsg(byte[] data, int offset, int length);
    /*
     * 本地绑定完成回调
     * */
    public interface IBindComplete {
        /**
         * CommonUdpSocket passes 0 here when the local socket could not be created.
         */
        public void onBindComplete(int localPort);
    }

}
