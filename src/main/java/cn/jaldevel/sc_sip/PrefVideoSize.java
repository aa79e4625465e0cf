/*
 * Preferred capture size for video calls. */
package cn.jaldevel.sc_sip;

public enum PrefVideoSize {
    VideoSizeCif(352, 288),
    VideoSize4Cif(704, 576),
    VideoSize720p(1280, 720),
    VideoSize1080p(1920, 1080);

    private final int width;
    private final int height;

    PrefVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The stored value: the index of the size in this list. */
    public int getValue() {
        return ordinal();
    }
}
