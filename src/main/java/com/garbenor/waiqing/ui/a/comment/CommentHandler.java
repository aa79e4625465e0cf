package com.garbenor.waiqing.ui.a.comment;

public class CommentHandler{

	public static class CommentListener{
	}
}
