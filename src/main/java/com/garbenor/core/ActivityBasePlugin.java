package com.garbenor.core;

/** Marker of everything a BaseActivity (or a service) keeps in its plug-in list. */
public interface ActivityBasePlugin {
}
