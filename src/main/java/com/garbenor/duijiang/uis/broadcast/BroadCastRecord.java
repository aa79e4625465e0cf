/*
 * Broadcast voice record parsed from JSON. It also acts as a VoicePath, so the voice player can
 * play its local file. It formats the creation time and duration for display and tracks download
 * state.
 */
package com.garbenor.duijiang.uis.broadcast;

import com.garbenor.common.voice.VoicePath;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadCastRecord implements VoicePath{
	
	public String id;
	
	public String avatar;
	public String user_name;
	public long create_time;
	
	public String url;
	public int time;
	
	public boolean downed = false;
	public boolean dowing = false;
	
	private static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Top-level fields are filled first. If a nested "voice" object is present, it is parsed onto
	 * the same object, and a parse error there is only printed.
	 */
	public BroadCastRecord(JSONObject json){
		JsonParseUtils.parse(json, this);
		if(json.has("voice")){
			try {
				JsonParseUtils.parse(json.getJSONObject("voice"), this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getCreateTime(){
		// create_time is in seconds, so it is multiplied by 1000 to get milliseconds.
		return dateFormat.format(new Date(create_time*1000));
	}
	
	
	/**
	 * Examples: 45 gives 45''. 125 gives min 2 and 2'5''. 3725 gives min 62 and 1:2'5''.
	 */
	public String getTime(){
		final int time = this.time;
		if(time < 60){
			return String.valueOf(this.time)+"''";
		}else{
			final int min = time/60;
			if(min > 60){
				return new StringBuilder().append(min/60).append(":").append(min%60).append("'").append(this.time%60).append("''").toString();
			}else{
				return new StringBuilder().append(min).append("'").append(this.time%60).append("''").toString();
			}
		}
	}
	
	@Override
	public String getVoiceFilePath() {
		StringBuilder sb = new StringBuilder(IMFilePathManager.getInstance().getMessageFolderPath());
		return sb.append(File.separator).append("broadcast").append(File.separator).append(id).append(".amr").toString();
	}
	
	public boolean isDownloading(){
		return dowing;
	}
	
	/**
	 * Once true, the flag is cached. While it is false, every call checks again whether the file
	 * exists at the voice path.
	 */
	public boolean isDowned(){
		if(!downed){
			downed = FileHelper.isFileExists(getVoiceFilePath());
		}
		return downed;
	}
	
}
