package com.caldanor.comp_update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个安装包的下载记录：地址、保存路径、总大小、已下载位置
 */
public class FileInfo implements Parcelable {
    private String id;
    private String url;
    private String filePath;
    private long size;
    private long downloadLocation;

    public FileInfo() {
    }

    protected FileInfo(Parcel in) {
        id = in.readString();
        url = in.readString();
        filePath = in.readString();
        size = in.readLong();
        downloadLocation = in.readLong();
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadLocation() {
        return downloadLocation;
    }

    public void setDownloadLocation(long downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(filePath);
        dest.writeLong(size);
        dest.writeLong(downloadLocation);
    }
}
