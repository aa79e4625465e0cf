/*
 * Base of the platform API clients: makes the subclass's Retrofit service on the given base URL
 * through RequestApi, and keeps the login token that RequestApi sends.
 */
package velvirio.sc_network.http;

import android.content.Context;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import velvirio.sc_network.RequestApi;
import velvirio.sc_network.cache.CacheUtil;

public class BaseImpl<T> {

    protected Context mContext;
    protected T mService;
    private final CacheUtil cacheUtil;
    private boolean printLog;

    /** Builds the service interface named by the subclass's type argument on baseUrl. */
    @SuppressWarnings("unchecked")
    public BaseImpl(Context context, String baseUrl) {
        this.mContext = context;
        this.cacheUtil = new CacheUtil(context);
        RequestApi.getInstance().init(context, baseUrl);
        Type type = getClass().getGenericSuperclass();
        Class<T> service = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
        mService = RequestApi.getInstance().create(baseUrl, service);
    }

    /** The token sent with each request from now on (every client that saves one needs it sent). */
    public void saveToken(String token) {
        cacheUtil.saveToken(token);
        setUseToken(true);
    }

    public void setUseToken(boolean useToken) {
        RequestApi.getInstance().setUseToken(useToken);
    }

    /** RequestApi logs every request body; the flag is kept for callers that ask. */
    public void setPrintLog(boolean printLog) {
        this.printLog = printLog;
    }

    public boolean isPrintLog() {
        return printLog;
    }
}
