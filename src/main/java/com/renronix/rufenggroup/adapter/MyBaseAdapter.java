/*
 * Holds a Context and a CourseModel list for course adapters, answering count, item and id from
 * that list and leaving getView to subclasses.
 */
package com.renronix.rufenggroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.renronix.rufenggroup.model.CourseModel;

import java.util.List;

public abstract class MyBaseAdapter extends BaseAdapter {
	private Context context;
	private List<CourseModel> list;

	public MyBaseAdapter(Context context, List<CourseModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when the list is reordered.
		return position;
	}

	/**
	 * Returns the list itself, so changes made through it appear after notifyDataSetChanged.
	 */
	public List<CourseModel> getList() {
		return list;
	}

	public Context getContext() {
		return context;
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(context);
	}
}
