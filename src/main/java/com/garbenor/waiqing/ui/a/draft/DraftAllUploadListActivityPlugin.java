package com.garbenor.waiqing.ui.a.draft;

public class DraftAllUploadListActivityPlugin{
}
