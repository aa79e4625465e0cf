/*
 * The rows of a chat: each message is drawn by the last added provider that accepts it; a message
 * none accepts is shown as its plain text.
 */
package com.garbenor.im.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.IMMessageViewProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IMMessageAdapter extends SetBaseAdapter<XMessage> {

	private final List<IMMessageViewProvider> mProviders = new ArrayList<IMMessageViewProvider>();

	public void addIMMessageViewProvider(IMMessageViewProvider provider) {
		mProviders.add(provider);
	}

	public IMMessageViewProvider findProvider(XMessage message) {
		for (int i = mProviders.size() - 1; i >= 0; --i) {
			if (mProviders.get(i).acceptHandle(message)) {
				return mProviders.get(i);
			}
		}
		return null;
	}

	public XMessage findItem(String id) {
		for (XMessage m : mListObject) {
			if (m.getId().equals(id)) {
				return m;
			}
		}
		return null;
	}

	public void addAllItem(int index, Collection<? extends XMessage> items) {
		mListObject.addAll(index, items);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return mProviders.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		IMMessageViewProvider p = findProvider((XMessage) getItem(position));
		return p == null ? mProviders.size() : mProviders.indexOf(p);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XMessage m = (XMessage) getItem(position);
		IMMessageViewProvider p = findProvider(m);
		if (p != null) {
			return p.getView(m, convertView, parent);
		}
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		tv.setText(m.getContent());
		return tv;
	}
}
