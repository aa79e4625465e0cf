/*
 * Cards (name and avatar) of users and groups by id. saveVCard stores a card (also in the
 * private database, so it survives restarts); loadVCard answers the stored card and, when asked
 * to refresh or when none is stored, asks the registered VCardLoaders for a new one.
 */
package com.garbenor.core.vcard;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.AppBaseListener;

import java.util.concurrent.ConcurrentHashMap;

public class VCardProvider {

	/** Fetches the card of an id (from the server); null when it has none. */
	public interface VCardLoader extends AppBaseListener {
		PicUrlObject onLoadVCard(String id);
	}

	/** Sets names and avatars on list rows, preferring the names the rows already know. */
	public class AvatarNameManager {
		public void setAvatar(ImageView iv, String id, int type) {
			VCardProvider.this.setAvatar(iv, id, type);
		}

		public void setName(TextView tv, String id, String name, int type) {
			if (!TextUtils.isEmpty(name)) {
				tv.setText(name);
			} else {
				VCardProvider.this.setName(tv, id);
			}
		}
	}

	private static final String TABLE = "vcard";
	private static final VCardProvider sInstance = new VCardProvider();

	public static VCardProvider getInstance() {
		return sInstance;
	}

	private final ConcurrentHashMap<String, PicUrlObject> mCache = new ConcurrentHashMap<String, PicUrlObject>();

	private final java.util.HashMap<Integer, Class<? extends PicUrlObject>> mCardClasses = new java.util.HashMap<Integer, Class<? extends PicUrlObject>>();

	/** The class the cards of type are read as. */
	public void setLoadVCardInfo(int type, Class<? extends PicUrlObject> cardClass) {
		mCardClasses.put(type, cardClass);
	}

	public Class<? extends PicUrlObject> getLoadVCardClass(int type) {
		Class<? extends PicUrlObject> c = mCardClasses.get(type);
		return c == null ? PicUrlObject.class : c;
	}

	public AvatarNameManager createAvatarManager() {
		return new AvatarNameManager();
	}

	public void saveVCard(PicUrlObject card) {
		if (card == null || card.getId() == null) {
			return;
		}
		mCache.put(card.getId(), card);
		if (XApplication.IsLogined()) {
			try {
				XDB.getInstance().updateOrInsert(TABLE, card, true);
			} catch (RuntimeException e) {
				// no private database yet: the card stays in memory
			}
		}
	}

	/** The card of id from memory or the database, or null. */
	public PicUrlObject getCache(String id) {
		if (id == null) {
			return null;
		}
		PicUrlObject p = mCache.get(id);
		if (p == null && XApplication.IsLogined()) {
			try {
				Object o = XDB.getInstance().readById(TABLE, id, true);
				if (o instanceof PicUrlObject) {
					p = (PicUrlObject) o;
					mCache.put(id, p);
				}
			} catch (RuntimeException e) {
				// no private database yet
			}
		}
		return p;
	}

	public String getCacheName(String id) {
		PicUrlObject p = getCache(id);
		return p == null || p.getName() == null ? (id == null ? "" : id) : p.getName();
	}

	public PicUrlObject loadVCard(String id, boolean refresh) {
		PicUrlObject p = getCache(id);
		if (p == null || refresh) {
			for (VCardLoader l : XApplication.getManagers(VCardLoader.class)) {
				PicUrlObject n = l.onLoadVCard(id);
				if (n != null) {
					saveVCard(n);
					return n;
				}
			}
		}
		return p;
	}

	public void setAvatar(ImageView iv, String id) {
		setAvatar(iv, id, 0);
	}

	public void setAvatar(ImageView iv, String id, boolean refresh) {
		if (refresh) {
			loadVCard(id, true);
		}
		setAvatar(iv, id, 0);
	}

	/** type is the kind of card (user, group); only the local avatars depend on it. */
	public void setAvatar(ImageView iv, String id, int type) {
		PicUrlObject p = getCache(id);
		XApplication.setBitmap(iv, p == null ? null : p.getPicUrl(), LocalAvatar.getAvatarResId(id));
	}

	public void setName(TextView tv, String id) {
		tv.setText(getCacheName(id));
	}

	/** The name the caller already knows, else the cached card's. */
	public void setName(TextView tv, String id, String name) {
		if (!TextUtils.isEmpty(name)) {
			tv.setText(name);
		} else {
			setName(tv, id);
		}
	}

	public void setName(TextView tv, String id, boolean refresh) {
		if (refresh) {
			loadVCard(id, true);
		}
		setName(tv, id);
	}
}
