/*
 * Directories and files of message media on the device (under the app files directory).
 */
package velvirio.cn.message.utils;

import android.content.Context;
import java.io.File;
import velvirio.cn.message.model.MessageType;

public class MediaFileUtils {

    private static File dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), "message" + File.separator + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Where received files (documents) are kept. */
    public static File getDownloadFileDir(Context context) {
        return dir(context, "download");
    }

    /** Where images, voice and video of messages are kept. */
    public static File getMediaCacheDir(Context context) {
        return dir(context, "media");
    }

    /** Where thumbnails are kept. */
    public static File getMediaThumbDir(Context context) {
        return dir(context, "thumb");
    }

    /** A working file (e.g. a compressed copy of an image) of that name. */
    public static File getTmpFile(Context context, String fileName) {
        return new File(dir(context, "tmp"), fileName);
    }

    /**
     * The local file for a download of the given MessageType id: thumbnails go to the thumbnail
     * directory, other files to the media directory, named after the last part of the server path.
     */
    public static File createMediaFile(Context context, int type, String serverPath) {
        String name = serverPath;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            name = String.valueOf(System.currentTimeMillis());
        }
        File dir = type == MessageType.TYPE_THUMBNAIL.getId() ? getMediaThumbDir(context) : getMediaCacheDir(context);
        return new File(dir, name);
    }
}
