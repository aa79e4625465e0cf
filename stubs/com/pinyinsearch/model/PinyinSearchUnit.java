/*
 * Stand-in for PinyinSearchLibrary (com.github.handsomezhou, jitpack only, not served): a name
 * cut into units (one per Chinese character, or a run of latin letters/digits), each with its
 * pinyin spellings (made by PinyinUtil.parse on pinyin4j), plus the keyword of the last match.
 */
package com.pinyinsearch.model;

import java.util.ArrayList;
import java.util.List;

public class PinyinSearchUnit {
    /** One unit of the name: its original text and its spellings (lower case). */
    public static class Unit {
        public final String original;
        public final List<String> pinyins;

        public Unit(String original, List<String> pinyins) {
            this.original = original;
            this.pinyins = pinyins;
        }
    }

    private String baseData;
    private final List<Unit> units = new ArrayList<>();
    private final StringBuffer matchKeyword = new StringBuffer();

    public PinyinSearchUnit() {
    }

    public PinyinSearchUnit(String baseData) {
        this.baseData = baseData;
    }

    public String getBaseData() { return baseData; }
    public void setBaseData(String baseData) { this.baseData = baseData; }
    public List<Unit> getPinyinUnits() { return units; }
    public StringBuffer getMatchKeyword() { return matchKeyword; }
}
