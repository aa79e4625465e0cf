package com.garbenor.compat;

/** Marker of everything a FocegroundService keeps in its plug-in list. */
public interface ServiceBsaePlugin {
}
