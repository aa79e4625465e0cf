/*
 * Holds the full editable state of one annotation on a page: its geometry (boundary, note box,
 * rotation centre, operation points), its text as one TextFragment per line, its signature display
 * data and its bitmaps. Most text and signature accessors take a signUserId: when multisign is 1
 * and that id is non-empty, the call is sent to the matching child in signChilds, and text writes
 * create a child if none matches. Otherwise the call acts on this model's own fields. openTemp
 * snapshots the geometry before an interactive edit and exitTemp rolls it back, so the two must be
 * called as a pair.
 */
package com.dorvador.ofdview.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.topview.NoteView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Sorting with compareTo uses page and keyPoint, while equals and hashCode use only page and Id.
 * Two models that compare as 0 are therefore not necessarily equal, and two equal models may sort
 * apart.
 */
public class AnnotationModel implements Comparable<AnnotationModel>{
	/**
	 * Gesture categories, one per kind of manipulation an annotation allows; they are distinct
	 * codes compared as whole values, and their numeric order does not follow their order of
	 * declaration.
	 */
	public static final int OPERATE_FIX=0x00010;												//点击类,点击修复标记批注
	public static final int OPERATE_MOVE=0x00020;                                               //移动类
	public static final int OPERATE_MOVE_ZOOM_ROTATE=0x00030;                                   //移动放大旋转类
	public static final int OPERATE_MOVE_ZOOM_EQUAL=0x00040;                                    //移动等比放大类
	public static final int OPERATE_MOVE_ZOOM=0x00050;                                          //移动放大类
	public static final int OPERATE_MOVE_HZOOM_EQUAL=0x00070;                                   //移动等比放大类，直线专用
	public static final int OPERATE_LINE=0x00090; 												//直线类，用于矢量批注PolyLine_Annot
	public static final int OPERATE_SELECT_TEXT=0x00080;                                        //文本选中
	public static final int OPERATE_ANNOT_NOTE=0x00120;                                         //点击注释小框，显示详细批注文本内容
	public static final int OPERATE_NOTE_BOX=0x00100;                                           //点击2个点的标记批注
	public static final int OPERATE_EXCHANGE=0x00130;                                           //移动互换固定批注
	public static final int OPERATE_REPLACE=0x00140;                                            //复制替换固定批注
	public static final int OPERATE_INSERTLINE=0x00150;                                         //插入线

	/**
	 * Values for textMode; every child model that the multi-sign text paths create gets
	 * TEXT_AREA_TEXT_AUTO.
	 */
	public static final int TEXT_FREEDOM=0x00000;                                         		//自由区域
	public static final int TEXT_AREA_AUTO=0x00001;                                               	//自动区域
	public static final int TEXT_AREA_TEXT_AUTO=0x00002;                                          	//文本自动，多签时用

	public static final int ANNOT_NO_SCALE=0x00000;                                               //ANNOT_NO_SCALE 批注不缩放
	public static final int ANNOT_SCALE_EQUAL=0x00001;                                            //ANNOT_SCALE_EQUAL 批注等比缩放
	public static final int ANNOT_SCALE=0x00002;                                                  //ANNOT_SCALE 批注自由缩放

	/**
	 * Alignment strings meant for verticalAlignment and horizontAlalignment; the setters store any
	 * string without checking it against these.
	 */
	public static final String TEXT_TOP = "Top";
	public static final String TEXT_BOTTOM = "Bottom";
	public static final String TEXT_MIDDLE="Middle";

	public static final String TEXT_LEFT = "Left";
	public static final String TEXT_CENTER = "Center";
	public static final String TEXT_RIGHT = "Right";

	private String lastModDate;
	private long connectID=0;
	/**
	 * Child signature models are always created with both fixPosition and fixSize set to 1.
	 */
	private int fixPosition=0;  //fixPosition固定位置
	private int fixSize=0;      //fixSize,固定位大小

	/**
	 * Five slots allocated once and handed out as the same array by getNoteButtonList; callers
	 * fill the entries in place, and this class never writes them.
	 */
	private RectF[] noteButtonList=new RectF[5];
	private PointF noteTriPointf1;
	private PointF noteTriPointf2;
	private String nameID;
	private int frameColor;
	private float framewidth;
	private String horizontAlalignment;
	private String verticalAlignment;
	private float linespacing;
	private boolean longPress=false;
	/**
	 * Starts true and is set true again at the end of every modifySignName call, on the parent as
	 * well as on any child reached.
	 */
	private boolean modify = true;
	private boolean isResetEqualText=true;

	/**
	 * Together with page, the only state that equals and hashCode read; changing either while the
	 * model is a key in a HashMap or sits in a HashSet leaves it under the wrong hash.
	 */
	private long Id;
	private boolean visible = true;

	private long stickyResourceId;       //便签背景图片id
	private long resourceId;             //图片id
	private long ImageMask;
	private float[] dashPath;
	private int arrowType;

	/**
	 * Rotation in radians; openTemp saves it to tempTheta and exitTemp copies it back.
	 */
	private double theta; 				 //当前的角度弧度
	/**
	 * Passed unchanged to every child that the multi-sign text methods create.
	 */
	private float radio;  				 //坐标转换系数
	private String Type;
	private boolean isPathFill; //图形填充类型
	private boolean isPathStrock;//图形画笔类型
	private int page;                     //所在页
	private HashMap<String, String> parameters;
	private String oesName;
	private String sealId;
	private String password;
	private boolean isFold; //是否折叠
	private boolean isSaving; //检查批注是否正在保存
	private int stampIndex;
	/**
	 * A value of 1 turns on routing to signChilds in every per-user accessor; any other value
	 * makes the model act on its own fields. Children are always created with 0, so routing stops
	 * after one level.
	 */
	private int multisign;
	private int textMode;
    /**
     * Starts at -1 until a caller assigns a position.
     */
    private int index = -1;             //序号

    private int mode;
	private int color;
	private float width;
	/**
	 * Stays null until one of the setSignsid overloads runs, so getSignsid can return null.
	 */
	private List<Long> signsid;
	private float zoom;
	private List<GraphicUnit> appearance;
	private OFDRectF boundary;
	private OFDRectF noteBoundary;
	private float pointX;
	private float pointY;
	private PointF noteBoxStart;
	private PointF noteBoxCenter;
	/**
	 * Sort key for compareTo; when it is null on either side the pair compares as 0.
	 */
	private PointF keyPoint;             //用于标注 页面上哪个位置处, 用于排序

	/**
	 * Both paddings are multiplied by the truncated factor on every setTextScale call, so repeated
	 * scaling compounds.
	 */
	private float textPaddingHorizontal=1;
	private float textPaddingVertical=1;

	//临时变量
	private PointF tempNoteBoxStart;
	private PointF tempNoteBoxCenter;
	private float temPointX;
	private float temPointY;
	//临时变量

	private String stampType;
	private boolean horizontalRotate;
	private boolean verticalRotate;
	private float rotateCenterX;
	private float rotateCenterY;
	private float tempRotateCenterX;
	private float tempRotateCenterY;
	private NoteView stickyView;
	private View mView;
	/**
	 * Live list returned directly by getOperatePoints; callers change it in place, and it is never
	 * replaced.
	 */
	private List<PointF> operatePoints=new ArrayList<>();//坐标点信息
 
	private String fontName;
	private String userId;          //用户id
	private String dataTag;

	/**
	 * Model-level text style. The style getters fall back to these only when textFragments is
	 * empty, and every style setter updates them together with the fragments.
	 */
	private float fontSize  = 18f;  //字体大小
	private int fontColor   = Color.BLACK;        //字体颜色
	private int bgColor     = Color.TRANSPARENT;  //文本背景色
	private int signFontColor;                   //签章字体颜色
	private boolean isTopSticky;      //置顶便签

