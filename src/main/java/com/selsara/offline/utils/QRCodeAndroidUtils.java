/*
 * Renders text as an Android Bitmap holding a QR code, using ZXing. The two short overloads fix
 * UTF-8, error correction H and a margin of "2", differ only in the dark color, and delegate to
 * the full method. That method builds encoding hints from whichever string settings are non-empty,
 * gets a BitMatrix of the requested size from QRCodeWriter, and copies it row by row into an ARGB
 * pixel array. It returns the bitmap, or null on empty content, negative size or encoding failure.
 */
package com.selsara.offline.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * <p>
 * Description : 用于生成二维码(QRCode)的工具类.
 * </p>
 *
 */
public class QRCodeAndroidUtils {

    private static int IMAGE_HALFWIDTH = 50;

    /**
     * <p>
     * Description : 用于生成二维码(QRCode)图片的公共方法.
     * </p>
     *
     * @param content 存储内容
     * @param widthPix 图片宽度
     * @param heightPix 图片高度
     * @return
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix) {
        return createQRCodeBitmap(content, widthPix, heightPix,"UTF-8", "H", "2", Color.BLACK, Color.WHITE);
    }

    /**
     * Only the dark module color varies here; light modules always stay white.
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, int color) {
        return createQRCodeBitmap(content, widthPix, heightPix,"UTF-8", "H", "2", color, Color.WHITE);
    }

    /**
     * <p>
     * Description : 用于生成二维码(QRCode)图片的公共方法.
     * </p>
     *
     * @param content 存储内容
     * @param widthPix 图片宽度
     * @param heightPix 图片高度
     * @param character_set 编码方式
     * @param error_correction 容错级别
     * @param margin 空白边距
     * @param color_black 黑色色块
     * @param color_white 白色色块
     * @return
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, String character_set, String error_correction, String margin, int color_black, int color_white) {
        // 内容为空时不生成
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Negative sizes return null here, before any encoding is attempted.
        if (widthPix < 0 || heightPix < 0) {
            return null;
        }

        try {
            // 图像数据转换，使用了矩阵转换
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // Each hint is added only when supplied, so passing null or "" leaves ZXing's default
            // for that setting.
            if (!TextUtils.isEmpty(character_set)) {
                hst.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            // The margin is passed as text, for example "2", and ZXing reads it as the width of
            // the blank quiet zone in modules.
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }
            QRCodeWriter writer = new QRCodeWriter();
            // Throws WriterException when the content does not fit, for instance long text at
            // level H. That case lands in the catch below.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);

            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // The row-major index y * widthPix + x matches the stride passed to setPixels.
                    // For example, at width 300, the cell at (5, 2) lands at index 605.
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = color_black;
                    } else {
                        pixels[y * widthPix + x] = color_white;
                    }
                }
            }
            // ARGB_8888 keeps the alpha of both colors, so a transparent color_white gives a
            // see-through background.
            Bitmap  bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            // The failure is only printed. Callers get the same null as for empty content, while
            // other runtime exceptions still propagate.
            e.printStackTrace();
        }


        return null;
    }
}
