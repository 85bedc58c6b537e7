/*
 * Row holder that caches child views by id in a SparseArray.
 */
package com.transsion.passort.lib.view.comm;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class CommonViewHolder extends RecyclerView.ViewHolder {
	public SparseArray<View> views;

	public CommonViewHolder(View itemView) {
		super(itemView);
		views = new SparseArray<>();
	}

	/**
	 * Each id is looked up once. A null result is not kept, and a wrong T fails at the caller's
	 * cast.
	 */
	public <T extends View> T get(int id) {
		View view = views.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}

}
