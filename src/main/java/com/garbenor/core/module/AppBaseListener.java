package com.garbenor.core.module;

/** Marker of the manager plug-ins that XApplication.getManagers hands out. */
public interface AppBaseListener {
}
