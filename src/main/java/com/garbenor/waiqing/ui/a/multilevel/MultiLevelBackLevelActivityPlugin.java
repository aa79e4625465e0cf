package com.garbenor.waiqing.ui.a.multilevel;

public class MultiLevelBackLevelActivityPlugin{
}
