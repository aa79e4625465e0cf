/*
 * Downloads a remote file into an "iCity" folder under the SD card root, then passes it to another
 * app through a share chooser or a view intent. PDFShare is a shared singleton with two entry
 * points, download and view. Each one builds a target path and refuses it unless its canonical
 * form stays inside that folder. It then runs an ICityHttpOperation load-file request on an io
 * thread with one retry and reads the JSON result on the main thread. A LOAD_STATE of 1 with an
 * existing file leads to sendWX or viewPdf, which turn the file into a URI another app can open.
 */
package com.caldanor.icity.web.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.DateTimeUtil;
import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class PDFShare {
    /**
     * Created on the first call to get and returned to every caller after that.
     */
    private static PDFShare mInstance;

    private PDFShare() {
    }

    public static PDFShare get() {
        // The outer check skips the lock once an instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (PDFShare.class) {
                if (mInstance == null) {
                    mInstance = new PDFShare();
                }
            }
        }

        return mInstance;
    }

    public void download(String url, final Activity context, String suffix, String fileName) {
        // The url argument arrives base64-encoded. The decoded bytes become a String in the
        // platform default charset, and that string is the request address.
        final String decodeUrl = new String(EncryptUtil.base64Decode(url));
        // The DateTimeUtil timestamp varies the name between downloads, so a later download of the
        // same fileName does not reuse an earlier path.
        final String filePath = FileUtils.getSDCardRoot() + "iCity" + File.separator +
                fileName + "-" + DateTimeUtil.getFileTimestamp() + "." + suffix;
        // fileName comes from the caller and may hold separators such as "../". The method returns
        // before any request when the resolved path leaves the iCity folder.
        if (!isInsideDir(FileUtils.getSDCardRoot() + "iCity", filePath)) {
            Log.e("PDFShare", "download: invalid file path");
            return;
        }
        Observable<JSONObject> observable = new ICityHttpOperation.ICityLoadFileRequestBuilder()
                .url(decodeUrl)
                .download()
                .to(filePath)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();

        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showProgressDialog();
        }
        // The request runs on the io scheduler. Both consumers run on the main thread, where the
        // dialog calls and startActivity take place.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject object) throws Exception {
                        // Only a LOAD_STATE of 1 counts as a finished download. Any other emitted
                        // value leaves the dialog and the file untouched.
                        if (object.optInt("LOAD_STATE") == 1) {
                            Log.e("PDFShare", "accept: success");
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).hideProgressDialog();
                            }
                            File file = new File(filePath);
                            // Guards against a success state being reported while nothing exists
                            // at filePath.
                            if (file.exists()) {
                                sendWX(context, file);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideProgressDialog();
                        }
                        Log.e("PDFShare", "accept: Exception");
                    }
                });
    }


    /**
     * Both paths are canonicalized, which resolves ".." and symbolic links, so
     * "/sdcard/iCity/../x.pdf" becomes "/sdcard/x.pdf" and fails. Appending the separator to base
     * stops "/sdcard/iCityX/a.pdf" from matching "/sdcard/iCity". An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends the file as EXTRA_STREAM with a wildcard MIME type, through a chooser titled "分享". If
     * no activity can take the chooser, nothing happens.
     */
    private void sendWX(Activity context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果是7.0以上的系统用这个方法获取uri
            uri = FileProvider.getUriForFile(context, "com.caldanor.icity.dazhousc.fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        Intent share = Intent.createChooser(intent, "分享");
        if (share.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(share);
        }
    }

    public void view(String url, Activity context, String suffix, String fileName, String token) {
        // Unlike download, this path has no timestamp, so viewing the same fileName and suffix
        // again writes to the same file. The url is also used as given, without base64 decoding.
        final String filePath = FileUtils.getSDCardRoot() + "iCity" + File.separator + fileName + "." + suffix;
        if (!isInsideDir(FileUtils.getSDCardRoot() + "iCity", filePath)) {
            Log.e("PDFShare", "view: invalid file path");
            return;
        }
        ICityHttpOperation.ICityLoadFileRequestBuilder builder = new ICityHttpOperation.ICityLoadFileRequestBuilder();
        // Header mode is always on, but the token header is added only when token is non-empty.
        builder.isHaveHeader(true);
        if (!TextUtils.isEmpty(token)) {
            ArrayMap<String, String> headers = new ArrayMap<String, String>();
            headers.put("token", token);
            builder.headers(headers);
        }
        Observable<JSONObject> observable = builder.url(url)
                .download()
                .to(filePath)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();

        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showProgressDialog();
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject object) throws Exception {
                        if (object.optInt("LOAD_STATE") == 1) {
                            Log.e("PDFShare", "accept: success");
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).hideProgressDialog();
                            }
                            File file = new File(filePath);
                            if (file.exists()) {
                                viewPdf(context, file, suffix);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideProgressDialog();
                        }
                        Log.e("PDFShare", "accept: Exception");
                    }
                });
    }


    private void viewPdf(Activity context, File file, String suffix) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果是7.0以上的系统用这个方法获取uri
            uri = FileProvider.getUriForFile(context, "com.caldanor.icity.dazhousc.fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        //跳转页面
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
        // The suffix is tested with contains, in this order. "docx" and "doc" map to Word and
        // "xlsx" maps to Excel. "xls" matches none of them, so it falls through to the untyped
        // setData branch.
        if (suffix.contains("docx") || suffix.contains("doc")) {
            intent.setDataAndType(uri, "application/msword");
        } else if (suffix.contains("xlsx")) {
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (suffix.contains("pdf")) {
            intent.setDataAndType(uri, "application/pdf");
        } else if (suffix.contains("txt") || suffix.contains("text")) {
            intent.setDataAndType(uri, "text/plain");
        } else {
            // Without a MIME type, the receiving app must be found from the URI alone.
            intent.setData(uri);
        }
        try {
            // When no activity handles the typed intent, a second, untyped ACTION_VIEW intent is
            // started.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setData(uri);
                context.startActivity(i);
            }
        } catch (Exception e) {
            // Any exception from the earlier starts leads to one last untyped attempt. If no
            // activity is found for it, this is logged and the call returns quietly.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);

            i.setData(uri);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e1) {
                Log.w("error", "Activity was not found for intent, " + i.toString());
            }
        }

    }
}
