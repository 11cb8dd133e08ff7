/*
 * Shows an array of DrawerItem entries as a list, with an optional title row on top, and passes
 * each click to the hosting activity. The items travel through the fragment arguments as a
 * parcelable list built by newInstance and are turned back into an array in onCreate. The header
 * view is inflated in onCreateView and attached in onViewCreated before the adapter is set. Clicks
 * go through the Callbacks reference held between onAttach and onDetach.
 */
package com.tordevio.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.InjectingActionBarDrawerActivity.DrawerItem;
import com.tordevio.app.InjectingActionBarDrawerActivity.DrawerItemAdapter;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.eldanor.mobile.R;

import java.util.ArrayList;

public class DrawerListFragment extends ListFragment {
	public interface Callbacks {
		public void onItemClicked(ListView listView, int position, View view, DrawerItem item);
	}

	public static final String ARG_ITEMS = "ARG_ITEMS";	
	public static final String ARG_HEADER = "ARG_HEADER";	

	protected DrawerItem[] mItems = null;
	protected String mHeaderTitle = null;
	protected View mHeader;
	
	/**
	 * Starts as a no-op, so a click before attach or after detach reaches no activity.
	 */
	protected Callbacks mCallbacks = sDummyCallbacks;

	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemClicked(ListView listView, int position, View view, DrawerItem item) {}
	};
	
	public static DrawerListFragment newInstance(DrawerItem[] items) {
		return newInstance(items, null);
	}	
	
	public static DrawerListFragment newInstance(DrawerItem[] items, String header) {
		DrawerListFragment fragment = new DrawerListFragment();
		Bundle args = new Bundle();
		
		// The array is copied into an ArrayList because a Bundle stores parcelables as a list.
		ArrayList<DrawerItem> parcelableItems = new ArrayList<DrawerItem>();
		for (DrawerItem item : items)
			parcelableItems.add(item);		
		
		args.putParcelableArrayList(ARG_ITEMS, parcelableItems);
		
		// A null header leaves ARG_HEADER out, so no title row is shown.
		if (header != null)
			args.putString(ARG_HEADER, header);
		
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Safety check since we can't use generics here
		Bundle args = getArguments();
		// Missing or null items make the fragment fail at creation, so it has to be built with
		// item arguments like those newInstance supplies.
		if (args != null && args.containsKey(ARG_ITEMS) && args.getParcelableArrayList(ARG_ITEMS) != null)
			mItems = Collections2.transform(args.<DrawerItem>getParcelableArrayList(ARG_ITEMS), 
				new Function<Parcelable, DrawerItem>() {
					@Override
					public DrawerItem apply(Parcelable item) {
						return (DrawerItem) item;
					}
			}).<DrawerItem>toArray(new DrawerItem[0]);
		else
			throw new IllegalArgumentException("No drawer items specified");

		// args is non-null here, because a null Bundle has already thrown above.
		if (args.containsKey(ARG_HEADER))
			mHeaderTitle = args.getString(ARG_HEADER);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (!(activity instanceof Callbacks))
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		
		mCallbacks = (Callbacks)activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Resetting to the no-op callbacks drops the reference to the detached activity.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_bar_drawer_list, container, false);

		if (mHeaderTitle != null)
			mHeader = inflater.inflate(R.layout.header_drawer_title, null);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (mHeaderTitle != null) {
			// The header is added before setListAdapter, which older ListView versions require;
			// its layout root must be a TextView for the cast below.
			getListView().addHeaderView(mHeader);
			((TextView) mHeader).setText(mHeaderTitle);
		}

		setListAdapter(new DrawerItemAdapter(getActivity(), mItems));
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// position counts the header row, so the item is looked up through the list view rather
		// than by indexing into mItems.
		mCallbacks.onItemClicked(listView, position, view, (DrawerItem) listView.getItemAtPosition(position));
	}

}
