/*
 * Retrofit for the contacts API of one login: base URL from the RequestConfig, Gson bodies, and the
 * token sent as the "token" header on every request.
 */
package velvirio.cn.contact.http;

import android.content.Context;
import android.text.TextUtils;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitWrapper {

    private final RequestConfig config;
    private final Retrofit retrofit;

    public RetrofitWrapper(Context context, RequestConfig config) {
        this.config = config;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        if (hasToken()) {
                            request = request.newBuilder().header("token", RetrofitWrapper.this.config.getToken()).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(config.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public String getToken() {
        return config.getToken();
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(config.getToken());
    }
}
