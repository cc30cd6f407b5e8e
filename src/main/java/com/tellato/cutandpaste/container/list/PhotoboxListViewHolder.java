/*
 * View holder for one photobox row, showing a remote thumbnail and a star button. Taps on the row
 * go to onItemClick, and taps on the star go to onItemStar. Both pass the holder's adapter
 * position so the adapter can look up the item. setData loads the thumbnail with Glide and sets
 * the star background from the favorite field.
 */
package com.tellato.cutandpaste.container.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.container.listener.PhotoboxClickListener;
import com.tellato.cutandpaste.manager.GlideApp;
import com.tellato.cutandpaste.manager.UtilManager;
import com.tellato.cutandpaste.model.Common.PhotoboxData;
import com.tellato.cutandpaste.view.custom.SquareImageView;

public class PhotoboxListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {   
	
    public PhotoboxData photoboxData;
    SquareImageView imgContents;
    Button btnFavorite;
    public PhotoboxClickListener clickListener;

    public PhotoboxListViewHolder(View itemView, PhotoboxClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);      
    	initView(itemView);
    	setBtnClickListener();
    }

    public void initView(View itemView){
    	imgContents = itemView.findViewById(R.id.imgContents);		
   	    btnFavorite = itemView.findViewById(R.id.btnFavorite);
    }

    public void setBtnClickListener(){
		// The button handles its own click, so a star tap reports onItemStar without also firing
		// the row's onItemClick.
		btnFavorite.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                clickListener.onItemStar(getAdapterPosition(), v);
            }
        });
    }

    public void setData(PhotoboxData photoboxData, Context context) {
		this.photoboxData = photoboxData;
		// Glide loads thumb_url asynchronously with a center crop. Loading into the same view
		// cancels the request left from the row's previous item.
		GlideApp.with(context).load(photoboxData.thumb_url).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgContents);
        // Both branches set the background, so a recycled row does not keep an earlier item's
        // star.
        if(photoboxData.favorite == 0){
        	btnFavorite.setBackgroundColor(UtilManager.getColor(context, R.color.color_transparent));
        }
        else{
        	btnFavorite.setBackgroundResource(R.drawable.star_selected);
        }    			
    }

    @Override
    public void onClick(View v) {
        // The position passed can be NO_POSITION (-1) if the row was removed before layout
        // updated.
        clickListener.onItemClick(getAdapterPosition(), v);
    }
}
