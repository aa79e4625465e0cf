/*
 * Stand-in for the Hanwang ROM's pen drawing service ("hvpen" system service, Hanwang tablets
 * only). Other devices give no such service, so getSystemService("hvpen") answers null there; this
 * class only lets the code that names it compile and keeps the settings it is given.
 */
package android.os;

public class HvPenDrawManager {

    private long nextHandle = 1;
    private boolean overlay;

    public long initService(int a, int b, int c, int d, HvPenDrawListener listener) {
        return nextHandle++;
    }

    public void endService(long handle, HvPenDrawListener listener) {
    }

    public void enablePen(long handle, boolean enable) {
    }

    public void resetData() {
    }

    public void setDrawArea(long handle, int top, int left, int bottom, int right) {
    }

    public void setDrawStatus(long handle, int status) {
    }

    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }

    public void setPen(long handle, int penStyle) {
    }

    public void setPenWidth(long handle, int width) {
    }
}
