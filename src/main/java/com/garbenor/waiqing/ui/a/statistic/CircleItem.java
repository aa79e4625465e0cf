package com.garbenor.waiqing.ui.a.statistic;

public class CircleItem{
}
