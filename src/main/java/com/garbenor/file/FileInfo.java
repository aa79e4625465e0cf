/*
 * Describes one attached file: its type ("photo", "video", "audio" or another value), a path and
 * an optional thumbnail, each of which may be a web URL or a local path. The JSON annotations
 * accept several alternative keys per field. getThumb works out the image to display and may store
 * a generated thumbnail path back into thumb, while getPath prefers path and falls back to
 * getThumb.
 */
package com.garbenor.file;

import android.text.TextUtils;

import com.garbenor.core.FilePaths;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;

@JsonImplementation(idJsonKey = "id,url,path")
public class FileInfo extends IDObject{

    public String size;
    public String fileName;
    public int thumbResId;
    public String type;
    public String name;

    @JsonAnnotation(jsonKey = "time,duration")
    public long duration;

    @JsonAnnotation(jsonKey = "pic,thumb,thumburl,pic_thumb_url")
    public String thumb;//网络路径或者本地路径
    @JsonAnnotation(jsonKey = "url,path,pic_url")
    public String path;//网络路径或者本地路径，可以不设置，若为网络路径则把路径设置为thumb

    public String servertime;


    public FileInfo(String localPath){
        this(localPath, "photo");
    }

    public FileInfo(String localPath, String type) {
        // The local path also becomes the object's id.
        super(localPath);
        this.path = localPath;
        this.type = type;
    }

    public FileInfo setThumb(String thumb){
        this.thumb = thumb;
        return this;
    }

    /**
     * Returns false when this.type is null; the argument itself must not be null.
     */
    public boolean isType(String type){
        return type.equals(this.type);
    }


    public String getThumbPath(){
        return thumb;
    }

    /**
     * Order of choice: a non-empty thumb, then a web path, then for a local video
     * FilePaths.getThumbPath(path), stored into thumb so later calls reuse it, then the plain
     * path. For example, a photo with path "/sdcard/a.jpg" and no thumb returns "/sdcard/a.jpg".
     * If path is null, the result is null.
     */
    public String getThumb(){
        if(!TextUtils.isEmpty(thumb)){
            return thumb;
        }

        String temp = null;
        if(path != null){
            if (path.startsWith("http")) {
                temp = path;
            } else if (isType("video")) {
                thumb = FilePaths.getThumbPath(path);
                temp = thumb;
            }
            if (TextUtils.isEmpty(temp)){
                temp = path;
            }
        }
        return temp;
    }

    public String getPath(){
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        return getThumb();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public FileInfo setThumbResId(int thumbResId) {
        this.thumbResId = thumbResId;
        return this;
    }

    public int getThumbResId() {
        return thumbResId;
    }
}
