/*
 * Converts a planar I420 preview frame into packed ARGB pixels and hands them to a callback. Both
 * takePicture overloads run the conversion synchronously on the caller's thread; the newer one
 * also passes the dimensions along.
 */
package com.garbenor.camera;

public class PreviewTakePicture {

    /**
     * picture argb
     * @param data preview callback data
     * @param width preview width
     * @param height preview height
     * @param cb callback when picture finish
     */
    @Deprecated
    public static void takePicture(final byte[] data, final int width, final int height, AgbCallBack cb){
        int[] rgb=I420toARGB(data, width, height);
        cb.onAgbFormat(rgb);
    }
    @Deprecated
    public interface AgbCallBack{
        void onAgbFormat(int[] rgb);
    }
    public static void takePicture(final byte[] data, final int width, final int height, ARGBCallBack cb){
        int[] rgb=I420toARGB(data, width, height);
        cb.onARGBFormat(rgb,width,height);
    }
    public interface ARGBCallBack{
        void onARGBFormat(int[] rgb,int width, int height);
    }
    /**
     * A negative height or width flips the output vertically or horizontally; data must hold
     * width*height luma bytes, then a quarter-size U plane, then a quarter-size V plane.
     */
    public static int[] I420toARGB(byte[] yuv420sp, int width, int height) {
        int flip_v=0;
        int flip_h=0;

        if(height < 0) {
            height = -height;
            flip_v = 1;
        }
        if(width < 0) {
            width = -width;
            flip_h = 1;
        }
        int[] rgbBuf = new int[width * height];
        int R, G, B, Y, U, V;
        int yIndex = 0;
        int uvIndex = width*height;
        int index = 0;
        for(int j = 0; j < height; j++) {
            // Each chroma row serves two luma rows and each chroma sample two columns; for width 4
            // and height 2, U starts at 8 and V at 10, so pixel (3,1) reads bytes 9 and 11.
            int uvp = uvIndex+(j/2)*(width/2);
            for (int i = 0; i < width; i++, index++) {
                Y = yuv420sp[yIndex + index]&0xff;
                U = yuv420sp[uvp + (i/2)]&0xff;
                V = yuv420sp[uvp + width*height/4 +(i/2)]&0xff;
                // yuv to rgb
                B = (int)(Y + 1.8556*(U - 128));
                G = (int)(Y - (0.1872*(U - 128) + 0.4681*(V - 128)));
                R = (int)(Y + 1.5748*(V - 128));
                if(R>255)R=255;
                else if(R<0)R=0;
                if(G>255)G=255;
                else if(G<0)G=0;
                if(B>255)B=255;
                else if(B<0)B=0;

                int tmpindex = index;
                if(flip_v!=0){
                    tmpindex = (height-1-j)*width+i;
                }

                if(flip_h!=0){
                    // A horizontal flip mirrors the column within its row: with width 4, index 5
                    // becomes 4+2=6.
                    int lindx = tmpindex/width*width;
                    int cindx = (width-1)-tmpindex%width;
                    tmpindex = lindx+cindx;
                }
                // Alpha is always fully opaque.
                rgbBuf[tmpindex] = 0xff << 24 | ((R & 0xff) << 16) | ((G& 0xff) << 8) | (B& 0xff);
            }
        }
        return rgbBuf;
    }
}
