/*
 * The reading line shown while a text is read aloud: a page and the row segments (page
 * coordinates) to underline on it.
 */
package com.dorvador.ofdview.models;

import java.util.ArrayList;
import java.util.List;

public class Underline {

    private int page;
    private List<Row> rows = new ArrayList<>();

    /** One underlined segment from (x, y) to (x1, y1). */
    public static class Row {
        private final float x;
        private final float y;
        private final float x1;
        private final float y1;

        public Row(float x, float y, float x1, float y1) {
            this.x = x;
            this.y = y;
            this.x1 = x1;
            this.y1 = y1;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getX1() {
            return x1;
        }

        public float getY1() {
            return y1;
        }
    }

    public Underline(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<Row> getRows() {
        return rows;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }
}
