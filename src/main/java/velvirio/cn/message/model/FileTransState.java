/*
 * Transfer state of a message file (or its thumbnail), stored by its id.
 */
package velvirio.cn.message.model;

public enum FileTransState {
    STATE_BEFORE_UPLOAD(0),
    STATE_UPLOADING(1),
    STATE_UPLOAD_DONE(2),
    STATE_UPLOAD_FAILED(3),
    STATE_BEFORE_DOWNLOAD(4),
    STATE_DOWNLOADING(5),
    STATE_DOWNLOAD_DONE(6),
    STATE_DOWNLOAD_FAILED(7);

    private final int id;

    FileTransState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The constant with this id; unknown ids give STATE_BEFORE_UPLOAD. */
    public static FileTransState convert(int id) {
        for (FileTransState item : values()) {
            if (item.id == id) {
                return item;
            }
        }
        return STATE_BEFORE_UPLOAD;
    }
}