	private boolean isBold         = false;    //是否加粗
	private boolean isUnderLine    = false;    //是否下划线
	private boolean isItalic       = false;    //是否斜体
	private boolean isStroke       = false;    //是否描边
	private float signFontSize=18f;     //签章字体大小
	private float signIndent;
	private float signAfterIndent;
	private int noteBgColor=Color.parseColor("#fff27f");
	private int noteTitleBgColor = Color.parseColor("#F9DD2C");
	private int noteStrokeColor = Color.parseColor("#F9DD2C");//边框色
	private int noteStrokeSelectColor =Color.parseColor("#F6B205");//边框色
	/**
	 * Passed through unchanged by the getter and setter; nothing in this class interprets it.
	 */
	private int dashFlag = 16;
	/**
	 * Defaults to true; every child created by the multi-sign text methods is set to false.
	 */
	private boolean noSave = true;
	/**
	 * setSignType maps the literal string "null" to an empty string. getSignInfo and
	 * modifySignName branch on the exact values listed here, and any other non-empty value falls
	 * through their branches.
	 */
	private String signType;//签章Text ,TextWithoutTime ,Image ,ImageWithoutTime ,Time
	/**
	 * Private copy owned by this model: setSignPic draws its input into a new bitmap and first
	 * hands the old copy to Utils.recycleBitmap, and free releases it.
	 */
	private Bitmap signPic;
	private long signResId;
	private int signatureId;                    //是多签哪个签章
	private int showuserinfo;	//是否显示印章信息
	private boolean center;     //居中
	private boolean isSignSingleLine;

	/**
	 * Also serves as the signature name, because getSignName and setSignName read and write this
	 * field.
	 */
	private String creator;      //用户名
	private String signTime;    //签章日期
	/**
	 * One entry per text line. The list object is never replaced: setFragments and the
	 * setTextContent overloads clear and refill it, so a list obtained from getFragments stays
	 * current.
	 */
	private List<TextFragment> textFragments=new ArrayList<>();
	/**
	 * Unlike textFragments, setNewFragments replaces this reference; setTextScale writes the
	 * scaled font size into every entry.
	 */
	private List<TextFragment> newFragments = new ArrayList<>();
	private RectF signRectF;
	/**
	 * Running product of all truncated factors passed to setTextScale, starting from 1; for
	 * example, factors 1.5 and then 2 leave 3.
	 */
	private float scaleRatio = 1;
	private boolean autoSign = true;
	private boolean hide;
	private boolean isLock;
	private String remark;
	private OFDAction ofdAction;//联动信息

	/**
	 * setBitmap passes the previous bitmap to Utils.recycleBitmap before storing the new one; free
	 * does the same for the current one.
	 */
	private Bitmap bitmap;               //图片内容位图
	private Bitmap stickyNoteBitmap;           //便签类型底图

	//多签时的子批注
	private List<AnnotationModel> signChilds=new ArrayList<>();
	private AnnotationModel parentAnnot;

	//页码列表
	private List<Integer> pages;
	private boolean noRecovery;
	private float minWidth;
	private float minHeight;
	private boolean drawBox=false;
	private boolean topDraw=false;
	private boolean changeBoundary;
	private double tempTheta;

	/**
	 * Starts at 100; the setter stores any value without clamping it.
	 */
	private int opacity=100;//透明度
	private OFDRectF temBoundary;
	private OFDRectF temNoteBoundary;

	private List<RectF> listOperationPoints=new ArrayList<>();					//操作点信息
	private List<OFDText> ofdTexts;												//文本信息

	private boolean isConnecting;												//是否是联动批注中连接线，默认为false

	//临时数据开始
	private boolean isTempChange=false;
	private int tempPage;
	private List<RectF> tempListOperationPoints=new ArrayList<>();
	/**
	 * Holds the pointType passed to openTemp; exitTemp resets it to -1.
	 */
	private int tempOperationPoint=-1;		//最开始准备旋转，或者变长变宽的操作点
	//临时数据结束

	public AnnotationModel(int page, int mode, int color, float width, float radio, String creator, String userId, String dataTag) {
		// Every field not passed here keeps its declared default. In particular, boundary starts
		// null, so setBoundary must be called before openTemp, getStickyBoundary or
		// getStickyFoldBoundary, each of which dereferences it.
		this.page=page;
		this.mode = mode;
		this.color = color;
		this.width = width;
		this.radio = radio;
		this.creator=creator;
		this.userId=userId;
		this.dataTag=dataTag;
	}


	public List<PointF> getOperatePoints() {
		// Returns the live list, not a copy, so edits by the caller change this model directly.
		return operatePoints;
	}

	public boolean isSaving() {
		return isSaving;
	}

	public boolean isFold() {
		return isFold;
	}

	public void setFold(boolean isFold) {
		this.isFold = isFold;
	}

	public void setSaving(boolean isSaving) {
		this.isSaving = isSaving;
	}

	public boolean isAutoSign() {
		return autoSign;
	}

	public void setAutoSign(boolean autoSign) {
		this.autoSign = autoSign;
	}

	public boolean isLongPress() {
		return longPress;
	}

	public void setLongPress(boolean longPress) {
		this.longPress = longPress;
	}

	public int getMultisign() {
		return multisign;
	}

	public void setMultisign(int multisign) {
		this.multisign = multisign;
	}

	public List<AnnotationModel> getSignChilds() {
		// Returns the live list. The routed accessors iterate it without a null check, so it must
		// never be set to null.
		return signChilds;
	}

	public void setSignChilds(List<AnnotationModel> signChilds) {
		this.signChilds = signChilds;
	}

	public float getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(float minWidth) {
		this.minWidth = minWidth;
	}

	public float getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(float minHeight) {
		this.minHeight = minHeight;
	}

	public boolean isTopSticky() {
		return isTopSticky;
	}

	public void setTopSticky(boolean isTopSticky) {
		this.isTopSticky = isTopSticky;
	}

	public boolean isNoRecovery() {
		return noRecovery;
	}

	public void setNoRecovery(boolean noRecovery) {
		this.noRecovery = noRecovery;
	}

	public boolean isCenter() {
		return center;
	}

	public void setCenter(boolean center) {
		this.center = center;
	}

	public int getTempPage() {
		return tempPage;
	}

	public void setTempPage(int tempPage) {
		this.tempPage = tempPage;
	}

	public boolean isConnecting() {
		return isConnecting;
	}

	public void setConnecting(boolean isConnecting) {
		this.isConnecting = isConnecting;
	}

	public OFDAction getOfdAction() {
		return ofdAction;
	}

	public void setOfdAction(OFDAction ofdAction) {
		this.ofdAction = ofdAction;
	}

	public PointF getKeyPoint() {
		return keyPoint;
	}

	public int getFixPosition() {
		return fixPosition;
	}

	public void setFixPosition(int fixPosition) {
		this.fixPosition = fixPosition;
	}

	public int getFixSize() {
		return fixSize;
	}

	public void setFixSize(int fixSize) {
		this.fixSize = fixSize;
	}

