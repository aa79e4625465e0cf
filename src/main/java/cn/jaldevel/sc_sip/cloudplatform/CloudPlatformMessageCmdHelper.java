/*
 * Builds pan-tilt commands as CloudPlatformMessageCmd objects: start picks its arguments by type,
 * while stop and setSpeed build fixed-shape commands. Each call replaces the cmd field with the
 * command it returns.
 */
package cn.jaldevel.sc_sip.cloudplatform;

import android.content.Context;

public class CloudPlatformMessageCmdHelper {
    private Context context;

    public CloudPlatformMessageCmdHelper(Context context) {
        this.context = context;
    }

    private CloudPlatformMessageCmd cmd;
    private int currentType = 0;
    private boolean isPresent = false;

    /**
     * 开始云台控制
     */
    public CloudPlatformMessageCmd start(int type) {
        // Types 15 and 17 get 0 in the speed position and a 1 in the fifth position. Any other
        // type gets speed 150.
        if (type == 15 || type == 17) {
            cmd = new CloudPlatformMessageCmd(0, type, 0, 0, 1, 0);
        } else {
            cmd = new CloudPlatformMessageCmd(0, type, 150, 0, 0, 0);
        }
        return cmd;
    }

    /**
     * 停止方向型移动
     */
    public CloudPlatformMessageCmd stop() {
        cmd = new CloudPlatformMessageCmd(1, 0, 100, 0, 0, 0);
        return cmd;
    }

    /**
     * 设置云台速度
     */
    public CloudPlatformMessageCmd setSpeed(int type, int speed) {
        cmd = new CloudPlatformMessageCmd(0, type, speed, 0, 0, 0);
        return cmd;
    }
}
