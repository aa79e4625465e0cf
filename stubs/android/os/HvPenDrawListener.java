/*
 * Stand-in for the Hanwang ROM's pen service callback (android.os on Hanwang tablets only).
 */
package android.os;

public interface HvPenDrawListener {
    void onPenTouchUpStatus(boolean up, float[] points);
}
