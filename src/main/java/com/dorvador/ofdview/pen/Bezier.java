/*
 * Turns a stream of touch points, each a Circle with page, position and radius, into a chain of
 * smooth quadratic curve segments. init and addNode place each segment's ends at midpoints between
 * consecutive input points and use the input point itself as the control, so adjacent segments
 * meet with matching direction. end closes the stroke by running the final segment to the last
 * real point. The current segment is then sampled through getPoint or getBeizerCircle, and
 * getLength gives its approximate length.
 */
package com.dorvador.ofdview.pen;

import com.dorvador.ofdview.OFDView;

/**
 * Description: 2 阶 Bezier
 */
public class Bezier {
    private Circle mControl = new Circle();
    private Circle mEnd = new Circle();
    private Circle mNextControl = new Circle();
    private Circle mStart = new Circle();

    private int steps = 5;


    public void init(Circle startCircle, Circle endCircle) {
        this.mStart.setValue(startCircle.page,startCircle.x, startCircle.y, startCircle.r);
        // For example, points (0,0) and (4,0) give an end of (2,0) and a control of (1,0), so the
        // first segment covers only the first half of the distance.
        this.mEnd.setValue(endCircle.page,getMid(startCircle.x, endCircle.x), getMid(startCircle.y, endCircle.y), getMid(startCircle.r, endCircle.r));
        this.mControl.setValue(startCircle.page,getMid(startCircle.x, this.mEnd.x), getMid(startCircle.y, this.mEnd.y), getMid(startCircle.r, this.mEnd.r));
        // The raw end point is kept so the next addNode can use it as its control.
        this.mNextControl.setValue(endCircle.page,endCircle.x, endCircle.y, endCircle.r);
    }

    public Circle getBeizerCircle( OFDView ofdView, float currentScale,float t) {
        Circle point = getPoint(t);
        float[] realPageXY = ofdView.getRealXYPage(point.x, point.y);
        if (realPageXY == null) return null;
        // Elements 0 and 1 of the returned array give the position and element 2 gives the page,
        // while the radius is divided by currentScale.
        point.setValue( (int) realPageXY[2],realPageXY[0], realPageXY[1], point.r / currentScale);
        return point;
    }


    public void addNode(Circle circle) {
        this.mStart.setValue(this.mEnd.page,this.mEnd.x, this.mEnd.y, this.mEnd.r);
        this.mControl.setValue(this.mNextControl.page,this.mNextControl.x, this.mNextControl.y, this.mNextControl.r);
        // The new segment runs from the previous midpoint to the midpoint between the last raw
        // point and the new one, bending toward the last raw point.
        this.mEnd.setValue(circle.page,getMid(this.mNextControl.x, circle.x), getMid(this.mNextControl.y, circle.y), getMid(this.mNextControl.r, circle.r));
        this.mNextControl.setValue(circle.page,circle.x, circle.y, circle.r);
    }

    public void end() {
        this.mStart.setValue(this.mEnd);
        // The last segment runs from the previous midpoint to the last raw point, with its control
        // halfway between them, so it is drawn as a straight line.
        this.mControl.setValue(this.mNextControl.page,getMid(this.mNextControl.x, this.mStart.x), getMid(this.mNextControl.y, this.mStart.y), getMid(this.mNextControl.r, this.mStart.r));
        this.mEnd.setValue(this.mNextControl);
    }



    public Circle getStart() {
        return mStart;
    }

    public Circle getControl() {
        return mControl;
    }

    public Circle getEnd() {
        return mEnd;
    }

    // 按 steps 段折线近似计算曲线长度
    public float getLength() {
        float length = 0.0F;
        double lastX = 0.0;
        double lastY = 0.0;
        int i = 0;
        // With steps = 5, t takes the values 0, 0.2, 0.4, 0.6, 0.8 and 1, and the five chords
        // between them are summed, which never exceeds the true curve length.
        while (i <= this.steps) {
            double t = (float)i / this.steps;
            double x = getX(t);
            double y = getY(t);
            if (i > 0) {
                double dx = x - lastX;
                double dy = y - lastY;
                length = (float)(length + Math.sqrt(dx * dx + dy * dy));
            }
            i++;
            lastY = y;
            lastX = x;
        }
        return length;
    }

    public Circle getPoint(double t) {
        float x = (float)getX(t);
        float y = (float)getY(t);
        float r = (float)getW(t);
        Circle circle = new Circle();
        // The page is always taken from the control point.
        circle.setValue(this.mControl.page,x,y,r);
        return circle;
    }

    private double getX(double t) {
        return getValue(this.mStart.x, this.mControl.x, this.mEnd.x, t);
    }

    private double getY(double t) {
        return getValue(this.mStart.y, this.mControl.y, this.mEnd.y, t);
    }

    private double getW(double t) {
        return getWidth(this.mStart.r, this.mEnd.r, t);
    }

    private float getMid(float a, float b) {
        return (float)((a + b) / 2.0D);
    }

    private double getValue(double p0, double p1, double p2, double t) {
        // This is the expanded quadratic Bezier (P0 - 2P1 + P2)t² + 2(P1 - P0)t + P0. For P0 = 0,
        // P1 = 1, P2 = 0 at t = 0.5 it gives -0.5 + 1 = 0.5.
        return (p2 - p1 * 2.0D + p0) * t * t + (p1 - p0) * 2.0D * t + p0;
    }

    private double getWidth(double startR, double endR, double t) {
        // The radius varies linearly from start to end, and the control radius is never used.
        return startR + (endR - startR) * t;
    }

}
