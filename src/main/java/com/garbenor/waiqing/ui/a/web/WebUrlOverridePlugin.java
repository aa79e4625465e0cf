package com.garbenor.waiqing.ui.a.web;

public interface WebUrlOverridePlugin{
}
