/*
 * Conversions between an OFD CTM (a b c d e f, mapping x' = a*x + c*y + e, y' = b*x + d*y + f)
 * and android.graphics.Matrix, and the CTM a graphic unit gets when its annotation box is resized
 * and turned.
 */
package com.dorvador.ofdview.tools;

import android.graphics.Matrix;

import com.dorvador.ofdview.document.models.OFDRectF;

public class MatrixUitls {

    public static Matrix CTMToMatrix(float[] ctm) {
        Matrix matrix = new Matrix();
        if (ctm != null && ctm.length >= 6) {
            matrix.setValues(new float[]{ctm[0], ctm[2], ctm[4], ctm[1], ctm[3], ctm[5], 0, 0, 1});
        }
        return matrix;
    }

    /** null for a null matrix. */
    public static float[] matrixToCTM(Matrix matrix) {
        if (matrix == null) {
            return null;
        }
        float[] v = new float[9];
        matrix.getValues(v);
        return new float[]{v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y],
                v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]};
    }

    /** Whether the CTM is the identity (within a small tolerance). */
    public static boolean isOriginalMatrix(float[] ctm) {
        if (ctm == null || ctm.length < 6) {
            return true;
        }
        float[] id = {1, 0, 0, 1, 0, 0};
        for (int i = 0; i < 6; i++) {
            if (Math.abs(ctm[i] - id[i]) > 1e-4f) {
                return false;
            }
        }
        return true;
    }

    /**
     * The new matrix of a unit inside an annotation box that changed from boundary (angle theta)
     * to newBoundary (angle newTheta), both angles in radians: the old CTM (identity when null),
     * then the unit scaled with the box size, then turned by the change of angle about the centre
     * of the new box. Coordinates are relative to the box. rect is the unit's own box; a missing
     * newBoundary means the size did not change.
     */
    public static Matrix getMatrix(int mode, float[] oldCTM, OFDRectF rect, OFDRectF boundary,
                                   OFDRectF newBoundary, double theta, double newTheta) {
        Matrix matrix = oldCTM == null ? new Matrix() : CTMToMatrix(oldCTM);
        OFDRectF target = newBoundary == null ? boundary : newBoundary;
        if (boundary != null && boundary.width() > 0 && boundary.height() > 0) {
            matrix.postScale(target.width() / boundary.width(), target.height() / boundary.height());
        }
        float degrees = (float) Math.toDegrees(newTheta - theta);
        if (degrees != 0) {
            float cx = target != null ? target.width() / 2f : rect.centerX();
            float cy = target != null ? target.height() / 2f : rect.centerY();
            matrix.postRotate(degrees, cx, cy);
        }
        return matrix;
    }
}
