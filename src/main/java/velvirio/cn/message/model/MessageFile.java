/*
 * Holds the attachment side of a chat message: where the file lives on the server and on the
 * device, its thumbnail, and how far its upload or download has gone. Outgoing files come from
 * createByLocalFile, which starts them in the before-upload state. Incoming ones come from
 * createByMessageBean, which picks a local folder by message type and builds download URLs from
 * the server path and token. The availability checks combine the transfer state with a look at the
 * disk. writeToParcel and readFromParcel must keep one shared field order so instances can pass
 * between Android components.
 */
package velvirio.cn.message.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import velvirio.cn.message.http.dto.MessageBean;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.utils.FileUtils;
import velvirio.cn.message.utils.MediaFileUtils;

/**
 * Description: 消息附件类，包含文件的 id，服务器路径，本地路径，状态等信息
 *             MessageFile的类
 */
public class MessageFile implements Parcelable {

	/**
	 * id列
	 */
    private Long id;
	/**
	 * 消息的uuid
	 */
    private String messageUUID;
	/**
	 * 用户与用户对话id
	 */
	private Long conversationId;
	/**
	 * 消息类型
	 */
	private MessageType type;
	/**
	 * 文件ID
	 */
    private String fileId;
	/**
	 * 文件名
	 */
    private String fileName;
	/**
	 * 文件长度
	 */
	private long fileLength;
	/**
	 * 发送时间
	 */
    private long sendTime;
	/**
	 * 自己发的消息　
	 */
	private boolean fromLocal;
	/**
	 * 文件传输状态(用于附件、语音、视频等消息类型)
	 */
    private FileTransState fileTransState;
	/**
	 * 文件本地路径
	 */
	private String fileLocalPath;
	/**
	 * 文件服务器路径
	 */
	private String fileServerPath;
	/**
	 * 缩略图本地路径
	 */
	private String thumbLocalPath;
	/**
	 * 缩略图服务器路径
	 */
	private String thumbServerPath;
	/**
	 * 缩略图下载状态(用于图片、视频消息)
	 */
	private FileTransState thumbDownloadState;

	/**
	 * 描述:创建一个MessageFile，自己发送的消息
	 */
    public static MessageFile createByLocalFile(File localFile, String fileName, MessageType type, String messageUUID, String thumbPath) {
		
    	// Builds the record for a file the user sends. conversationId, fileId and both server
    	// paths stay null here, and the length is read from the file at the moment of creation.
    	MessageFile messageFile = new MessageFile();
    	
        messageFile.messageUUID = messageUUID;
        messageFile.type = type;
        messageFile.fileName = fileName;
        messageFile.fileLength = localFile.length();
        messageFile.sendTime = System.currentTimeMillis();
        messageFile.fromLocal = true;
        
        // Every outgoing file starts at STATE_BEFORE_UPLOAD, and fileLocalPath keeps the absolute
        // path of the given source file.
        messageFile.fileTransState = FileTransState.STATE_BEFORE_UPLOAD;
        messageFile.fileLocalPath = localFile.getAbsolutePath();
        
        messageFile.thumbLocalPath = thumbPath;
        // The thumbnail counts as done only when a non-empty path is given and that file already
        // exists; otherwise thumbDownloadState stays null.
        if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
        	messageFile.thumbDownloadState = FileTransState.STATE_DOWNLOAD_DONE;
        }

