package com.caldanor.comp_update;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.caldanor.icity.base.app.BaseApplication;

import java.io.File;

/**
 * 服务端最新版本（mobileAppVersion/version.v.2.0 的 data）
 */
public class AppVersionBean implements Parcelable {
    @JSONField(alternateNames = {"build"})
    private int verionBuild;
    @JSONField(alternateNames = {"version"})
    private String versionName;
    /**
     * 更新说明
     */
    private String content;
    /**
     * "1" 强制更新
     */
    private String forceUpdate;
    @JSONField(alternateNames = {"url"})
    public String downloadUrl;
    @JSONField(alternateNames = {"size"})
    public long fileSize;
    /**
     * 官网已上线
     */
    @JSONField(alternateNames = {"online"})
    public boolean isOnline;

    public AppVersionBean() {
    }

    protected AppVersionBean(Parcel in) {
        verionBuild = in.readInt();
        versionName = in.readString();
        content = in.readString();
        forceUpdate = in.readString();
        downloadUrl = in.readString();
        fileSize = in.readLong();
        isOnline = in.readByte() != 0;
    }

    public static final Creator<AppVersionBean> CREATOR = new Creator<AppVersionBean>() {
        @Override
        public AppVersionBean createFromParcel(Parcel in) {
            return new AppVersionBean(in);
        }

        @Override
        public AppVersionBean[] newArray(int size) {
            return new AppVersionBean[size];
        }
    };

    public int getVerionBuild() {
        return verionBuild;
    }

    public void setVerionBuild(int verionBuild) {
        this.verionBuild = verionBuild;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isForceUpdate() {
        return "1".equals(forceUpdate);
    }

    /**
     * 该版本安装包的保存位置（按版本号区分）
     */
    public String getApkSavePath() {
        Context context = BaseApplication.getInstance();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "apk");
        }
        return new File(dir, "icity_" + verionBuild + ".apk").getAbsolutePath();
    }

    public boolean isApkFileExits() {
        return new File(getApkSavePath()).exists();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(verionBuild);
        dest.writeString(versionName);
        dest.writeString(content);
        dest.writeString(forceUpdate);
        dest.writeString(downloadUrl);
        dest.writeLong(fileSize);
        dest.writeByte((byte) (isOnline ? 1 : 0));
    }
}
