package com.garbenor.waiqing.ui.a.web;

public class WebViewOvertimeRefreshActivityPlugin{
}
