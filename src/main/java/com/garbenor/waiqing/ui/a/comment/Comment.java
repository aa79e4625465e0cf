/*
 * One comment on a record: who wrote it (uid, uname, avatar), when (time, seconds) and what.
 * Every JSON key is also kept in mPropertys.
 */
package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.Propertys;

import org.json.JSONObject;

public class Comment extends IDObject{

	private static final long serialVersionUID = 1L;

	public String uid;
	public String uname;
	public String avatar;
	public String content;
	public long time;

	@JsonAnnotation(buildItem=true,listItem=Propertys.class)
	public Propertys mPropertys = new Propertys();

	public Comment(String id){
		super(id);
	}

	public void onJsonParseEnd(JSONObject jo){
		mPropertys.setValues(jo);
	}
}
