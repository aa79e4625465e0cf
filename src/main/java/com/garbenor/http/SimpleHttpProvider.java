/*
 * Implements the XHttpProvider calls with OkHttp. get and post run blocking requests and return
 * the response body as text, and download streams a response into a file while reporting progress
 * and outcome on the Event. All three share one static client, created on first use by getClient,
 * which hands construction to buildHttpClient under a class-level lock. execute() blocks the
 * calling thread until the server responds.
 */
package com.garbenor.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpProvider;
import com.garbenor.core.http.XHttpProviderParams;
import com.garbenor.utils.FileHelper;
import com.yc.netlib.stetho.NetworkInterceptor;
import com.yc.netlib.stetho.NetworkListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SimpleHttpProvider implements XHttpProvider {

    /**
     * Shared by every provider instance; it stays null until getClient first runs.
     */
    private static OkHttpClient CLINENT;

    private static OkHttpClient buildHttpClient() {
        synchronized (SimpleHttpProvider.class) {
            // Rechecked inside the lock so that two threads racing past the unlocked check in
            // getClient still build only one client.
            if (CLINENT == null) {

                OkHttpClient build = null;
                // The network listener and interceptor observe every call. Timeouts are 10 minutes
                // to connect and 30 minutes between reads, so a stalled transfer can hold a thread
                // that long.
                build = new OkHttpClient.Builder()
                        .eventListenerFactory(NetworkListener.get())
                        .addNetworkInterceptor(new NetworkInterceptor())
                        .connectTimeout(10, TimeUnit.MINUTES)
                        .readTimeout(30, TimeUnit.MINUTES)
                        .build();
                CLINENT = build;

            }
        }

        return CLINENT;
    }

    /**
     * Unlocked fast path: once the field is set, it is returned without synchronizing.
     */
    public static OkHttpClient getClient() {
        if (CLINENT == null) {
            CLINENT = buildHttpClient();
        }
        return CLINENT;
    }


    @Override
    public String get(XHttpProviderParams params) throws IOException {

        Request request = new Request.Builder().url(params.fixUrl).get().build();

        Response response;
        // Any failure, including timeouts and malformed URLs, yields null instead of an exception,
        // so callers must treat null as a failed request.
        try {
            response = getClient().newCall(request).execute();
            if (null == response) {
                return null;
            }
        } catch (Throwable ignored) {
            return null;
        }
        // Reads the whole body into memory as one string, whatever the status code, not only for
        // 2xx.
        return response.body().string();
    }

    @Override
    public String post(XHttpProviderParams params) throws IOException {
        RequestBody requestBody;
        // When files are present the request becomes multipart; otherwise a URL-encoded form
        // carries only the plain parameters.
        if (!params.requestParams.getFileParams().isEmpty()) {
            MultipartBody.Builder multiBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (RequestParams.FileWrapper file : params.requestParams.getFileParams().values()) {
                // Every file uses the part name "file" regardless of its map key, and each part
                // has its own content type.
                multiBuilder.addFormDataPart("file", file.file.getName(), RequestBody.create(
                        MediaType.parse(file.contentType), file.file));
            }
            // add params
            for (String key : params.requestParams.getParams().keySet()) {
                multiBuilder.addFormDataPart(key, params.requestParams.get(key));
            }

            requestBody = multiBuilder.build();
        } else {
            FormBody.Builder formBody = new FormBody.Builder();
            for (String key : params.requestParams.getParams().keySet()) {
                formBody.add(key, params.requestParams.get(key));
            }
            requestBody = formBody.build();
        }

        Request request = new Request.Builder().url(params.fixUrl).post(requestBody).build();

        Response response;
        try {
            response = getClient().newCall(request).execute();
            if (null == response) {
                return null;
            }
        } catch (Throwable ignored) {
            return null;
        }
        return response.body().string();
    }

    @Override
    public void download(Event event, String fixUrl, String destFile) throws IOException {
        Request request = new Request.Builder().url(fixUrl).build();
        // Unlike get and post, a transport failure here is thrown to the caller rather than
        // reported on the event.
        Response response = getClient().newCall(request).execute();

        // Any status other than 200, including other 2xx codes, is reported as a failure carrying
        // the status message.
        if (response.code() == 200) {

            long progressTotal = -1;
            byte[] buffer = new byte[2048];
            int len;
            InputStream is = null;
            FileOutputStream os = null;
            try {
                // contentLength is -1 when the server sends no length, and then progress stays at
                // 0 for the whole transfer.
                progressTotal = response.body().contentLength();

                long total = 0;
                is = response.body().byteStream();
                os = FileHelper.createFileOutputStream(destFile);
                while ((len = is.read(buffer)) != -1) {

                    total += len;

                    os.write(buffer, 0, len);
                    if (progressTotal > 0) {
                        // Percent of bytes written so far; for example, 512 of 2048 bytes gives
                        // 25. Multiplying as a long before dividing keeps the integer result from
                        // truncating to 0.
                        event.setProgress((int) (total * 100 / progressTotal));
                    } else {
                        event.setProgress(0);
                    }
                }

                os.flush();
                // Success is set only after the full stream is written and flushed; any exception
                // during copying is recorded on the event instead.
                event.setSuccess(true);
            } catch (IOException e) {
                e.printStackTrace();
                event.setFailException(e);
            } catch (Exception e) {
                e.printStackTrace();
                event.setFailException(e);
            } finally {

                // Each stream closes in its own try, so a failure closing the input still lets the
                // output close.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }

                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Throwable igonored) {
                    igonored.printStackTrace();
                }

            }
        } else {
            event.setFailException(new Exception(response.message()));
            response.close();
        }
    }
}
