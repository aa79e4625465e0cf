/*
 * Turns the core's OFD annotation records into AnnotationModel objects for outside callers, and
 * groups text runs into line lists. getAnnotationModel first asks getOFDAnnotationMode for a
 * numeric mode from the type, subtype and parameter map. It then reads the parameter map into
 * local values and builds the model. Where an OFDView is supplied, it also resolves child
 * signature annotations recursively and maps the rotation centre into view coordinates. All
 * methods are static and keep no state; steps that need a view are skipped when the view is null.
 */
package com.dorvador.ofdview.tools;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.models.AnnotationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 将OFDViewCore相关的数据进行处理加工、包装
 */
public class DataWrapper {

    /**
     * Finds the leftmost left edge and rightmost right edge over all runs, then walks the runs in
     * order. A run indented more than 5 units past the leftmost edge starts a new group. A run
     * ending more than 5 units short of the rightmost edge pushes an empty list as a break marker,
     * so the next run opens a fresh group. Example with left 10 and right 200: A(30..200) opens
     * [A], B(10..200) joins it, C(10..120) joins it and adds [], and D(30..200) drops that [] and
     * opens [D]. Empty input gives an empty list, and the result can end with an empty list.
     */
    public static List<List<OFDText>> paragraphOFDTextLine(List<OFDText> ofdTextList){
        //根据坐标不同，将OFDText分行
        List<List<OFDText>> retList = new ArrayList<>();

        // -1 marks "not yet set", so the first run's edges always seed these values.
        float left = -1;
        float right = -1;

        //求出所有文字的最左与最右位置
        for(int i=0; i<ofdTextList.size(); i++){
            OFDText ofdText = ofdTextList.get(i);
            OFDRectF rect = ofdText.getBoundary();

            if(left == -1){
                left = rect.left;
            }else{
                if(left > rect.left){
                    left = rect.left;
                }
            }

            if(right == -1){
                right = rect.right;
            }else{
                if(right < rect.right){
                    right = rect.right;
                }
            }

        }

        // The second pass relies on left and right already holding the extremes from the first
        // pass, so the two loops cannot be merged.
        for(int i=0; i<ofdTextList.size(); i++){
            OFDText ofdText = ofdTextList.get(i);
            OFDRectF rect = ofdText.getBoundary();

            // Indentation beyond 5 units is read as the first line of a new paragraph.
            if(rect.left - left >5){
                // An empty marker left by a short previous run is discarded here, so the indented
                // run does not leave an empty group behind it.
                if(retList.size()>0 && retList.get(retList.size()-1).size() == 0){
                    retList.remove(retList.size()-1);
                }
                List<OFDText> line = new ArrayList<>();
                line.add(ofdTextList.get(i));
                retList.add(line);

                // A run that stops short of the right edge ends its paragraph; the empty list
                // makes the next unindented run go into a new group instead of this one.
                if(right - rect.right >5){
                    List<OFDText> blankLine = new ArrayList<>();
                    retList.add(blankLine);
                }

            }else{
                //段落首行的左逻辑处理
                if(retList.size() == 0){
                    List<OFDText> line = new ArrayList<>();
                    line.add(ofdTextList.get(i));
                    retList.add(line);
                }else{
                    // If the last group is an empty break marker, this run fills it and becomes
                    // the first member of a new paragraph.
                    List<OFDText> line = retList.get(retList.size()-1);
                    line.add(ofdTextList.get(i));
                }

                if(right - rect.right >5){
                    List<OFDText> blankLine = new ArrayList<>();
                    retList.add(blankLine);
                }

            }
        }

        return retList;
    }

    /**
     * OFDViewCore内部使用的批注，对外提供的时候，需要进行再处理
     */
    public static AnnotationModel getAnnotationModelInside(OFDViewCore viewCore, OFDAnnotation annot){
        // Only an OFDView parent can supply the document and page mapping, so any other parent
        // yields null rather than a partial model.
        if (viewCore.getParent() != null
                && viewCore.getParent() instanceof OFDView
        ) {
            OFDView ofdView = (OFDView) viewCore.getParent();

            return getAnnotationModel(ofdView, ofdView.getDocument(), annot);
        }else{
            return null;
        }
    }

    /**
     * Convenience overload that takes the document from the view; the recursive child-signature
     * lookup below uses it.
     */
    public static AnnotationModel getAnnotationModel(OFDView ofdView, OFDAnnotation annot){
        return getAnnotationModel(ofdView, ofdView.getDocument(), annot);
    }

