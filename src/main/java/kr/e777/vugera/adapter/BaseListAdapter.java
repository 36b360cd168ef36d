package kr.e777.vugera.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters: holds the rows and hands out each row's value object.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> mList;

	public BaseListAdapter(ArrayList<T> list) {
		// Stores the caller's list itself, not a copy; getItem reads it directly.
		mList = list;
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}
}
