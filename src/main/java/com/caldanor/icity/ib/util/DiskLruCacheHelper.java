package com.caldanor.icity.ib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 接口数据与图片的磁盘缓存（DiskLruCache），键为原始键的 MD5
 */
public class DiskLruCacheHelper {
    private static final String TAG = "DiskLruCacheHelper";
    private static final long MAX_SIZE = 20 * 1024 * 1024;
    private static DiskLruCache sCache;

    public static synchronized void createCache(Context context) {
        if (sCache != null && !sCache.isClosed()) {
            return;
        }
        try {
            File dir = new File(context.getCacheDir(), "icity_data");
            sCache = DiskLruCache.open(dir, 1, 1, MAX_SIZE);
        } catch (IOException e) {
            LogProxy.e(TAG, "createCache", e);
        }
    }

    private static String hash(String key) {
        return EncryptUtil.md5(key);
    }

    private static synchronized DiskLruCache cache() {
        return sCache;
    }

    public static boolean hasCache(String key) {
        DiskLruCache cache = cache();
        if (cache == null) {
            return false;
        }
        try (DiskLruCache.Snapshot s = cache.get(hash(key))) {
            return s != null;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readStringFromCache(String key) {
        DiskLruCache cache = cache();
        if (cache == null) {
            return null;
        }
        try (DiskLruCache.Snapshot s = cache.get(hash(key))) {
            return s == null ? null : s.getString(0);
        } catch (IOException e) {
            LogProxy.e(TAG, "read", e);
            return null;
        }
    }

    /**
     * 读缓存；没有时什么也不发出，直接完成（concat 随后去请求网络）
     */
    public static Observable<String> getLocal(String key) {
        return Maybe.fromCallable(() -> readStringFromCache(key)).toObservable().subscribeOn(Schedulers.io());
    }

    public static boolean writeStringToCache(String key, String value) {
        DiskLruCache cache = cache();
        if (cache == null || value == null) {
            return false;
        }
        try {
            DiskLruCache.Editor editor = cache.edit(hash(key));
            if (editor == null) {
                return false;
            }
            editor.set(0, value);
            editor.commit();
            cache.flush();
            return true;
        } catch (IOException e) {
            LogProxy.e(TAG, "write", e);
            return false;
        }
    }

    public static void asyncWriteStringToCache(String key, String value) {
        Schedulers.io().scheduleDirect(() -> writeStringToCache(key, value));
    }

    public static boolean remove(String key) {
        DiskLruCache cache = cache();
        if (cache == null) {
            return false;
        }
        try {
            return cache.remove(hash(key));
        } catch (IOException e) {
            LogProxy.e(TAG, "remove", e);
            return false;
        }
    }

    public static Bitmap readCacheToBitmap(String key) {
        DiskLruCache cache = cache();
        if (cache == null) {
            return null;
        }
        try (DiskLruCache.Snapshot s = cache.get(hash(key))) {
            if (s == null) {
                return null;
            }
            try (InputStream in = s.getInputStream(0)) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            LogProxy.e(TAG, "readBitmap", e);
            return null;
        }
    }

    public static void writeBitmapToCache(Bitmap bitmap, String key) {
        DiskLruCache cache = cache();
        if (cache == null || bitmap == null) {
            return;
        }
        try {
            DiskLruCache.Editor editor = cache.edit(hash(key));
            if (editor == null) {
                return;
            }
            try (OutputStream out = editor.newOutputStream(0)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            editor.commit();
            cache.flush();
        } catch (IOException e) {
            LogProxy.e(TAG, "writeBitmap", e);
        }
    }
}
