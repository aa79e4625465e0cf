/*
 * Shared numeric defaults for the viewer: tile and magnifier geometry, annotation handle sizes,
 * pen widths and colors, stroke velocity factors, and zoom and cache limits. All are exposed as
 * implicitly public static final interface fields.
 */
package com.dorvador.ofdview;

import android.graphics.Color;

public interface Constants {
    float PART_SIZE = 1024.0f;

    float MAGNIFIER_RADIUS = 65.0f;
    float MAGNIFIER_FACTOR = 1.5f;
    float RECT_PADDING = 0.5f;
    float FACING_PADDING = 5.0f;
    int GRID_SIZE = 200;
    double DIST_PERUNIT = 1.524;

    float INSERTLINE = 2;
    float OPERATE_LINE_WIDTH = 1;// 标注控制点连线宽度
    float OPERATE_POINT_RADIUS = 4;// 控制点半径
    int Delete_PADDING = 8; // 删除图标宽度
    int UI_2_OPERATE_WIDTH = 22; // 控制点的线的宽度
    float NOTE_TEXT_PADDING = 2.54f;
    float NOTE_BOX_TRI_LENGHT = 3;
    float NOTE_BOX_TRI_DEGREE = 30;
    float NOTE_TOP_HEIGHT = 9;
    float TRI_WIDTH = 3;
    float TRI_HEIGHT = 7;

    float ROTATE_MARGIN = 20;

    /**
     * 笔迹设置
     */

    float WIDTH = 0.353f;// 1px = 0.353mm
    float PENCIL_WIDTH = 2.0f;
    float PEN_WIDTH = 2.0f;
    float WATER_WIDTH = 15.0f;
    float BRUSH_WIDTH = 15.0f;
    float ERASER_WIDTH = 30.0f;

    float WAVE_CREST = 2.0f;
    /**
     * Color.parseColor runs when the interface is initialized, so these color fields are not
     * compile-time constants and need Android's Color class at that moment.
     */
    int PENCIL_COLOR = Color.parseColor("#5C5C5C");
    int PEN_COLOR = Color.BLACK;
    int WATER_COLOR = Color.parseColor("#FEBF3EFF");
    int BRUSH_COLOR = Color.parseColor("#FE000000");

    float DIS_VEL_CAL_FACTOR = 0.02f;
    float DIS_VEL_CAL_FACTOR_PEN = 0.1f;
    float DIS_VEL_CAL_FACTOR_FINGER = 0.03f;

    int  REVISE_MIN_MOVE = 0;
    int  REVISE_MAX_MOVE = 200;



    interface Pinch {
        float MAXIMUM_ZOOM = 7.0f;
        float MINIMUM_ZOOM = 1.0f;

    }

    interface Cache{

        /**
         * 缩略图缓存大小
         * cache size of thum
         */
        int THUMBNAILS_CACHE_SIZE = 2;
        /**
         * Derived from GRID_SIZE: 200 squared gives 40000, and the cast is needed because Math.pow
         * returns a double.
         */
        int CACHE_SIZE = (int) Math.pow(GRID_SIZE, 2);
    }

}