	public void setKeyPoint(PointF keyPoint) {
		this.keyPoint = keyPoint;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public List<Long> getSignsid() {
		// Null until a list or a comma-separated string has been assigned.
		return signsid;
	}

	public float getRemarkFontsize() {
		return remarkFontsize;
	}

	public void setRemarkFontsize(float remarkFontsize) {
		this.remarkFontsize = remarkFontsize;
	}

	public String getRemarkFontname() {
		return remarkFontname;
	}

	public void setRemarkFontname(String remarkFontname) {
		this.remarkFontname = remarkFontname;
	}

	public boolean isRemarkFontbold() {
		return remarkFontbold;
	}

	public void setRemarkFontbold(boolean remarkFontbold) {
		this.remarkFontbold = remarkFontbold;
	}

	public boolean isRemarkFontitaly() {
		return remarkFontitaly;
	}

	public void setRemarkFontitaly(boolean remarkFontitaly) {
		this.remarkFontitaly = remarkFontitaly;
	}

	public int getRemarkFontcolor() {
		return remarkFontcolor;
	}

	public void setRemarkFontcolor(int remarkFontcolor) {
		this.remarkFontcolor = remarkFontcolor;
	}

	/**
	 * Style for the remark text, separate from the main text style; setTextScale does not scale
	 * remarkFontsize.
	 */
	private float remarkFontsize = 16; //备注字号
	private String remarkFontname="宋体"; //备注字体名称
	private boolean remarkFontbold=false;  //是否加粗
	private boolean remarkFontitaly=false; //是否斜体
	private int remarkFontcolor=0xff000000; //字体颜色

	public void setSignsid(List<Long> signsid) {
		this.signsid = signsid;
	}

	/**
	 * Parses a comma-separated string of longs into signsid; for example, "12,7" gives [12, 7].
	 * Null or empty data leaves signsid untouched. Otherwise the list is created if needed and
	 * cleared before parsing.
	 */
	public void setSignsid(String data) {
		try{
			if(!TextUtils.isEmpty(data)) {
				if (this.signsid == null) {
					this.signsid = new ArrayList<>();
				}
				// Clearing first means a token that fails Long.parseLong, such as the empty token
				// in "12,,7" or " 7" with a space, leaves only the ids parsed before it, [12] in
				// the first case. The exception is caught and dropped without rethrowing.
				this.signsid.clear();
				String ids[] = data.split(",");
				if (ids != null && ids.length > 0) {
					for (int i = 0; i < ids.length; i++) {
						long id = Long.parseLong(ids[i]);
						signsid.add(id);
					}
				}
			}
		}catch (Exception e){

		}
	}

	public int getNoteBgColor() {
		return noteBgColor;
	}

	public void setNoteBgColor(int noteBgColor) {
		this.noteBgColor = noteBgColor;
	}

	public int getNoteTitleBgColor() {
		return noteTitleBgColor;
	}

	public void setNoteTitleBgColor(int noteTitleBgColor) {
		this.noteTitleBgColor = noteTitleBgColor;
	}

	public float getSignIndent() {
		return signIndent;
	}

	public void setSignIndent(float signIndent) {
		this.signIndent = signIndent;
	}

	public float getSignAfterIndent() {
		return signAfterIndent;
	}

	public void setSignAfterIndent(float signAfterIndent) {
		this.signAfterIndent = signAfterIndent;
	}

	public int getNoteStrokeColor() {
		return noteStrokeColor;
	}

	public void setNoteStrokeColor(int noteStrokeColor) {
		this.noteStrokeColor = noteStrokeColor;
	}

	public int getNoteStrokeSelectColor() {
		return noteStrokeSelectColor;
	}

	public void setNoteStrokeSelectColor(int noteStrokeSelectColor) {
		this.noteStrokeSelectColor = noteStrokeSelectColor;
	}

	public float getTemPointX() {
		return temPointX;
	}

	public void setTemPointX(float temPointX) {
		this.temPointX = temPointX;
	}

	public float getTemPointY() {
		return temPointY;
	}

	public void setTemPointY(float temPointY) {
		this.temPointY = temPointY;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDataTag() {
		return dataTag;
	}

	public void setDataTag(String dataTag) {
		this.dataTag = dataTag;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getLastModDate() {
		return lastModDate;
	}

	public void setLastModDate(String lastModDate) {
		this.lastModDate = lastModDate;
	}

	public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getDashFlag() {
		return dashFlag;
	}

	public void setDashFlag(int dashFlag) {
		this.dashFlag = dashFlag;
	}

	public View getView() {
		return mView;
	}

	public NoteView getStickyView() {
		return stickyView;
	}

	public void setStickyView(NoteView stickyView) {
		this.stickyView = stickyView;
	}

	public String getNameID() {
		return nameID;
	}

	public void setNameID(String nameID) {
		this.nameID = nameID;
	}

	public List<TextFragment> getFragments() {
		// Returns the live fragment list; setFragments and setTextContent refill this same object,
		// so the reference stays valid.
		return textFragments;
	}
	public void setNewFragments(List<TextFragment> newFragments){
		// Stores the caller's list by reference, so later changes by the caller to that list show
		// through getNewFragments.
		this.newFragments = newFragments;
	}
	public List<TextFragment> getNewFragments(){
		return newFragments;
	}

	public AnnotationModel getParentAnnot() {
		return parentAnnot;
	}
	public void setParentAnnot(AnnotationModel parentAnnot) {
		this.parentAnnot = parentAnnot;
	}

	public boolean isLock() {
		return isLock;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getConnectID() {
		return connectID;
	}

	public void setConnectID(long connectID) {
		this.connectID = connectID;
	}

	public HashMap<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}

	public PointF getNoteBoxStart() {
		return noteBoxStart;
	}

	public void setNoteBoxStart(PointF noteBoxStart) {
		this.noteBoxStart = noteBoxStart;
	}

	public PointF getNoteBoxCenter() {
		return noteBoxCenter;
	}

	public void setNoteBoxCenter(PointF noteBoxCenter) {
		this.noteBoxCenter = noteBoxCenter;
	}

	public float getTextPaddingHorizontal() {
		return textPaddingHorizontal;
	}

	public void setTextPaddingHorizontal(float textPaddingHorizontal) {
		this.textPaddingHorizontal = textPaddingHorizontal;
	}

	public float getTextPaddingVertical() {
		return textPaddingVertical;
	}

	public void setTextPaddingVertical(float textPaddingVertical) {
		this.textPaddingVertical = textPaddingVertical;
	}

	public PointF getNoteTriPointf1() {
		return noteTriPointf1;
	}

	public void setNoteTriPointf1(PointF noteTriPointf1) {
		this.noteTriPointf1 = noteTriPointf1;
	}

	public PointF getNoteTriPointf2() {
		return noteTriPointf2;
	}

	public void setNoteTriPointf2(PointF noteTriPointf2) {
		this.noteTriPointf2 = noteTriPointf2;
	}

	public int getFrameColor() {
		return frameColor;
	}

	public void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
	}

	public float getFramewidth() {
		return framewidth;
	}

	public void setFramewidth(float framewidth) {
		this.framewidth = framewidth;
	}

	public String getHorizontAlalignment() {
		return horizontAlalignment;
	}

	public void setHorizontAlalignment(String horizontAlalignment) {
		this.horizontAlalignment = horizontAlalignment;
	}

	public String getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(String verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public float getLinespacing() {
		return linespacing;
	}

	public void setLinespacing(float linespacing) {
		this.linespacing = linespacing;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public void setFragments(List<TextFragment> fragments) {
		// Copies the entries into the existing list rather than keeping the argument, so the
		// caller's list and this one stay independent; passing null throws from addAll after the
		// old entries have already been cleared.
		this.textFragments.clear();
		this.textFragments.addAll(fragments);
	}

	public void setView(View view) {
		this.mView = view;
	}

	public boolean isModify() {
		return modify;
	}

	public void setModify(boolean modify) {
		this.modify = modify;
	}

	public boolean isResetEqualText() {
		return isResetEqualText;
	}

	public void setResetEqualText(boolean resetEqualText) {
		isResetEqualText = resetEqualText;
	}

	public long getId() {
		return Id;
	}

	public int getArrowType() {
		return arrowType;
	}

	public List<GraphicUnit> getAppearance() {
		return appearance;
	}

	public boolean isHorizontalRotate() {
		return horizontalRotate;
	}

	public void setHorizontalRotate(boolean horizontalRotate) {
		this.horizontalRotate = horizontalRotate;
	}
	public PointF getTempNoteBoxStart() {
		return tempNoteBoxStart;
	}

	public void setTempNoteBoxStart(PointF tempNoteBoxStart) {
		this.tempNoteBoxStart = tempNoteBoxStart;
	}

	public PointF getTempNoteBoxCenter() {
		return tempNoteBoxCenter;
	}

	public void setTempNoteBoxCenter(PointF tempNoteBoxCenter) {
		this.tempNoteBoxCenter = tempNoteBoxCenter;
	}

	public String getStampType() {
		return stampType;
	}

	public void setStampType(String stampType) {
		this.stampType = stampType;
	}

	public int getStampIndex() {
		return stampIndex;
	}

	public void setStampIndex(int stampIndex) {
		this.stampIndex = stampIndex;
	}

	public boolean isVerticalRotate() {
		return verticalRotate;
	}

	public void setVerticalRotate(boolean verticalRotate) {
		this.verticalRotate = verticalRotate;
	}

	public void setAppearance(List<GraphicUnit> appearance) {
		this.appearance = appearance;
	}

	public void setArrowType(int arrowType) {
		this.arrowType = arrowType;
	}

	public void setId(long id) {
		Id = id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getMode() {
		return mode;
	}

    /**
     * 获取文本内容，各段以换行连接
     */
	public String getTextContent() {
		// Joins the content of the non-null fragments with "\n", skipping null entries without
		// adding a separator; for example, "ab", null, "cd" give "ab\ncd". An empty list gives "".
		StringBuffer result=null;
		for (int i = 0; i < textFragments.size(); i++) {
			TextFragment textFragment=textFragments.get(i);
			if(textFragment==null) {
				continue;
			}
			if(result==null){
				result=new StringBuffer();
				result.append(textFragment.getContent());
			}else{
				result.append("\n");
				result.append(textFragment.getContent());
			}
		}
		if(result==null){
			return "";
		}
		return result.toString();
	}

	/**
	 * Reuses the style of the first existing fragment, or the model-level defaults when there are
	 * none, and hands it to the ten-argument overload together with the new text. In multi-sign
	 * mode that style still comes from this model's fragments, not from the child being written.
	 */
	public void setTextContent(String sUserId, String content) {
		if (textFragments != null && textFragments.size() > 0) {
			TextFragment fragment = textFragments.get(0);
			this.setTextContent(sUserId, content, fragment.getFontName(), fragment.getFontSize(), fragment.getFontColor(), fragment.getBackgroundColor(), fragment.isStorke(), fragment.isFontItalic(), fragment.isFontBold(), fragment.isFontUnderline());
		} else {
			this.setTextContent(sUserId, content, this.fontName, this.fontSize, this.fontColor, this.bgColor, this.isStroke, this.isItalic, this.isBold, this.isUnderLine);
		}
	}

    /**
     * 获取指定签章用户的文本内容
     * @param signUserId 签章用户id
     */
	public String getTextContent(String signUserId){
		// In multi-sign mode, returns the text of the first child whose userId matches, or "" when
		// none matches; this model's own fragments are not read in that case.
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					return childModel.getTextContent();
				}
			}
			return "";
		}
		return getTextContent();
	}

	/**
	 * Always writes to this model and ignores multisign. Splits the text on "\n" into one fragment
	 * per line, with blockIndex 0, 1, 2, and so on; for example, "a\nb" gives two fragments. Empty
	 * or null text still yields one fragment with content "", whereas the routed overload clears
	 * the list.
	 */
	public void setTextContent(String text, String fontName, float fontSize, int fontColor, int bgColor, boolean isStorke, boolean isItalic, boolean isBold, boolean isUnderline) {
		List<TextFragment> fragments=new ArrayList<>();
		if(TextUtils.isEmpty(text)){
			TextFragment fragment=new TextFragment();
			fragment.setContent("");
			fragment.setFontSize(fontSize);
			fragment.setFontBold(isBold);
			fragment.setBlockIndex(0);
			fragment.setFontUnderline(isUnderline);
			fragment.setFontItalic(isItalic);
			fragment.setFontColor(fontColor);
			fragment.setStorke(isStorke);
			fragment.setBackgroundColor(bgColor);
			fragment.setFontName(fontName);
			fragments.add(fragment);
		}else {
			// String.split drops trailing empty strings, so "a\n\n" gives a single fragment "a",
			// while "\na" gives "" and "a".
			String[] texts= text.split("\n");
			for (int i = 0; i < texts.length; i++) {
				TextFragment fragment=new TextFragment();
				fragment.setContent(texts[i]);
				fragment.setFontSize(fontSize);
				fragment.setFontBold(isBold);
				fragment.setBlockIndex(i);
				fragment.setFontUnderline(isUnderline);
				fragment.setFontItalic(isItalic);
				fragment.setFontColor(fontColor);
				fragment.setStorke(isStorke);
				fragment.setBackgroundColor(bgColor);
				fragment.setFontName(fontName);
				fragments.add(fragment);
			}
		}
		// Clearing and refilling keeps the list object that getFragments handed out; afterwards
		// the model-level style fields mirror the values applied to the fragments.
		textFragments.clear();
		textFragments.addAll(fragments);
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.fontColor = fontColor;
		this.bgColor = bgColor;
		this.isStroke = isStorke;
		this.isItalic = isItalic;
		this.isBold = isBold;
		this.isUnderLine = isUnderline;
	}

	public void setTextContent(String signUserId, String content, String fontName, float fontSize, int fontColor, int bgColor, boolean isStorke, boolean isItalic, boolean isBold, boolean isUnderline){
		// Routes only when multisign is 1 and signUserId is non-empty; a null or empty id writes
		// to this model even on a multi-sign parent.
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			AnnotationModel model=null;
			// Takes the first child whose userId matches and stops there; later children with the
			// same id are not updated by this method.
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					model=childModel;
					break;
				}
			}
			if(model==null){
				// A new child uses mode 27 with zero colour and width, copies this model's page
				// and radio, and takes signUserId as its userId. The child is added to signChilds
				// before the recursive call below, so reads made during that call can already find
				// it.
				model=new AnnotationModel(page,OFDView.MODE_INSERT_TEXT,0,0,radio,null,signUserId,null);
				//设置为单签章
				model.setMultisign(0);
				model.setFixPosition(1);
				model.setFixSize(1);
				model.setNoSave(false);
				model.setTextMode(TEXT_AREA_TEXT_AUTO);
				model.setParentAnnot(this);
				signChilds.add(model);
			}
			// The child has multisign 0, so this recursive call always takes the else branch and
			// never routes further.
			model.setTextContent(signUserId,content,fontName,fontSize,fontColor,bgColor,isStorke,isItalic,isBold,isUnderline);
		}else {
			List<TextFragment> fragments = new ArrayList<>();
			// Unlike the unrouted overload, empty content clears the fragments completely instead
			// of leaving one empty fragment, so the style getters then fall back to the
			// model-level fields set below.
			if (!TextUtils.isEmpty(content)) {
				String[] texts = content.split("\n");
				for (int i = 0; i < texts.length; i++) {
					TextFragment fragment = new TextFragment();
					fragment.setContent(texts[i]);
					fragment.setFontSize(fontSize);
					fragment.setFontBold(isBold);
					fragment.setBlockIndex(i);
					fragment.setFontUnderline(isUnderline);
					fragment.setFontItalic(isItalic);
					fragment.setFontColor(fontColor);
					fragment.setStorke(isStorke);
					fragment.setBackgroundColor(bgColor);
					fragment.setFontName(fontName);
					fragments.add(fragment);
				}
				textFragments.clear();
				textFragments.addAll(fragments);
			} else {
				textFragments.clear();
			}
			this.fontName = fontName;
			this.fontSize = fontSize;
			this.fontColor = fontColor;
			this.bgColor = bgColor;
			this.isStroke = isStorke;
			this.isItalic = isItalic;
			this.isBold = isBold;
			this.isUnderLine = isUnderline;
		}
	}

	/**
	 * Appends a new mode 33 child for name on every call, even if a child with the same userId
	 * already exists. With duplicates, the routed getters read the first match, while most routed
	 * setters update every match. Has no effect unless multisign is 1 and name is non-empty.
	 */
	public void setOwnerTextContentMulti(String name,String text){
		if(multisign==1&&!TextUtils.isEmpty(name)) {
			AnnotationModel model = new AnnotationModel(page, OFDView.MODE_AREA_TEXT, 0, 0, radio, null, name, null);
			//设置为单签章
			model.setMultisign(0);
			model.setFixPosition(1);
			model.setFixSize(1);
			model.setNoSave(false);
			model.setTextMode(TEXT_AREA_TEXT_AUTO);
			// Uses this model's current style fields, not its fragments; the child's multisign is
			// 0, so the call writes straight into the child's own fragments.
			model.setTextContent(name,text, fontName, fontSize, fontColor,bgColor, isStroke, isItalic, isBold, isUnderLine);
			model.setParentAnnot(this);
			signChilds.add(model);
		}
	}

	/**
	 * Appends a child with a null userId whose text is string, styled with the given arguments.
	 * signTime is used only when getShowuserinfo() on this model returns 1, which is always the
	 * case when this model's own signType is non-empty.
	 */
	public void setOwnerTextContentMulti(String signTime,String string, String fontName, float fontSize, int fontColor, int bgColor, boolean isStorke, boolean isItalic, boolean isBold, boolean isUnderline){
		if(multisign==1) {
			AnnotationModel model = new AnnotationModel(page, OFDView.MODE_AREA_TEXT, 0, 0, radio, null, null, null);
			//设置为单签章
			model.setMultisign(0);
			model.setFixPosition(1);
			model.setFixSize(1);
			model.setNoSave(false);
			// The child is given this model's showuserinfo flag; because the child's multisign is
			// 0, the null id makes the call set the child's own field.
			model.setShowuserinfo(null,getShowuserinfo());
			model.setTextMode(TEXT_AREA_TEXT_AUTO);
			model.setTextContent(null,string, fontName, fontSize, fontColor,bgColor, isStorke, isItalic, isBold, isUnderline);
			// Checks the parent's flag, not the child's. When it is 1, the child becomes a "Time"
			// signature carrying signTime and the text's size and colour.
			if (getShowuserinfo() == 1) {
				//同时,此时显示用户信息
				model.setSignType("Time");
				model.setSignTime(signTime);
				model.setSignFontSize(fontSize);
				model.setSignFontColor(fontColor);
			}
			model.setParentAnnot(this);
			signChilds.add(model);
		}
	}

	public void setItalic(String signUserId, boolean isItalic) {
		// Applies to every matching child, without stopping at the first; each child's recursive
		// call takes the else branch because its multisign is 0.
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					model.setItalic(signUserId,isItalic);
				}
			}
		}else {
			// Restyles every fragment and then the model-level flag, so the getter, which reads
			// the first fragment, and the fallback agree.
			for (int i = 0; i < textFragments.size(); i++) {
				textFragments.get(i).setFontItalic(isItalic);
			}
			this.isItalic = isItalic;
		}
	}

	public boolean isItalic(){
		// Passes this model's own userId, so on a multi-sign parent it reads the child whose
		// userId matches the parent's, falling back to the parent's field when none matches.
		return isItalic(userId);
	}
	public boolean isItalic(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					return model.isItalic(signUserId);
				}
			}
		}else {
			// With any text present, the first fragment decides the answer; the model-level flag
			// is consulted only for an empty fragment list.
			if(textFragments.size()>0){
				return textFragments.get(0).isFontItalic();
			}
			return isItalic;
		}
		// Reached only in multi-sign mode when no child matches, returning the parent's own flag.
		return isItalic;
	}

	public boolean isStroke(){
		return isStroke(userId);
	}
	/**
	 * Follows the same routing and fallback rules as isItalic: the first matching child, otherwise
	 * the first fragment, otherwise the model-level field.
	 */
	public boolean isStroke(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					return model.isStroke(signUserId);
				}
			}
		}else {
			if(textFragments.size()>0){
				return textFragments.get(0).isStorke();
			}
			return isStroke;
		}
		return isStroke;
	}

	public void setTextStroke(boolean isStorke) {
		// Uses this model's userId, so on a multi-sign parent the change goes to the child or
		// children whose userId matches the parent's rather than to the parent itself.
		setTextStroke(userId,isStorke);
	}
	public void setTextStroke(String signUserId,boolean isStorke) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					model.setTextStroke(signUserId,isStorke);
				}
			}
		}else {
			for (int i = 0; i < textFragments.size(); i++) {
				textFragments.get(i).setStorke(isStorke);
			}
			this.isStroke = isStorke;
		}
	}

	public boolean isBold(){
		return isBold(userId);
	}

	/**
	 * Same lookup order as isItalic; a multi-sign parent with no matching child returns its own
	 * isBold field, not its first fragment.
	 */
	public boolean isBold(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					return model.isBold(signUserId);
				}
			}
		}else{
			if(textFragments.size()>0){
				return textFragments.get(0).isFontBold();
			}
			return isBold;
		}
		return isBold;
	}
	public void setBold(boolean isBold){
		setBold(userId,isBold);
	}
	public void setBold(String signUserId,boolean isBold) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					model.setBold(signUserId,isBold);
				}
			}
		}else{
			for (int i = 0; i < textFragments.size(); i++) {
				textFragments.get(i).setFontBold(isBold);
			}
			this.isBold = isBold;
		}
	}

	public float getFontSize() {
		return getFontSize(userId);
	}

	/**
	 * Reads the first fragment's size when text exists; for example, with fragments of sizes 12
	 * and 20, the result is 12, and the field is used only when there are no fragments.
	 */
	public float getFontSize(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					return model.getFontSize(signUserId);
				}
			}
		}else {
			if(textFragments.size()>0){
				TextFragment fragment=textFragments.get(0);
				return fragment.getFontSize();
			}
			return fontSize;
		}
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		setFontSize(userId,fontSize);
	}

	/**
	 * Sets the same size on every fragment and on the field; in multi-sign mode, every child whose
	 * userId matches is updated.
	 */
	public void setFontSize(String signUserId,float fontSize) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					model.setFontSize(signUserId,fontSize);
				}
			}
		}else {
			for (int i = 0; i < textFragments.size(); i++) {
				textFragments.get(i).setFontSize(fontSize);
			}
			this.fontSize = fontSize;
		}
	}

	public boolean isUnderline(){
		return isUnderline(userId);
	}
	public boolean isUnderline(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					return model.isUnderline(signUserId);
				}
			}
		}else {
			if(textFragments.size()>0){
				return textFragments.get(0).isFontUnderline();
			}
			return isUnderLine;
		}
		return isUnderLine;
	}

	/**
	 * There is no single-argument form; passing a null or empty id restyles this model directly,
	 * because TextUtils.isEmpty treats both as empty.
	 */
	public void setUnderline(String signUserId,boolean isUnderLine) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					model.setUnderline(signUserId,isUnderLine);
				}
			}
		}else{
			for (int i = 0; i < textFragments.size(); i++) {
				textFragments.get(i).setFontUnderline(isUnderLine);
			}
			this.isUnderLine = isUnderLine;
		}
	}

	public String getFontName() {
		return getFontName(userId);
	}

	/**
	 * Same routing as getFontSize: the first matching child, otherwise the first fragment's font
	 * name, otherwise the field, which can be null before any text style is set.
	 */
	public String getFontName(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					return model.getFontName(signUserId);
				}
			}
		}else {
			if(textFragments.size()>0){
				TextFragment fragment=textFragments.get(0);
				return fragment.getFontName();
			}
			return fontName;
		}
		return fontName;
	}

	public void setFontName(String fontName) {
		setFontName(userId,fontName);
	}

	public void setFontName(String signUserId,String fontName) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					model.setFontName(signUserId,fontName);
				}
			}
		}else{
			for (int i = 0; i < textFragments.size(); i++) {
				textFragments.get(i).setFontName(fontName);
			}
			this.fontName = fontName;
		}
	}

	public int getFontColor() {
		return getFontColor(userId);
	}

	/**
	 * Returns the first fragment's colour when text exists; the field starts as Color.BLACK and is
	 * the fallback when there are no fragments.
	 */
	public int getFontColor(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					return model.getFontColor(signUserId);
				}
			}
		}else {
			if(textFragments.size()>0){
				TextFragment fragment=textFragments.get(0);
				return fragment.getFontColor();
			}
			return fontColor;
		}
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		setFontColor(userId,fontColor);
	}

	public void setFontColor(String signUserId,int fontColor) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					model.setFontColor(signUserId,fontColor);
				}
			}
		}else{
			for (int i = 0; i < textFragments.size(); i++) {
				textFragments.get(i).setFontColor(fontColor);
			}
			this.fontColor = fontColor;
		}
	}

	public int getBgColor() {
		return getBgColor(userId);
	}

	/**
	 * The background colour follows the same fallback order; the field starts as
	 * Color.TRANSPARENT.
	 */
	public int getBgColor(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					return model.getBgColor(signUserId);
				}
			}
		}else {
			if(textFragments.size()>0){
				TextFragment fragment=textFragments.get(0);
				return fragment.getBackgroundColor();
			}
			return bgColor;
		}
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		setBgColor(userId,bgColor);
	}

	public void setBgColor(String signUserId,int bgColor) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					model.setBgColor(signUserId,bgColor);
				}
			}
		}else {
			for (int i = 0; i < textFragments.size(); i++) {
				textFragments.get(i).setBackgroundColor(bgColor);
			}
			this.bgColor = bgColor;
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isPathFill(){
		return isPathFill;
	}

	public void setPathFill(boolean pathFill){
		this.isPathFill = pathFill;
	}

	public boolean isPathStrock(){
		return isPathStrock;
	}

	public void setPathStrock(boolean pathStrock){
		this.isPathStrock = pathStrock;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getWidth() {
		return width;
	}

	public long getResourceId() {
		return resourceId;
	}

	public void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public long getStickyResourceId() {
		return stickyResourceId;
	}

	public void setStickyResourceId(long resourceId) {
		this.stickyResourceId = resourceId;
	}

	public long getImageMask() {
		return ImageMask;
	}

	public void setImageMask(long imageMask) {
		this.ImageMask = imageMask;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public String getOesName() {
		return oesName;
	}

	public void setOesName(String oesName) {
		this.oesName = oesName;
	}

	public String getSealId() {
		return sealId;
	}

	public void setSealId(String sealId) {
		this.sealId = sealId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public float[] getDashPath() {
		return dashPath;
	}

	public void setDashPath(float[] dashPath) {
		this.dashPath = dashPath;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public float getRadio() {
		return radio;
	}

	public void setRadio(float radio) {
		this.radio = radio;
	}

	public OFDRectF getBoundary() {
		return boundary;
	}

	public RectF getStickyBoundary() {
		// Extends the boundary by 9 units above and below and keeps its left and right edges; for
		// example, top 100 and bottom 150 give 91 and 159.
		return new RectF(boundary.left, boundary.top - 9, boundary.right, boundary.bottom + 9);
	}

	public RectF getStickyFoldBoundary() {
		// A 9 by 9 square resting on the boundary's top-left corner, just above it; for example,
		// left 20 and top 100 give (20, 91, 29, 100).
		return new RectF(boundary.left, boundary.top - 9, boundary.left + 9, boundary.top);
	}

	public void setBoundary(OFDRectF boundary) {
		this.boundary = boundary;
	}

	public OFDRectF getNoteBoundary() {
		return noteBoundary;
	}

	public void setNoteBoundary(OFDRectF noteBoundary) {
		this.noteBoundary = noteBoundary;
	}

	public float getPointX() {
		return pointX;
	}

	public void setPointX(float pointX) {
		this.pointX = pointX;
	}

	public float getPointY() {
		return pointY;
	}

	public void setPointY(float pointY) {
		this.pointY = pointY;
	}

	public int getTextMode() {
		return textMode;
	}

	public void setTextMode(int textMode) {
		this.textMode = textMode;
	}

    public Bitmap getBitmap() {
		return bitmap;
	}

    public void setBitmap(Bitmap bitmap){
        // The previous bitmap is handed to Utils.recycleBitmap before the new reference is stored.
        Utils.recycleBitmap(this.bitmap);
        this.bitmap = bitmap;
    }

    public Bitmap getStickyNoteBitmap() {
		return stickyNoteBitmap;
	}

    public void setStickyNoteBitmap(Bitmap bitmap){
        Utils.recycleBitmap(this.stickyNoteBitmap);
        this.stickyNoteBitmap = bitmap;
    }

	public boolean isDrawBox() {
		return drawBox;
	}

	public void setDrawBox(boolean drawBox) {
		this.drawBox = drawBox;
	}

	public boolean isNoSave() {
		return noSave;
	}

	public void setNoSave(boolean noSave) {
		this.noSave = noSave;
	}

	public boolean isTopDraw() {
		return topDraw;
	}

	public void setTopDraw(boolean topDraw) {
		this.topDraw = topDraw;
	}

	public boolean isChangeBoundary() {
		return changeBoundary;
	}

	public void setChangeBoundary(boolean changeBoundary) {
		this.changeBoundary = changeBoundary;
	}

	public float getRotateCenterX() {
		return rotateCenterX;
	}

	public void setRotateCenterX(float rotateCenterX) {
		this.rotateCenterX = rotateCenterX;
	}

	public float getRotateCenterY() {
		return rotateCenterY;
	}

	public void setRotateCenterY(float rotateCenterY) {
		this.rotateCenterY = rotateCenterY;
	}

	public float getTempRotateCenterX() {
		return tempRotateCenterX;
	}

	public void setTempRotateCenterX(float tempRotateCenterX) {
		this.tempRotateCenterX = tempRotateCenterX;
	}

	public float getTempRotateCenterY() {
		return tempRotateCenterY;
	}

	public void setTempRotateCenterY(float tempRotateCenterY) {
		this.tempRotateCenterY = tempRotateCenterY;
	}

	public double getTheta() {
		return theta;
	}

	public void setTheta(double theta) {
		this.theta = theta;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public List<Integer> getPages() {
		return pages;
	}

	public void setPages(List<Integer> pages) {
		this.pages = pages;
	}

	public List<RectF> getListOperationPoints() {
		return listOperationPoints;
	}

	public RectF[] getNoteButtonList() {
		return noteButtonList;
	}

	public List<OFDText> getOfdTexts() {
		return ofdTexts;
	}

	public void setOfdTexts(List<OFDText> ofdTexts) {
		this.ofdTexts = ofdTexts;
	}

	public boolean isTempChange() {
		return isTempChange;
	}

	public List<RectF> getTempListOperationPoints() {
		return tempListOperationPoints;
	}

	public OFDRectF getTemBoundary() {
		return temBoundary;
	}

	public void setTemBoundary(OFDRectF temBoundary) {
		this.temBoundary = temBoundary;
	}

	public OFDRectF getTemNoteBoundary() {
		return temNoteBoundary;
	}

	public void setTemNoteBoundary(OFDRectF temNoteBoundary) {
		this.temNoteBoundary = temNoteBoundary;
	}

	/**
	 * 设置文本缩放系数
	 * @param scaleRatio 文本缩放系数
	 */
	public void setTextScale(float scaleRatio) {
		// Truncates the factor to two decimals toward zero. new BigDecimal(float) sees the exact
		// binary value, so 1.239f becomes 1.23, and 0.7f, stored just below 0.7, becomes 0.69.
		BigDecimal tem=new BigDecimal(scaleRatio);
		scaleRatio=tem.setScale(2, BigDecimal.ROUND_DOWN).floatValue();
		// The null id makes these reads use this model's own first fragment or fields, never a
		// child's.
		float fontSize = getFontSize(null);
		fontSize *= scaleRatio;
		float signFontSize = getSignFontSize(null);
		signFontSize *= scaleRatio;
		RectF signRect = getSignRectF(null);
		if(null!=signRect){
			// Every edge is multiplied, so the rect scales about the origin; for example, (0, 0,
			// 100, 40) with a factor of 1.5 becomes (0, 0, 150, 60).
			RectF rect = new RectF(signRect.left*scaleRatio, signRect.top*scaleRatio, signRect.right*scaleRatio, signRect.bottom*scaleRatio);
			setSignRectF(null,rect);
		}
		this.scaleRatio *=scaleRatio;
		// The null id makes these setters write to this model itself, where the sizes were read.
		setFontSize(null,fontSize);
		setSignFontSize(null,signFontSize);
		// Every entry in newFragments gets the same scaled size, whatever size each had before.
		for (int i = 0; i < newFragments.size(); i++) {
			TextFragment fragment = newFragments.get(i);
			fragment.setFontSize(fontSize);
		}
        // Padding and line spacing are scaled with the truncated factor, just like the font sizes,
        // and remain proportional to them.
        textPaddingHorizontal*=scaleRatio;
        textPaddingVertical*=scaleRatio;
		setLinespacing(linespacing*scaleRatio);
    }

	public float getScaleRatio() {
		return scaleRatio;
	}

	public void setScaleRatio(float scaleRatio) {
		this.scaleRatio = scaleRatio;
	}

	public int getTempOperationPoint() {
		return tempOperationPoint;
	}

	public double getTempTheta() {
		return tempTheta;
	}

	public void setTempTheta(double tempTheta) {
		this.tempTheta = tempTheta;
	}

	public int getSignatureId() {
		return signatureId;
	}

	public void setSignatureId(int signatureId) {
		this.signatureId = signatureId;
	}
	/**
	 * Starts a temporary edit: records the page, the rotation and copies of the boundary, note
	 * boundary and note-box points, and stores pointType as tempOperationPoint. boundary must not
	 * be null. Calling this again before exitTemp overwrites the snapshot with the current,
	 * possibly edited, state.
	 */
	public void openTemp(int pointType){
		isTempChange=true;
		tempPage=page;
		tempOperationPoint=pointType;
		temBoundary=new OFDRectF(boundary);

		tempListOperationPoints.clear();
		// Only the list is new; the RectF objects are shared with listOperationPoints, so changing
		// a rect in place changes it in both lists.
		tempListOperationPoints.addAll(listOperationPoints);
		tempTheta = theta;
		tempRotateCenterX = rotateCenterX;
		tempRotateCenterY = rotateCenterY;

		if(noteBoundary!=null){
			temNoteBoundary=new OFDRectF(noteBoundary);
		}else{
			temNoteBoundary=null;
		}
		temPointX=pointX;
		temPointY=pointY;

		if(noteBoxStart!=null){
			tempNoteBoxStart=new PointF(noteBoxStart.x,noteBoxStart.y);
		}else{
			tempNoteBoxStart=null;
		}
		if(noteBoxCenter!=null){
			tempNoteBoxCenter=new PointF(noteBoxCenter.x,noteBoxCenter.y);
		}else{
			tempNoteBoxCenter=null;
		}
	}
	/**
	 * Rolls back to the openTemp snapshot and leaves temporary mode; does nothing unless openTemp
	 * was called first. The boundary and note-box values are restored as fresh copies, so later
	 * edits do not reach the snapshot objects.
	 */
	public void exitTemp(){
		if(!isTempChange){
			return;
		}
		page=tempPage;
		if(temBoundary!=null){
			boundary=new OFDRectF(temBoundary);
		}
		theta = tempTheta;
		isTempChange=false;
		tempOperationPoint=-1;
		temBoundary=null;
		// The saved operation-point list is cleared, not copied back, so listOperationPoints keeps
		// its current contents after the rollback.
		tempListOperationPoints.clear();
		rotateCenterX=tempRotateCenterX;
		rotateCenterY=tempRotateCenterY;

		// The note boundary and note-box points are restored only when openTemp found them set;
		// otherwise the live values are left as they are.
		if(temNoteBoundary!=null){
			noteBoundary=new OFDRectF(temNoteBoundary);
		}
		pointX=temPointX;
		pointY=temPointY;

		if(tempNoteBoxStart!=null){
			noteBoxStart=new PointF(tempNoteBoxStart.x,tempNoteBoxStart.y);
		}
		if(tempNoteBoxCenter!=null){
			noteBoxCenter=new PointF(tempNoteBoxCenter.x,tempNoteBoxCenter.y);
		}
	}

	public void modifySignName(String signUserId, String signType, int signFontColor, String signName, Bitmap signPic, RectF signRectf, String format) {
		// The showuserinfo flag is set first, following the same routing: 0 when signType is
		// empty, 1 otherwise.
		if(TextUtils.isEmpty(signType)){
			setShowuserinfo(signUserId,0);
		}else{
			setShowuserinfo(signUserId,1);
		}
		// In multi-sign mode, the whole call is repeated on each matching child, whose multisign
		// of 0 sends it to the else branch; the parent's own signature fields stay untouched apart
		// from modify.
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel model=signChilds.get(i);
				if(Utils.isTextMatch(model.getUserId(),signUserId)){
					model.modifySignName(signUserId,signType,signFontColor, signName,signPic,signRectf,format);
				}
			}
		}else{
			setSignType(signUserId,signType);
			setSignFontColor(signUserId,signFontColor);
			// Name, picture and time are stored only for modes 27, 33, 38 and 39; other modes keep
			// just the type and font colour set above.
			if (mode == OFDView.MODE_INSERT_TEXT||mode == OFDView.MODE_AREA_TEXT||mode == OFDView.MODE_NOTE_BOX||mode == OFDView.MODE_EQUAL_SCALE_TEXT) {
				if (!TextUtils.isEmpty(signType)) {
					if (signType.equals("Text") || signType.equals("TextWithoutTime") || signType.equals("Time") ) {
						setSignName(signUserId,signName);
					} else if (signType.equals("Image") || signType.equals("ImageWithoutTime") ) {
						if (null != signPic && !signPic.isRecycled() && null != signRectf) {
							//按图片宽高比适配到签章区域内
							float rateW = signPic.getWidth() / (float) signPic.getHeight();
							float rateS = signRectf.width() / signRectf.height();
							float w;
							float h;
							if (rateW > rateS) {
								w = signRectf.width();
								h = w / rateW;
							} else if (rateW == rateS) {
								w = signRectf.width();
								h = signRectf.height();
							} else if (rateW < rateS) {
								w = signRectf.height() * rateW;
								h = signRectf.height();
							} else {
								w = 0;
								h = 0;
							}
							// Only the fitted size is kept; the rect starts at the origin, and its
							// placement is left to whoever draws it.
							RectF rectf = new RectF(0, 0, w, h);
							setSignPic(signUserId,signPic);
							setSignRectF(signUserId,rectf);
						}
					}
					// A time stamp is written for every non-empty type except the two
					// "WithoutTime" ones, including unknown types. format is a SimpleDateFormat
					// pattern such as "yyyy-MM-dd"; a null or invalid pattern throws before
					// signTime is set.
					if(!signType.equals("TextWithoutTime") && !signType.equals("ImageWithoutTime") ){
						SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
						String date = sDateFormat.format(new Date(System.currentTimeMillis()));
						setSignTime(signUserId,date);
					}
				}
			}
		}
		setModify(true);
	}

	@Override
	public int compareTo(AnnotationModel model) {
		// Sorts ascending by page, then by keyPoint.y, then by keyPoint.x, so models run top to
		// bottom and then left to right within a page. For example, (50, 10) on page 1 comes
		// before (5, 20) on page 1.
		int result = 0;
		// A null model or a null keyPoint on either side makes the pair compare as 0. A NaN
		// coordinate also gives 0, because every comparison with it is false.
		if(keyPoint == null || model == null || model.getKeyPoint() == null) {
			return result;
		} else {
			if(this.page > model.getPage()) {
				result = 1;
			} else if(this.page == model.getPage()){
				PointF point = model.getKeyPoint();
				if(this.keyPoint.y > point.y) {
					result = 1;
				} else if(this.keyPoint.y == point.y) {
					if(this.keyPoint.x > point.x) {
						result = 1;
					} else if(this.keyPoint.x == point.x) {
						result = 0;
					} else if(this.keyPoint.x < point.x) {
						result = -1;
					}
				} else if(this.keyPoint.y < point.y) {
					result = -1;
				}
			} else {
				result = -1;
			}
		}
		return result;
	}

	public List<TextFragment> getEmptyTextFragment(){
		// Builds a one-line list using the model-level style fields. Content is left unset, unlike
		// the empty fragment from setTextContent, which sets it to "".
		List<TextFragment> fragments=new ArrayList<>();
		TextFragment fragment=new TextFragment();
		fragment.setFontSize(fontSize);
		fragment.setFontBold(isBold);
		fragment.setBlockIndex(0);
		fragment.setFontUnderline(isUnderLine);
		fragment.setFontItalic(isItalic);
		fragment.setFontColor(fontColor);
		fragment.setStorke(isStroke);
		fragment.setBackgroundColor(bgColor);
		fragment.setFontName(fontName);
		fragments.add(fragment);
		return fragments;
	}

	public long getSignResId() {
		// Passes null, so this always returns this model's own field, even on a multi-sign parent.
		return getSignResId(null);
	}

	public long getSignResId(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					return childModel.getSignResId(signUserId);
				}
			}
			// In multi-sign mode with no matching child, the result is 0 rather than the parent's
			// own field.
			return 0;
		}
		return signResId;
	}

	public void setSignResId(long signResId) {
		setSignResId(null,signResId);
	}

	public void setSignResId(String signUserId,long signResId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					childModel.setSignResId(signUserId,signResId);
				}
			}
		}else {
			this.signResId = signResId;
		}
	}

	public Bitmap getSignPic() {
		return getSignPic(null);
	}

	public Bitmap getSignPic(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					return childModel.getSignPic(signUserId);
				}
			}
			return null;
		}
		return signPic;
	}

	public void setSignPic(String signUserId,Bitmap bitmap) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					childModel.setSignPic(signUserId,bitmap);
				}
			}
		}else {
			// Draws the input into a new bitmap of the same size and config, so the stored copy
			// does not depend on the caller's bitmap. A null bitmap throws after the old copy has
			// already been handed to recycleBitmap.
			Utils.recycleBitmap(signPic);
			//保存一份位图副本
			signPic = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			Canvas canvas = new Canvas(signPic);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	public void setSignType(String signType) {
		setSignType(null,signType);
	}

	public void setSignType(String signUserId,String signType) {
		// The literal text "null" is treated as no type, so getSignInfo then returns null and
		// getShowuserinfo no longer reports 1 because of it.
		if("null".equals(signType)){
			signType = "";
		}
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					childModel.setSignType(signUserId,signType);
				}
			}
		}else {
			this.signType = signType;
		}
	}

	public String getSignType() {
		return getSignType(null);
	}

	public String getSignType(String signUserId) {
		// The extra check calls getShowuserinfo(), which calls getSignType(null); that call skips
		// this branch, so the check cannot recurse. Routing happens only when that check yields 1.
		if(multisign==1&&!TextUtils.isEmpty(signUserId)&&getShowuserinfo()==1) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					return childModel.getSignType(signUserId);
				}
			}
			return null;
		}
		return signType;
	}

	public float getSignFontSize() {
		return getSignFontSize(null);
	}

	public float getSignFontSize(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					return childModel.getSignFontSize(signUserId);
				}
			}
			// Unlike most routed getters, a miss in multi-sign mode returns the parent's own size,
			// not a zero or null value.
			return signFontSize;
		}
		return signFontSize;
	}

	public void setSignFontSize(float signFontSize) {
		// Passes null like the no-argument getter, so the value written is the value read back.
		setSignFontSize(null,signFontSize);
	}

	public void setSignFontSize(String signUserId,float signFontSize) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					childModel.setSignFontSize(signUserId,signFontSize);
				}
			}
		}else {
			this.signFontSize = signFontSize;
		}
	}

	public RectF getSignRectF() {
		return getSignRectF(null);
	}

	public RectF getSignRectF(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					return childModel.getSignRectF(signUserId);
				}
			}
			return null;
		}
		return signRectF;
	}

	public void setSignRectF(RectF signRectF) {
		setSignRectF(null,signRectF);
	}

	public void setSignRectF(String signUserId,RectF signRectF) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					childModel.setSignRectF(signUserId,signRectF);
				}
			}
		}else {
			this.signRectF = signRectF;
		}
	}

	public String getSignName() {
		return getSignName(null);
	}

	/**
	 * The signature name is stored in creator, so a routed call returns the matching child's
	 * creator.
	 */
	public String getSignName(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					return childModel.getSignName(signUserId);
				}
			}
			return null;
		}
		// Returns creator, the same field the constructor fills.
		return creator;
	}

	public void setSignName(String signName) {
		setSignName(null,signName);
	}

	public void setSignName(String signUserId,String creator) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					childModel.setSignName(signUserId,creator);
				}
			}
		}else {
			this.creator = creator;
		}
	}

	public String getSignTime() {
		return getSignTime(null);
	}

	public String getSignTime(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					return childModel.getSignTime(signUserId);
				}
			}
			return null;
		}
		return signTime;
	}

	public void setSignTime(String signTime) {
		setSignTime(null,signTime);
	}

	public void setSignTime(String signUserId,String signTime) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					childModel.setSignTime(signUserId,signTime);
				}
			}
		}else {
			this.signTime = signTime;
		}
	}

	public void setSignFontColor(int signFontColor) {
		setSignFontColor(null,signFontColor);
	}

	public void setSignFontColor(String signUserId,int signFontColor) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					childModel.setSignFontColor(signUserId,signFontColor);
				}
			}
		}else {
			this.signFontColor = signFontColor;
		}
	}

	public int getSignFontColor() {
		return getSignFontColor(null);
	}

	public int getSignFontColor(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					return childModel.getSignFontColor(signUserId);
				}
			}
			return 0;
		}
		return signFontColor;
	}

	public String getSignInfo() {
		return getSignInfo(null);
	}

	/**
	 * 根据签章类型拼接要显示的签章信息
	 */
	public String getSignInfo(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					return childModel.getSignInfo(signUserId);
				}
			}
			return null;
		}
		// An empty or null signType gives null. For example, with creator "abc" and signTime "t1",
		// "Text" gives "abc t1", "Image" gives "t1", "TextWithoutTime" gives "abc", and "Time"
		// gives "t1".
		if(TextUtils.isEmpty(signType)){
			return null;
		}
		String info = null;
		if(signType.equals("Text")){
			// String concatenation turns a null creator or signTime into "null", so "Text" with no
			// name set gives "null t1".
			info = creator + " " + signTime;
		}else if(signType.equals("Image")){
			info = signTime;
		}else if(signType.equals("TextWithoutTime")){
			info = creator;
		}else if(signType.equals("ImageWithoutTime")){
			return null;
		}else if(signType.equals("Time")){
			return signTime;
		}
		// An unrecognised non-empty type leaves info null.
		return info;
	}

	public boolean isSignSingleLine() {
		return isSignSingleLine(null);
	}

	public boolean isSignSingleLine(String signUserId) {
		//是多签并且是子批注编辑
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					return childModel.isSignSingleLine(signUserId);
				}
			}
		}else {
			return isSignSingleLine;
		}
		// Reached only in multi-sign mode when no child matches.
		return false;
	}

	public void setSignSingleLine(String signUserId,boolean signSingleLine) {
		//是多签并且是子批注编辑
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					childModel.setSignSingleLine(signUserId,signSingleLine);
				}
			}
		}else {
			this.isSignSingleLine = signSingleLine;
		}
	}

	public int getShowuserinfo() {
		// Returns 1 whenever this model's own signType is non-empty. Otherwise it returns this
		// model's own stored flag, because the null id never routes to a child.
		if(!TextUtils.isEmpty(getSignType(null))){
			return 1;
		}
		return getShowuserinfo(null);
	}

	public int getShowuserinfo(String signUserId) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					return childModel.getShowuserinfo(signUserId);
				}
			}
			// In multi-sign mode with no matching child, the result is 0.
			return 0;
		}
		return showuserinfo;
	}

	public void setShowuserinfo(String signUserId,int showuserinfo) {
		if(multisign==1&&!TextUtils.isEmpty(signUserId)) {
			for(int i=0;i<signChilds.size();i++){
				AnnotationModel childModel=signChilds.get(i);
				if(Utils.isTextMatch(childModel.getUserId(),signUserId)){
					childModel.setShowuserinfo(signUserId,showuserinfo);
				}
			}
		}else {
			this.showuserinfo = showuserinfo;
		}
	}

	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(o == null || getClass() != o.getClass()){
			return false;
		}
		AnnotationModel model = (AnnotationModel) o;
		// Only page and Id are compared, so two models on the same page with the same Id are equal
		// even if their contents differ.
		return page == model.page && Id == model.Id;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, which keeps hashing consistent with equality.
		return Objects.hash(page, Id);
	}

	public void free() {
		// The fields keep their references after this call, so the getters still return the
		// bitmaps that were handed to recycleBitmap.
		Utils.recycleBitmap(bitmap);
		Utils.recycleBitmap(signPic);
		Utils.recycleBitmap(stickyNoteBitmap);
	}
}
