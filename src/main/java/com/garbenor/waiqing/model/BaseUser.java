/*
 * Models one node of an organisation-style tree, which may be a person, a department or a company,
 * and is filled from JSON whose keys can differ between responses. Children arrive in childs, and
 * onJsonParseEnd links each one back through mParent. After that, getLevelName and
 * isParent(BaseUser) walk that upward chain. Equality combines the id, the department flag and
 * hashId, and hashCode mixes in the same flag, so a person and a department that share an id stay
 * distinct.
 */
package com.garbenor.waiqing.model;

import android.text.TextUtils;

import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@JsonImplementation(idJsonKey="uid,id")
public class BaseUser extends PicUrlObject{

	private static final long serialVersionUID = 1L;
	@JsonAnnotation(jsonKey="name,requestname,title,problemName,communityName,dictValue")
	public String name;
	@JsonAnnotation(jsonKey="pid,parent_id")
	public String pid;
	public String node_type;
	@JsonAnnotation(jsonKey="have_child")
	public boolean have_child;
	@JsonAnnotation(jsonKey="childs,children,districts",listItem=BaseUser.class)
	public List<BaseUser> childs = Collections.emptyList();
	public String avatar;
	@JsonAnnotation(jsonKey="is_dept,isdept")
	private boolean is_dept;
	public String dept_name;
	public String duty_name;
	@JsonAnnotation(jsonKey="is_com,iscom,is_company")
	private boolean is_com;
	@JsonAnnotation(jsonKey="dicLevel")
	public int dicLevel;
	@JsonAnnotation(jsonKey="dictKey")
	public String dictKey;
	 
	/**
	 * Set by the parent's onJsonParseEnd; null marks the top of the known chain.
	 */
	public BaseUser mParent;
	@JsonAnnotation(jsonKey="isLeaf")
	public boolean isLeaf = true;

	public BaseUser(String id) {
		super(id);
	}

	public BaseUser(String id,String name) {
		super(id);
		setName(name);
	}

	/**
	 * 返回name，可能为空，
	 * 此时调用{@link #superGetName()}获取
	 * 
	 */
	@Override
	public String getName() {
		return name;
	}

	public String superGetName(){
		return super.getName();
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == this)
			return true;
		if(o == null || !getClass().isInstance(o))
			return false;
		BaseUser u = (BaseUser)o;
		return	getId().equals(u.getId()) &&
				isDept() == u.isDept() &&
				hashId().equals(u.hashId());
	} 
	
	@Override
	public int hashCode() {
		return super.hashCode() * 29 + Boolean.valueOf(isDept()).hashCode();
	}
	
	@Override
	public void setPicUrl(String picUrl) {
		avatar = picUrl;
	}

	@Override
	public String getPicUrl() {
		return avatar;
	}
	
	/**
	 * Builds the path from the root down to this node, joined by "-". For C under B under A the
	 * list is C,B,A, reversed to A,B,C, which gives "A-B-C". This node's own name is left out when
	 * its parent carries the same id.
	 */
	public String getLevelName(){
		BaseUser parent = mParent;
		List<String> listNames = new ArrayList<String>();
		if(parent == null||!(parent.getId().equals(this.getId()))){
			listNames.add(getName());
		}
		while(parent != null){
			listNames.add(parent.getName());
			parent = parent.mParent;
		}
		StringBuffer buffer = new StringBuffer();
		Collections.reverse(listNames);
		for(String s : listNames){
			buffer.append(s).append("-");
		}
		return buffer.length() > 0 
				? buffer.substring(0, buffer.length() - 1)
				:buffer.toString();
	}
	
	/**
	 * Joins department and duty as "dept-duty". When one is empty the other is returned alone, and
	 * when both are empty dept_name itself comes back.
	 */
	public String getInfo(){
		if(TextUtils.isEmpty(duty_name)){
			return dept_name;
		}else if(TextUtils.isEmpty(dept_name)){
			return duty_name;
		}else {
			return dept_name + "-" + duty_name;
		}
	}
	
	public boolean isDept(){
		return is_dept;
	}
	
	public void setIsDept(boolean isDept){
		is_dept = isDept;
	}
	
	public boolean isCom(){
		return is_com;
	}
	
	public boolean isParent(){
		return hasChild();
	}
	
	/**
	 * True when itemParent equals any ancestor reached through mParent, not just the direct
	 * parent; itemParent must be non-null whenever this node has a parent.
	 */
	public boolean isParent(BaseUser itemParent){
		BaseUser parent = mParent;
		while(parent != null){
			if(itemParent.equals(parent))
				return true;
			parent = parent.mParent;
		}
		return false;
	}
	
	public boolean isRoot(){
		// A null, empty or "0" pid all count as root.
		return "0".equals(pid) || TextUtils.isEmpty(pid);
	}
	
	public List<BaseUser> getChilds(){
		return childs == null ? Collections.<BaseUser>emptyList() : childs;
	}
	
	/**
	 * equals compares this alongside getId, so with this implementation it adds no further
	 * condition.
	 */
	public String hashId(){
		return getId();
	}

	public int getNum() {
		return 0;
	}
	
	/**
	 *  部门或公司总视为有子节点；
	 *  否则看have_child或childs是否非空。
	 */
	public boolean hasChild(){
		return isDept() || isCompany() ? true : have_child ? true : !(childs == null || childs.isEmpty());
	}
	
	/**
	 * 判断是否公司
	 * @return
	 */
	public boolean isCompany(){
		return isCom();
	}

	/**
	 * Relies on childs already holding the parsed children; each one gets this node as its
	 * mParent.
	 */
	public void onJsonParseEnd(JSONObject json) {
		for(BaseUser c:childs){
			c.mParent = this;
		}
	}
}
