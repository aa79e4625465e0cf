/*
 * Builds and holds Retrofit service factories for one or more base URLs, all sharing one OkHttp
 * client per init call. init stores the application context, then initRequest creates the
 * CacheUtil once and builds an OkHttpClient with token, logging and cache-control interceptors
 * plus a 50 MB disk cache. It then registers one Retrofit per URL in retofitMaps. create looks up
 * a Retrofit by key or takes the first one registered, so init must run before create because the
 * map starts empty. setUseToken can change token injection at any time, because the interceptor
 * reads the flag on each request.
 */
package velvirio.sc_network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import velvirio.cn.sc_base.log.SCLog;
import velvirio.sc_network.cache.CacheUtil;
import velvirio.sc_network.commonutils.NetWorkUtils;

public class RequestApi {


    private static final String TAG = "velvirio.sc_network.RequestApi";
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way in.
     */
    private static final RequestApi ourInstance = new RequestApi();
    public static final int CONNECT_TIME_OUT = 7676;
    public static final int READ_TIME_OUT = 7676;
    /**
     * Keyed by the caller's map keys in multi-domain mode, or by the base URL itself in
     * single-domain mode; later init calls add to or overwrite entries, never clear them.
     */
    private HashMap<String, Retrofit> retofitMaps = new HashMap<>();
    private static int MEGABYTE = 1024 * 1024;
    /**
     * Static, set by either init overload to the application context; the cache directory and both
     * connectivity checks read it.
     */
    private static Context mCcontext;
    /**
     * Read on every request by the token interceptor, so changing it needs no client rebuild.
     */
    protected boolean isUseToken;
    protected CacheUtil mCacheUtil;
    private Context mCacheContext;


    public static RequestApi getInstance() {
        return ourInstance;
    }

    private RequestApi() {
    }

    /**
     * 初始化多域名情况
     *
     * @param map
     */
    public void init(Context context, HashMap<String, String> map) {
        this.mCcontext = context.getApplicationContext();
        initRequest(map);
    }

    /**
     * 初始化单域名情况
     *
     * @param baseurl
     */
    public void init(Context context, String baseurl) {
        this.mCcontext = context.getApplicationContext();
        initRequest(baseurl);
    }

    /**
     * 初始化单域名请求变量
     */
    private void initRequest(String baseurl) {
        initRequest(false, null, baseurl);
    }

    /**
     * 初始化多域名请求变量
     */
    private void initRequest(HashMap<String, String> urlMap) {
        initRequest(true, urlMap, null);
    }


    /**
     * 初始化请的公共部分抽取
     *
     * @param judge  true多域情况，否单域情况
     * @param urlMap 多域名请求
     * @param baseurl 单域名情况
     */
    private void initRequest(boolean judge, HashMap<String, String> urlMap, String baseurl) {
        // Created once per application, so the token store survives repeated init calls, while the
        // client and cache are rebuilt each time.
        if (mCacheUtil == null || mCacheContext != mCcontext) {
            mCacheUtil = new CacheUtil(mCcontext);
            mCacheContext = mCcontext;
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Each logged line passes through maskTokenHeader, so the token header's value is
                // not written to the log as is.
                SCLog.e("RetrofitWrapper", maskTokenHeader(message));

            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        //设置 请求的缓存的大小跟位置
        File cacheFile = new File(mCcontext.getCacheDir(), "velvirio_cache");
        // 50 × 1,048,576 = 52,428,800 bytes on disk.
        Cache cache = new Cache(cacheFile, MEGABYTE * 50); //缓存文件的配置大小50M
        Interceptor cookieInterceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {

                Request originalRequest = chain.request();
                // The token is added only when the store has one, the flag is on and the helper
                // reports no existing header; header() replaces any same-named header rather than
                // appending.
                if (mCacheUtil.getToken() != null && !alreadyHasAuthorizationHeader(originalRequest) && isUseToken) {
                    String token = mCacheUtil.getToken();
                    return chain.proceed(originalRequest.newBuilder().header("token", token).build());
                }
                return chain.proceed(originalRequest);
            }
        };

        // Application interceptors run in the order added, so the logger sees, and masks, the
        // token header added before it; the cache rewriter is registered both as an application
        // and a network interceptor, so it handles the request before the cache and the response
        // coming from the network.
        OkHttpClient client = new OkHttpClient.Builder().
                retryOnConnectionFailure(true).
                connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS).
                readTimeout(READ_TIME_OUT, TimeUnit.SECONDS).
                addInterceptor(cookieInterceptor).
                addInterceptor(loggingInterceptor).
                addNetworkInterceptor(mRewriteCacheControlInterceptor).
                addInterceptor(mRewriteCacheControlInterceptor).
                cache(cache).
                build();

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .serializeNulls()
                .create();

