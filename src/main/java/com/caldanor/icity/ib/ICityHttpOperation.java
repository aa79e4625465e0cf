package com.caldanor.icity.ib;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.net.HttpOperation;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求入口（OkHttp + RxJava）。
 * 代码里的各个 *.example 主机都指向同一个服务地址，由系统属性 icity.server 设置
 * （默认 http://127.0.0.1:18443），路径与参数保持不变。
 */
public class ICityHttpOperation {
    private static final String TAG = "ICityHttpOperation";

    /**
     * 服务地址的设置项
     */
    public static final String SERVER_PROPERTY = "icity.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:18443";

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static volatile ICityHttpOperation instance;

    private volatile String accessToken = "";
    private volatile String openToken = "";

    public static ICityHttpOperation getInstance() {
        if (instance == null) {
            synchronized (ICityHttpOperation.class) {
                if (instance == null) {
                    instance = new ICityHttpOperation();
                }
            }
        }
        return instance;
    }

    public String getAccessToken() {
        return accessToken == null ? "" : accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken == null ? "" : accessToken;
    }

    public String getOpenToken() {
        return openToken == null ? "" : openToken;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken == null ? "" : openToken;
    }

    /**
     * 订阅已取消后才到的错误不再抛给线程，只记日志
     */
    public void setRxJavaErrorHandler() {
        RxJavaPlugins.setErrorHandler(e -> LogProxy.w(TAG, "undeliverable rx error", e));
    }

    /**
     * 当前服务地址
     */
    public static String getServerBase() {
        // 设置页隐藏的环境切换：选了“test2”并填了地址时用它
        String saved = SpHelper.getInstance().readStringPreference("mBaseUrl");
        if ("test2".equals(SpHelper.getInstance().readStringPreference("change_url")) && !TextUtils.isEmpty(saved)) {
            return saved;
        }
        String base = System.getProperty(SERVER_PROPERTY);
        return TextUtils.isEmpty(base) ? DEFAULT_SERVER : base;
    }

    /**
     * *.example 主机换成服务地址；其他地址原样返回
     */
    public static String resolveUrl(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null || !parsed.host().endsWith(".example")) {
            return url;
        }
        HttpUrl base = HttpUrl.parse(getServerBase());
        if (base == null) {
            return url;
        }
        return parsed.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    OkHttpClient client() {
        return HttpOperation.getInstance().getClient();
    }

