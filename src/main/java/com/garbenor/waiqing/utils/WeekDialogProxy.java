package com.garbenor.waiqing.utils;

public interface WeekDialogProxy{
}
