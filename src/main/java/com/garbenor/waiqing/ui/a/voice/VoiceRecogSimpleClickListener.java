package com.garbenor.waiqing.ui.a.voice;

public class VoiceRecogSimpleClickListener{
}
