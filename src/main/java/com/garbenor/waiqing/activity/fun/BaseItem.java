/*
 * A record of a function (a visit, an order, a group...) as the server sends it: the id, the
 * delete/edit rights, the custom fields with their values, and every JSON key kept in mPropertys
 * for the form fields. A record saved locally before it was sent is a draft.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;

import org.json.JSONObject;

import java.util.List;

public class BaseItem extends IDObject{

	private static final long serialVersionUID = 1L;

	@JsonAnnotation(buildItem=true,listItem=Propertys.class)
	public Propertys mPropertys = new Propertys();

	@JsonAnnotation(listItem=CustomFields.class)
	public List<CustomFields> ext_field;

	public Propertys ext_field_value;

	public boolean is_del;
	public boolean is_edit;

	private boolean mIsDraft;
	private boolean mIsChanged;

	public BaseItem(String id){
		super(id);
	}

	/** JsonParseUtils calls this after the typed fields are set. */
	public void onJsonParseEnd(JSONObject jo){
		if(mPropertys == null){
			mPropertys = new Propertys();
		}
		mPropertys.setValues(jo);
	}

	public boolean isDraft(){
		return mIsDraft;
	}

	public void setIsDraft(boolean draft){
		mIsDraft = draft;
	}

	/** Whether the detail screen shows modify/delete buttons for this record. */
	public boolean useEditMode(){
		return true;
	}

	public boolean canEdit(){
		return is_edit;
	}

	public boolean isChanged(){
		return mIsChanged;
	}

	public void setIsChanged(boolean changed){
		mIsChanged = changed;
	}
}
