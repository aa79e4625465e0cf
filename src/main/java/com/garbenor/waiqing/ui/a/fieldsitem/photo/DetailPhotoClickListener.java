/*
 * On detail screens a tap on a field's photo opens the photo viewer.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

public class DetailPhotoClickListener extends ListPhotoGridItemClickListener{
}
