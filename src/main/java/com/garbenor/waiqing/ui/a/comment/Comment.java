package com.garbenor.waiqing.ui.a.comment;

public interface Comment{
}
