/*
 * Shows a list of items in a RecyclerView with one layout for every row. It inflates each row
 * itself and hands that row's holder, position and item to a Bind callback that fills the views.
 */
package com.transsion.passort.lib.view.comm;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
	public int mLayoutId;
	public List<T> mContent;
	public Bind<T> mBind;

	public interface Bind<T> {
		void onBind(int position, CommonViewHolder holder, T item);
	}

	public CommonAdapter(int layoutId, Bind<T> bind) {
		mLayoutId = layoutId;
		mBind = bind;
		mContent = new ArrayList<>();
	}

	@NonNull
	@Override
	public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = createView(parent, viewType);
		return new CommonViewHolder(view);
	}

	public View createView(ViewGroup parent, int viewType) {
		return LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
	}

	public T getItem(int position) {
		return mContent.get(position);
	}

	/**
	 * Returns the adapter's own list, so changes made through it only show after a notify call.
	 */
	public List<T> getItems() {
		return mContent;
	}

	@Override
	public void onBindViewHolder(@NonNull CommonViewHolder holder, final int position) {
		mBind.onBind(position, holder, mContent.get(position));
	}

	/**
	 * A null list leaves the content unchanged. With more false the old items are dropped first,
	 * so addItems(page, false) replaces the list and addItems(page, true) appends to it; either
	 * way a full redraw follows.
	 */
	public void addItems(List<T> items, boolean more) {
		if (items == null) {
			return;
		}
		if (!more) {
			mContent.clear();
		}
		mContent.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mContent.size();
	}


}
