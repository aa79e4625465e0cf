/*
 * Wraps a native OFD/CEB document engine in one Java object per session. The static initializer
 * loads the JNI library. Each instance gets a native context handle when it is constructed and
 * passes that handle to every call it makes on the JniApi, JniDom, JniRender, JniAnnot,
 * JniSignature, JniCertificate and JniInvoice helpers. The handle in apiCtx is the only shared
 * state. Every instance method checks it first and returns a sentinel (null, 0, -1, false, or
 * simply returns) once it is zero. A session opens a document through an openFile overload,
 * queries or edits it, saves or exports it, and ends with close(), after which every call returns
 * its sentinel.
 */
package com.dorvador.api;

import java.io.Serializable;

public class OfdApi implements Serializable {

	static {
		// Runs once, when the class is first initialized, so the native library is bound before
		// any field initializer or static method calls into it. If loadLibrary throws, class
		// initialization fails and no instance can be made. The JVM resolves the name against
		// java.library.path and adds the platform's file prefix and suffix.
		System.out.println("Library load start");
		System.loadLibrary("jniofdapi");
		System.out.println("Library load finish");
	}

	/**
	 * Must stay declared above apiCtx. Java runs field initializers in textual order, so moving
	 * this line below the next one would make CreateApiContext run on a null reference and throw
	 * NullPointerException during construction.
	 */
	private JniApi jniApi = new JniApi();
	/**
	 * Created anew for every instance; zero means there is no context, either because creation
	 * returned zero or because close() ran. Every call below that takes apiCtx is behind a zero
	 * check, so a zero handle is never passed to native code.
	 */
	private long apiCtx = jniApi.CreateApiContext();

	/**
	 * Each public method below picks one of these helpers for its call and passes apiCtx first.
	 * jniApi alone also creates and destroys the handle itself.
	 */
	private JniDom jniDom = new JniDom();
	private JniRender jniRender = new JniRender();
	private JniAnnot jniAnnot = new JniAnnot();
	private JniSignature jniSignature = new JniSignature();
	private JniCertificate jniCertificate = new JniCertificate();
	private JniInvoice jniInvoice = new JniInvoice();

	/**
	 * 获取接口上下文Id
	 */
	public long getApiCtx() {
		// Returns 0 after close() or if creation failed. A value read before close() keeps its old
		// number even though close() has destroyed that context.
		return this.apiCtx;
	}

	/**
	 * 设置环境变量
	 * 
	 * @param name  变量名称
	 * @param value 变量值
	 */
	public static void SetEnv(String name, String value) {
		// Static and handle-free: it forwards straight to JniApi, so it can run before any OfdApi
		// instance exists. The static initializer has still loaded the library by then.
		JniApi.SetEnv(name, value);
	}

	/**
	 * 初始化运行环境
	 * 
	 * @param params 初始化Json参数
	 */
	public static Result Init(String params) {
		// The native Result is returned unchanged, and params is not checked here. The call
		// touches no instance context.
		return JniApi.Init(params);
	}

	/**
	 * 释放运行环境
	 */
	public static void Dispose() {
		// Does not close any OfdApi instance or zero its apiCtx field; each instance's handle is
		// released only through its own close().
		JniApi.Dispose();
	}

	/**
	 * 打开OFD或CEB文档
	 * 
	 * @param path 文档全路径
	 */
	public Result openFile(String path, String password) {
		// The openFile overloads differ only in the source handed to native code: a path, a byte
		// array, an OFDStream or an OFDOnline. All of them return null rather than a Result when
		// the context is gone, so callers must test for null as well as inspect the Result.
		if (this.apiCtx == 0) {
			return null;
		}
		return jniApi.OpenFile(this.apiCtx, path, password);
	}

