/*
 * A local picture (type 0) or video (type 1) found in the media store, for the picker grid:
 * its path, the folder name it is grouped under, a video's thumbnail, size, duration, change
 * time, and whether it is ticked.
 */
package cn.velvirio.sc_uni_app.vo;

public class ShowBean {
    private int type;
    private String path;
    private String parentName;
    private String thumbPath;
    private long size;
    private long duration;
    private long dateModified;
    private boolean selected;

    public ShowBean(int type, String path, String parentName, String thumbPath, long size, long duration, long dateModified) {
        this.type = type;
        this.path = path;
        this.parentName = parentName;
        this.thumbPath = thumbPath;
        this.size = size;
        this.duration = duration;
        this.dateModified = dateModified;
    }

    public int getType() { return type; }
    public String getPath() { return path; }
    public String getParentName() { return parentName; }
    public String getThumbPath() { return thumbPath; }
    public long getSize() { return size; }
    public long getDuration() { return duration; }
    public long getDateModified() { return dateModified; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
