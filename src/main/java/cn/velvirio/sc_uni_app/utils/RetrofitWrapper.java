/*
 * Builds and shares the Retrofit instance used to create REST service interfaces. Every
 * constructor first runs createClient, so one OkHttpClient with body logging and 10-second
 * timeouts is reused. Retrofit is then pointed at either the given address or DataModel's URL.
 * getInstance keeps a single process-wide wrapper built from the application context. The
 * refreshIp variant swaps only its Retrofit, and createByURL builds a throwaway one; both share
 * the same client.
 */
package cn.velvirio.sc_uni_app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.velvirio.sc_uni_app.vo.DataModel;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import velvirio.cn.sc_base.log.SCLog;

/**
 * <p>类描述：使用RESTful风格的retrofit包装类</p>
 */

public class RetrofitWrapper {
    private static RetrofitWrapper instance;
    private Context mContext;
    private OkHttpClient client;
    private Retrofit mRetrofit;

    /**
     * @param context
     * @param ipurl   为空时使用DataModel中的地址
     */
    public RetrofitWrapper(Context context, String ipurl) {
        // createClient must run before the builder below, because the builder reads client.
        this.mContext = context;
        createClient();
        String url = ipurl;
        // An empty or null ipurl falls back to the DataModel address. Retrofit's baseUrl rejects a
        // URL that does not end in '/', so that address must end with one.
        if (TextUtils.isEmpty(url)) {
            url = DataModel.getInstance().getUrl();
            Log.i("RetrofitWrapper", "url=" + url);
        }
        mRetrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    } /**
     * @param context
     */
    public RetrofitWrapper(Context context) {
        this.mContext = context;
        createClient();
        String url = DataModel.getInstance().getUrl();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    private void createClient() {
        //1.初始化HttpLoggingInterceptor
        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        // Each request and response, bodies included, is written through SCLog at
                        // error level, with the login's user name and password hash masked.
                        SCLog.e("RetrofitWrapper-velvirio-core模块", message.replaceAll("(accUsername|accPassword)=[^&\\s]*", "$1=***"));
                    }
                });
        //2.设置日志等级
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);


        //3.构建Okhttp对象
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //3.1.为okhttp client添加日志拦截器
        OkHttpClient client = builder.addInterceptor(loggingInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        this.client = client;
    }

    public static RetrofitWrapper getInstance(Context context) {
        //单例
        if (instance == null) {
            synchronized (RetrofitWrapper.class) {
                if (instance == null) {
                    // The application context is kept, so the singleton does not hold on to the
                    // caller's activity.
                    instance = new RetrofitWrapper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static RetrofitWrapper getInstance(Context context, boolean refreshIp) {
        //单例，refreshIp为true时按DataModel中的地址重建Retrofit
        if (instance == null) {
            synchronized (RetrofitWrapper.class) {
                if (instance == null) {
                    instance = new RetrofitWrapper(context.getApplicationContext());
                }
            }
        }
        // Only mRetrofit is replaced, so services already made through create keep the old base
        // URL and must be created again after a refresh.
        if (refreshIp) {
            String url = DataModel.getInstance().getUrl();
            instance.mRetrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(instance.client)
                    .build();
        }
        return instance;
    }

    public <T> T create(Class<T> serviceClass) {
        return mRetrofit.create(serviceClass);
    }

    /**
     * Builds a separate Retrofit for url on each call without touching mRetrofit, so getBaseUrl
     * and later create calls are unaffected.
     */
    public <T> T createByURL(Class<T> serviceClass, String url) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * 返回当前使用的baseUrl
     */
    public String getBaseUrl() {
        return mRetrofit.baseUrl().toString();
    }
}
