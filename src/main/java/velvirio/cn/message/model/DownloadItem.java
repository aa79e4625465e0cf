/*
 * One file of a message to download: message uuid, server path and the local file to write.
 */
package velvirio.cn.message.model;

import java.io.File;

public class DownloadItem {

    /** MessageType id of what is downloaded (the thumbnail has its own type). */
    public int type;
    public String uuid;
    public String serverPath;
    public File localFile;
    public String fileName;

    public DownloadItem(int type, String uuid, String serverPath, File localFile) {
        this.type = type;
        this.uuid = uuid;
        this.serverPath = serverPath;
        this.localFile = localFile;
        this.fileName = localFile == null ? null : localFile.getName();
    }
}