    /**
     * 返回对外使用的批注数据
     * @param doc 核心文档
     * @param annot 核心批注数据
     * @return data wrapper
     */
    public static AnnotationModel getAnnotationModel(OFDView ofdView, Document doc, OFDAnnotation annot){
        // A null annotation yields null, so callers and the child loop must handle a null model.
        if(annot == null){
            return null;
        }

        String type = annot.getType();
        boolean visible = annot.isVisible();
        String creator = annot.getCreator();
        String remark = annot.getRemark();
        int page = annot.getPage();
        // The mode decides which optional steps run below: text extraction, vertex parsing,
        // sticky-note boundary and sizing.
        int annotationMode = getOFDAnnotationMode(annot);

        List<OFDText> ofdTextOriginList = null;

        // textMode stays 1 unless the mode is 33, which getOFDAnnotationMode gives to
        // fixed-position, fixed-size or multi-sign annotations.
        int textMode = 1;

        //超链接批注不生成模型
        if(annotationMode == OFDView.MODE_LINK){
            return null;
        }
        // These modes mark up text on the page, so the covered characters are collected for the
        // model; all other modes leave ofdTexts null.
        if((annotationMode == OFDView.MODE_HIGH_LIGHT)
                || (annotationMode == OFDView.MODE_UNDER_LINE)
                || (annotationMode == OFDView.MODE_DELETE_LINE)
                || (annotationMode == OFDView.MODE_WAVE_LINE)
                || (annotationMode == OFDView.MODE_REVISE_REPLACE)
                || (annotationMode == OFDView.MODE_REVISE_MOVE_OUT)
                || (annotationMode == OFDView.MODE_REVISE_RECT_HIGH_LIGHT)
                || (annotationMode == OFDView.MODE_REVISE_HIGH_LIGHT)
                || (annotationMode == OFDView.MODE_REVISE_DELETE_LINE)
                || (annotationMode == OFDView.MODE_SWAP_ADJOIN)
                || (annotationMode == OFDView.MODE_SWAP_NO_ADJOIN)
                || (annotationMode == OFDView.MODE_REPLACE)
        ){
            ofdTextOriginList = PathUtils.analyseOFDTexts(doc, annot);
        }else if(annotationMode == OFDView.MODE_AREA_TEXT){
            textMode = 2;
        }

        boolean isLocked = false;

        double rotateTheta = 0.0;

        int index = -1;
        int fixSize = 0;
        int fixPosition = 0;
        int multiSign = 0;
        String boundaryStr = null;
        boolean flipHorizontally = false;
        boolean flipVertically = false;
        String horizontalAlignment = "";
        String verticalAlignment = "";
        int arrowType = 0;

        long ResId = 0;
        PointF keyPoint = null;
        String userId = null;
        String dataTag = null;
        String stampType = null;
        int stampIndex = 0;
        float lineSpacing=0.0f;
        int SignRef=0;
        boolean isStroke = false;
        String signsIdStr = null;
        int showuserinfo = 0;
        boolean signpicSingleline=false;
        float scaleRatio=1.0f;
        float signFontSize = 0.0f;
        String signType = null;
        String signName = null;
        String signTime = null;
        String verticesString=null;
        String itemRectString=null;
        float signIndent=0.0f;
        float signAfterIndent=0.0f;
        float textPaddingVertical = -1.0f;
        String name = null;
        boolean hide = false;
        float framewidth = 0.0f;
        int framecolor = 0;

        long signResourceId = 0;
        RectF signRectF = null;
        int signFontColor = 0;

        // All parameter reads share one try block, so an exception from any entry, such as
        // Float.parseFloat on a bad keyPoint value, leaves every later value at its default from
        // above.
        try {
            Map<String,String> paramsMap = annot.getParameters();

            if (paramsMap != null) {

                name = Utils.getMapString(paramsMap, "name");

                String strHide = Utils.getMapString(paramsMap, "hide");
                if(!TextUtils.isEmpty(strHide)) {
                    // Only the exact string "true" sets hide; any other non-empty value clears it.
                    hide = strHide.equals("true") ? true : false;
                }

                index = Utils.getMapInt(paramsMap,"index");
                fixSize = Utils.getMapInt(paramsMap,"fixsize");
                fixPosition = Utils.getMapInt(paramsMap,"fixposition");
                multiSign = Utils.getMapInt(paramsMap,"multisign");
                rotateTheta = Utils.getMapDouble(paramsMap, "theta");
                ResId = Utils.getMapLong(paramsMap, "ResourceId");
                boundaryStr = Utils.getMapString(paramsMap, "Boundary");
                flipHorizontally = Utils.getMapBoolean(paramsMap, "flipHorizontal");
                flipVertically = Utils.getMapBoolean(paramsMap, "flipVertical");

                horizontalAlignment = Utils.getMapString(paramsMap, "horizontalalignment");
                verticalAlignment = Utils.getMapString(paramsMap, "verticalalignment");

                arrowType = Utils.getMapInt(paramsMap, "arrowType");

                isStroke = Utils.getMapBoolean(paramsMap,"stroke");
                Utils.getMapInt(paramsMap, "framestyle");
                framecolor = Utils.getMapColor(paramsMap, "framecolor");
                framewidth = Utils.getMapFloat(paramsMap, "framewidth");
                lineSpacing = Utils.getMapFloat(paramsMap,"linespacing");
                Utils.getMapColor(paramsMap, "fillcolor");
                signsIdStr = Utils.getMapString(paramsMap, "signsid");
                showuserinfo = Utils.getMapInt(paramsMap,"showuserinfo");
                signpicSingleline = Utils.getMapBoolean(paramsMap,"signpicSingleline");
                scaleRatio = Utils.getMapFloat(paramsMap,"scaleratio");
                signFontSize = Utils.getMapFloat(paramsMap,"signFontSize");
                signType = Utils.getMapString(paramsMap,"signType");
                signName = Utils.getMapString(paramsMap,"signName");
                signTime = Utils.getMapString(paramsMap,"signTime");
                verticesString = Utils.getMapString(paramsMap, "Vertices");
                itemRectString = Utils.getMapString(paramsMap, "itemrect");
                signIndent = Utils.getMapFloat(paramsMap, "signIndent");
                signAfterIndent=Utils.getMapFloat(paramsMap, "signAfterIndent");
                signResourceId=Utils.getMapLong(paramsMap, "signResourceId");
                // A missing or empty signFontColor falls back to black rather than to 0, which
                // would be transparent.
                String str = Utils.getMapString(paramsMap, "signFontColor");
                if(!TextUtils.isEmpty(str)) {
                    try {
                        signFontColor = Color.parseColor(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                        signFontColor = Color.BLACK;
                    }
                } else {
                    signFontColor = Color.BLACK;
                }
                str = Utils.getMapString(paramsMap, "textPaddingVertical");
                if(!TextUtils.isEmpty(str))
                    textPaddingVertical = Utils.getMapFloat(paramsMap, "textPaddingVertical");
                else
                    textPaddingVertical = -1.0f;

                // signImageBoundary is "x,y,width,height" and is turned into edges: "10,20,30,40"
                // gives RectF(10,20,40,60). Any other count of parts leaves signRectF null, and
                // unparsable parts become 0 through getFloat.
                str = Utils.getMapString(paramsMap, "signImageBoundary");
                if(!TextUtils.isEmpty(str)) {
                    String[] strArr = str.split(",");
                    if (strArr.length == 4) {
                        float left = getFloat(strArr[0]);
                        float top = getFloat(strArr[1]);

                        float width = getFloat(strArr[2]);
                        float height = getFloat(strArr[3]);

                        float right = left + width;
                        float bottom = top + height;

                        signRectF = new RectF(left, top, right, bottom);
                    }
                }


                userId = Utils.getUserId(paramsMap);
                dataTag = Utils.getdataTag(paramsMap);
                // locked is compared to the raw map value, so only the String "true" locks the
                // annotation.
                isLocked = "true".equals(paramsMap.get("locked"));
                stampType = Utils.getMapString(paramsMap,"stampType");
                stampIndex = Utils.getMapInt(paramsMap,"stampIndex");

                // keyPoint is two space-separated floats, such as "12.5 30" giving
                // PointF(12.5,30); any other count of parts leaves keyPoint null.
                if (!TextUtils.isEmpty(paramsMap.get("keyPoint"))) {
                    String[] keyPointStr = paramsMap.get("keyPoint").split(" ");
                    if (keyPointStr.length == 2) {
                        float KeyX = Float.parseFloat(keyPointStr[0]);
                        float KeyY = Float.parseFloat(keyPointStr[1]);
                        keyPoint = new PointF(KeyX, KeyY);
                    }
                }

                SignRef = Utils.getMapInt(paramsMap,"SignRef");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a view the value passed to the model is 0.
        float parentWidth = (ofdView != null ? ofdView.getPageRadio(page) : 0);

        //核心的OFDRectF数据需要进行转换
        OFDRectF boundary = Utils.getRealBoundary(annot);

        // The model is built before the vertex and signature steps because those steps fill its
        // lists in place through getOperatePoints and getSignChilds.
        AnnotationModel annotationModel =
                new AnnotationModel(page, annotationMode, 0, 0.0f,
                        parentWidth, creator, userId,
                        dataTag);

        // Exchange, replace and insert-text modes carry extra geometry in the parameters: vertex
        // points and, optionally, a separate note rectangle.
        if(annotationMode == OFDView.MODE_SWAP_ADJOIN
                || annotationMode == OFDView.MODE_SWAP_NO_ADJOIN
                || annotationMode == OFDView.MODE_REPLACE
                || annotationMode == OFDView.MODE_INSERT)
        {
            if(!TextUtils.isEmpty(verticesString)){
                String[] strings = verticesString.split(" ");
                if(strings != null && strings.length>0){
                    List<PointF> lts=annotationModel.getOperatePoints();
                    // Vertices is a flat space-separated list read in pairs, so "1 2 3 4" adds
                    // (1,2) and (3,4) to the model's operate points.
                    for(int count=0;count+1<strings.length;count+=2){
                        float KeyW = Float.parseFloat(strings[count]);
                        float KeyH = Float.parseFloat(strings[count+1]);
                        lts.add(new PointF(KeyW, KeyH));
                    }

                }

            }
            if(!TextUtils.isEmpty(itemRectString)){
                OFDRectF rectF = Utils.getRectFByItemRectFString(itemRectString);
                if(rectF != null) {
                    annotationModel.setNoteBoundary(rectF);
                }
            }

        }

        // signsid is set before the appearance is parsed, and getSignsid below reads the ids back
        // from the model.
        annotationModel.setSignsid(signsIdStr);
        PathUtils.analyseAppearance(annot, annotationModel);

        PathUtils.parseTextAnnotAttr(annot, annotationModel);

        // Child signatures are looked up on the same page by id. Each is converted by a recursive
        // call and linked back through setParentAnnot.
        if (ofdView != null) {
            List<Long> signsid = annotationModel.getSignsid();
            if (signsid != null && signsid.size() > 0) {
                List<AnnotationModel> signChildList = annotationModel.getSignChilds();
                signChildList.clear();
                for (int j = 0; j < signsid.size(); j++) {
                    OFDAnnotation ofdAnnot = ofdView.getOFDAnnotationByID(page, signsid.get(j));
                    // Skipping the annotation's own id keeps it from being listed as its own
                    // child, which would recurse without end.
                    if (ofdAnnot != null && ofdAnnot.getId() != annot.getId())
                    {
                        AnnotationModel startAnnotation = getAnnotationModel(ofdView, ofdAnnot);
                        startAnnotation.setParentAnnot(annotationModel);
                        signChildList.add(startAnnotation);
                    }
                }
                annotationModel.setSignChilds(signChildList);
            }
        }

        // Having any child signature forces multisign to 1, even if the parameter said otherwise.
        if (annotationModel.getSignChilds().size() > 0) {
            multiSign = 1;
        }

        annotationModel.setId(annot.getId());
        annotationModel.setScaleRatio(scaleRatio);
        annotationModel.setOfdTexts(ofdTextOriginList);
        annotationModel.setType(type);
        annotationModel.setFixPosition(fixPosition);
        annotationModel.setFixSize(fixSize);
        // Only set when the parameter was present, so the model keeps its own default otherwise.
        if(textPaddingVertical != -1)
            annotationModel.setTextPaddingVertical(textPaddingVertical);
        annotationModel.setCreator(annot.getCreator());
        annotationModel.setLock(isLocked);
        annotationModel.setParameters(annot.getParameters());
        annotationModel.setIndex(index);
        annotationModel.setShowuserinfo(null,showuserinfo);
        annotationModel.setMultisign(multiSign);
        annotationModel.setVisible(visible);

        if(!TextUtils.isEmpty(signType)) {
            annotationModel.setSignSingleLine(null,signpicSingleline);
            annotationModel.setSignFontSize(signFontSize);
            annotationModel.setSignType(signType);
            annotationModel.setSignName(signName);
            annotationModel.setSignTime(signTime);
            annotationModel.setSignResId(signResourceId);
            annotationModel.setSignIndent(signIndent);
            annotationModel.setSignAfterIndent(signAfterIndent);
            annotationModel.setSignFontColor(signFontColor);
            annotationModel.setSignRectF(signRectF);
        }
        annotationModel.setHide(hide);
        annotationModel.setLinespacing(lineSpacing);
        annotationModel.setRemark(remark);
        annotationModel.setTheta(rotateTheta);

        annotationModel.setKeyPoint(keyPoint);
        annotationModel.setFrameColor(framecolor);
        annotationModel.setFramewidth(framewidth);
        annotationModel.setNameID(name);
        annotationModel.setLastModDate(annot.getLastModDate());
        annotationModel.setArrowType(arrowType);
        annotationModel.setVerticalRotate(flipVertically);
        annotationModel.setHorizontalRotate(flipHorizontally);
        annotationModel.setTextStroke(isStroke);

        annotationModel.setTextMode(textMode);

        annotationModel.setStampType(stampType);
        annotationModel.setStampIndex(stampIndex);

        annotationModel.setSignatureId(SignRef);
        annotationModel.setHorizontAlalignment(horizontalAlignment);
        annotationModel.setVerticalAlignment(verticalAlignment);

        //处理好内容自适应情况下，boundary的数据有所不同。
        if(ofdView != null) {
            //批注内容尺寸的RectF，用于确定真实旋转中心，会根据内容自适应情况而有不同
            OFDRectF noteRealBoundary = new OFDRectF(boundary);

            // With content-box display, page coordinates are shifted by the content box's top-left
            // corner before they are mapped to the view. Without page info for this page, no shift
            // is made.
            if(ofdView.isContentBox()){
                PageWH pageWH = ofdView.getPageInfoMap().get(page);

                if(pageWH != null){
                    noteRealBoundary.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
                }
            }

            //批注在手机端UI的坐标
            float[] UICenterPos = ofdView.getZoomXYPage(page, noteRealBoundary.centerX(), noteRealBoundary.centerY());
            // The rotation centre comes from the boundary from getRealBoundary, before any
            // sticky-note replacement below, and is stored in view coordinates.
            annotationModel.setRotateCenterX(UICenterPos[0]);
            annotationModel.setRotateCenterY(UICenterPos[1]);
        }

        annotationModel.setPage(page);

        // A freshly built model is marked unmodified, so only later edits set the flag.
        annotationModel.setModify(false);

        // Modes 50 and 51 are the sticky notes that getOFDAnnotationMode derives from NoteType or
        // a StickyNote subtype. Their boundary comes from the Boundary parameter when present, and
        // only mode 50 stores the resource id.
        if(annotationMode == OFDView.MODE_NOTE_PEN || annotationMode == OFDView.MODE_NOTE_TEXT){
            if(annotationMode == OFDView.MODE_NOTE_PEN){
                annotationModel.setStickyResourceId(ResId);
            }

            //便签使用参数中的Boundary转换成RectF
            if(!TextUtils.isEmpty(boundaryStr)){
                boundary = Utils.getStickyRealBoundary(boundaryStr);
            }
        }
        annotationModel.setBoundary(boundary);

        // A mode 50 note cannot shrink below its loaded size, while a mode 51 note uses the core's
        // minimum text-note size. Both take their colours from the view per mode.
        if (ofdView != null && (annotationMode == OFDView.MODE_NOTE_PEN || annotationMode == OFDView.MODE_NOTE_TEXT)) {
            if(annotationMode == OFDView.MODE_NOTE_PEN){
                annotationModel.setMinWidth(boundary.width());
                annotationModel.setMinHeight(boundary.height());
            }else{
                annotationModel.setMinWidth(ofdView.getOfdViewCore().getMinTextNoteAnnotWidth());
                annotationModel.setMinHeight(ofdView.getOfdViewCore().getMinTextNoteAnnotHeight());
            }

            annotationModel.setNoteBgColor(ofdView.getAnnotBgColor(annotationMode));
            annotationModel.setNoteTitleBgColor(ofdView.getAnnotTitleBgColor(annotationMode));
            annotationModel.setNoteStrokeColor(ofdView.getAnnotNoteStrokeColor(annotationMode));
            annotationModel.setNoteStrokeSelectColor(ofdView.getAnnotNoteStrokeSelectColor(annotationMode));

        }
        // These flags are always reset on a fresh model, so a converted annotation is saved and
        // draws its box by default.
        annotationModel.setNoSave(false);
        annotationModel.setDrawBox(true);//默认显示
        return annotationModel;
    }

    /**
     * Assigns a mode in three passes: a switch on type and subtype, a subtype refinement for Link
     * and Stamp, then parameter overrides applied in order. Later passes win, so a Stamp with
     * subtype FreeText becomes 27, and with fixsize "1" it ends as 33.
     */
    public static int getOFDAnnotationMode(OFDAnnotation annot){
        // 100 is returned when no rule matches, for example for an unknown type or a Stamp with an
        // unlisted subtype.
        int annotationMode = OFDView.MODE_OTHER;
        String type = annot.getType();
        String subtype = annot.getSubtype();

        switch (type) {
            case "Highlight":
                if ("Highlight".equals(subtype)) {
                    //划线批注，高亮
                    annotationMode = OFDView.MODE_HIGH_LIGHT;
                } else if ("AddRevisions".equals(subtype)) {
                    //修订，增加
                    annotationMode = OFDView.MODE_REVISE_HIGH_LIGHT;
                } else if ("RectHighlight".equals(subtype)) {
                    //高亮区域
                    annotationMode = OFDView.MODE_REVISE_RECT_HIGH_LIGHT;
                }

                break;
            case "Strikeout":
                if ("Strikeout".equals(subtype)) {
                    //删除线
                    annotationMode = OFDView.MODE_DELETE_LINE;
                } else if ("DelRevisions".equals(subtype)) {
                    //修订，删除
                    annotationMode = OFDView.MODE_REVISE_DELETE_LINE;
                } else if ("Replace".equals(subtype)) {
                    // A Replace strikeout becomes 20 without an itemrect parameter and 48 with
                    // one; InsertLine below splits into 19 and 49 the same way.
                    if (TextUtils.isEmpty(Utils.getMapString(annot.getParameters(), "itemrect"))) {
                        annotationMode = OFDView.MODE_REVISE_REPLACE;
                    } else {
                        annotationMode = OFDView.MODE_REPLACE;
                    }
                } else if ("RectHighlight".equals(subtype)) {
                    annotationMode = OFDView.MODE_REVISE_RECT_HIGH_LIGHT;
                }
                break;
            case "Underline":
                if ("Underline".equals(subtype)) {
                    //下划线
                    annotationMode = OFDView.MODE_UNDER_LINE;
                }
                break;
            case "Path":
                if ("Rectangle".equals(subtype)) {//矩形
                    annotationMode = OFDView.MODE_RECTANGLE;
                } else if ("Oval".equals(subtype)) {//椭圆
                    annotationMode = OFDView.MODE_OVAL;
                } else if ("Line".equals(subtype)) {//直线
                    annotationMode = OFDView.MODE_LINE;
                } else if ("Exchange".equals(subtype)) {
                    // An Exchange path becomes 46 only when exsubtype is exactly "exchange"; any
                    // other or missing value gives 47.
                    String exComp = Utils.getMapString(annot.getParameters(), "exsubtype");
                    if ("exchange".equals(exComp)) {
                        annotationMode = OFDView.MODE_SWAP_ADJOIN;//文字交换
                    } else {
                        annotationMode = OFDView.MODE_SWAP_NO_ADJOIN;
                    }
                } else if ("Replace".equals(subtype)) {//文字替换
                    annotationMode = OFDView.MODE_REPLACE;
                } else if ("Arrow".equals(subtype)) {//箭头
                    annotationMode = OFDView.MODE_ARROW;
                } else if ("Pencil".equals(subtype) || "Tablet".equals(subtype)) {
                    //铅笔，手写
                    annotationMode = OFDView.MODE_PEN_SVG;
                } else if ("InsertLine".equals(subtype)) {
                    //插入
                    if (TextUtils.isEmpty(Utils.getMapString(annot.getParameters(), "itemrect"))) {
                        //插入线
                        annotationMode = OFDView.MODE_REVISE_INSERT;
                    } else {
                        //带itemrect的插入文字
                        annotationMode = OFDView.MODE_INSERT;
                    }
                } else if("Movedout".equals(subtype)){//移出
                    annotationMode = OFDView.MODE_REVISE_MOVE_OUT;
                }else if("MovedIn".equals(subtype)){//移入
                    annotationMode = OFDView.MODE_REVISE_MOVE_IN;
                }
                break;
            case "Link":
                // 40 is the mode that getAnnotationModel rejects; a Link keeps it unless the
                // subtype pass below matches.
                annotationMode = OFDView.MODE_LINK;
                break;
            case "SignaturePen":
                annotationMode = OFDView.MODE_PEN;
                break;
            case "Watermark":
                if("Purpose".equals(subtype)){
                    annotationMode = OFDView.MODE_PURPOSE;
                }else{
                    annotationMode = OFDView.MODE_WATER_MARK;//水印
                }
                break;
            // Stamp sets nothing here; its mode comes only from the subtype pass below.
            case "Stamp":

                break;
            case "Squiggly":
                if ("Squiggly".equals(subtype)) {
                    annotationMode = OFDView.MODE_WAVE_LINE;
                }
                break;
            default:

                break;
        }

        //链接与图章批注再按子类型细分
        if ("Link".equals(type) || "Stamp".equals(type)) {
            if ("Picture".equals(subtype)) {
                annotationMode = OFDView.MODE_INSERT_PIC;
            } else if ("SignName".equals(subtype)) {
                annotationMode = OFDView.MODE_SIGN_NAME;
            } else if ("Chapter".equals(subtype)) {
                annotationMode = OFDView.MODE_STAMP;
            } else if ("FreeText".equals(subtype)) {
                annotationMode = OFDView.MODE_INSERT_TEXT;
            } else if ("NoteBox".equals(subtype)) {
                annotationMode = OFDView.MODE_NOTE_BOX;
            } else if ("Pencil".equals(subtype) || "Tablet".equals(subtype)) {
                annotationMode = OFDView.MODE_PEN;
            } else if ("Stamp".equals(subtype)) {
                annotationMode = OFDView.MODE_STAMP_PIC;
            } else if ("StickyNote".equals(subtype)) {
                annotationMode = OFDView.MODE_NOTE_PEN;
            }
        }

        // Parameter overrides run last. A parse error, such as a non-numeric fixsize in
        // Integer.parseInt, is caught and keeps the mode reached so far, skipping the remaining
        // overrides.
        try{
            Map<String, String> paramsMap = annot.getParameters();

            if(paramsMap != null) {
                String fixsize = Utils.getMapString(paramsMap, "fixsize");
                String fixPosition = Utils.getMapString(paramsMap, "fixposition");

                // scaleText gives 39, but a fixed position, fixed size or multisign setting after
                // it replaces that with 33.
                if(!TextUtils.isEmpty(paramsMap.get("textmode"))) {
                    if (("scaleText").equals(paramsMap.get("textmode"))) {
                        //批注可根据内容决定大小
                        annotationMode = OFDView.MODE_EQUAL_SCALE_TEXT;
                    }
                }
                //固定位置、固定大小或多签的批注
                if (!TextUtils.isEmpty(fixPosition) && Integer.parseInt(fixPosition) == 1) {
                    annotationMode = OFDView.MODE_AREA_TEXT;
                }
                if (!TextUtils.isEmpty(fixsize) && Integer.parseInt(fixsize) == 1) {
                    annotationMode = OFDView.MODE_AREA_TEXT;
                }
                if (Utils.getMapInt(paramsMap, "multisign") == 1) {
                    annotationMode = OFDView.MODE_AREA_TEXT;
                }

                // NoteType is checked last, so a HandWritten or TextInput note type, compared
                // without case, overrides every earlier mode.
                if(!TextUtils.isEmpty(paramsMap.get("NoteType"))) {
                    String noteType = paramsMap.get("NoteType");
                    if("HandWritten".equalsIgnoreCase(noteType)) {
                        annotationMode = OFDView.MODE_NOTE_PEN;//手写便签
                    }else if("TextInput".equalsIgnoreCase(noteType)) {
                        //文字便签
                        annotationMode = OFDView.MODE_NOTE_TEXT;
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }


        return annotationMode;
    }

    /**
     * Returns 0 and prints the stack trace when the string is not a float, so a bad
     * signImageBoundary part becomes a 0 coordinate instead of dropping the rectangle.
     */
    private static float getFloat(String val) {
        float r = 0;
        try {
            r = Float.parseFloat(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }
}
