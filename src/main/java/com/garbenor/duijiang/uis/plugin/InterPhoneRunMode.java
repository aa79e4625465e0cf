package com.garbenor.duijiang.uis.plugin;

import java.io.Serializable;

public class InterPhoneRunMode implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String mMode;
	
	public InterPhoneRunMode(String mode) {
		mMode = mode;
	}
	@Override
	public boolean equals(Object o) {
		if (o instanceof InterPhoneRunMode) {
			return mMode.equals(((InterPhoneRunMode) o).mMode);
		}
		return false;
	}
	
	public boolean isCurrentMode(String mode) {
		
		return mMode.equals(mode);
		
	}
	
}
