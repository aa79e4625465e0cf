/*
 * Capture settings of SCCamera: frame size, frame rate in thousandths, bitrate in kbit/s, preview
 * format and the rotation applied to the front and back camera pictures.
 */
package org.pjsip.camera;

import android.graphics.ImageFormat;

public class Param {
    public int width = 352;
    public int height = 288;
    public int fps1000 = 20000;
    public int bitrate = 256;
    public int format = ImageFormat.NV21;
    public int frontRotate = 270;
    public int backRotate = 90;
}
