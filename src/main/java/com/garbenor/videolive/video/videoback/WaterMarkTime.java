/*
 * Stamps a stack of overlays onto raw video frames held as byte arrays: a location text block, a
 * date and time block, and a second text block built from WaterUtils.buildWaterString1(). Each
 * child renders its content once with an Android Canvas into an ARGB bitmap, rotates the bitmap to
 * match the frame orientation, and converts it to a YUV byte buffer that is copied into every
 * frame. addWarterMark walks the children in a fixed order and adds up the offsets they return, so
 * each overlay is placed past the previous one. The time overlay keeps ten pre-encoded digit tiles
 * and rewrites only the digit cells whose value changed.
 */
package com.garbenor.videolive.video.videoback;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.map.XLocation;
import com.garbenor.util.XbLog;
import com.garbenor.utils.DateUtils;
import com.garbenor.videolive.picture.WaterUtils;
import com.garbenor.waiqing.vediolive.ArrayTool;
import com.garbenor.waiqing.vediolive.LocationProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WaterMarkTime {
	
	static final String tag="WaterMarkTime";
	private List<ChildWarterMark> markers;
	/**
	 * The order of insertion sets the stacking order: location first, nearest the frame edge, then
	 * time, then the fixed text. The frame size is used only to choose font and spacing sizes.
	 */
	public WaterMarkTime(int rotation, int width, int height,LocationProvider provider) {
		super();
		markers=new ArrayList<ChildWarterMark>();
		this.markers.add(new ExChildWarterMark(rotation, width,height,provider));
		this.markers.add(new TimeChildWarterMark(rotation, width,height));
		this.markers.add(new ExChildWarterMark(rotation, width,height, WaterUtils.buildWaterString1()));
	}
	/**
	 * Calling addWarterMark after this fails, because markers is set to null rather than left
	 * empty.
	 */
	public void release()
	{
		for(ChildWarterMark marker:markers)
		{
			marker.release();
		}
		markers.clear();
		markers=null;
		
	}

	/**
	 * startHeigh starts at 0 and grows by each child's return value, so every child receives the
	 * total offset taken up by the children before it.
	 */
	public void addWarterMark(byte[] src_i420_data, int width, int height){
		int startHeigh=0;
		for(ChildWarterMark marker:markers)
		{
			startHeigh+=marker.addWarterMark(src_i420_data, width, height,startHeigh);
		}
	}
	
	 /**
	  * Text overlay that wraps a string into lines no wider than maxwidth, renders them white on a
	  * transparent bitmap and keeps the YUV result in yuv420sp until the text changes.
	  */
	 public class ExChildWarterMark extends ChildWarterMark{
			private LocationProvider provider;
			private Paint paint;
			/**
			 * Width budget in pixels for one wrapped line; maxhight is the height of the unrotated
			 * text block and is what addWarterMark adds to the running offset.
			 */
			private int maxwidth;
			private int maxhight;
			private int textsize;
			private String locdesc;
			/**
			 * Fixed-text variant: it has no provider, so the text set here stays until
			 * setLocationStr is called with a different non-empty string.
			 */
			public ExChildWarterMark(int rotation, int width, int height,String content) {
				this(rotation, width,height, (LocationProvider)null);
				this.setLocationStr(content);
			}
			public ExChildWarterMark(int rotation, int width, int height,LocationProvider provider) {
				// A negative rotation is stored as 0, while the raw negative value is still read
				// below as a width budget.
				super(Math.max(rotation, 0), width,height);
				this.provider=provider;
				// Font size and padding are chosen by total pixel count. Example: 1280x720 is
				// 921600 pixels, above 960*540 (518400) and within 1280*960 (1228800), so textsize
				// is 39 and pandding 28.
				if(width*height<=320*240)
				{
					this.textsize=12;
					this.pandding=6;
				}
				else
				if(width*height<=576*432)
				{
					this.textsize=18;
					this.pandding=12;
				}
			else
				if(width*height<=640*480)
				{
					this.textsize=21;
					this.pandding=13;
				}
			else
				if(width*height<=800*480)
				{
					this.textsize=24;
					this.pandding=16;
				}	
			else
				if(width*height<=960*540)
				{
					this.textsize=30;
					this.pandding=20;
				}
			else
				if(width*height<=1280*960)
				{
					this.textsize=39;
					this.pandding=28;
				}
			else
				if(width*height<=1920*1080)
				{
					this.textsize=48;
					this.pandding=32;
				}
				else
				{
					this.textsize=56;
					this.pandding=38;
				}
				
				// For 90 and 270 the text runs along the frame's height, so that dimension limits
				// the line width. A negative rotation gives its absolute value as the budget, e.g.
				// -400 with pandding 12 gives 376.
				if(rotation==90||rotation==270)
				{
					this.maxwidth=height-pandding*2;
				}
				else
				if(rotation==0||rotation==180)
				{
					this.maxwidth=width-pandding*2;
				}
				else
				if(rotation<0)
				{
					this.maxwidth=Math.abs(rotation)-pandding*2;
				}
				paint=new Paint();
				paint.setColor(Color.WHITE);
				paint.setTextSize(textsize);
				// Renders the address available at construction time, if any, so the overlay
				// exists before the first frame.
				if(provider!=null)
				{
					XLocation loc=provider.getLocation();
					if(loc!=null)
					{
						this.setLocationStr(loc.getAddress());
					}
				}
			}
			/**
			 * Rebuilds the overlay only when desc is non-empty and differs from the current text;
			 * an empty or repeated string leaves the existing yuv420sp in use.
			 */
			public void setLocationStr(String desc)
			{
				if(TextUtils.isEmpty(desc)==false&&desc.equals(this.locdesc)==false)
				{
					if(TextUtils.isEmpty(desc)==false)
					{
						this.locdesc=desc;
						List<String> list=new ArrayList<String>();
						int newwidth=0;
						// wrap the text into lines no wider than maxwidth
						for(int i=1;i<=desc.length();i++)
						{
							// Measures the prefix of length i. When it first exceeds maxwidth, the
							// prefix minus its last character becomes a line and the loop restarts
							// on the rest. Example: maxwidth 100 and 12 px per character on
							// "ABCDEFGHIJ" gives 108 px at i=9, so "ABCDEFGH" becomes a line and
							// "IJ" stays for the next pass.
							float width=paint.measureText(desc,0,i);
							if(width>this.maxwidth)
							{
								String line=desc.substring(0,i-1).trim();
								// A prefix that is blank after trimming is not emitted; scanning
								// then continues with a longer prefix.
								if(!TextUtils.isEmpty(line))
								{
									list.add(line);
									desc=desc.substring(i-1);
									i=1;
									// Once any line has wrapped, the bitmap takes the full
									// maxwidth; otherwise it is sized to the single measured line,
									// rounded to the nearest pixel.
									newwidth=this.maxwidth;
								}
							}
						}
						if(TextUtils.isEmpty(desc.trim())==false)
						{
							if(newwidth==0)
							{
								list.add(desc);
						        newwidth=(int)(paint.measureText(desc)+0.5);
							}
							else
							{
								if(!TextUtils.isEmpty(desc))
								{
									list.add(desc);
								}
							}
						}
						
						Paint.FontMetrics fm = paint.getFontMetrics();
						// ascent is negative, so this sum is the full line height. The block
						// height is lines times lineheight plus half a padding between lines, e.g.
						// 2 lines of 46 with pandding 28 give 92 + 14 = 106.
						int lineheight= (int)Math.ceil(fm.descent - fm.ascent +fm.leading);
						this.maxhight=list.size()*lineheight+(list.size()-1)*pandding/2;
						
							Bitmap b=null;
							// Both bitmap dimensions are forced even so the 2x2 chroma subsampling
							// in encodeYUV420SP covers whole pixel pairs.
							if(newwidth%2==1)
							{
								newwidth+=1;
							}
							if(this.maxhight%2==1)
							{
								this.maxhight+=1;
							}
							
							b=Bitmap.createBitmap(newwidth,this.maxhight, Config.ARGB_8888);
							Canvas canvas=new Canvas(b);
							// Baseline of line i is top*i plus (i-1) half-paddings, where top is
							// the line height minus the descent.
							int top=(int)(lineheight - fm.descent);
							int i=1;
							
							for(String string:list)
							{
								canvas.drawText(string, 0, top*i+(i-1)*pandding/2, paint);
								i++;
							}
							// The bitmap is turned the opposite way from the frame rotation, so
							// after 90 or 270 its width and height are swapped.
							if(rotation==90)
							{
								b=createRotatePhotos(b, 270);
							}
							else
							if(rotation==180)
							{
								b=createRotatePhotos(b, 180);
							}
							else
							if(rotation==270)
							{
								b=createRotatePhotos(b, 90);
							}
							
							
							// widht and height describe the rotated bitmap; these are the
							// dimensions handed to ArrayTool.addWarterMark.
							this.widht=b.getWidth();
							this.height=b.getHeight();
							this.size=widht*height;
							int []argb=new int[this.size];
							b.getPixels(argb, 0, widht, 0, 0, widht, height);
							// One Y byte per pixel plus half as many bytes for the interleaved U
							// and V samples.
							this.yuv420sp=new byte[(int)(size*1.5)];
							try {
								encodeYUV420SP(yuv420sp, argb, widht, height);
							} catch (Exception e) {
								e.printStackTrace();
								XbLog.i("dev", e.getMessage());
							}
					}
				}
			}
			@Override
			public int addWarterMark(byte[] src_i420_data, int width, int height,int startHeigh) {
				if(provider!=null)
				{
					XLocation loc=provider.getLocation();
					if(loc!=null)
					{
						this.setLocationStr(loc.getAddress());
					}
				}
				else
				{
					this.setLocationStr(this.locdesc);
				}
				if(yuv420sp==null)
				{
					// No text has ever been rendered, so nothing is drawn; the padding is still
					// returned and the next overlay keeps a gap.
					return pandding;
				}
				else
				{
					int x=0,y=0;
					// Local copy only: the caller's running offset is advanced through the return
					// value, not through this assignment.
					startHeigh=startHeigh+pandding;
					// Placement per rotation: 0 is bottom-left, stacking upward; 90 is along the
					// right edge, stacking leftward; 180 is top-right, stacking downward; 270 is
					// along the left edge, stacking rightward.
					if(rotation==90)
					{
						x=width-this.widht-startHeigh;
						y=height-this.height-pandding;
						
					}
					else
					if(rotation==180)
					{
						x=width-this.widht-pandding;
						y=startHeigh;
					} 
					else
					if (rotation == 270)
					{
						x = startHeigh;
						y = pandding;
					}
					else
					if(rotation==0)
					{
						x=pandding;
						y=height-this.height-startHeigh;
					}
					ArrayTool.addWarterMark(this.widht, this.height, yuv420sp, width, height, src_i420_data, x,y);
					// Advances the stack by the block height plus one and a half paddings, e.g.
					// 106 + 42 = 148 for pandding 28.
					return (int)(maxhight+pandding*1.5);

				}
				
			}
			
		}
	    /**
	     * Date and time overlay. The bitmap holds the year digits and the separators. The month,
	     * day, hour, minute and second cells are filled by copying digit tiles straight into the Y
	     * plane of yuv420sp.
	     */
	    public static class TimeChildWarterMark extends ChildWarterMark{
	    	private List<byte[]> numbers;
	    	int year;
	    	int month;
	    	int day;
	    	int hour;
	    	int minute;
	    	int seconds;
	    	/**
	    	 * Whole seconds since the epoch at the last update; updateTime compares against it so
	    	 * work happens at most once per second.
	    	 */
	    	int time;
	    	private int numberwidth=14;
			private int charwidth=10;
			private int numberheigh=24;
			private int spacehigh=16;
			private int watermarkerstartx=0;
			/**
			 * Extra columns added to the right of the drawn text; the digit cell offsets include
			 * it.
			 */
			private static int dd=50;
			Paint p;
	    	public TimeChildWarterMark(int rotation, int width, int height) {
				// The frame dimensions only pick the cell sizes below; the overlay layout does not
				// depend on them otherwise.
				super(Math.max(rotation, 0), width,height);
				if(width*height<=320*240)
				{
					this.numberwidth=7;
					this.charwidth=3;
					this.numberheigh=12;
					this.spacehigh=4;
					this.watermarkerstartx=0;
				}
				else
				if(width*height<=576*432)
				{
					this.numberwidth=10;
					this.charwidth=6;
					this.numberheigh=18;
					this.spacehigh=2;
					this.watermarkerstartx=0;
				}
			else
				if(width*height<=640*480)
				{
					this.numberwidth=14;
					this.charwidth=7;
					this.numberheigh=21;
					this.spacehigh=4;
					this.watermarkerstartx=0;
				}
			else
				if(width*height<=800*480)
				{
					this.numberwidth=14;
					this.charwidth=8;
					this.numberheigh=24;
					this.spacehigh=4;
					this.watermarkerstartx=0;
				}	
			else
				if(width*height<=960*540)
				{
					this.numberwidth=16;
					this.charwidth=8;
					this.numberheigh=30;
					this.spacehigh=8;
					this.watermarkerstartx=0;
				}
			else
				if(width*height<=1280*960)
				{
					this.numberwidth=26;
					this.charwidth=14;
					this.numberheigh=39;
					this.spacehigh=14;
					this.watermarkerstartx=0;
				}
			else
				if(width*height<=1920*1080)
				{
					this.numberwidth=28;
					this.charwidth=16;
					this.numberheigh=48;
					this.spacehigh=16;
					this.watermarkerstartx=0;
				}
				else
				{
					this.numberwidth=30;
					this.charwidth=18;
					this.numberheigh=56;
					this.spacehigh=18;
					this.watermarkerstartx=0;
				}
			p=new Paint();
			p.setColor(Color.WHITE);
			p.setTextSize(numberheigh);
			// The height fits two digit rows plus a gap, and text is drawn on the lower row. The
			// width fits 14 digit cells and 5 separator cells. Example for 1920x1080: 48*2+16 =
			// 112 high and 28*14+16*5 = 472 wide, so the bitmap is 522x112 and pandding is 32.
			this.watermarkerheigh=numberheigh*2+spacehigh;
			this.watermarkerwidth=watermarkerstartx+numberwidth*14+charwidth*5; 
			this.pandding=charwidth*2;
			// The order matters: createPhotos sets widht and yuv420sp, createNumbers builds the
			// digit tiles, and initTime then paints the current date and time into the cells using
			// both.
			Bitmap b=createPhotos(rotation);
			this.widht=b.getWidth();
			this.height=b.getHeight();
			this.size=widht*height;
			int []argb=new int[this.size];
			b.getPixels(argb, 0, widht, 0, 0, widht, height);
			this.yuv420sp=new byte[(int)(size*1.5)];
			try {
				encodeYUV420SP(yuv420sp, argb, widht, height);
			} catch (Exception e) {
				e.printStackTrace();
			}
			createNumbers();
			initTime();
		}
	    private void initTime()
		{
	    	// Paints every variable cell once so the first frame shows a complete timestamp; the
	    	// year was already drawn by createPhotos.
	    	Calendar calendar=DateUtils.ThreadLocalCalendar.get();
	    	calendar.setTimeInMillis(XApplication.getFixSystemTime());
			this.year=calendar.get(Calendar.YEAR);
			this.month=calendar.get(Calendar.MONTH)+1;
			this.day=calendar.get(Calendar.DAY_OF_MONTH);
			this.hour=calendar.get(Calendar.HOUR_OF_DAY);// 24小时格式
			this.minute=calendar.get(Calendar.MINUTE); 
			this.seconds=calendar.get(Calendar.SECOND);
			time=(int) (XApplication.getFixSystemTime()/1000);
			this.setSecond(this.seconds);
			this.setMinute(this.minute);
			this.setHour(this.hour);
			this.setDay(this.day);
			this.setMonth(this.month);
		}
		/**
		 * Also drops the digit tiles, so no set method may run after this.
		 */
		@Override
		public void release() {
			super.release();
			numbers.clear();
			numbers=null;
		}
		/**
		 * Builds ten tiles whose list position equals the digit they show. Each tile is rotated
		 * like the overlay and encoded to YUV; the shared argb buffer fits because rotation keeps
		 * the pixel count.
		 */
		private void createNumbers()
			{
				numbers=new ArrayList<byte[]>();
				int size=numberwidth*numberheigh;
				int []argb=new int[size];
				for(int i=0;i<10;i++)
				{
					Bitmap b=Bitmap.createBitmap(this.numberwidth, this.numberheigh, Config.ARGB_8888);	
					Canvas canvas=new Canvas(b);
					canvas.drawColor(Color.TRANSPARENT);
					canvas.drawText(String.valueOf(i), 0,numberheigh-2, p);
					if(rotation==90)
					{
						b=createRotatePhotos(b, 270);
					}
					else
					if(rotation==180)
					{
						b=createRotatePhotos(b, 180);
					}
					else
					if(rotation==270)
					{
						b=createRotatePhotos(b, 90);
					}
					b.getPixels(argb, 0, b.getWidth(), 0,0, b.getWidth(), b.getHeight());
					byte[] y420=new byte[(int)(size*1.5)];
					try {
						
						encodeYUV420SP(y420, argb,b.getWidth(),b.getHeight());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The tile bitmap is no longer needed once its pixels are encoded.
					b.recycle();
					this.numbers.add(y420);
				}
				 
			}
			
	    	/**
	    	 * Does nothing until at least one whole second has passed since the stored time. It
	    	 * then rewrites only the fields whose value changed, e.g. at 12:59:59 to 13:00:00 the
	    	 * seconds, minutes and hour cells are rewritten.
	    	 */
	    	public void updateTime()
			{
				long systemtime=XApplication.getFixSystemTime();
				int nowTimeDiff = (int) (systemtime / 1000);
				int result = nowTimeDiff - this.time;
				if (result > 0)
				{
					time = nowTimeDiff;
					Calendar calendar=DateUtils.ThreadLocalCalendar.get();
			    	calendar.setTimeInMillis(XApplication.getFixSystemTime());
					int year=calendar.get(Calendar.YEAR);
					int month=calendar.get(Calendar.MONTH)+1;
					int day=calendar.get(Calendar.DAY_OF_MONTH);
					int hour=calendar.get(Calendar.HOUR_OF_DAY);// 24小时格式
					int minute=calendar.get(Calendar.MINUTE); 
					int seconds=calendar.get(Calendar.SECOND);
					if(year!=this.year)
					{
						Bitmap b=createPhotos(rotation);
						int []argb=new int[this.size];
						b.getPixels(argb, 0, widht, 0, 0, widht, this.height);
						byte[] buf=new byte[(int)(size*1.5)];
						try {
							encodeYUV420SP(buf, argb, widht, this.height);
						} catch (Exception e) {
							e.printStackTrace();
						}
						this.yuv420sp=buf;
						initTime();
						return;
					}
					if(seconds!=this.seconds)
					{
						this.setSecond(seconds);
					}
					if(minute!=this.minute)
					{
						this.setMinute(minute);
					}
					if(hour!=this.hour)
					{
						this.setHour(hour);
					}
					if(day!=this.day)
					{
						this.setDay(day);
					}
					if(month!=this.month)
					{
						this.setMonth(month);
					}
					this.year = year;
					this.month = month;
					this.day = day;
					this.hour = hour;
					this.minute = minute;
					this.seconds = seconds;
				}
			}
			@Override
			public int addWarterMark(byte[] src_i420_data, int width, int height,int startHeigh) {
				this.updateTime();
				int x=0,y=0;
				if(rotation==90)
				{
					x=width-this.widht-startHeigh;
					y=height-this.height-pandding;
				}
				else
				if(rotation==180)
				{
					x=width-this.widht-pandding;
					y=startHeigh;
				} 
				else
				if (rotation == 270)
				{
					x = startHeigh;
					y = pandding;
				}
				else
				if(rotation==0)
				{
					x=pandding;
					y=height-this.height-startHeigh;
				}
				ArrayTool.addWarterMark(this.widht, this.height, yuv420sp, width, height, src_i420_data, x,y);
				return pandding;
			}
			/**
			 * @param second
			 *秒
			 */
			private void setSecond(int second)
			{
				// Splits the value into tens (bit1) and units (bit2) tiles. Only
				// numberwidth*numberheigh luma bytes of each tile are copied; the chroma of the
				// cell stays as encoded from the blank bitmap.
				int value=second/10;
				byte[] bit1=numbers.get(value);
				value=second%10;
				byte[] bit2=numbers.get(value);
				if(rotation==0)
				{
					int size=0;
					int index=0;
					// Rotation 0: start at the lower digit row, in the last two digit cells before
					// the dd margin. Example with widht 522, numberwidth 28 and dd 50: column
					// 522-56-50 = 416, which is 472-56.
					size+=this.widht*(numberheigh+spacehigh);
					size+=this.widht-numberwidth*2-dd;
					for(int i=0;i<numberheigh;i++)
					{
						for(int j=0;j<this.numberwidth;j++)
						{
							this.yuv420sp[size+j]=bit1[index];
							this.yuv420sp[size+j+numberwidth]=bit2[index];
							index++;
						}
						size+=this.widht;
					}
				}
				else
				if(rotation==90)
				{
					int size=0;
					int index=0;
					// Rotation 90: the rotated rows are watermarkerheigh bytes wide and the dd
					// margin comes first. The tile rows start dd rows down, at column
					// numberheigh+spacehigh, with units first and tens numberwidth rows further
					// on.
					size=this.watermarkerheigh*TimeChildWarterMark.dd;
					for(int i=0;i<this.numberwidth;i++)
					{
						for(int j=0;j<numberheigh;j++)
						{
							this.yuv420sp[size+numberheigh+spacehigh+j]=bit2[index];
							this.yuv420sp[size+numberheigh+spacehigh+watermarkerheigh*numberwidth+j]=bit1[index];
							index++;
						}
						size+=this.watermarkerheigh;
					}
				}
				else
				if(rotation==180)
				{
					// Rotation 180: the lower text row is now at the top and the order is
					// reversed, so units start after the dd margin in row 0, with tens immediately
					// to the right.
					int s=TimeChildWarterMark.dd;
					int position=0;
					int index=0;
					for(int i=0;i<numberheigh;i++)
					{
						for(int j=0;j<this.numberwidth;j++)
						{
							this.yuv420sp[s+j+position]=bit2[index];
							this.yuv420sp[s+j+position+numberwidth]=bit1[index];
							
							index++;
						}
						position+=this.widht;
					}
				}
				else
				if(rotation==270)
				{
					int size=0;
					int s=0;
					int index=0;
					// Rotation 270: the seconds cells sit numberwidth*2 rows before the end of the
					// text width and no dd offset applies. Tens come first, then units numberwidth
					// rows later.
					size=this.watermarkerheigh*(this.watermarkerwidth-this.numberwidth*2);
					s=this.watermarkerheigh*numberwidth;
					for(int i=0;i<this.numberwidth;i++)
					{
						for(int j=0;j<numberheigh;j++)
						{
							this.yuv420sp[size+j]=bit1[index];
							this.yuv420sp[size+j+s]=bit2[index];
							index++;
						}
						size+=this.watermarkerheigh;
					}
				}
			}
			private void setMinute(int minute)
			{
				int value=minute/10;
				byte[] bit1=numbers.get(value);
				value=minute%10;
				byte[] bit2=numbers.get(value);
				if(rotation==0)
				{
					int size=0;
					int index=0;
					size+=this.widht*(numberheigh+spacehigh);

					// Same layout as setSecond, shifted past the seconds cells and one colon cell.
					// Example: 522-56-16-56-50 = 344.
					size+=this.widht-numberwidth*2-this.charwidth-numberwidth*2-this.dd;
					for(int i=0;i<numberheigh;i++)
					{
						for(int j=0;j<this.numberwidth;j++)
						{
							this.yuv420sp[size+j]=bit1[index];
							this.yuv420sp[size+j+numberwidth]=bit2[index];
							index++;
						}
						size+=this.widht;
					}
				}
				else
				if(rotation==90)
				{
					int size=0;
					int index=0;
					// From the dd margin this skips the colon and the two seconds cells before the
					// minute tiles.
					size=this.watermarkerheigh*(this.charwidth+this.numberwidth*2+this.dd);
					for(int i=0;i<this.numberwidth;i++)
					{
						for(int j=0;j<numberheigh;j++)
						{
							this.yuv420sp[size+numberheigh+spacehigh+j]=bit2[index];
							this.yuv420sp[size+numberheigh+spacehigh+watermarkerheigh*numberwidth+j]=bit1[index];
							index++;
						}
						size+=this.watermarkerheigh;
					}
				}
				else
				if(rotation==180)
				{
					int s=this.charwidth+numberwidth*2+this.dd;
					int position=0;
					int index=0;
					for(int i=0;i<numberheigh;i++)
					{
						for(int j=0;j<this.numberwidth;j++)
						{
							this.yuv420sp[s+j+position]=bit2[index];
							this.yuv420sp[s+j+position+numberwidth]=bit1[index];
							
							index++;
						}
						position+=this.widht;
					}
				}
				else
				if(rotation==270)
				{
					int size=0;
					int s=0;
					int index=0;
					size=this.watermarkerheigh*(this.watermarkerwidth-this.numberwidth*2-this.charwidth-this.numberwidth*2);
					s=this.watermarkerheigh*numberwidth;
					for(int i=0;i<this.numberwidth;i++)
					{
						for(int j=0;j<numberheigh;j++)
						{
							this.yuv420sp[size+j]=bit1[index];
							this.yuv420sp[size+j+s]=bit2[index];
							index++;
						}
						size+=this.watermarkerheigh;
					}
				}
			}
			private void setHour(int hour)
			{
				int value=hour/10;
				byte[] bit1=numbers.get(value);
				value=hour%10;
				byte[] bit2=numbers.get(value);
				if(rotation==0)
				{
					int size=0;
					int index=0;
					size+=this.widht*(numberheigh+spacehigh);
					size+=this.widht-numberwidth*2-this.charwidth-numberwidth*2
							-this.charwidth-numberwidth*2-dd;
					for(int i=0;i<numberheigh;i++)
					{
						for(int j=0;j<this.numberwidth;j++)
						{
							this.yuv420sp[size+j]=bit1[index];
							this.yuv420sp[size+j+numberwidth]=bit2[index];
							index++;
						}
						size+=this.widht;
					}
				}
				else
				if(rotation==90)
				{
					int size=0;
					int index=0;
					// The hour offset skips seconds, colon, minutes and colon, each pair of digits
					// being numberwidth*2 wide.
					size=this.watermarkerheigh*(numberwidth*2+charwidth+charwidth+numberwidth*2+this.dd);
					for(int i=0;i<this.numberwidth;i++)
					{
						for(int j=0;j<numberheigh;j++)
						{
							this.yuv420sp[size+numberheigh+spacehigh+j]=bit2[index];
							this.yuv420sp[size+numberheigh+spacehigh+watermarkerheigh*numberwidth+j]=bit1[index];
							index++;
						}
						size+=this.watermarkerheigh;
					}
				}
				else
				if(rotation==180)
				{
					int s=charwidth+numberwidth*2+charwidth+numberwidth*2+this.dd;
					int position=0;
					int index=0;
					for(int i=0;i<numberheigh;i++)
					{
						for(int j=0;j<this.numberwidth;j++)
						{
							this.yuv420sp[s+j+position]=bit2[index];
							this.yuv420sp[s+j+position+numberwidth]=bit1[index];
							
							index++;
						}
						position+=this.widht;
					}
				}
				else
				if(rotation==270)
				{
					int size=0;
					int s=0;
					int index=0;
					size=this.watermarkerheigh*(this.watermarkerwidth-this.
							numberwidth*2-this.charwidth-this.numberwidth*2-
							this.charwidth-this.numberwidth*2);
					s=this.watermarkerheigh*numberwidth;
					for(int i=0;i<this.numberwidth;i++)
					{
						for(int j=0;j<numberheigh;j++)
						{
							this.yuv420sp[size+j]=bit1[index];
							this.yuv420sp[size+j+s]=bit2[index];
							index++;
						}
						size+=this.watermarkerheigh;
					}
				}	
			}
			
			private void setDay(int day)
			{
				int value=day/10;
				byte[] bit1=numbers.get(value);
				value=day%10;
				byte[] bit2=numbers.get(value);
				if(rotation==0)
				{
					int size=0;
					int index=0;
					size+=this.widht*(numberheigh+spacehigh);
					// The day offset additionally skips the hour cells and the blank cell that
					// createPhotos leaves between date and time.
					size+=this.widht-numberwidth*2-this.charwidth-numberwidth*2-this.charwidth-
							numberwidth*2-this.charwidth-numberwidth*2-dd;
					for(int i=0;i<numberheigh;i++)
					{
						for(int j=0;j<this.numberwidth;j++)
						{
							this.yuv420sp[size+j]=bit1[index];
							this.yuv420sp[size+j+numberwidth]=bit2[index];
							index++;
						}
						size+=this.widht;
					}
				}
				else
				if(rotation==90)
				{
					int size=0;
					int index=0;
					size=this.watermarkerheigh*(numberwidth*2+charwidth+charwidth+numberwidth*2+charwidth+numberwidth*2+this.dd);
					for(int i=0;i<this.numberwidth;i++)
					{
						for(int j=0;j<numberheigh;j++)
						{
							this.yuv420sp[size+numberheigh+spacehigh+j]=bit2[index];
							this.yuv420sp[size+numberheigh+spacehigh+watermarkerheigh*numberwidth+j]=bit1[index];
							index++;
						}
						size+=this.watermarkerheigh;
					}
				}
				else
				if(rotation==180)
				{
					int s=charwidth+numberwidth*2+charwidth+numberwidth*2+charwidth+numberwidth*2+this.dd;
					int position=0;
					int index=0;
					for(int i=0;i<numberheigh;i++)
					{
						for(int j=0;j<this.numberwidth;j++)
						{
							this.yuv420sp[s+j+position]=bit2[index];
							this.yuv420sp[s+j+position+numberwidth]=bit1[index];
							
							index++;
						}
						position+=this.widht;
					}
				}
				else
				if(rotation==270)
				{
					int size=0;
					int s=0;
					int index=0;
					size=this.watermarkerheigh*(this.watermarkerwidth-this.
							numberwidth*2-this.charwidth-this.numberwidth*2-
							this.charwidth-this.numberwidth*2-this.charwidth-this.numberwidth*2);
					s=this.watermarkerheigh*numberwidth;
					for(int i=0;i<this.numberwidth;i++)
					{
						for(int j=0;j<numberheigh;j++)
						{
							this.yuv420sp[size+j]=bit1[index];
							this.yuv420sp[size+j+s]=bit2[index];
							index++;
						}
						size+=this.watermarkerheigh;
					}
				}

			}
			private void setMonth(int month)
			{
				
				int value=month/10;
				byte[] bit1=numbers.get(value);
				value=month%10;
				byte[] bit2=numbers.get(value);
				if(rotation==0)
				{
					int size=0;
					int index=0;
					size+=this.widht*(numberheigh+spacehigh);
					
					// The month offset skips everything from the seconds back to the dash before
					// the day, leaving it just after the year and its dash.
					size+=this.widht-numberwidth*2-this.charwidth-
							numberwidth*2-this.charwidth-numberwidth*2-
							this.charwidth-numberwidth*2-this.charwidth-numberwidth*2-dd;
					for(int i=0;i<numberheigh;i++)
					{
						for(int j=0;j<this.numberwidth;j++)
						{
							this.yuv420sp[size+j]=bit1[index];
							this.yuv420sp[size+j+numberwidth]=bit2[index];
							index++;
						}
						size+=this.widht;
					}
				}
				else
				if(rotation==90)
				{
					int size=0;
					int index=0;
					size=this.watermarkerheigh*(numberwidth*2+charwidth+charwidth+numberwidth*2+charwidth+numberwidth*2+charwidth+numberwidth*2+this.dd);
					for(int i=0;i<this.numberwidth;i++)
					{
						for(int j=0;j<numberheigh;j++)
						{
							this.yuv420sp[size+numberheigh+spacehigh+j]=bit2[index];
							this.yuv420sp[size+numberheigh+spacehigh+watermarkerheigh*numberwidth+j]=bit1[index];
							index++;
						}
						size+=this.watermarkerheigh;
					}
				}
				else
				if(rotation==180)
				{
					int s=charwidth+numberwidth*2
							+charwidth+numberwidth*2+charwidth+numberwidth*2+charwidth+numberwidth*2+this.dd;
					int position=0;
					int index=0;
					for(int i=0;i<numberheigh;i++)
					{
						for(int j=0;j<this.numberwidth;j++)
						{
							this.yuv420sp[s+j+position]=bit2[index];
							this.yuv420sp[s+j+position+numberwidth]=bit1[index];
							
							index++;
						}
						position+=this.widht;
					}
				}
				else
				if(rotation==270)
				{
					int size=0;
					int s=0;
					int index=0;
					size=this.watermarkerheigh*(this.watermarkerwidth-this.
							numberwidth*2-this.charwidth-this.numberwidth*2-
							this.charwidth-this.numberwidth*2-this.charwidth-this.numberwidth*2-
							this.charwidth-this.numberwidth*2);
					s=this.watermarkerheigh*numberwidth;
					for(int i=0;i<this.numberwidth;i++)
					{
						for(int j=0;j<numberheigh;j++)
						{
							this.yuv420sp[size+j]=bit1[index];
							this.yuv420sp[size+j+s]=bit2[index];
							index++;
						}
						size+=this.watermarkerheigh;
					}
				}

			}
			private Bitmap createPhotos(int rotation)
			{
				// The year digits and separator glyphs are drawn here onto the lower row at
				// baseline watermarkerheigh-2. left advances over the month, day, hour, minute and
				// second cells without drawing, so those cells stay blank for the set methods.
				Bitmap b=Bitmap.createBitmap(this.watermarkerwidth+dd, this.watermarkerheigh, Config.ARGB_8888);	
				Canvas canvas=new Canvas(b);
				Calendar calendar=DateUtils.ThreadLocalCalendar.get();
		    	calendar.setTimeInMillis(XApplication.getFixSystemTime());
				this.year=calendar.get(Calendar.YEAR);
				int top=watermarkerheigh-2;
				int left=this.watermarkerstartx;
				canvas.drawText(String.valueOf(this.year/1000), left, top, p);
				left+=this.numberwidth;
				canvas.drawText(String.valueOf(this.year/100%10), left, top, p);
				left+=this.numberwidth;
				canvas.drawText(String.valueOf(this.year/10%10), left, top, p);
				left+=this.numberwidth;
				canvas.drawText(String.valueOf(this.year%10), left, top, p);
				left+=this.numberwidth;
				canvas.drawText("-", left, top, p);
				left+=this.charwidth;
				left+=this.numberwidth;
				left+=this.numberwidth;
				canvas.drawText("-", left, top, p);
				left+=this.charwidth;
				left+=this.numberwidth;
				left+=this.numberwidth;
				left+=this.charwidth;
				left+=this.numberwidth;
				left+=this.numberwidth;
				canvas.drawText(":", left, top, p);
				left+=this.charwidth;
				left+=this.numberwidth;
				left+=this.numberwidth;
				canvas.drawText(":", left, top, p);
				if(rotation==90)
				{
					b=createRotatePhotos(b, 270);
				}
				else
				if(rotation==180)
				{
					b=createRotatePhotos(b, 180);
				}
				else
				if(rotation==270)
				{
					b=createRotatePhotos(b, 90);
				}
				return b;
			}
		}
	/**
	 * Rotates about the centre into a new bitmap and recycles the input, so callers must use only
	 * the returned bitmap. For 90 or 270 the result has swapped dimensions. If the rotation
	 * throws, the input is returned unrotated.
	 */
	private static Bitmap createRotatePhotos(Bitmap bitmap,int rotate)
	{
		if(null!=bitmap){
			Matrix matrix= new Matrix();
	        try {
	        	matrix.setRotate(rotate, bitmap.getWidth()/2, bitmap.getHeight()/2); 
	        	Bitmap b=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
	        	bitmap.recycle();
				bitmap=b;
			} catch (Exception e) {
		}
			
		}
		return bitmap;		
	
	}
	/**
	 * Fills a Y plane of width*height bytes, then interleaved U and V pairs from frameSize onward,
	 * one pair for each pixel on an even row whose running index is even and that has a pixel to
	 * its right and below. Every component is
	 * clamped to 0..255 before being stored as a byte.
	 */
	static private void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width,
			int height) {
		final int frameSize = width * height;
		int yIndex = 0;
		int uvIndex = frameSize;
		int R, G, B, Y, U, V;
		int index = 0;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				R = (argb[index] & 0xff0000) >> 16;
				G = (argb[index] & 0xff00) >> 8;
				B = (argb[index] & 0xff) >> 0;
				// well known RGB to YUV algorithm
				Y = (int) (0.299 * R + 0.587 * G + 0.114 * B);
				U = (int) (-0.147 * R - 0.289 * G + 0.436 * B) + 128;
				V = (int) (0.615 * R - 0.515 * G - 0.1 * B) + 128;
				// a full Y plane followed by interleaved U/V samples,
				// one U and one V for every other pixel of every other scanline

				yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0
						: ((Y > 255) ? 255 : Y));
				if (j % 2 == 0 && index % 2 == 0 && i + 1 < width && j + 1 < height) {
					yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0
							: ((U > 255) ? 255 : U));
					yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0
							: ((V > 255) ? 255 : V));
				}

				index++;
			}
		}
	}
	/**
	 * Base for one overlay. addWarterMark draws at the given running offset and returns how far
	 * the next overlay must be moved.
	 */
	public static abstract class ChildWarterMark
	{
		protected int rotation;
		/**
		 * Margin between overlays and the frame edges, in pixels; each subclass sets it from the
		 * frame size.
		 */
		protected int pandding;
		/**
		 * widht and height are the overlay dimensions after rotation, and size is their product.
		 */
		protected int widht;
		protected int height;
		/**
		 * Unrotated time block dimensions; only TimeChildWarterMark sets and uses them.
		 */
		protected int watermarkerwidth;
		protected int watermarkerheigh;
		/**
		 * Encoded overlay pixels that are copied into each frame; null until rendered and after
		 * release.
		 */
		protected byte[] yuv420sp;
		protected int size; 
		/**
		 * width and height are accepted but not stored; subclasses use them for sizing before
		 * calling here.
		 */
		public ChildWarterMark(int rotation, int width, int height) {
			super();
			this.rotation = rotation;
		}

		public abstract int addWarterMark(byte[] src_i420_data, int width, int height,int startHeigh);	
		public void release()
		{
			this.yuv420sp=null;
		}	
	}

}
