/*
 * Renders single pages of a layout document into bitmaps on background threads and delivers each
 * one to a callback through a Handler. A single instance keeps the thread pool, the context and
 * the screen density. Each task takes a lock on the pool, so renders run one at a time even though
 * the pool is cached. Results travel as a Message that carries the bitmap in a Bundle and the
 * callback in obj.
 */
package com.caldanor.icity.odf.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorvador.ofdview.document.Document;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailManager {
    /**
     * Created lazily by getInstance. The check is not synchronized.
     */
    private static ThumbnailManager instance;
    private ExecutorService cachedThreadPool;
    private final String DIR_PATH = "/ofd/cache";
    private Context context;
    private float mDpi = 96f;

     private ThumbnailManager(Context context) {
         super();
         cachedThreadPool = Executors.newCachedThreadPool();
         this.context = context;
         // The density captured here is the dpi passed to every renderPageBitmap call.
         this.mDpi = context.getResources().getDisplayMetrics().densityDpi;
     }

     /**
      * Only the first context is kept; contexts passed in later calls are ignored.
      */
     public static ThumbnailManager getInstance(Context context) {
         if (instance == null) {
             instance = new ThumbnailManager(context);
         }
         return instance;
     }

     /**
      * 在后台线程渲染版式文档指定页的缩略图，完成后通过回调返回
      *
      * @param ofDocument    版式文档
      * @param width         宽
      * @param page          页
      * @param backgroundHex 背景色
      */
     public void renderThumbnail(Document ofDocument, float width, int page, String backgroundHex, OnRenderThumbnailCompletedCallBack onRenderThumbnailCompletedCallBack) {
             //计算缩放率
             cachedThreadPool.execute(new Runnable() {
                 @Override
                 public void run() {
                     // Taking a lock on the shared pool means a second request waits until the
                     // first render finishes.
                     synchronized (cachedThreadPool) {
                         try {
                             float[] pageWH = ofDocument.getPageWH(page);
                             float screenDpi = context.getResources().getDisplayMetrics().densityDpi;
                             // Converts the page width to pixels using 25.4 mm per inch. For
                             // example, a 210 mm page at 480 dpi is 210*480/25.4 ≈ 3968.5 px, so a
                             // requested width of 300 gives a zoom of about 0.0756.
                             float pageWidthPx = pageWH[0] * screenDpi / 25.4f;
                             float zoom = width / pageWidthPx;
                             Bitmap bitmap = ofDocument.renderPageBitmap(page, null, mDpi, zoom, backgroundHex);
                             Message message = new Message();
                             Bundle bundle = new Bundle();
                             bundle.putParcelable("bitmap", bitmap);
                             message.setData(bundle);
                             message.obj = onRenderThumbnailCompletedCallBack;
                             message.what = 1;
                             mHandler.sendMessage(message);
                         } catch (Exception e) {
                             e.printStackTrace();
                             mHandler.obtainMessage(1, onRenderThumbnailCompletedCallBack).sendToTarget();
                         }
                     }
                 }
             });
     }

     /**
      * Built with no looper argument, so messages are handled on the thread that constructed the
      * singleton.
      */
     Handler mHandler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
             if (msg.what == 1) {
                 OnRenderThumbnailCompletedCallBack onRenderThumbnailCompletedCallBack = (OnRenderThumbnailCompletedCallBack) msg.obj;
                 try {
                     // The callback runs on that handler's thread, and any exception it throws is
                     // printed rather than passed on.
                     onRenderThumbnailCompletedCallBack.onRenderCompleted((Bitmap) msg.getData().getParcelable("bitmap"));
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
         }
     };
}
