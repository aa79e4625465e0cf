package com.garbenor.waiqing.ui.a.viewbuilder;

public interface ViewUpdater{
}
