package com.branoro.foundation.simple.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以列表数据提供视图的{@link BaseAdapter}
 * 
 */
public abstract class DataListAdapter<T> extends BaseAdapter {

	protected final List<T> dataList;

	public DataListAdapter() {
		dataList = new ArrayList<T>();
	}

	/**
	 * 更新数据并刷新；传入的列表被复制，之后对它的修改需再次调用本方法才会显示
	 */
	public void updateDataList(List<T> dataList) {
		this.dataList.clear();
		if (dataList != null && !dataList.isEmpty()) {
			this.dataList.addAll(dataList);
		}
		DataListAdapter.this.notifyDataSetChanged();
	}

	public T getData(int position) {
		return dataList.get(position);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return getData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent, getData(position));
	}

	protected abstract View getView(int position, View convertView,
			ViewGroup parent, T item);
}
