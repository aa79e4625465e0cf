/*
 * Turns the login response into a session token, role flags, purchased function ids, expiry groups
 * and a folder tree of functions. The constructor runs generic field parsing first, then fills
 * buy_funids from "fun_list" and expires from "fun_expire". FunItem is a leaf whose
 * getFilterChilds drops entries rejected by WQApplication.filterFunction. FunFolder overrides
 * getChilds with a read-only child list.
 */
package com.garbenor.waiqing.model;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.WQApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult {
	public List<String> buy_funids = new ArrayList<String>();
	public List<Expire> expires = new ArrayList<Expire>();
	public String ses_token;
	public boolean isleader;
	public boolean is_manage;
	public String dept_root;
	public int loc_auth;
	public String footer_fun_name;
	public boolean is_open_daemon;
	public long inspection_max_id;

	@JsonAnnotation(listItem=FunFolder.class)
	public List<LoginResult.FunFolder> fun_folder = new ArrayList<LoginResult.FunFolder>();
	
	public LoginResult(JSONObject jobj) throws JSONException{
		JsonParseUtils.parse(jobj, this);
		JsonParseUtils.parseStringArray(jobj, "fun_list", buy_funids);
		JsonParseUtils.parseArrays(jobj, expires, "fun_expire", Expire.class);
	}
	
	public static class Expire implements Serializable{

		private static final long serialVersionUID = 1L;
		
		public List<String> funIds = new ArrayList<String>();
		public String time;

		public Expire(JSONObject jobj){
			JsonParseUtils.parse(jobj, this);
			JsonParseUtils.parseStringArray(jobj, "list", funIds);
		}
		
	}
	
	public static class FunItem implements Serializable{

		private static final long serialVersionUID = 1L;

		public boolean isFolder(){
			return false;
		}
		
		public List<FunItem> getChilds(){
			return null;
		}
		
		/**
		 * Returns a new list, empty when getChilds is null, that keeps only the children whose
		 * fun_id the application filter does not reject.
		 */
		public List<FunItem> getFilterChilds(){
			ArrayList<FunItem> result = new ArrayList<FunItem>();
			List<FunItem> childs = getChilds();
			if(childs != null){
				for(FunItem child:childs){
					if(!WQApplication.filterFunction(child.fun_id))
						result.add(child);
				}
			}
			return result;
		}
		
		public String fun_id;
		public String part_id;
		public String name;
	}
	
	public static class FunFolder extends FunItem{
		
		private static final long serialVersionUID = 1L;
		private int type;
		public FunFolder(){}
		/**
		 * Copies the item's id, part and name and takes every given child, so childs must not be
		 * null. Setting type to 2 is what makes isFolder return true here.
		 */
		public FunFolder(FunItem item,List<FunItem> childs){
			fun_id = item.fun_id;
			part_id = item.part_id;
			name = item.name;
			this.childs.addAll(childs);
			type = 2;
		}
		
		@Override
		public boolean isFolder() {
			return type == 2;
		}
		
		@JsonAnnotation(jsonKey="list",listItem=FunItem.class)
		private List<FunItem> childs = new ArrayList<FunItem>(); 
		@Override
		public List<FunItem> getChilds() {
			// A read-only view, so callers cannot change the folder's children through it.
			return Collections.unmodifiableList(childs);
		}
		
		
	}
}
