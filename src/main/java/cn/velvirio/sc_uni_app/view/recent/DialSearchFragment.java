/*
 * Shows a contact list filtered by a T9 dial input. initData loads org members and local contacts
 * on a shared executor, merges and sorts them into originalList, then calls search. search trims
 * the input and runs doSearch to rebuild t9SearchList, then binds that list to ContactAdapter,
 * which draws section headers and highlights digits using the outer search field. Tapping a row
 * looks the contact up through ContactManager and opens a detail screen. The host sets the clean
 * and scroll listeners, and the scroll listener must be set before initView reads it.
 */
package cn.velvirio.sc_uni_app.view.recent;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.ThreadPoolManager;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.ContactDetailActivity;
import cn.velvirio.sc_uni_app.vo.ContactItem;
import cn.velvirio.sc_uni_app.vo.SearchBean;
import cn.velvirio.sc_uni_app.widget.ScrollListenerListView;

import com.pinyinsearch.model.PinyinSearchUnit;
import com.pinyinsearch.util.PinyinUtil;
import com.pinyinsearch.util.T9Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgMember;

public class DialSearchFragment extends BaseFragment {
	private static final String TAG = DialSearchFragment.class.getName();

	/**
	 * Every loaded contact; while it is empty, initView starts a fresh load instead of filtering.
	 */
	private List<ContactItem> originalList = new ArrayList<>( );
	/**
	 * Created lazily in doSearch and then refilled in place, so the adapter keeps pointing at this
	 * same list instance.
	 */
	private List<ContactItem> t9SearchList;
	private ContactAdapter listAdapter;
	protected ScrollListenerListView listView;

	protected TextView tvSearch;
	/**
	 * Last trimmed input; the adapter reads it to highlight numbers, and initView reapplies it
	 * when the view is rebuilt.
	 */
	private String search;
	private OnCleanDialListener onCleanDialListener;
	protected TextView tvClean;
	protected ScrollListenerListView.OnListScrollListener onListScrollListener;

