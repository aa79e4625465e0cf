/*
 * Gallery tab of the other media: everything outside the law-enforcement folder.
 */
package com.garbenor.gallery;

import android.provider.MediaStore;

public class GalleryOtherActivity extends GalleryExecuteLawActivity {

	@Override
	public String getWhereClause() {
		return MediaStore.MediaColumns.DATA + " not like ? escape '\\'";
	}

	@Override
	public boolean canDelete() {
		return true;
	}
}
