package com.garbenor.waiqing.ui.a.dialog;

public class PositveButtonDialogClickListener{
}