        if (judge) {
            // Every entry gets the same client and Gson instance.
            Set set = urlMap.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();

                Retrofit retrofit = new Retrofit
                        .Builder()
                        .baseUrl((String) entry.getValue())
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();

                retofitMaps.put((String) entry.getKey(), retrofit);
            }
        } else {
            Retrofit retrofit =
                    new Retrofit.Builder()
                            .baseUrl(baseurl)
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build();
            // The URL doubles as its key, so create(baseurl, service) and create(service) both
            // reach it.
            retofitMaps.put(baseurl, retrofit);
        }
    }


    public <T> T create(String key, final Class<T> service) {
        // Throws NullPointerException when no Retrofit is registered under key.
        return retofitMaps.get(key).create(service);

    }

    public <T> T create(final Class<T> service) {

        // Uses whichever entry HashMap iterates first, which with several domains does not follow
        // insertion order; an empty map, before init, throws NoSuchElementException.
        return retofitMaps.entrySet().iterator().next().getValue().create(service);
    }


    /**
     * 缓存控制拦截器
     */
    private static final String CACHE_CONTROL_AGE = "max-age=0";
    /**
     * 60 × 60 × 48 = 172,800 seconds, that is two days.
     */
    private static final long CACHE_STALE_SEC = 60 * 60 * 48;
    private static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + CACHE_STALE_SEC;
    private final Interceptor mRewriteCacheControlInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String cacheControl = request.cacheControl().toString();

            boolean netConnect = NetWorkUtils.isNetConnected(mCcontext);
            // When offline, a request without its own Cache-Control gets FORCE_NETWORK, and one
            // with any directive gets FORCE_CACHE.
            if (!netConnect) {
                request = request.newBuilder()
                        .cacheControl(
                                TextUtils.isEmpty(cacheControl) ?
                                        CacheControl.FORCE_NETWORK : CacheControl.FORCE_CACHE


                        )
                        .build();
            }

            okhttp3.Response response = chain.proceed(request);
            if (NetWorkUtils.isNetConnected(mCcontext)) {
                return response.newBuilder()
                        .header("Cache-Control", cacheControl)
                        .removeHeader("Pragma")
                        .build();
            } else {
                return response.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + CACHE_STALE_SEC)
                        .removeHeader("Pragma")
                        .build();
            }
        }
    };


    private static String maskTokenHeader(String message) {
        // Case-insensitive match on the first six characters, so "Token: abc" is logged as "token:
        // ██"; other lines, and null, are returned unchanged.
        if (message != null && message.regionMatches(true, 0, "token:", 0, 6)) {
            return "token: ██";
        }
        return message;
    }


    private boolean alreadyHasAuthorizationHeader(Request originalRequest) {
        String token = originalRequest.header("token");
        return !TextUtils.isEmpty(token) && !originalRequest.url().toString().contains("");
    }


    /**
     * 判断 请求是否要带token
     *
     * @param isUseToken 是否带token
     */
    public void setUseToken(boolean isUseToken) {

        this.isUseToken = isUseToken;
    }

}
