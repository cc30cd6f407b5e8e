package com.tellato.cutandpaste.container.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.container.listener.PhotoboxClickListener;
import com.tellato.cutandpaste.model.Common.PhotoboxData;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for the photobox list. Each row is a cardview_list_photobox card bound by
 * PhotoboxListViewHolder, which passes row and star taps to the PhotoboxClickListener. The list
 * mutators do not notify, so callers must call the matching notify method after changing data.
 * getItemId returns the entry's post_id.
 */
public class PhotoboxListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	List<PhotoboxData> photoboxDataList = new ArrayList<PhotoboxData>();
	Context mContext;

	public void addList(List<PhotoboxData> items) {
		photoboxDataList.addAll(items);
	}

	public void addListAtFirst(List<PhotoboxData> items) {
		photoboxDataList.addAll(0, items);
	}

	public void addData(PhotoboxData item)
	{
		photoboxDataList.add(item);
	}

	public void delData(PhotoboxData item)
	{
		photoboxDataList.remove(item);
	}

	public void clear()
	{
		photoboxDataList.clear();
	}
	
	public PhotoboxData getItem(int position) {
		return photoboxDataList.get(position);
	}
			
	@Override
	public long getItemId(int position){
		return photoboxDataList.get(position).post_id;
	}
	
		
	@Override
	public int getItemCount() {
		return photoboxDataList.size();
	}

	/**
	 * The item is swapped at the same index and the size stays the same. An index outside the list
	 * throws IndexOutOfBoundsException.
	 */
	public void addDataReplace(PhotoboxData item, int position)
	{
		photoboxDataList.remove(position);
		photoboxDataList.add(position, item);
	}

	public PhotoboxClickListener clickListener;
	
	public PhotoboxListAdapter(Context context, PhotoboxClickListener listener) {
		this.clickListener = listener;
		mContext = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{		

		// Every row uses the photobox card layout, whatever the viewType.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_photobox,  parent, false);
		return new PhotoboxListViewHolder(view, clickListener);
	}	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// This guard skips binding when the list is empty.
		if(photoboxDataList.size() >0){
			((PhotoboxListViewHolder)holder).setData(photoboxDataList.get(position), mContext);					
		}
	}
}
