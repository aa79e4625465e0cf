package com.caldanor.icity.message.contract;

public interface BackPress {
    boolean onBackPress();
}