	/**
	 * 打开OFD或CEB文档
	 * 
	 * @param buff     文档内容
	 * @param password 文档密码
	 */
	public Result openFile(byte[] buff, String password) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniApi.OpenBuffer(this.apiCtx, buff, password);
	}

	/**
	 * 打开OFD或CEB文档流
	 * 
	 * @param stream   文档流
	 * @param password 文档密码
	 */
	public Result openFile(OFDStream stream, String password) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniApi.OpenStream(this.apiCtx, stream, password);
	}

	/**
	 * 打开OFD或CEB文档
	 * 
	 * @param becanjson 类型为OFDOnline
	 * @param password  文档密码
	 */
	public Result openFile(OFDOnline becanjson, String password) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniApi.OpenOnline(this.apiCtx, becanjson, password);
	}

	/**
	 * 保存OFD或CEB文档
	 * 
	 * @param params 保存参数
	 */
	public Result save(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		// Passes no destination, unlike saveToFile, saveToBuffer and saveToStream below, which
		// name the target. All four return null after close().
		return jniApi.Save(this.apiCtx, params);
	}

	/**
	 * 保存OFD或CEB文档到指定目录
	 * 
	 * @param path   文档路径
	 * @param params 保存参数
	 */
	public Result saveToFile(String path, String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniApi.SaveToFile(this.apiCtx, path, params);
	}

	/**
	 * 保存OFD或CEB文档为buffer
	 * 
	 * @param params 保存参数
	 */
	public Result saveToBuffer(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniApi.SaveToBuffer(this.apiCtx, params);
	}

	/**
	 * 保存OFD或CEB文档为文档流
	 * 
	 * @param stream 文档流
	 * @param params 保存参数
	 */
	public Result saveToStream(OFDStream stream, String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniApi.SaveToStream(this.apiCtx, stream, params);
	}

	/**
	 * 导出OFDResult
	 * 
	 * @param params 导出参数,Pdf-导出为PDF；CebCompress-导出为CEB压缩版；CebUncompress-导出为CEB非压缩版；OfdDomDoc-导出为DomDoc；
	 */
	public Result exportToBuffer(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniApi.ExportToBuffer(this.apiCtx, params);
	}

	/**
	 * 导出OFDResult
	 * 
	 * @param params 导出参数,Pdf-导出为PDF；CebCompress-导出为CEB压缩版；CebUncompress-导出为CEB非压缩版；OfdDomDoc-导出为DomDoc；
	 */
	public Result exportToFile(String localPath, String type, String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		// Takes the target format as a separate type string alongside params, whereas
		// exportToBuffer and exportToStream pass params alone.
		return jniApi.ExportToFile(this.apiCtx, localPath, type, params);
	}

	/**
	 * 导出OFDResult
	 * 
	 * @param params 导出参数,Pdf-导出为PDF；CebCompress-导出为CEB压缩版；CebUncompress-导出为CEB非压缩版；OfdDomDoc-导出为DomDoc；
	 */
	public Result exportToStream(OFDStream stream, String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniApi.ExportToStream(this.apiCtx, stream, params);
	}

	/**
	 * 获取最后一次操作错误码
	 */
	public int getErrorCode() {
		// -1 means "no context" at this level. It cannot be told apart from a native error code of
		// -1.
		if (this.apiCtx == 0) {
			return -1;
		}
		return jniApi.GetErrorCode(this.apiCtx);
	}

	/**
	 * 关闭释放内存
	 */
	public void close() {
		// The zero check makes a second call do nothing, so close() may be reached from more than
		// one cleanup path.
		if (this.apiCtx != 0) {
			// Close runs while the context is still live. Reversing these two calls would hand
			// Close a handle that has already been given to DestoryApiContext.
			jniApi.Close(this.apiCtx);
			jniApi.DestoryApiContext(this.apiCtx);
			// Zeroing the field is what makes every other method return its sentinel from now on.
			// Without it, later calls would pass the destroyed handle to native code.
			this.apiCtx = 0L;
		}
	}

	/**
	 * 根据模板新建OFD或CEB文档
	 * 
	 * @param localPath 模板路径
	 * @param password  模板密码
	 */
	public Result createDocument(String localPath, String password) {
		if (this.apiCtx == 0) {
			return null;
		}
		// Goes through jniDom rather than jniApi, unlike the openFile overloads, but uses the same
		// context and the same null-on-no-context rule.
		return jniDom.CreateDocument(this.apiCtx, localPath, password);
	}

	/**
	 * OFD文档拆分为CEB
	 * 
	 * @param params 拆分参数
	 */
	public Result docSplit(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.DocSplit(this.apiCtx, params);
	}

	/**
	 * 获取文档页数
	 */
	public int getPageCount() {
		if (this.apiCtx == 0) {
			return 0;
		}
		// Returns 0 after close(), which is indistinguishable from a document with no pages. Check
		// getApiCtx() first if the difference matters.
		return jniDom.GetPageCount(this.apiCtx);
	}

	/**
	 * 获取页面信息
	 * 
	 * @param index  页面索引
	 * @param params 页面信息参数
	 */
	public Result getPageInfo(int index, String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.GetPageInfo(this.apiCtx, index, params);
	}

	/**
	 * 获取文档标准元数据
	 */
	public Result getStandardMetadata() {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.GetStandardMetadata(this.apiCtx);
	}

	/**
	 * 获取文档自定义元数据
	 * 
	 * @param name 元数据名称
	 */
	public Result getCustomMetadata(String name) {
		if (apiCtx == 0) {
			return null;
		}
		return jniDom.GetCustomMetadata(this.apiCtx, name);
	}

	/**
	 * 增加元数据
	 * 
	 * @param params 元数据参数
	 */
	public Result addCustomMetadata(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniDom.AddCustomMetadata(this.apiCtx, params);
	}

	/**
	 * 设置元数据
	 * 
	 * @param params 元数据参数
	 */
	public Result processMetadata(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniDom.ProcessMetadata(this.apiCtx, params);
	}

	/**
	 * 获取字体列表
	 */
	public Result getFontList() {
		if (apiCtx == 0) {
			return null;
		}
		return jniDom.GetFontList(this.apiCtx);
	}

	/**
	 * 获取文档元数据
	 */
	public Result getAllMetadata() {
		if (apiCtx == 0) {
			return null;
		}
		return jniDom.GetAllMetadata(this.apiCtx);
	}

	/**
	 * 获取附件数量
	 */
	public int getAttachmentCount() {
		if (apiCtx == 0) {
			return 0;
		}
		// Same 0 sentinel as getPageCount, so a closed instance reports no attachments rather than
		// failing.
		return jniDom.GetAttachmentCount(this.apiCtx);
	}

	/**
	 * 获取附件信息
	 * 
	 * @param params 附件信息参数
	 */
	public Result getAttachmentInfo(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniDom.GetAttachmentInfo(this.apiCtx, params);
	}

	/**
	 * 导出OFD或CEB文档附件
	 * 
	 * @param params 导出参数
	 */
	public Result exportAttachmentToFile(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniDom.ExportAttachmentToFile(this.apiCtx, params);
	}

	/**
	 * 查找文本
	 * 
	 * @param params 查找参数
	 */
	public Result selectText(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniDom.SelectText(this.apiCtx, params);
	}

	/**
	 * 删除页面
	 * 
	 * @param params 删除页面参数
	 */
	public Result removePages(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniDom.RemovePages(this.apiCtx, params);
	}

	/**
	 * 添加资源
	 * 
	 * @param params 资源参数
	 */
	public Result addResource(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.AddResource(this.apiCtx, params);
	}

	/**
	 * 获取图片等多媒体资源
	 * 
	 * @param mediaId 多媒体资源ID
	 */
	public Result getMediaResource(long mediaId) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.GetMediaResource(this.apiCtx, mediaId);
	}

	/**
	 * 设置图片等多媒体资源
	 * 
	 * @param mediaId 多媒体资源ID
	 * @param path    多媒体资源路径
	 * @param params  多媒体资源信息参数
	 */
	public Result resetMediaResource(long mediaId, String path, String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.ResetMediaResource(this.apiCtx, mediaId, path, params);
	}

	/**
	 * 添加书签
	 * 
	 * @param params 添加书签参数
	 */
	public Result addBookmark(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.AddBookmark(this.apiCtx, params);
	}

	/**
	 * 获取书签列表
	 * 
	 * @param params 获取书签列表参数
	 */
	public Result getBookmark(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.GetBookmark(this.apiCtx, params);
	}

	/**
	 * 修改书签
	 * 
	 * @param params 修改书签参数
	 */
	public Result modifyBookmark(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.ModifyBookmark(this.apiCtx, params);
	}

	/**
	 * 删除书签
	 * 
	 * @param params 删除书签参数
	 */
	public Result removeBookmark(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.RemoveBookmark(this.apiCtx, params);
	}

	/**
	 * 获取大纲列表
	 * 
	 * @param params 获取大纲列表参数
	 */
	public Result getOutline(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.GetOutline(this.apiCtx, params);
	}

	/**
	 * 删除大纲
	 * 
	 * @param params 删除大纲参数
	 */
	public Result removeOutline(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.RemoveOutline(this.apiCtx, params);
	}

	/**
	 * 获取OFD或CEB权限
	 */
	public Result getPermissions() {
		if (apiCtx == 0) {
			return null;
		}
		return jniDom.GetPermissions(this.apiCtx);
	}

	/**
	 * 写入盖章的OFD数据
	 * 
	 * @param params 盖章参数
	 */
	public Result insertDocument(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.InsertDocument(this.apiCtx, params);
	}

	/**
	 * 文本查找
	 * 
	 * @param params 查找参数
	 */
	public Result searchText(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		// The search parameters travel as one string passed through unchanged. Its matching stop
		// call below takes only the context, no search identifier.
		return jniDom.SearchText(this.apiCtx, params);
	}

	/**
	 * 停止文本查找
	 */
	public Result stopSearchText() {
		if (this.apiCtx == 0) {
			return null;
		}
		// Only apiCtx is passed, so this call can reach only whatever search state native code
		// keeps for this instance's context.
		return jniDom.StopSearchText(this.apiCtx);
	}

	/**
	 * 设定最大缓存页面数量
	 * 
	 * @param maxCount 缓存页面数量
	 */
	public Result setMaxCacheCount(int maxCount) {
		if (apiCtx == 0) {
			return null;
		}
		// maxCount is not range-checked here; zero or negative values reach native code as they
		// are.
		return jniDom.SetMaxCacheCount(this.apiCtx, maxCount);
	}

	/**
	 * 获取自定义标签
	 */
	public Result getSemantics() {
		if (this.apiCtx == 0) {
			return null;
		}
		// The public and native names differ: getSemantics calls GetCustomTags, and
		// getSemanticsRects below calls GetPageObjectJson, passing the page index and object type
		// through unchanged.
		return jniDom.GetCustomTags(this.apiCtx);
	}

	/**
	 * 获取页面图形对象
	 * 
	 * @param index 页面索引
	 * @param type  页面图形对象类型-图片对象、用户标签对象、文本对象
	 */
	public Result getSemanticsRects(int index, int type) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.GetPageObjectJson(this.apiCtx, index, type);
	}

	/**
	 * 根据PageId获取页面序号
	 * 
	 * @param pageId PageID
	 */
	public int getPageIndexByPageID(int pageId) {
		if (apiCtx == 0) {
			return 0;
		}
		// Returns 0 without a context, which looks like an ordinary page index. A closed instance
		// therefore maps every pageId to index 0 without any error.
		return jniDom.GetPageIndexByPageID(this.apiCtx, pageId);
	}

	/**
	 * 获取音视频列表
	 * 
	 * @param index 页面索引
	 */
	public Result getAVIActions(int index) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.GetAVIActions(this.apiCtx, index);
	}

	/**
	 * 判断文档类型(ofd、ceb等)
	 * 
	 * @param path 文档路径
	 */
	public int getFileType(String path) {
		if (this.apiCtx == 0) {
			return -1;
		}
		// Returns -1 without a context. The path, byte-array and stream overloads each call a
		// separate native entry point with the source passed explicitly.
		return jniDom.GetFileType(this.apiCtx, path);
	}

	/**
	 * 判断文档类型(ofd、ceb等)
	 * 
	 * @param buff 文档内容
	 */
	public int getFileType(byte[] buff) {
		if (this.apiCtx == 0) {
			return -1;
		}
		return jniDom.GetFileTypeByBuffer(this.apiCtx, buff);
	}

	/**
	 * 判断文档类型(ofd、ceb等)
	 * 
	 * @param stream 文档流
	 */
	public int getFileType(OFDStream stream) {
		if (this.apiCtx == 0) {
			return -1;
		}
		return jniDom.GetFileTypeByStreamReader(this.apiCtx, stream);
	}

	/**
	 * 获取多国密文档数据(签名数据、信封数据等)
	 * 
	 * @param path    文档路径
	 * @param through 是否透出数据铭文
	 */
	public Result getFileMBBlockDataByFile(String path, String password, boolean through) {
		if (this.apiCtx == 0) {
			return null;
		}
		// These three methods take their own source and password instead of using an opened
		// document. through is forwarded as given.
		return jniDom.GetFileMBBlockDataByFile(this.apiCtx, path, password, through);
	}

	/**
	 * 获取多国密文档数据(签名数据、信封数据等)
	 * 
	 * @param buff    文档内容
	 * @param through 是否透出数据铭文
	 */
	public Result getFileMBBlockDataByBuffer(byte[] buff, String password, boolean through) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.GetFileMBBlockDataByBuffer(this.apiCtx, buff, password, through);
	}

	/**
	 * 获取多国密文档数据(签名数据、信封数据等)
	 * 
	 * @param stream  文档流
	 * @param through 是否透出数据铭文
	 */
	public Result getFileMBBlockDataByStream(OFDStream stream, String password, boolean through) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.GetFileMBBlockDataStreamReader(this.apiCtx, stream, password, through);
	}

	/**
	 * 获取文档参数
	 * 
	 * @param decode 是否需要对参数的value部分做base64解码
	 */
	public Result getDocParamter(boolean decode) {
		if (this.apiCtx == 0) {
			return null;
		}
		// No base64 work is done on the Java side; decode is only forwarded.
		return jniDom.GetDocParamter(this.apiCtx, decode);
	}

	/**
	 * 设置文档参数
	 * 
	 * @param name   文档参数名称
	 * @param encode 是否需要对参数的value部分做base64编码
	 */
	public boolean setDocParamter(String name, boolean encode) {
		if (this.apiCtx == 0) {
			return false;
		}
		// Takes only a name and the encode flag, with no value argument. Returns false both when
		// there is no context and whenever native code returns false.
		return jniDom.SetDocParamter(this.apiCtx, name, encode);
	}

	/**
	 * 移除文档参数
	 * 
	 * @param name   文档参数名称
	 * @param decode 是否需要对参数的value部分做base64解码
	 */
	public boolean removeDocParamter(String name, boolean decode) {
		if (this.apiCtx == 0) {
			return false;
		}
		return jniDom.RemoveDocParamter(this.apiCtx, name, decode);
	}

	/**
	 * 获取ofd.xml文档数据
	 * 
	 * @param decode 是否需要对参数的value部分做base64解码
	 */
	public Result getDocExtended(boolean decode) {
		if (this.apiCtx == 0) {
			return null;
		}
		// Like getDocParamter, this passes the flag through and returns null after close();
		// setDocExtended below returns false in that case instead.
		return jniDom.GetDocExtended(this.apiCtx, decode);
	}

	/**
	 * 设置ofd.xml文档数据
	 * 
	 * @param value  Element节点数据
	 * @param encode 是否需要对参数的value部分做base64编码
	 */
	public boolean setDocExtended(String value, boolean encode) {
		if (this.apiCtx == 0) {
			return false;
		}
		return jniDom.SetDocExtended(this.apiCtx, value, encode);
	}

	/**
	 * 获取文档摘要
	 * 
	 * @param through 是否透出数据铭文
	 */
	public Result getFileAbstract(boolean through) {
		if (this.apiCtx == 0) {
			return null;
		}
		// This form passes only the context and the flag, so it reads from whatever the context
		// holds. The ByFile, ByBuffer and ByStreamReader forms below supply their own source.
		return jniDom.GetFileAbstract(this.apiCtx, through);
	}

	/**
	 * 获取文档摘要
	 * 
	 * @param path    文档路径
	 * @param through 是否透出数据铭文
	 */
	public Result getFileAbstractByFile(String path, boolean through) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.GetFileAbstractByFile(this.apiCtx, path, through);
	}

	/**
	 * 获取文档摘要
	 * 
	 * @param buff    文档内容
	 * @param through 是否透出数据铭文
	 */
	public Result getFileAbstractByBuffer(byte[] buff, boolean through) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.GetFileAbstractByBuffer(this.apiCtx, buff, through);
	}

	/**
	 * 获取文档摘要
	 * 
	 * @param stream  文档流
	 * @param through 是否透出数据铭文
	 */
	public Result getFileAbstractByStreamReader(OFDStream stream, boolean through) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniDom.GetFileAbstractByStreamReader(this.apiCtx, stream, through);
	}

	/**
	 * ofd、ceb等文档的加密算法
	 */
	public int getDecryptType() {
		if (this.apiCtx == 0) {
			return 0;
		}
		// Returns 0 without a context. A native answer of 0 looks the same, so a 0 here does not
		// by itself mean the context is gone.
		return jniDom.GetDecryptType(this.apiCtx);
	}

	/**
	 * ofd、ceb等文档的加密算法
	 * 
	 * @param path 文档路径
	 */
	public int getDecryptTypeByFile(String path) {
		if (this.apiCtx == 0) {
			return 0;
		}
		return jniDom.GetDecryptTypeByFile(this.apiCtx, path);
	}

	/**
	 * ofd、ceb等文档的加密算法
	 * 
	 * @param buff 文档内容
	 */
	public int getDecryptTypeByBuffer(byte[] buff) {
		if (this.apiCtx == 0) {
			return 0;
		}
		return jniDom.GetDecryptTypeByBuffer(this.apiCtx, buff);
	}

	/**
	 * ofd、ceb等文档的加密算法
	 * 
	 * @param stream 文档流
	 */
	public int getDecryptTypeByStreamReader(OFDStream stream) {
		if (this.apiCtx == 0) {
			return 0;
		}
		return jniDom.GetDecryptTypeByStreamReader(this.apiCtx, stream);
	}

	/**
	 * 获取OFD的解密次数
	 */
	public int getDecryptLayerCount() {
		if (this.apiCtx == 0) {
			return 0;
		}
		// Same four-way split as getDecryptType: the context alone, or an explicit path, buffer or
		// stream. All four return 0 without a context.
		return jniDom.GetDecryptLayerCount(this.apiCtx);
	}

	/**
	 * 获取OFD的解密次数
	 * 
	 * @param path 文档路径
	 */
	public int getDecryptLayerCountByFile(String path) {
		if (this.apiCtx == 0) {
			return 0;
		}
		return jniDom.GetDecryptLayerCountByFile(this.apiCtx, path);
	}

	/**
	 * 获取OFD的解密次数
	 * 
	 * @param buff 文档内容
	 */
	public int getDecryptLayerCountByBuffer(byte[] buff) {
		if (this.apiCtx == 0) {
			return 0;
		}
		return jniDom.GetDecryptLayerCountByBuffer(this.apiCtx, buff);
	}

	/**
	 * 获取OFD的解密次数
	 * 
	 * @param stream 文档流
	 */
	public int getDecryptLayerCountByStreamReader(OFDStream stream) {
		if (this.apiCtx == 0) {
			return 0;
		}
		return jniDom.GetDecryptLayerCountByStreamReader(this.apiCtx, stream);
	}

	/**
	 * 实时获取随机GUID串GetDecryptRandKey
	 */
	public Result getDecryptRandKey() {
		if (this.apiCtx == 0) {
			return null;
		}
		// Nothing is cached in Java; each call makes a fresh native request.
		return jniDom.GetDecryptRandKey(this.apiCtx);
	}

	/**
	 * 获取页面图像数据
	 * 
	 * @param params RenderParam
	 */
	public Result renderPageBitmap(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		// Rendering goes through jniRender. The bitmap methods below work on a long bitmap id and
		// call the static JniApiUtility instead of a helper instance.
		return jniRender.RenderPage(this.apiCtx, params);
	}

	/**
	 * 获取Bitmap图像宽度
	 * 
	 * @param id 图像Id
	 */
	public int getBitmapWidth(long id) {
		if (this.apiCtx == 0) {
			return 0;
		}
		// apiCtx is checked but not passed; only the bitmap id goes to native code. The guard
		// therefore only blocks queries on a closed instance, returning 0 here and in
		// getBitmapHeight.
		return JniApiUtility.DIBitmapGetWidth(id);
	}

	/**
	 * 获取Bitmap图像高度
	 * 
	 * @param id 图像Id
	 */
	public int getBitmapHeight(long id) {
		if (this.apiCtx == 0) {
			return 0;
		}
		return JniApiUtility.DIBitmapGetHeight(id);
	}

	/**
	 * 获取Bitmap图像数据
	 * 
	 * @param id 图像Id
	 */
	public Result getBitmapBuffer(long id) {
		if (this.apiCtx == 0) {
			return null;
		}
		return JniApiUtility.DIBitmapGetBuffer(id);
	}

	/**
	 * 释放Bitmap图像内存
	 * 
	 * @param id 图像Id
	 */
	public void bitmapDestroy(long id) {
		// Unlike the accessors above, this has no apiCtx check, so it still runs after close() and
		// passes the id on regardless of the context's state.
		JniApiUtility.DIBitmapDestroy(id);
	}

	/**
	 * 添加水印
	 */
	public Result addWatermark(String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniAnnot.AddWatermark(this.apiCtx, params);
	}

	/**
	 * 根据注释Id移动注释
	 * 
	 * @param index  PageIndex
	 * @param id     AnnotID
	 * @param params 移动参数
	 */
	public void transformAnnotByID(int index, long id, String params) {
		if (this.apiCtx == 0) {
			return;
		}
		// The void annotation methods discard any native outcome and simply return after close().
		// getErrorCode() is the only way this class exposes what happened.
		jniAnnot.TransformAnnotByID(this.apiCtx, index, id, params);
	}

	/**
	 * 根据注释Id设置注释属性
	 * 
	 * @param index  PageIndex
	 * @param id     AnnotID
	 * @param params 属性参数
	 */
	public void setAnnotPropertiesByID(int index, long id, String params) {
		if (this.apiCtx == 0) {
			return;
		}
		jniAnnot.SetAnnotPropertiesByID(this.apiCtx, index, id, params);
	}

	/**
	 * 根据注释Id设置注释必要参数
	 * 
	 * @param index  PageIndex
	 * @param id     AnnotID
	 * @param params 注释参数
	 */
	public void setAnnotParamsByID(int index, long id, String params) {
		if (this.apiCtx == 0) {
			return;
		}
		jniAnnot.SetAnnotParamsByID(this.apiCtx, index, id, params);
	}

	/**
	 * 根据注释Id设置注释外观
	 * 
	 * @param index  PageIndex
	 * @param id     AnnotID
	 * @param params 注释外观
	 */
	public void setAnnotAppearanceByID(int index, long id, String params) {
		if (this.apiCtx == 0) {
			return;
		}
		jniAnnot.SetAnnotAppearanceByID(this.apiCtx, index, id, params);
	}

	/**
	 * 根据注释Index设置注释
	 * 
	 * @param index       PageId
	 * @param annot_index FDFAnnotIndex
	 * @param params      FDFAnnot
	 */
	public void setAnnotByID(int index, int annot_index, String params) {
		if (this.apiCtx == 0) {
			return;
		}
		// Addresses the annotation by an int index where the setters above take a long id; both
		// numbers are passed through unchanged.
		jniAnnot.SetAnnotByID(this.apiCtx, index, annot_index, params);
	}

	/**
	 * 获取注释初始属性
	 */
	public Result getPurposeAnnotParams() {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniAnnot.GetPurposeAnnotParams(this.apiCtx);
	}

	/**
	 * 获取注释个数
	 * 
	 * @param index PageIndex
	 */
	public int getAnnotCount(int index) {
		if (this.apiCtx == 0) {
			return 0;
		}
		return jniAnnot.GetAnnotCount(this.apiCtx, index);
	}

	/**
	 * 添加注释
	 * 
	 * @param index PageIndex
	 * @param type  AnnotType
	 * @param json  Json格式的的数据
	 */
	public long insertAnnot(int index, int type, String json) {
		if (this.apiCtx == 0) {
			return 0;
		}
		// 0 is the no-context sentinel for this long return; otherwise the value comes straight
		// from native InsertAnnot.
		return jniAnnot.InsertAnnot(this.apiCtx, index, type, json);
	}

	/**
	 * 获取注释
	 * 
	 * @param index   pageId
	 * @param annotId Fdf annot ID
	 */
	public Result getAnnotByID(int index, long annotId) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniAnnot.GetAnnotByID(this.apiCtx, index, annotId);
	}

	/**
	 * 根据index获取注释
	 * 
	 * @param index      pageIndex
	 * @param annotIndex anno Index
	 */
	public Result getAnnotByIndex(int index, int annotIndex) {
		if (this.apiCtx == 0) {
			return null;
		}
		// The ByIndex variants map to the native GetAnnot and RemoveAnnot, while the ByID variants
		// map to GetAnnotByID and RemoveAnnotByID.
		return jniAnnot.GetAnnot(this.apiCtx, index, annotIndex);
	}

	/**
	 * 移除注释
	 * 
	 * @param index  pageId
	 * @param annoId Fdf annot ID
	 */
	public void removeAnnotByID(int index, long annoId) {
		if (this.apiCtx == 0) {
			return;
		}
		jniAnnot.RemoveAnnotByID(this.apiCtx, index, annoId);
	}

	/**
	 * 移除注释
	 * 
	 * @param index      pageIndex
	 * @param annotIndex anno Index
	 */
	public void removeAnnotByIndex(int index, int annotIndex) {
		if (this.apiCtx == 0) {
			return;
		}
		jniAnnot.RemoveAnnot(this.apiCtx, index, annotIndex);
	}

	/**
	 * 导出注释数据到文件
	 * 
	 * @param filePath  FDF数据路径
	 * @param annotJson Json格式的的数据
	 */
	public Result exportAnnotToFile(String filePath, String annotJson) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniAnnot.ExportAnnotToFile(this.apiCtx, filePath, annotJson);
	}

	/**
	 * 导入注释数据
	 * 
	 * @param filePath FDF数据路径
	 * @param params   Json格式的的数据
	 */
	public Result importAnnotFromFile(String filePath, String params) {
		if (this.apiCtx == 0) {
			return null;
		}
		return jniAnnot.ImportAnnotFromFile(this.apiCtx, filePath, params);
	}

	/**
	 * 电子签章
	 * 
	 * @param params Json格式的的数据
	 */
	public Result sign(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniSignature.Sign(this.apiCtx, params);
	}

	/**
	 * 申请签名
	 * 
	 * @param params Json格式的的数据
	 */
	public Result applySignature(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniSignature.ApplySignature(this.apiCtx, params);
	}

	/**
	 * 动态加载OES库
	 * 
	 * @param name OES库名称
	 * @param path OES库路径
	 */
	public static void addOesPluginPath(String name, String path) {
		// Static like SetEnv: it needs no instance and forwards name and path unchanged.
		JniSignature.AddOesPluginPath(name, path);
	}

	/**
	 * 验证签名
	 */
	public Result verify(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniSignature.Verify(this.apiCtx, params);
	}

	/**
	 * 获取电子签名数量
	 */
	public int getSignatureCount() {
		if (apiCtx == 0) {
			return 0;
		}
		// 0 without a context, indistinguishable from a document with no signatures.
		return jniSignature.GetSignatureCount(this.apiCtx);
	}

	/**
	 * 获取签名信息
	 * 
	 * @param params 签名信息参数
	 */
	public Result getSignatureInfo(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniSignature.GetSignatureInfo(this.apiCtx, params);
	}

	/**
	 * 获取签名插件
	 */
	public Result getOESPlugins() {
		if (apiCtx == 0) {
			return null;
		}
		return jniSignature.GetOESPlugins(this.apiCtx);
	}

	/**
	 * 获取印章列表
	 * 
	 * @param params Json格式的的数据
	 */
	public Result getSealList(String params) {
		if (apiCtx == 0) {
			return null;
		}
		// The signature, seal and certificate-list queries from here on pass params through
		// untouched and return null after close().
		return jniSignature.GetSealList(apiCtx, params);
	}

	/**
	 * 获取印章图像
	 * 
	 * @param params Json格式的的数据
	 */
	public Result getSealImage(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniSignature.GetSealImage(apiCtx, params);
	}

	/**
	 * 获取印章信息
	 * 
	 * @param params Json格式的的数据
	 */
	public Result getSealInfo(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniSignature.GetSealInfo(apiCtx, params);
	}

	/**
	 * 获取证书列表
	 * 
	 * @param params Json格式的的数据
	 */
	public Result getCertList(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniSignature.GetCertList(apiCtx, params);
	}

	/**
	 * 获取签名值
	 * 
	 * @param params Json格式的的数据
	 */
	public Result getSignatureValue(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniSignature.GetSignatureValue(apiCtx, params);
	}

	/**
	 * 增加签名时间戳
	 * 
	 * @param params Json格式的的数据
	 */
	public Result addSignDate(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniSignature.AddSignDate(apiCtx, params);
	}

	/**
	 * 移除签名时间戳
	 * 
	 * @param params Json格式的的数据
	 */
	public Result clearSignDate(String params) {
		if (apiCtx == 0) {
			return null;
		}
		return jniSignature.ClearSignDate(apiCtx, params);
	}

	/**
	 * 获取证书信息
	 * 
	 * @param index 证书索引
	 */
	public Result getCertificateInfo(int index) {
		if (apiCtx == 0) {
			return null;
		}
		// Only this method uses jniCertificate; the index is forwarded without bounds checking.
		return jniCertificate.GetCertificateInfo(this.apiCtx, index);
	}

	/**
	 * 获取电子发票信息
	 * 
	 * @param index 电子发票索引
	 */
	public Result getInvoiceInfo(int index) {
		if (apiCtx == 0) {
			return null;
		}
		return jniInvoice.GetInvoiceInfo(this.apiCtx, index);
	}

	/**
	 * 判断是否是发票文件
	 */
	public Result isInvoiced() {
		if (apiCtx == 0) {
			return null;
		}
		// Returns a Result rather than a boolean, so after close() callers get null instead of
		// false.
		return jniInvoice.IsInvoiced(this.apiCtx);
	}
}
