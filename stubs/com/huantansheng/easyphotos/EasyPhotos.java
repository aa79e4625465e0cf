/*
 * Stand-in for the EasyPhotos album library (io.github.HuanTanSheng:EasyPhotos, not served):
 * opens the system picker (ACTION_GET_CONTENT) for the filtered media type; the chosen item
 * comes back to the caller's onActivityResult as the result Intent's data Uri.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, imageEngine);
    }

    public static class AlbumBuilder {
        private final Activity activity;
        private final ImageEngine imageEngine;
        private String type = "image/*";

        AlbumBuilder(Activity activity, ImageEngine imageEngine) {
            this.activity = activity;
            this.imageEngine = imageEngine;
        }

        /** "video", "image" or "gif" */
        public AlbumBuilder filter(String type) {
            this.type = "video".equals(type) ? "video/*" : "image/*";
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(type);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
