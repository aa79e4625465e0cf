/* Stand-in for the EasyPhotos album library (io.github.HuanTanSheng:EasyPhotos, not served): how the album loads a picture. */
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
