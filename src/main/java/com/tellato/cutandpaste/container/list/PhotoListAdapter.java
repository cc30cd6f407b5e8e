/*
 * RecyclerView adapter for the local photo list. Each row is a cardview_list_photo card bound by
 * PhotoListViewHolder, which reports taps to the shared MainListClickListener. The add, remove and
 * replace methods change only the backing list and never notify, so callers must call the matching
 * notify method themselves. getItemId returns the photo's photo_id.
 */
package com.tellato.cutandpaste.container.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.container.listener.MainListClickListener;
import com.tellato.cutandpaste.model.Common.PhotoData;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	List<PhotoData> photoDataList = new ArrayList<PhotoData>();
	Context mContext;

	public void addList(List<PhotoData> items) {
		photoDataList.addAll(items);
	}

	public void addListAtFirst(List<PhotoData> items) {
		photoDataList.addAll(0, items);
	}

	public void addData(PhotoData item)
	{
		photoDataList.add(item);
	}

	public void delData(PhotoData item)
	{
		photoDataList.remove(item);
	}

	public void clear()
	{
		photoDataList.clear();
	}
	
	public PhotoData getItem(int position) {
		return photoDataList.get(position);
	}
	
	/**
	 * This returns the backing list itself, so changes made through it alter what the adapter
	 * shows.
	 */
	public List<PhotoData> getList(){
		return photoDataList;
	}
	
	@Override
	public long getItemId(int position){
		return photoDataList.get(position).photo_id;
	}
	
		
	@Override
	public int getItemCount() {
		return photoDataList.size();
	}

	/**
	 * Remove followed by insert keeps the size and swaps the item in place. A position outside
	 * 0..size-1 throws IndexOutOfBoundsException.
	 */
	public void addDataReplace(PhotoData item, int position)
	{
		photoDataList.remove(position);
		photoDataList.add(position, item);
	}

	
	static final int VIEW_TYPE_CONTENTS = 0;
	static final int AD_TYPE_NATIVE = 1;

	public MainListClickListener clickListener;
	

	
	public PhotoListAdapter(Context context, MainListClickListener listener) {
		this.clickListener = listener;
		mContext = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{		

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_photo,  parent, false);
        return new PhotoListViewHolder(view, clickListener);
	}	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {		
			// This guard skips binding when the list is empty.
			if(photoDataList.size() >0){
				((PhotoListViewHolder)holder).setData(photoDataList.get(position), mContext);				
			}
		}
	

}
