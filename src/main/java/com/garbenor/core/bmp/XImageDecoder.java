package com.garbenor.core.bmp;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/** The framework's image decoder (the loader's own); modules override its scaling. */
public class XImageDecoder extends BaseImageDecoder {

	public XImageDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}
}
