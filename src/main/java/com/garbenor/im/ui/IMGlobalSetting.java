/*
 * Settings every chat screen shares: the factory of new messages, the entries of the "more"
 * panel, and the photo info handed to the chat photo viewer.
 */
package com.garbenor.im.ui;

import com.garbenor.im.XMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IMGlobalSetting {

	public interface XMessageFactory {
		XMessage createXMessage(String id, int type);
	}

	public static XMessageFactory msgFactory = new XMessageFactory() {
		@Override
		public XMessage createXMessage(String id, int type) {
			return new XMessage(id, type);
		}
	};

	public static final List<SendPlugin> publicSendPlugins = new ArrayList<SendPlugin>();

	/** A chat photo: its url and where its local copy is kept. */
	public static class IMPhotoInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public String url;
		public String filePath;

		public IMPhotoInfo(String url, String filePath) {
			this.url = url;
			this.filePath = filePath;
		}

		public String getPicUrl() {
			return url;
		}
	}
}
