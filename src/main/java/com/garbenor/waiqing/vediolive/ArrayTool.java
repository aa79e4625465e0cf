/*
 * Static buffer helpers for YUV frames: native routines, loaded from a shared library at class
 * init, for copying, watermarking, format conversion and rotation, plus two Java rotations that
 * return new buffers sized width*height*3/2.
 */
package com.garbenor.waiqing.vediolive;

public class ArrayTool {
    static {
		System.loadLibrary("test");
	}
    
    public static native void arryCopy(byte[] srcArray,byte[] desArray,int size);
    public static native void addWarterMark(int src_w,int src_h,byte[] mData,int des_w,int des_h,byte[] mSoutlineData,int dst_w,int dst_h);
    public static native void yv12Tonv21(byte[] yv12bytes, byte[] nv21bytes,int width,int height);
    public static native void  rotateYUV420spNegative90(byte[] yuv420sp,byte[] outputY,int width, int height);
    public static native void rotateYUV420spDegree90(byte[] yuv420sp, byte[] outputY,int width, int height);
    public static native void rotateYUV420spDegree180(byte[] yuv420sp, byte[] outputY,int width, int height);
    public static native void nV21toI420SemiPlanar(byte[] nv21bytes, byte[] i420bytes,int size,int width,int height,int plane,int planeSize);

	public static byte[] rotateYUV420Degree270(byte[] data,int imageWidth, int imageHeight)
	  {
	    // The output holds a full Y plane plus an interleaved chroma plane of half height; a 4x2
	    // frame gives frameSize 8, a 12-byte buffer and uvHeight 1.
	    int frameSize = imageWidth*imageHeight;
	    byte[] yuv= new byte[frameSize*3/2];
	    int uvHeight;
	    if(imageWidth == 0 && imageHeight == 0)
	    {
	      frameSize = 0;
	      uvHeight = 0;
	    }
	    else
	    {
	      uvHeight = imageHeight >> 1;
	    }
	    // Rotate the Y luma
	    int i = 0;
	    // The Y plane is read column by column, bottom to top, so the output row at index x holds
	    // source column x.
	    for(int x = 0; x < imageWidth; x++)
	    {
	      int offset = (imageHeight-1)*imageWidth;
	      for(int y = 0; y < imageHeight; y++)
	      {
	        yuv[i] = data[offset+x];
	        i++;
	        offset -= imageWidth;
	      }
	    }
	    // Rotate the interleaved U and V color components
	    for(int x = 0; x < imageWidth; x+=2)
	    {
	      int offset = frameSize + (uvHeight-1)*imageWidth;
	      for(int y = 0; y < uvHeight; y++)
	      {
	        yuv[i] = data[offset+x];
	        yuv[i+1] = data[offset+x+1];
	        i += 2;
	        offset -= imageWidth;
	      }
	    }
	    // The buffer, now rotated 90 degrees, is then reversed by the 180-degree routine.
	    return rotateYUV420Degree180(yuv,imageWidth,imageHeight);
	  }
	
	public static byte[] rotateYUV420Degree180(byte[] data,int imageWidth, int imageHeight)
	  {
	    byte[] yuv= new byte[imageWidth*imageHeight*3/2];
	    int i = 0;
	    int count = 0;
	    // Reversing the Y bytes turns the image upside down and mirrored; the chroma loop then
	    // walks the pairs backwards but keeps the byte order within each pair.
	    for(i = imageWidth*imageHeight-1; i >= 0; i--)
	    {
	      yuv[count] = data[i];
	      count++;
	    }
	    for(i = imageWidth * imageHeight * 3/2 - 1; i >= imageWidth*imageHeight; i -= 2)
	    {
	      yuv[count++] = data[i-1];
	      yuv[count++] = data[i];
	    }
	    return yuv;
	  }
}
