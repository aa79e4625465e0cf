package com.garbenor.waiqing.utils;

public class BundleBuilder{
}
