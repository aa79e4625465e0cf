/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * a handwriting recognition result, candidates best first.
 */
package com.ebensz.recognizer.latest;

import java.util.List;

public class Result {

    private final List<String> candidates;

    public Result(List<String> candidates) {
        this.candidates = candidates;
    }

    /** null when there is no candidate. */
    public String getBestCandidate() {
        return candidates == null || candidates.isEmpty() ? null : candidates.get(0);
    }
}
