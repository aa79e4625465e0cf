/*
 * Holds one approval application parsed from JSON, with its times in epoch seconds. onJsonParseEnd
 * derives the day count, the date-range text and the modified-time text once. The getters only
 * return these cached values, so they stay empty or zero until parsing has run. setStatus writes
 * the new status to both the item and its process detail.
 */
package com.garbenor.waiqing.ui.approval;

import android.text.TextUtils;

import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.utils.DateFormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ApplyItem extends BaseItem implements ApprovalItemBase{
	
	private static final long serialVersionUID = 1L;
	
	public String typename;
	/**
	 * 备注
	 */
	public String explain;
	@JsonAnnotation(listItem=String.class)
    public List<String> pics = new ArrayList<String>();
	
	@JsonAnnotation(listItem=SubItem.class)
	public List<SubItem> data = new ArrayList<SubItem>();
	
	public String code;
	public String approve_remark;
	public String uid,uname;
	public String status;
	
	@JsonAnnotation(buildItem=true,listItem=ApprovalProcessDetail.class)
	public ApprovalProcessDetail process_detail;
	public boolean self_is_approved;

	public long time_create;
	
	public long start_time;
	public long end_time;
	
	public long time_approval;
	public long time_modified;
	
	protected String mApplyInfo,mModifyTime;
	private int mLastDays;
	
	public ApplyItem(String id) {
		super(id);
	}
	
	/**
	 * True when either the item's own flag or the process detail reports that the current user has
	 * approved.
	 */
	public boolean isMeApproved(){
		return self_is_approved || 
				(process_detail != null && process_detail.isSelfApproved());
	}
	
	@Override
	public void onJsonParseEnd(JSONObject jsonOb) {
		super.onJsonParseEnd(jsonOb);
		// Inclusive day count from timestamps in seconds: a start of 1,000,000 and an end of
		// 1,172,800 differ by 172,800 s, giving 2 + 1 = 3 days. If either time is 0, the count is
		// left untouched.
		if(start_time != 0 && end_time != 0){
			mLastDays = (int) ((end_time - start_time) / (24 * 60 * 60) + 1);
		}
		// With no day count, a month-day range is built; otherwise the year is shown whenever the
		// range crosses a year or lies outside the current year.
		if(mLastDays == 0){
			mApplyInfo = DateFormatUtils.formatMd(start_time)+"-"+DateFormatUtils.format(end_time, 
					DateFormatUtils.getMd());
		}else{
			if(DateUtils.isInSameYear(start_time*1000, end_time*1000)){
				if(!DateUtils.isInCurrentYear(start_time*1000)){
					mApplyInfo = formatBarsYMdX(start_time)+"~"+formatBarsYMdX(end_time);
				}else{
					mApplyInfo = formatBarsMdX(start_time)+"~"+formatBarsMdX(end_time);
				}
			}else{
				mApplyInfo = formatBarsYMdX(start_time)+"~"+formatBarsYMdX(end_time);
			}
		}
		// Falls back to the creation time when time_modified is 0.
		if(time_modified == 0){
			mModifyTime = DateFormatUtils.formatBarsYMdHm(time_create);
		}else{
			mModifyTime = DateFormatUtils.formatBarsYMdHm(time_modified);
		}
	}
	
	/**
	 * Converts seconds to milliseconds before formatting; any failure yields an empty string
	 * instead of an exception.
	 */
	private static String formatBarsYMdX(long timestamp){
		timestamp *= 1000;
		try{
			return DateFormatUtils.getYMd().format(new Date(timestamp));
		}catch(Throwable e){
			e.printStackTrace();
		}
		return "";
	}
	
	private static String formatBarsMdX(long timestamp){
		timestamp *= 1000;
		try{
			return DateFormatUtils.getMd().format(new Date(timestamp));
		}catch(Throwable e){
			e.printStackTrace();
		}
		return "";
	}
	
	public String getTypeContent(){
		return typename;
	}
	
	public String getApplyInfo(){
		return mApplyInfo;
	}
	
	public int getLastDays(){
		return mLastDays;
	}
	
	/**
	 * The requester name alone when there is no remark, otherwise the name and remark joined by a
	 * colon.
	 */
	public String getInfo(){
		if(TextUtils.isEmpty(explain)){
			return uname;
		}
		return uname+":"+explain;
	}
	
	public String getModifyTimeShow(){
		return mModifyTime;
	}
	
	@Override
	public ApprovalProcessDetail getProcessDetail() {
		return process_detail;
	}
	
	@Override
	public void setStatus(String status){
		this.status = status;
		process_detail.status = status;
	}
	
	/**
	 * One entry of the application, with type read from either the type or the type_id JSON key.
	 */
	public static class SubItem implements Serializable,InfoItemGroupFieldsItem.SubDataProtocol{
		
		private static final long serialVersionUID = 1L;
		
		@JsonAnnotation(jsonKey="type,type_id")
		public String type;
		public String typename;
		public String cost;
		public String explain;
		@JsonAnnotation(listItem=String.class)
        public List<String> pics = new ArrayList<String>();
		
		@JsonAnnotation(listItem=CustomFields.class)
		public List<CustomFields> ext_field = Collections.emptyList();

		@Override
		public List<CustomFields> getCustomFields() {
			return ext_field;
		}
		
	}
}
