/*
 * View holder for one photo row, holding its square thumbnail and star button. setData decodes the
 * local thumbnail file directly into the image view and shows the star only for favorites. A tap
 * anywhere on the row reaches the listener as the holder's adapter position. setBtnClickListener
 * attaches nothing, so the star button adds no click handling of its own.
 */
package com.tellato.cutandpaste.container.list;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.container.listener.MainListClickListener;
import com.tellato.cutandpaste.manager.Definition;
import com.tellato.cutandpaste.manager.UtilManager;
import com.tellato.cutandpaste.model.Common.PhotoData;
import com.tellato.cutandpaste.view.custom.SquareImageView;

public class PhotoListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {   
	
    public PhotoData photoData;
    SquareImageView imgContents;
    Button btnFavorite;
    public MainListClickListener clickListener;

    public PhotoListViewHolder(View itemView, MainListClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);      
    	initView(itemView);
    	setBtnClickListener();
    }

    public void initView(View itemView){
    	btnFavorite = itemView.findViewById(R.id.btnFavorite);
		imgContents = itemView.findViewById(R.id.imgContents);		
    }

    public void setBtnClickListener(){
    }

    public void setData(PhotoData photoData, Context context) {   
 
			this.photoData = photoData;			
			// The thumbnail lives under FOLDER_PHOTO_THUMB and uses the same
			// "PHOTO_<create_date>.png" name as the full photo.
			String  thumbPath = (UtilManager.getInstance().getPhotoDir()+ Definition.FOLDER_PHOTO_THUMB + "PHOTO_" + photoData.create_date + ".png");					
			// This decodes the file on the calling thread, which is the UI thread during binding.
			// If the file cannot be decoded, the drawable has no bitmap and the row shows nothing.
			Drawable dr = new BitmapDrawable(context.getResources(), thumbPath);
			imgContents.setImageDrawable(dr);
	        // Both branches set the background, so a recycled row never keeps the star of the
	        // photo it showed before.
	        if(photoData.favorite == 0){
	        	btnFavorite.setBackgroundColor(UtilManager.getColor(context, R.color.color_transparent));
	        }
	        else{
	        	btnFavorite.setBackgroundResource(R.drawable.star_selected);
	        }    			
    		
    }
    
 

    @Override
    public void onClick(View v) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row was removed and
        // layout has not yet caught up.
        clickListener.onItemClick(getAdapterPosition(), v);
    }
}