        return messageFile;
    }

	/**
	 * 描述:收到的消息
	 */
	public static MessageFile createByMessageBean(MessageBean messageBean, String messageUUID, String serverPath, Context context,String token) {

        // Builds the record for a received file. The file id is the bean's content, and the local
        // path, thumbnail fields and URLs all depend on the message type.
        MessageFile messageFile = new MessageFile();

        messageFile.messageUUID = messageUUID;
        messageFile.conversationId = messageBean.getConversationId();
        messageFile.type = MessageType.convert(messageBean.getType());
		// Falls back to the current time when the bean carries no send date.
		messageFile.sendTime = messageBean.getSendTimeDate() != null ? messageBean.getSendTimeLong() : System.currentTimeMillis();
        messageFile.fileId = messageBean.getContent();
        messageFile.fileName = messageBean.getFileName();
        // An empty size string gives a length of 0 instead of going through
        // FileUtils.convertSize2Length.
        messageFile.fileLength = TextUtils.isEmpty(messageBean.getFileSize()) ? 0 : FileUtils.convertSize2Length(messageBean.getFileSize());
        messageFile.fromLocal = false;

        // 文件下载状态
        messageFile.fileTransState = FileTransState.STATE_BEFORE_DOWNLOAD;
        // Starts as done, so types without a thumbnail never show one as pending; only the image
        // and video branch below moves it back to before-download.
        messageFile.thumbDownloadState = FileTransState.STATE_DOWNLOAD_DONE; // 后面可以更改

        MessageType type = MessageType.convert(messageBean.getType());
        // Voice files are stored in the media cache under the message UUID, so the server file
        // name plays no part and no clash check is made.
        if(type == MessageType.TYPE_VOICE){
        	File localFile = new File(MediaFileUtils.getMediaCacheDir(context),messageUUID);
        	messageFile.fileLocalPath = localFile.getAbsolutePath();
        }else if (type == MessageType.TYPE_IMAGE || type == MessageType.TYPE_VIDEO) {
			// Images and videos get a non-clashing name in the media cache. If createLocalFile
			// returns null (folder missing and not creatable, or name unusable), the message gets
			// no local path and no thumbnail URL, and the thumbnail state stays done.
			File localFile = createLocalFile(MediaFileUtils.getMediaCacheDir(context), messageBean.getFileName());
			if (localFile != null) {
				messageFile.fileLocalPath = localFile.getAbsolutePath();

				messageFile.thumbDownloadState = FileTransState.STATE_BEFORE_DOWNLOAD;

				// 缩略图服务器路径
				Map<String, String> params = new HashMap<String, String>(1);
				// The thumbnail URL uses the same /file/download endpoint as the full file, but
				// with thumb set to 1.
				params.put("id", messageBean.getContent());
				params.put("thumb", String.valueOf(1));
				params.put("token",token);
				messageFile.thumbServerPath = MessageManager.buildURL(serverPath, "/file/download", params);

				// 缩略图本地路径
				File thumbLocalFile = new File(MediaFileUtils.getMediaThumbDir(context), messageUUID);
				messageFile.thumbLocalPath = thumbLocalFile.getAbsolutePath();
			}
		} else {
			// All other types go to the download folder under a unique version of the server file
			// name.
			File localFile = createLocalFile(MediaFileUtils.getDownloadFileDir(context), messageBean.getFileName());
			if (localFile != null) {
				messageFile.fileLocalPath = localFile.getAbsolutePath();
			}
		}

        // 文件服务器路径
        Map<String, String> params = new HashMap<String, String>(1);
        // The full-file URL is built for every type, with thumb set to 0, whether or not a local
        // path was found.
        params.put("id", messageBean.getContent());
        params.put("thumb", String.valueOf(0));
		params.put("token",token);
		messageFile.fileServerPath = MessageManager.buildURL(serverPath, "/file/download", params);

        return messageFile;
    }

	protected MessageFile(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Android uses this to rebuild instances from a Parcel through readFromParcel.
	 */
	public static final Creator<MessageFile> CREATOR = new Creator<MessageFile>() {
		@Override
		public MessageFile createFromParcel(Parcel in) {
			return new MessageFile(in);
		}

		@Override
		public MessageFile[] newArray(int size) {
			return new MessageFile[size];
		}
	};

	public MessageFile(Long id, String messageUUID,Long conversationId, MessageType type, String fileId, String fileName, long fileLength, long sendTime, boolean fromLocal, FileTransState fileTransState, String fileLocalPath, String fileServerPath, String thumbLocalPath, String thumbServerPath, FileTransState thumbDownloadState) {
		this.id = id;
		this.messageUUID = messageUUID;
		this.conversationId = conversationId;
		this.type = type;
		this.fileId = fileId;
		this.fileName = fileName;
		this.fileLength = fileLength;
		this.sendTime = sendTime;
		this.fromLocal = fromLocal;
		this.fileTransState = fileTransState;
		this.fileLocalPath = fileLocalPath;
		this.fileServerPath = fileServerPath;
		this.thumbLocalPath = thumbLocalPath;
		this.thumbServerPath = thumbServerPath;
		this.thumbDownloadState = thumbDownloadState;
	}

	public MessageFile() {

	}

	/**
	 * A nullable Long is written as a presence byte (0 or 1), followed by the value only when
	 * present. Each FileTransState is written as its ordinal, or -1 for null. readFromParcel reads
	 * the same sequence, so any new field must go at the same place in both methods.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {

		if (id == null) {
			parcel.writeByte((byte) (0));
		} else {
			parcel.writeByte((byte) (1));
			parcel.writeLong(id);
		}
		parcel.writeString(messageUUID);
		if (conversationId == null) {
			parcel.writeByte((byte) (0));
		} else {
			parcel.writeByte((byte) (1));
			parcel.writeLong(conversationId);
		}
		parcel.writeInt(type == null ? -1 : type.ordinal());
		parcel.writeString(fileId);
		parcel.writeString(fileName);
		parcel.writeLong(fileLength);
		parcel.writeLong(sendTime);
		parcel.writeByte((byte) (fromLocal ? 1 : 0));
		parcel.writeInt(fileTransState == null ? -1 : fileTransState.ordinal());
		parcel.writeString(fileLocalPath);
		parcel.writeString(fileServerPath);
		parcel.writeString(thumbLocalPath);
		parcel.writeString(thumbServerPath);
		parcel.writeInt(thumbDownloadState != null ? thumbDownloadState.ordinal() : -1);
	}

	/**
	 * Mirrors writeToParcel step by step. A presence byte of 0 leaves the Long null, and the
	 * stored ints are handed to FileTransState.convert.
	 */
	protected void readFromParcel(Parcel in) {
		if (in.readByte() == 0) {
			id = null;
		} else {
			id = in.readLong();
		}
		messageUUID = in.readString();
		if (in.readByte() == 0) {
			conversationId = null;
		} else {
			conversationId = in.readLong();
		}
		int typeIndex = in.readInt();
		type = typeIndex < 0 ? null : MessageType.values()[typeIndex];
		fileId = in.readString();
		fileName = in.readString();
		fileLength = in.readLong();
		sendTime = in.readLong();
		fromLocal = in.readByte() != 0;
		fileTransState = FileTransState.convert(in.readInt());
		fileLocalPath = in.readString();
		fileServerPath = in.readString();
		thumbLocalPath = in.readString();
		thumbServerPath = in.readString();
		thumbDownloadState = FileTransState.convert(in.readInt());
	}

    /**
     * Chooses a path in the given folder for a received file without overwriting an existing
     * non-empty file; it only picks the name and does not create the file. Returns null when the
     * folder is null or can't be created, or when the name is unusable.
     */
    private static File createLocalFile(File localFileDir, String fileName) {

       if (localFileDir == null) {
            return null;
        }

        if (!localFileDir.exists() && !localFileDir.mkdirs()) {
            return null;
        }

		// Only the last path segment is kept, so a server name with folder parts can't place the
		// file outside localFileDir.
		fileName = localFileName(fileName);
		if (fileName == null) {
			return null;
		}

		String suffix;
		String prefixName;
		// The split is at the last dot, so "a.tar.gz" gives prefix "a.tar" and suffix "gz".
		int suffixIndex = fileName.lastIndexOf(".");
		if (suffixIndex >= 0) {
			suffix = fileName.substring(suffixIndex + 1);
			prefixName = fileName.substring(0, suffixIndex);
		} else {
			suffix = "";
			prefixName = fileName;
		}

		File localFile = new File(localFileDir, fileName);
		int i = 1;
		// Counts up until a free name is found: if "photo.jpg" and "photo(1).jpg" both exist with
		// content, the result is "photo(2).jpg". An existing empty file is reused as it is.
		while (localFile.exists() && localFile.length() > 0) {
			String newFileName = prefixName + "(" + i + ")" + (suffixIndex >= 0 ? "." + suffix : "");
			localFile = new File(localFileDir, newFileName);
			i++;
		}

        return localFile;
    }

	/**
	 * 取文件名中最后一段作为本地文件名，不可用时返回 null
	 */
	private static String localFileName(String fileName) {
		// getName drops any directory part, so "docs/report.pdf" becomes "report.pdf". An empty
		// result, "." or ".." gives null.
		String name = new File(fileName).getName();
		if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
			return null;
		}
		return name;
	}

	/**
	 * 描述:是否需要下载缩略图
	 */
	public boolean needLoadThumbnail() {
		// True only when both thumbnail paths are set. Among the factories here, that happens for
		// received images and videos whose local path was found.
		return !TextUtils.isEmpty(thumbServerPath) && !TextUtils.isEmpty(thumbLocalPath);
	}

	/**
	 * 创建本地文件存放路径
	 */
	public void createFileLocalPath(Context context, MessageType messageType) {

		// Voice, image and video all get the media cache path named by messageUUID. This differs
		// from createByMessageBean, which keeps the server file name for images and videos.
		if (messageType == MessageType.TYPE_VOICE) { // 语音消息
			fileLocalPath = new File(MediaFileUtils.getMediaCacheDir(context), messageUUID).getAbsolutePath();
		} else if (messageType == MessageType.TYPE_IMAGE || messageType == MessageType.TYPE_VIDEO) {
			fileLocalPath = new File(MediaFileUtils.getMediaCacheDir(context), messageUUID).getAbsolutePath();
		} else {
			// Other types use the last segment of fileName in the download folder, falling back to
			// messageUUID when that segment is unusable. No clash check is made here, unlike
			// createLocalFile.
			String name = localFileName(getFileName());
			fileLocalPath = new File(MediaFileUtils.getDownloadFileDir(context), name != null ? name : messageUUID).getAbsolutePath();
		}
	}

	/**
	 * 创建缩略图地址
	 */
	public void createThumbLocalPath(Context context) {
		// Uses the same thumb folder and UUID name as createByMessageBean, so both give the same
		// path for one message.
		thumbLocalPath = new File(MediaFileUtils.getMediaThumbDir(context), messageUUID).getAbsolutePath();
	}

	/**
	 * 描述:本地缩略图是否可用
	 */
	public boolean thumbnailAvailable() {
		// Usable only with a path, a state other than failed, downloading or before-download, and
		// an existing file. A null state passes the state test, so the disk check alone decides.
		return !TextUtils.isEmpty(thumbLocalPath) && thumbDownloadState != FileTransState.STATE_DOWNLOAD_FAILED && thumbDownloadState != FileTransState.STATE_DOWNLOADING
				&& thumbDownloadState != FileTransState.STATE_BEFORE_DOWNLOAD && new File(thumbLocalPath).exists();
	}

	/**
	 * 本地文件是否可用
	 */
	public boolean localFileAvailable() {
		// Same test as thumbnailAvailable, applied to the main file. STATE_BEFORE_UPLOAD and any
		// state not listed count as usable if the file exists.
		return !TextUtils.isEmpty(fileLocalPath) && fileTransState != FileTransState.STATE_DOWNLOAD_FAILED  && fileTransState != FileTransState.STATE_DOWNLOADING
				&& fileTransState != FileTransState.STATE_BEFORE_DOWNLOAD && new File(fileLocalPath).exists();
	}

	/**
	 * 本地文件没有下载
	 */
	public boolean localFileNoDownload() {
		// Unlike localFileAvailable, this does not look at the disk: a path plus a failed or
		// before-download state is enough.
		return !TextUtils.isEmpty(fileLocalPath) && (fileTransState == FileTransState.STATE_DOWNLOAD_FAILED || fileTransState == FileTransState.STATE_BEFORE_DOWNLOAD);
	}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageUUID() {
        return messageUUID;
    }

    public void setMessageUUID(String messageUUID) {
        this.messageUUID = messageUUID;
    }

	public Long getConversationId() {
		return conversationId;
	}

	public void setConversationId(Long conversationId) {
		this.conversationId = conversationId;
	}

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public boolean isFromLocal() {
		return fromLocal;
	}

	public void setFromLocal(boolean fromLocal) {
		this.fromLocal = fromLocal;
	}

	public FileTransState getFileTransState() {
        return fileTransState;
    }

    public void setFileTransState(FileTransState fileTransState) {
        this.fileTransState = fileTransState;
    }

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	public String getFileServerPath() {
		return fileServerPath;
	}

	public void setFileServerPath(String fileServerPath) {
		this.fileServerPath = fileServerPath;
	}

	public String getThumbLocalPath() {
		return thumbLocalPath;
	}

	public void setThumbLocalPath(String thumbLocalPath) {
		this.thumbLocalPath = thumbLocalPath;
	}

	public String getThumbServerPath() {
		return thumbServerPath;
	}

	public void setThumbServerPath(String thumbServerPath) {
		this.thumbServerPath = thumbServerPath;
	}

	public FileTransState getThumbDownloadState() {
		return thumbDownloadState;
	}

	public void setThumbDownloadState(FileTransState thumbDownloadState) {
		this.thumbDownloadState = thumbDownloadState;
	}

	/**
	 * Returns the same value as isFromLocal.
	 */
	public boolean getFromLocal() {
        return fromLocal;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
