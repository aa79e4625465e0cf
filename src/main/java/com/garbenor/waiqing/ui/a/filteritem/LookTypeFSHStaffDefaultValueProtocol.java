package com.garbenor.waiqing.ui.a.filteritem;

public interface LookTypeFSHStaffDefaultValueProtocol{
}