	private String lastT9SearchInput;
	/**
	 * First input that produced no matches; later inputs that contain it skip the scan in
	 * doSearch.
	 */
	private StringBuffer firstNoT9SearchResultInput = new StringBuffer();

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_dial_search;
	}

	@Override
	protected void initView() {
		tvSearch = rootView.findViewById( R.id.tv_search );
		tvClean = rootView.findViewById( R.id.tv_clean );
		listView = rootView.findViewById( R.id.listView );

		tvClean.setOnClickListener( new View.OnClickListener( ) {
			@Override
			public void onClick( View v ) {
				if ( null != onCleanDialListener ) {
					onCleanDialListener.onClean( );
				}
			}
		} );

		listView.setOnItemClickListener( new AdapterView.OnItemClickListener( ) {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				ContactItem item = listAdapter.getItem( position );
				if ( null == item ) return;

				if ( ContactItem.ContactType.Type_Group == item.getType( ) ) {
					DispGroup group = ContactManager.getInstance( mContext ).getDispGroupById( item.getId( ) );
					openGroup( group );
				} else if ( ContactItem.ContactType.Type_Member == item.getType( ) ) {
					OrgMember orgMember = ContactManager.getInstance( mContext ).getOrgMemberById( item.getId( ) );
					openOrgMember( orgMember );
				} else if ( ContactItem.ContactType.Type_Private == item.getType( ) ) {
					LocalContact localContact = ContactManager.getInstance( mContext ).getLocalContactById( (int)item.getId( ) );
					openLocalContact( localContact );
				}
			}
		} );

		// Only a listener set through setOnListScrollListener before this point takes effect; a
		// later call does not reach the list view.
		listView.setOnListScrollListener( onListScrollListener );

		// When the view is recreated after data has loaded, the existing list is filtered again
		// rather than reloaded.
		if ( originalList.size( ) <= 0 ) {
			initData( mContext );
		} else {
			search( search );
		}

		tvSearch.setText( search );
	}

	public void initData( Context context ) {
		new AsyncTask<Context, Void, List<ContactItem>>( ) {
			@Override
			protected List<ContactItem> doInBackground( Context... contexts ) {
				if ( null != contexts && contexts.length > 0 ) {
					return doLoadContacts( contexts[0] );
				} else {
					return null;
				}
			}

			@Override
			protected void onPostExecute( List<ContactItem> contacts ) {
				// Runs on the main thread and refills originalList in place, so the field never
				// points at a new list.
				originalList.clear( );
				originalList.addAll( contacts );

				// With nothing loaded, search is not run and the list view gets no adapter.
				if ( originalList.size( ) > 0 ) {
					search( search );
				}
			}
		}.executeOnExecutor( ThreadPoolManager.getInstance( ).getCommonExecutor( ), context );
	}

	public void search( String content ) {
		// A null input stays null, and doSearch treats it the same as empty input.
		if( null == content ) {
			search=content;
		}else {
			search = content.trim( );
		}

		// Before the fragment has a context only the input is stored; initView applies it later.
		if ( null == mContext ) return;

		doSearch( search );
		// The adapter is built once and afterwards only given the rebuilt list.
		if ( null == listAdapter ) {
			listAdapter = new ContactAdapter( mContext, t9SearchList );
			listView.setAdapter( listAdapter );
		} else {
			listAdapter.setData( t9SearchList );

			if ( listView.getAdapter( ) != listAdapter ) {
				listView.setAdapter( listAdapter );
			}
		}

		tvSearch.setText( search );
	}

	/**
	 * Matches the T9 input against contact names and phone numbers.
	 * Input that extends an earlier input without results is not searched again.
	 */
	protected void doSearch( String search ) {
		// The list is reused rather than replaced because the adapter holds a reference to it.
		if ( t9SearchList == null ) {
			t9SearchList = new ArrayList<ContactItem>( );
		} else {
			t9SearchList.clear( );
		}

		// For empty input, the match state is reset on every item so the adapter shows default
		// numbers, and the whole list is shown.
		if ( null == search || TextUtils.isEmpty( search ) ) {
			for ( ContactItem item : originalList ) {
				item.setSearchByType( SearchBean.SearchByType.SearchByNull );

				item.clearMatchKeywords( );
				item.setMatchStartIndex( -1 );
				item.setMatchLength( 0 );

				item.setMatchTel( null );
				item.setMatchTelIndex( -1 );
			}
			t9SearchList.addAll( originalList );

			lastT9SearchInput = "";

			// Clearing the no-result memo lets the next typed input be searched from scratch.
			firstNoT9SearchResultInput.delete( 0, firstNoT9SearchResultInput.length( ) );
			Log.d( TAG, "null == search, searchResultInput.length = " + firstNoT9SearchResultInput.length( ) );

			return;
		} else {
			// Example: if "9" matched nothing it is stored, so "94" (or "19", since this is a
			// substring test) returns with an empty list and no scan. Typing "8" does not contain
			// "9", so the memo is cleared and the scan runs.
			if ( firstNoT9SearchResultInput.length( ) > 0 ) {
				if ( search.contains( firstNoT9SearchResultInput.toString( ) ) ) {
					Log.d( TAG, "null != search, searchResultInput.length = " + firstNoT9SearchResultInput.length( ) + " [" + firstNoT9SearchResultInput.toString( ) + "] " +
							" ;keyword.length = " + search + " [" + search + "]" );
					return;
				} else {
					Log.d( TAG, "null != search, searchResultInput.length = " + firstNoT9SearchResultInput.length( ) + " [" + firstNoT9SearchResultInput.toString( ) + "] " +
							" ;keyword.length = " + search + " [" + search + "]" );
					firstNoT9SearchResultInput.delete( 0, firstNoT9SearchResultInput.length( ) );
				}
			}
		}

		// The scan source switches to a copy of t9SearchList when lastT9SearchInput is non-empty
		// and contained in the new input; otherwise every loaded contact is scanned.
		List<ContactItem> searchSource = originalList;
		if ( !TextUtils.isEmpty( lastT9SearchInput ) && search.contains( lastT9SearchInput ) ) {
			searchSource = new ArrayList<ContactItem>( );
			searchSource.addAll( t9SearchList );
		}

		t9SearchList.clear( );

		for ( int i = 0, size = searchSource.size( ); i < size; ++i ) {
			ContactItem item = searchSource.get( i );

			PinyinSearchUnit pinyinSearchUnit = item.getPinyinSearchUnit( );

			// Both tests run for every item, but a name match wins, so an item matching both is
			// marked SearchByName.
			boolean isNameMatched = T9Util.match( pinyinSearchUnit, search );
			boolean isTelMatched = item.matchTel( search );

			if ( isNameMatched ) {
				item.setSearchByType( SearchBean.SearchByType.SearchByName );

				item.setMatchKeywords( pinyinSearchUnit.getMatchKeyword( ).toString( ) );

				// The start index is where the matched keyword occurs literally in the name, and
				// it is -1 when the keyword is not a substring of the name.
				item.setMatchStartIndex( item.getName( ).indexOf( item.getMatchKeywords( ).toString( ) ) );
				item.setMatchLength( item.getMatchKeywords( ).length( ) );

				t9SearchList.add( item );
			} else if ( isTelMatched ) {
				item.setSearchByType( SearchBean.SearchByType.SearchByTel );

				t9SearchList.add( item );
			}
		}
		// Only the first empty input is recorded, so a longer failing input does not replace a
		// shorter one.
		if ( t9SearchList.size( ) <= 0 ) {
			if( firstNoT9SearchResultInput.length( ) <= 0 ) {
				firstNoT9SearchResultInput.append( search );
				Log.d( TAG, "null != search, no search result, searchResultInput.length = " + firstNoT9SearchResultInput.length( ) + " [" + firstNoT9SearchResultInput.toString( ) + "] "+
						" ;keyword.length = " + search + " [" + search + "]" );
			}
		} else {
			Collections.sort( t9SearchList, ContactItem.getSearchComparator( ) );
		}
	}

	/**
	 * Runs on the background thread; if there is no context or ContactManager has no token, it
	 * returns an empty list.
	 */
	protected List<ContactItem> doLoadContacts( Context context ) {
		List<ContactItem> result = new ArrayList<>( );
		List<ContactItem> kanjiList = new ArrayList<>( );
		List<ContactItem> letterList = new ArrayList<>( );

		if ( context != null ) {
			long from = System.currentTimeMillis( );
			if ( ContactManager.getInstance( context ).hasToken( ) ) {
				loadOrgMember( context, kanjiList, letterList );
				loadLocalContact( context, kanjiList, letterList );
			}

			long to = System.currentTimeMillis( );
			Log.w( TAG, "loadTime[" + ( to - from ) + "]" );
		}

		long from = System.currentTimeMillis( );
		// Both groups are sorted by the ascending comparator first, because the merge below relies
		// on each group being ordered.
		Collections.sort( kanjiList, ContactItem.getAscComparator( ) );
		Collections.sort( letterList, ContactItem.getAscComparator( ) );

		result.addAll( kanjiList );

		int end = 0;
		boolean found = false;

		// Merge the non-kanji names into the kanji list by their first pinyin letter
		for ( int i = 0; i < letterList.size( ); i++ ) {
			String lt = PinyinUtil.getFirstLetter( letterList.get( i ).getPinyinSearchUnit( ) );

			// Example: kanji first letters [b, d] and a letter item "c". The scan passes b, stops
			// at d with j = 2, and inserts at 1 giving [b, c, d]. end then becomes 2, so the next,
			// larger letter item resumes after the inserted one.
			int j = end;
			for ( ; end < result.size( ); end++ ) {
				String rt = PinyinUtil.getFirstLetter( result.get( end ).getPinyinSearchUnit( ) );
				j++;

				// The scan moves past result items while the first letter is at or above theirs
				// and not beyond 'z'; a null letter or one above 'z' is inserted at the current
				// position.
				if ( lt != null && lt.charAt( 0 ) >= rt.charAt( 0 ) && lt.charAt( 0 ) <= 'z' ) {
					found = false;
					continue;
				}

				found = true;
				break;
			}
			// When the scan runs off the end, the item is appended and j is pushed past it, so
			// later items also resume at the end.
			if ( end >= result.size( ) ) {
				j++;
				found = true;
			}
			if ( found ) {
				result.add( end, letterList.get( i ) );
				found = false;
			}
			end = j;
		}

		// Collections.sort is stable, so the merged letter order is kept within each type group.
		Collections.sort( result, ContactItem.getTypeComparator( ) );

		long to = System.currentTimeMillis( );
		Log.w( TAG, "sortTime[" + ( to - from ) + "]" );

		return result;
	}

	/**
	 * 加载企业成员
	 */
	protected void loadOrgMember( Context context, List<ContactItem> kanjiList, List<ContactItem> letterList ) {
		List<OrgMember> orgMembers = ContactManager.getInstance( context ).getAllOrgMembers( );
		for ( OrgMember item : orgMembers ) {
			ContactItem ci = new ContactItem( item );
			boolean isKanji = ( 0 < ci.getName( ).length( ) ) && PinyinUtil.isKanji( ci.getName( ).charAt( 0 ) );
			if ( isKanji ) {
				kanjiList.add( ci );
			} else {
				letterList.add( ci );
			}
		}
	}

	/**
	 * 获取本地联系人
	 */
	protected void loadLocalContact( Context context, List<ContactItem> kanjiList, List<ContactItem> letterList ) {
		List<LocalContact> herCache = ContactManager.getInstance( context ).getAllLocalContacts( );
		for ( LocalContact local : herCache ) {
			// Local contacts without a name are skipped here; org members get no such check.
			if ( local.getName( ) == null ) {
				continue;
			}

			ContactItem ci = new ContactItem( local );
			boolean isKanji = ( 0 < ci.getName( ).length( ) ) && PinyinUtil.isKanji( ci.getName( ).charAt( 0 ) );
			if ( isKanji ) {
				kanjiList.add( ci );
			} else {
				letterList.add( ci );
			}
		}
	}

	/**
	 * Group rows do nothing unless a subclass overrides this.
	 */
	public void openGroup( DispGroup group ) {
	}

	public void openOrgMember( OrgMember orgMember ) {
		if ( orgMember != null ) {
			Intent intent = new Intent( mContext, ContactDetailActivity.class );
			// The detail screen receives the member id as a long; without the isPrivate extra it
			// is treated as an org member.
			intent.putExtra( "id", orgMember.getId( ).longValue( ) );
			mContext.startActivity( intent );
			mContext.overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
		}
	}

	public void openLocalContact( LocalContact localContact ) {
		if ( localContact != null ) {
			Intent intent = new Intent( mContext, ContactDetailActivity.class );
			// The local id is narrowed to int and then widened to long for the same "id" extra,
			// and isPrivate marks it as a local contact.
			intent.putExtra( "id", (long)localContact.getId( ).intValue( ) );
			intent.putExtra( "isPrivate", true );
			mContext.startActivity( intent );
			mContext.overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
		}
	}

	public void setOnCleanDialListener( OnCleanDialListener onCleanDialListener ) {
		this.onCleanDialListener = onCleanDialListener;
	}

	public void setOnListScrollListener( ScrollListenerListView.OnListScrollListener onListScrollListener ) {
		this.onListScrollListener = onListScrollListener;
	}

	public interface OnCleanDialListener {
		void onClean( );
	}

	/**
	 * Renders rows from the list given by setData, showing a header where the contact type changes
	 * and highlighting the matched number.
	 */
	private class ContactAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ContactItem> items;
		private int matchColor;

		ContactAdapter( Context context, List<ContactItem> items ) {
			inflater = LayoutInflater.from( context );
			setData( items );
			matchColor = context.getResources( ).getColor( R.color.contact_tel_match );
		}

		/**
		 * A null list is replaced by an empty one, so getCount and getItem never see null.
		 */
		public void setData( List<ContactItem> items ) {
			this.items = items;
			if ( null == items ) {
				this.items = new ArrayList<>( 0 );
			}

			notifyDataSetChanged( );
		}

		@Override
		public int getCount( ) {
			return items.size( );
		}

		@Override
		public ContactItem getItem( int position ) {
			// An out-of-range position returns null, which the item click handler checks for.
			if ( position >= 0 && position < items.size( ) ) {
				return items.get( position );
			}

			return null;
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			ViewHolder holder = null;

			if ( convertView == null ) {
				convertView = inflater.inflate( R.layout.item_dial_search_contact, parent, false );
				holder = new ViewHolder( convertView );
				convertView.setTag( holder );
			} else {
				holder = (ViewHolder) convertView.getTag( );
			}

			ContactItem item = getItem( position );
			// Rows are recycled, so the header is hidden first and only shown for the rows below.
			holder.tvCatalog.setVisibility( View.GONE );
			// The first row always gets a header, labelled private or member by its type; after
			// that a header appears only where the type differs from the row above.
			if ( position == 0 ) {
				holder.tvCatalog.setVisibility( View.VISIBLE );

				if ( item.getType( ) == ContactItem.ContactType.Type_Private ) {
					holder.tvCatalog.setText( R.string.dial_search_item_catalog_private );
				} else {
					holder.tvCatalog.setText( R.string.dial_search_item_catalog_member );
				}
			} else {
				ContactItem lastItem = getItem( position - 1 );
				if ( lastItem.getType( ) != item.getType( ) ) {
					holder.tvCatalog.setVisibility( View.VISIBLE );

					if ( item.getType( ) == ContactItem.ContactType.Type_Private ) {
						holder.tvCatalog.setText( R.string.dial_search_item_catalog_private );
					}
				}
			}

			holder.tvName.setText( item.getName( ) );
			// A matched number is shown with the typed digits coloured; otherwise the first number
			// is shown, or empty text when there are none.
			if ( !TextUtils.isEmpty( item.getMatchTel( ) ) ) {
				SpannableString span = new SpannableString( item.getMatchTel( ) );
				// Example: matchTel "13800138000" and search "800" give start 2 and end 5,
				// colouring the characters at indexes 2 to 4.
				int start = item.getMatchTel( ).indexOf( search );
				int end = start + search.length( );
				span.setSpan( new ForegroundColorSpan( matchColor ), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
				holder.tvTel.setText( span );
			} else if ( item.getTelList( ).size( ) > 0 ) {
				holder.tvTel.setText( item.getTelList( ).get( 0 ) );
			} else {
				holder.tvTel.setText( "" );
			}

			return convertView;
		}

		/**
		 * Caches the row's child views so that findViewById runs only when a row is first
		 * inflated.
		 */
		class ViewHolder {
			TextView tvCatalog;
			TextView tvName;
			TextView tvTel;
			ImageView ivDetail;

			ViewHolder( View view ) {
				tvCatalog = view.findViewById( R.id.tv_catalog );
				tvName = view.findViewById( R.id.tv_name );
				tvTel = view.findViewById( R.id.tv_tel );
				ivDetail = view.findViewById( R.id.iv_details );
			}
		}
	}
}
