package com.garbenor.waiqing.activity.fun;

public class Find2Activity{
}
