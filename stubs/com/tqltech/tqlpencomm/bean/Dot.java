/*
 * Stand-in for the TQL smart-pen SDK's Dot (a sample the Bluetooth dot pen sends): page id,
 * integer and hundredths parts of x and y, force and sample type.
 */
package com.tqltech.tqlpencomm.bean;

public class Dot {

    public enum DotType {
        PEN_DOWN, PEN_MOVE, PEN_UP
    }

    public int PageID;
    public int x;
    public int y;
    public int fx;
    public int fy;
    public int force;
    public DotType type = DotType.PEN_MOVE;

    public String getTypeStr() {
        return type.name();
    }
}
