/*
 * Keeps one process-wide AuthManageService built from a RetrofitWrapper, created lazily through a
 * holder class and rebuilt whenever a context and a non-empty URL are supplied. Both static
 * methods lock on the single instance, so the wrapper and the service are always read and swapped
 * together.
 */
package cn.velvirio.sc_uni_app.api;

import android.content.Context;
import android.text.TextUtils;

import cn.velvirio.sc_uni_app.utils.RetrofitWrapper;

public class AuthManageServiceImpl {
    private AuthManageService server;
    private RetrofitWrapper retrofitWrapper;

    /**
     * The JVM creates instance only when this holder is first touched, so the singleton is built
     * lazily and thread-safely without extra locking.
     */
    private static class AuthManageServiceImplHelper {
        private static final AuthManageServiceImpl instance = new AuthManageServiceImpl();
    }

    private AuthManageServiceImpl() {
    }

    public static AuthManageService getServer() {
        return getServer(null, null);
    }

    public static AuthManageService getServer(Context context, String url) {
        synchronized (AuthManageServiceImplHelper.instance) {
            // rebuild when none exists yet or a new context and url are given
            if (AuthManageServiceImplHelper.instance.server == null || (context != null && !TextUtils.isEmpty(url))) {
                AuthManageServiceImplHelper.instance.retrofitWrapper = new RetrofitWrapper(context, url);
                AuthManageServiceImplHelper.instance.server = AuthManageServiceImplHelper.instance.retrofitWrapper.create(AuthManageService.class);
            }
            return AuthManageServiceImplHelper.instance.server;
        }
    }

    /**
     * retrofitWrapper is assigned only inside getServer, so this must follow at least one
     * getServer call.
     */
    public static String getBaseUrl() {
        synchronized (AuthManageServiceImplHelper.instance) {
            return AuthManageServiceImplHelper.instance.retrofitWrapper.getBaseUrl();
        }
    }
}
