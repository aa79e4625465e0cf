package com.garbenor.waiqing.ui.a.comment;

public class CommentEditActivityPlugin{
}