    /**
     * 公共请求头
     */
    Map<String, String> commonHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("access_token", getAccessToken());
        headers.put("os", "android");
        headers.put("appflag", "dazhou");
        try {
            BaseApplication app = BaseApplication.getInstance();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            headers.put("version", String.valueOf(info.versionName));
            headers.put("build", String.valueOf(info.versionCode));
            headers.put("pushToken", String.valueOf(JPushInterface.getRegistrationID(app)));
            headers.put("cityCode", String.valueOf(SpHelper.getInstance().getUserInfoBean().getCityCode()));
        } catch (Exception e) {
            LogProxy.w(TAG, "commonHeaders", e);
        }
        return headers;
    }

    static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 普通请求：表单或 JSON 参数，结果为响应体字符串
     */
    public static class ICityRequestBuilder {
        protected String url;
        protected boolean post = true;
        protected Map<String, ?> params;
        protected JSONObject jsonParams;
        protected final Map<String, String> headers = new LinkedHashMap<>();
        protected boolean haveHeader;
        protected boolean retryWhenFailed;
        protected int maxRetryTimes = 0;

        public ICityRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public ICityRequestBuilder post() {
            post = true;
            return this;
        }

        public ICityRequestBuilder get() {
            post = false;
            return this;
        }

        public ICityRequestBuilder params(Map<String, ?> params) {
            this.params = params;
            return this;
        }

        public ICityRequestBuilder params(JSONObject params) {
            this.jsonParams = params;
            return this;
        }

        public ICityRequestBuilder headers(Map<String, String> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return this;
        }

        public ICityRequestBuilder isHaveHeader(boolean haveHeader) {
            this.haveHeader = haveHeader;
            return this;
        }

        public ICityRequestBuilder retryWhenFailed(boolean retry) {
            this.retryWhenFailed = retry;
            return this;
        }

        public ICityRequestBuilder maxRetryTimes(int times) {
            this.maxRetryTimes = times;
            return this;
        }

        Request buildRequest() {
            String target = resolveUrl(url);
            Request.Builder rb = new Request.Builder();
            if (haveHeader) {
                for (Map.Entry<String, String> e : getInstance().commonHeaders().entrySet()) {
                    rb.header(e.getKey(), e.getValue());
                }
            }
            for (Map.Entry<String, String> e : headers.entrySet()) {
                rb.header(e.getKey(), text(e.getValue()));
            }
            if (post) {
                RequestBody body;
                if (jsonParams != null) {
                    body = RequestBody.create(JSON_TYPE, jsonParams.toString());
                } else {
                    FormBody.Builder fb = new FormBody.Builder();
                    if (params != null) {
                        for (Map.Entry<String, ?> e : params.entrySet()) {
                            fb.add(e.getKey(), text(e.getValue()));
                        }
                    }
                    body = fb.build();
                }
                rb.url(target).post(body);
            } else {
                HttpUrl.Builder ub = HttpUrl.parse(target).newBuilder();
                if (params != null) {
                    for (Map.Entry<String, ?> e : params.entrySet()) {
                        ub.addQueryParameter(e.getKey(), text(e.getValue()));
                    }
                }
                rb.url(ub.build()).get();
            }
            return rb.build();
        }

        String call() throws IOException {
            Request request = buildRequest();
            LogProxy.d(TAG, request.method() + " " + request.url());
            try (Response response = getInstance().client().newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + request.url());
                }
                return body == null ? "" : body.string();
            }
        }

        <T> Observable<T> withRetry(Observable<T> source) {
            int times = retryWhenFailed ? Math.max(0, maxRetryTimes) : 0;
            return times > 0 ? source.retry(times) : source;
        }

        /**
         * 在 io 线程请求，发出响应体字符串
         */
        public Observable<String> execute() {
            return withRetry(Observable.fromCallable(this::call)).subscribeOn(Schedulers.io());
        }

        /**
         * 同 execute，响应体解析为 JSONObject
         */
        public Observable<JSONObject> executeForJson() {
            return execute().map(JSONObject::new);
        }
    }

    /**
     * 文件上传与下载。发出的 JSONObject：LOAD_STATE 0 为进行中（VALUE 为进度百分比），
     * 1 为完成（下载时 VALUE 为文件路径，上传时为响应体，响应体的字段也并入其中）。
     */
    public static class ICityLoadFileRequestBuilder {
        protected String url;
        protected boolean download;
        protected String toPath;
        protected Map<String, ?> params;
        protected final Map<String, String> headers = new LinkedHashMap<>();
        protected final List<String[]> files = new ArrayList<>();
        protected boolean haveHeader;
        protected boolean retryWhenFailed;
        protected int maxRetryTimes = 0;

        public ICityLoadFileRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public ICityLoadFileRequestBuilder download() {
            download = true;
            return this;
        }

        public ICityLoadFileRequestBuilder upload() {
            download = false;
            return this;
        }

        public ICityLoadFileRequestBuilder to(String path) {
            this.toPath = path;
            return this;
        }

        /**
         * @param filePath 本地文件
         * @param formName 表单字段名
         * @param fileName 上传的文件名
         */
        public ICityLoadFileRequestBuilder from(String filePath, String formName, String fileName) {
            files.add(new String[]{filePath, formName, fileName});
            return this;
        }

        public ICityLoadFileRequestBuilder params(Map<String, ?> params) {
            this.params = params;
            return this;
        }

        public ICityLoadFileRequestBuilder headers(Map<String, String> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return this;
        }

        public ICityLoadFileRequestBuilder isHaveHeader(boolean haveHeader) {
            this.haveHeader = haveHeader;
            return this;
        }

        public ICityLoadFileRequestBuilder retryWhenFailed(boolean retry) {
            this.retryWhenFailed = retry;
            return this;
        }

        public ICityLoadFileRequestBuilder maxRetryTimes(int times) {
            this.maxRetryTimes = times;
            return this;
        }

        private Request.Builder baseRequest() {
            Request.Builder rb = new Request.Builder().url(resolveUrl(url));
            if (haveHeader) {
                for (Map.Entry<String, String> e : getInstance().commonHeaders().entrySet()) {
                    rb.header(e.getKey(), e.getValue());
                }
            }
            for (Map.Entry<String, String> e : headers.entrySet()) {
                rb.header(e.getKey(), text(e.getValue()));
            }
            return rb;
        }

        private static JSONObject state(int loadState, Object value) {
            JSONObject json = new JSONObject();
            try {
                json.put("LOAD_STATE", loadState);
                json.put("VALUE", value);
            } catch (Exception ignored) {
            }
            return json;
        }

        private Observable<JSONObject> doDownload() {
            return Observable.create(emitter -> {
                Request request = baseRequest().get().build();
                try (Response response = getInstance().client().newCall(request).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code() + " " + request.url());
                    }
                    ResponseBody body = response.body();
                    long total = body.contentLength();
                    File target = new File(toPath);
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    File tmp = new File(toPath + ".part");
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                int percent = (int) (done * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    emitter.onNext(state(0, percent));
                                }
                            }
                        }
                    }
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!tmp.renameTo(target)) {
                        throw new IOException("cannot move download to " + toPath);
                    }
                    emitter.onNext(state(1, toPath));
                    emitter.onComplete();
                }
            });
        }

        private Observable<JSONObject> doUpload() {
            return Observable.fromCallable(() -> {
                MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (params != null) {
                    for (Map.Entry<String, ?> e : params.entrySet()) {
                        mb.addFormDataPart(e.getKey(), text(e.getValue()));
                    }
                }
                for (String[] f : files) {
                    File file = new File(f[0]);
                    mb.addFormDataPart(f[1], new File(f[2]).getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
                if (params == null && files.isEmpty()) {
                    mb.addFormDataPart("_", "");
                }
                Request request = baseRequest().post(mb.build()).build();
                try (Response response = getInstance().client().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + request.url());
                    }
                    String body = response.body() == null ? "" : response.body().string();
                    JSONObject done = state(1, body);
                    // 上传结果也带上响应体自己的字段（code、data、message），供直接读它们的调用方
                    JSONObject reply = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
                    for (java.util.Iterator<String> it = reply.keys(); it.hasNext(); ) {
                        String key = it.next();
                        done.put(key, reply.get(key));
                    }
                    return done;
                }
            });
        }

        public Observable<JSONObject> execute() {
            Observable<JSONObject> source = download ? doDownload() : doUpload();
            int times = retryWhenFailed ? Math.max(0, maxRetryTimes) : 0;
            if (times > 0) {
                source = source.retry(times);
            }
            return source.subscribeOn(Schedulers.io());
        }
    }
}
