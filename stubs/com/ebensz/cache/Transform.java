/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * the view transform of the ink canvas.
 */
package com.ebensz.cache;

import android.graphics.Matrix;

public class Transform {

    private final Matrix matrix = new Matrix();

    public Transform(Matrix m) {
        if (m != null) {
            matrix.set(m);
        }
    }

    public Matrix getMatrix() {
        return matrix;
    }
}
