/*
 * Feeds a ViewPager from an array and leaves view creation, binding and teardown to subclasses
 * through createView, setView and the destroy hooks. Each page goes back to the pager as an
 * ObjWrap that holds its view and data, and isViewFromObject matches pages by view identity. The
 * array is held by reference, so its current length drives getCount.
 */
package com.branoro.foundation.simple.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 为数组数据提供的{@link PagerAdapter}
 * 
 */
public abstract class DataArrayPagerAdapter<T> extends PagerAdapter {

	protected T[] array;

	public DataArrayPagerAdapter() {
	}

	public DataArrayPagerAdapter(T[] dataList) {
		updateDataList(dataList, false);
	}

	/**
	 * Replaces the array only when a different reference is passed. If the caller edits the same
	 * array and hands it back, notifyDataSetChanged is skipped even when notify is true.
	 */
	public void updateDataList(T[] dataList, boolean notify) {
		if (this.array != dataList) {
			this.array = dataList;
			if (notify) {
				DataArrayPagerAdapter.this.notifyDataSetChanged();
			}
		}
	}

	public T[] getDataList() {
		return array;
	}
	
	public T getData(int position) {
		return array[position];
	}

	@Override
	public int getCount() {
		// A null array counts as zero pages, so the adapter can start empty from the no-arg
		// constructor.
		return (array == null) ? 0 : array.length;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return object instanceof ObjWrap && view == ((ObjWrap) object).view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// beforeDestroyView runs while the view is still in the container, and destroyView runs
		// after the view has been removed.
		ObjWrap<T> objWrap = (ObjWrap<T>) object;
		beforeDestroyView(container, position, objWrap.view, objWrap.data);
		container.removeView(objWrap.view);
		destroyView(container, position, objWrap.view, objWrap.data);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = createView(container, position, getData(position));
		T data = getData(position);
		setView(container, position, view, data);
		container.addView(view, 0);
		ObjWrap<T> wrap = new ObjWrap<T>();
		wrap.view = view;
		wrap.data = data;
		return wrap;
	}

	protected void beforeDestroyView(ViewGroup container, int position,
			View view, T data) {
	}

	protected abstract View createView(ViewGroup container, int position,
			T data);

	protected abstract void setView(ViewGroup container, int position,
			View view, T data);

	protected abstract void destroyView(ViewGroup container, int position,
			View view, T data);

	static class ObjWrap<T> {
		public View view;
		public T data;
	}

}
