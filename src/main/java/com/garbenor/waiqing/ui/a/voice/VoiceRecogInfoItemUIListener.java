package com.garbenor.waiqing.ui.a.voice;

public class VoiceRecogInfoItemUIListener{
}
