/*
 * Forwarding target picker built on ForwardActivity. The list stacks an optional "choose from
 * address book" entry, a sticky "recent chat" header, and the base class's mAdapter. Picking the
 * entry starts ForwardFromAdbActivity with this screen's extras. When that screen returns
 * RESULT_OK this one finishes too, so a forward completed there closes both. A non-empty "title"
 * extra replaces the default title.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.core.R;
import com.garbenor.im.ui.simpleimpl.ForwardActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;

public class WQForwardActivity extends ForwardActivity {
	
	private final static int RequestCode_AdbForward = 1000;

	/**
	 * When false, the plugin section is still added but holds no rows.
	 */
	protected boolean addChooseFromAdb = true;
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		String title = getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(title) == false){
			ba.mTitleText = title;
		}
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
        
        InternalAddressBooksActivity.PluginAdapter pa = new InternalAddressBooksActivity.PluginAdapter();
        if(addChooseFromAdb){
        	pa.addItem(new InternalAddressBooksActivity.Plugin(0, getString(R.string.forward_choose_from_adb)));
        }
        adapter.addSection(pa);
		
		
		// Called for its side effect of creating mAdapter; its return value is dropped.
		super.onCreateAdapter();
		adapter.addSection(new HeadAdapter());
		adapter.addSection(mAdapter);
		return adapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Object obj = parent.getItemAtPosition(position);
		// Only the plugin entry has this type, so rows from the recent-chat list fall through to
		// the base class handling.
		if(obj != null && obj instanceof InternalAddressBooksActivity.Plugin){
			Intent intent = new Intent(this, ForwardFromAdbActivity.class);
			intent.putExtras(getIntent().getExtras());
			startActivityForResult(intent, RequestCode_AdbForward);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed address-book forward leaves this picker open.
		if(requestCode == RequestCode_AdbForward && resultCode == RESULT_OK){
			finish();
		}
	}

	/**
	 * One-row section header that is always sticky, showing the recentchat text.
	 */
	private static class HeadAdapter extends HideableAdapter implements StickyHeader{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// The label is set only when inflating, since the text never changes.
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_section);
				((TextView)convertView.findViewById(R.id.tvName)).setText(R.string.recentchat);
			}
			return convertView;
		}

		@Override
		public View getStickyHeaderView(View convertView, int position,
				int firstViewPosition, ViewGroup parent) {
			// Ignores the positions and returns the same header row view.
			return getView(firstViewPosition, convertView, parent);
		}

		@Override
		public boolean isItemViewTypeSticky(int position) {
			return true;
		}
		
	}
}
