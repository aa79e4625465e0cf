package com.garbenor.tab;

/** A tab screen with the plain tab strip and no title of its own. */
public class SimpleTabPageActivityGroup extends TabPageActivityGroup {
}
