/*
 * A set of pages written as the engine's range text: single pages and runs separated by commas,
 * a run as "first-last", e.g. "0-3,5,7-8".
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class Range implements Serializable {

    private String Range = "";

    public void add(int page) {
        add(page, page);
    }

    public void add(Integer page) {
        if (page != null) {
            add(page.intValue());
        }
    }

    /** Adds the pages first..last; a run with last before first adds nothing. */
    public void add(int first, int last) {
        if (last < first) {
            return;
        }
        String part = first == last ? String.valueOf(first) : first + "-" + last;
        Range = Range.isEmpty() ? part : Range + "," + part;
    }

    public String getRange() {
        return Range;
    }
}
