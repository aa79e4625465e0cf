package com.garbenor.waiqing.activity.choose;

public class ChooseStartAndEndTime2Activity{
}
