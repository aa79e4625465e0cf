/*
 * Appends log text to hourly files, named QAVSDK_ plus the "yyyyMMdd-HH" time, in a multilog
 * folder on external storage, encoded as GBK. All state is static and shared by every caller. At
 * most every two minutes a call rechecks whether the hour has changed or the current file was
 * deleted. If so, it closes the writer so the block below reopens a file. Each reopen also prunes
 * the folder, deleting the oldest files until their total size falls under the limit.
 */
package com.tencent.qcloud.suixinbo;

import android.os.Environment;
import android.text.TextUtils;

import com.garbenor.utils.FileHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class MultiBigLogWriter{
	private static String debugname;
	public static String debugparentpath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"xbcx"+File.separator+"duijiang"+
			File.separator+"multilog";
	public static String debugpath = MultiBigLogWriter.debugparentpath +"/"+"QAVSDK_";
	private static BufferedWriter writer;
	private static long checkfiletime;
	private static String getlogpath(){
		return debugpath+debugname+".log";
	}
	public static void write(String value)
	{
		try
		{
			long now = System.currentTimeMillis();
			String newdebugname = "";
			// 2*60*1000 ms is two minutes. On the first call checkfiletime is 0, so this check
			// always runs. There writer is null, so the close throws and is swallowed.
			if(now - checkfiletime > 2*60*1000){
				SimpleDateFormat formater = new SimpleDateFormat ( "yyyyMMdd-HH" );//校验日志文件名字
				newdebugname = formater.format(new Date ());
				if(!newdebugname.equals(debugname)){
					try {
						writer.flush();
						writer.close();
					} catch (Exception e2) {
					}
					writer=null;
				}else{
					File f = new File(getlogpath());
					if(!f.exists()){//如果当前日志文件被删除,或者不存在,直接将 writer设置为空
						try {
							writer.flush();
							writer.close();
						} catch (Exception e2) {
						}
						writer=null;
					}
				}
				checkfiletime = now;
			}
			
			// newdebugname is empty only when the two-minute check was skipped, so the name is
			// computed here. A call during hour 14 opens QAVSDK_<date>-14.log in append mode.
			if (writer == null)
			{
				if(TextUtils.isEmpty(newdebugname)){
					SimpleDateFormat formater = new SimpleDateFormat ( "yyyyMMdd-HH" );//校验日志文件名字
					newdebugname = formater.format(new Date ());
					checkfiletime = now;
				}
				debugname = newdebugname;
				File f = new File(getlogpath());
				if(!f.getParentFile().exists()){
					f.getParentFile().mkdirs();
				}
				OutputStreamWriter sw = new OutputStreamWriter(new FileOutputStream(f, true),"gbk");
				writer = new BufferedWriter(sw);
				deleteWeekLOG();
			}
			writer.write(value);
			writer.flush();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Clearing the writer after any failure makes the next call reopen the file instead of
			// reusing a broken stream.
			writer=null;
		}
	}
	private static void deleteWeekLOG() {
		File[] f = new File(MultiBigLogWriter.debugparentpath).listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				return pathname.isFile() ;
			}
		});
		long folderSize = 0;
		if (f != null&&f.length>0) {
			// Files are sorted by lastModified ascending, so the deletion loop below removes the
			// oldest first.
			Arrays.sort(f, new Comparator<File>(){ 
				public int compare(File file1, File file2) { 
					long t1 = file1.lastModified(), t2 = file2.lastModified();
					return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0); 
				} 
			}); 
			
			for (File file : f) {
				folderSize += file.length();
			}
		}
		VedioLiveDebugLog.write("f.length():"+folderSize);
		if(folderSize>3221225427L){//大于3G,删除
			// The loop stops as soon as the running total drops under the limit, so the newest
			// files are kept.
			for (File file : f) {
				folderSize-=file.length();
				FileHelper.deleteFile(file.getAbsolutePath());
				if(folderSize < 3221225427L){
					break;
				}
			}
		}
	}
}
