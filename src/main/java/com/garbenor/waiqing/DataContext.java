/*
 * Holds one selection: an id, its display text, a time range, an attached Serializable payload and
 * an optional key-value map, all serialized together. A multi-selection is stored as comma-joined
 * id and showString, where the i-th id pairs with the i-th name. iterator() walks the payload
 * list, or, when that list is empty, the comma strings turned into objects by a creator. Removing
 * through either iterator rewrites id and showString to match. copy() gives the new context the
 * same payload and map references as the original.
 */
package com.garbenor.waiqing;

import android.text.TextUtils;

import com.garbenor.core.CreatorEx;
import com.garbenor.core.IDProtocol;
import com.garbenor.utils.LengthIterator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataContext implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id;
	public long start_time;
	public long end_time;
	public String showString;
	/**
	 * Either a List of items or a single item; getItems and getItem read both shapes.
	 */
	public Serializable object;
	
	/**
	 * Created on the first setValue and null until then; every getter treats null as an empty map.
	 */
	private HashMap<String,Serializable> values;
	
	public DataContext(String id){
		this.id = id;
	}
	
	public DataContext(String id , String showString){
		this.id = id;
		this.showString = showString;
	}
	
	public DataContext(String id , String showString , Serializable object){
		this.id = id;
		this.showString = showString;
		setItem(object);
	}
	
	public DataContext(String id,long startTime,long endTime,String show){
		this.id = id;
		start_time = startTime;
		this.end_time = endTime;
		showString = show;
	}
	
	public String getId(){
		return id;
	}
	
	public DataContext setStartAndEndTime(long startTime, long endTime){
		this.start_time = startTime;
		this.end_time = endTime;
		return this;
	}
	
	public long getStartTime(){
		return start_time;
	}
	
	public long getEndTime(){
		return end_time;
	}
	
	public DataContext setTime(long startTime){
		start_time = startTime;
		return this;
	}
	
	public DataContext setItem(Serializable object){
		this.object = object;
		return this;
	}
	
	public Serializable getObject(){
		return object;
	}
	
	/**
	 * A List payload is returned as is, and its elements are not checked against cls. A single
	 * payload of type cls is wrapped in a new one-element list, and any other type gives a new
	 * empty list; edits to those lists never reach the payload. With no payload, a new empty list
	 * is stored as the payload, so items added to it are kept.
	 */
	public <T> List<T> getItems(Class<T> cls){
		if (object != null) {
			if (object instanceof List) {
				return (List<T>) object;
			} else {
				List<T> list = new ArrayList<T>();
				if (cls.isInstance(object)) {
					list.add((T) object);
				}
				return list;
			}
		}
		object = new ArrayList<T>();
		return (List<T>) object;
	}
	
	/**
	 * Example: payload null, id "a,b", showString "A,B": getItems returns an empty list, so a
	 * StringIterator yields creator objects for ("a","A") and then ("b","B").
	 */
	public <T> LengthIterator<T> iterator(Class<T> cls, CreatorEx<T, String> creator) {
		List<T> items = getItems(cls);
		if (items.size() > 0) {
			return new IteratorWrapper<T>(items.iterator(),items.size());
		} else {
			return new StringIterator<T>(creator);
		}
	}

	/**
	 * Returns null when the payload is a List or some other type.
	 */
	public <T> T getItem(Class<T> cls){
		if(object != null && cls.isInstance(object)){
			return (T)object;
		}
		return null;
	}
	
	public void setValue(String key,Serializable value){
		if (values == null) {
			values = new HashMap<String, Serializable>();
		}
		values.put(key, value);
	}
	
	public java.util.Map<String, Serializable> getValues() {
		// Wraps the live map, so later setValue entries show through, except when no map existed
		// at the time of the call.
		return values == null ? Collections.emptyMap() : Collections.unmodifiableMap(values);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Serializable> T removeValue(String key){
		if(values == null){
			return null;
		}
		return (T) values.remove(key);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Serializable> T getValue(String key){
		if(values == null){
			return null;
		}
		return (T)values.get(key);
	}
	
	/**
	 * The cast to Boolean happens here, so a value of another type stored under the key throws
	 * ClassCastException instead of returning def.
	 */
	public boolean getBooleanValue(String key,boolean def){
		Boolean b = getValue(key);
		return b != null ? b : def;
	}
	
	public double getDoubleValue(String key,double def){
		Double b = getValue(key);
		return b != null ? b : def;
	}
	
	/**
	 * The copy shares the same map and payload references, so once a map exists, setValue on
	 * either context is seen by both.
	 */
	public DataContext copy(){
		DataContext data = new DataContext(DataContext.this.getId());
		data.start_time = this.start_time;
		data.end_time = this.end_time;
		data.showString = this.showString;
		data.object = this.object;
		data.values = this.values;
		return data;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null) {
			return false;
		}
		if (o instanceof DataContext) {
			DataContext appContext = (DataContext) o;
			if (start_time == appContext.start_time && end_time == appContext.end_time) {
				if (TextUtils.isEmpty(id) && TextUtils.isEmpty(appContext.id)) {
					return true;
				}
				return TextUtils.equals(id, appContext.id);
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = TextUtils.isEmpty(id) ? 0 : id.hashCode();
		result = 31 * result + (int) (start_time ^ (start_time >>> 32));
		result = 31 * result + (int) (end_time ^ (end_time >>> 32));
		return result;
	}

	/**
	 * Iterates the payload list and keeps the comma strings in step when items are removed; the
	 * size is fixed when the iterator is created.
	 */
	private class IteratorWrapper<T> implements LengthIterator<T>{
		
		private Iterator<T> mWrapper;
		private T mCurItem;
		private int mSize;

		public IteratorWrapper(Iterator<T> wrapper,int size){
			mWrapper = wrapper;
			mSize = size;
		}
		
		@Override
		public boolean hasNext() {
			return mWrapper.hasNext();
		}

		@Override
		public T next() {
			mCurItem = mWrapper.next();
			return mCurItem;
		}

		@Override
		public void remove() {
			// Removes the item from the list. If the item is an IDProtocol, every matching id is
			// also dropped, along with the name at the same index, so showString must have at
			// least as many parts as id. Example: id "1,2,3", showString "A,B,C", removed id "2"
			// gives "1,3" and "A,C".
			mWrapper.remove();
			if (mCurItem != null && mCurItem instanceof IDProtocol) {
				IDProtocol idProtocol = (IDProtocol) mCurItem;
				String itemId = idProtocol.getId();
				String[] ids = id.split(",");
				String[] names = showString.split(",");
				StringBuffer sb = new StringBuffer();
				StringBuffer nameBuffer = new StringBuffer();
				for(int i = 0;i < ids.length;i++){
					if (!TextUtils.equals(ids[i], itemId)) {
						sb.append(ids[i]).append(",");
						nameBuffer.append(names[i]).append(",");
					}
				}
				// Cuts the trailing comma; the result is empty when no ids are left.
				id = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
				showString = nameBuffer.length() > 0 ? nameBuffer.substring(0, nameBuffer.length() - 1) : "";
			}
		}

		@Override
		public int size() {
			// Still returns the count from creation after a remove.
			return mSize;
		}
	}
	
	/**
	 * Builds items from the comma strings through the creator, one id-name pair per call to next.
	 */
	private class StringIterator<T> implements LengthIterator<T>{
		
		private CreatorEx<T, String> mCreator;
		private String[] mIds;
		private String[] mNames;
		private int mIndex = 0;
		
		public StringIterator(CreatorEx<T, String> creator){
			mCreator = creator;
			// An empty id gives zero-length arrays. Otherwise showString must have at least as
			// many parts as id, or next fails on the names array.
			if (!TextUtils.isEmpty(id)) {
				mIds = id.split(",");
				mNames = showString.split(",");
			}
			if (mIds == null) {
				mIds = new String[0];
				mNames = new String[0];
			}
		}

		@Override
		public int size() {
			return mIds.length;
		}
		
		@Override
		public boolean hasNext() {
			return mIndex < mIds.length;
		}

		@Override
		public T next() {
			// There is no bounds check here, so callers must check hasNext first.
			T obj = mCreator.createObject(mIds[mIndex],mNames[mIndex]);
			mIndex++;
			return obj;
		}

		@Override
		public void remove() {
			//remove 为模糊处理，没有具体数据
			StringBuffer sb = new StringBuffer();
			StringBuffer nameBuffer = new StringBuffer();
			// The element last returned by next sits at mIndex-1, so remove is only meaningful
			// after a call to next.
			int deleteIndex = mIndex - 1;
			for (int i = 0; i < mIds.length; i++) {
				if(deleteIndex != i) {
					sb.append(mIds[i]).append(",");
					nameBuffer.append(mNames[i]).append(",");
				}
			}
			id = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
			showString = nameBuffer.length() > 0 ? nameBuffer.substring(0, nameBuffer.length() - 1) : "";
			// The arrays are split again so they match the rewritten strings. mIndex then steps
			// back so that next returns the element that followed the removed one. Example: ids
			// a,b,c with mIndex 2 after two calls to next; remove drops b, the arrays become a,c,
			// mIndex becomes 1, and next returns c.
			mIds = TextUtils.isEmpty(id) ? new String[0] : id.split(",");
			mNames = TextUtils.isEmpty(id) ? new String[0] : showString.split(",");
			mIndex--;
		}
	}
	
}
