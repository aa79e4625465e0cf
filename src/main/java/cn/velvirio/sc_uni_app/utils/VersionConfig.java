/*
 * Holds the ZS project and AR glasses version flags in one shared, lazily created instance. Both
 * flags start false, and nothing here changes them.
 */
package cn.velvirio.sc_uni_app.utils;

/**
 * 版本配置信息类
 */
public class VersionConfig {

    /**
     * ZS 项目版本标识
     */
    private boolean ZS_PROJ = false;

    /**
     * 是否 ZS 项目版本
     */
    public boolean isZS_PROJ() {
        return ZS_PROJ;
    }

    /**
     * AR眼镜版本标识
     */
    private boolean AR_EYE = false;

    /**
     * 是否AR眼镜版本
     */
    public boolean isAR_EYE() {
        return AR_EYE;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM creates the single
     * instance once and thread-safely.
     */
    private static class VersionConfigHolder {
        private static VersionConfig config = new VersionConfig();
    }

    /**
     * 获取版本配置信息单例
     *
     * @return 版本信息
     */
    public static VersionConfig getInstance() {
        return VersionConfigHolder.config;
    }
}
