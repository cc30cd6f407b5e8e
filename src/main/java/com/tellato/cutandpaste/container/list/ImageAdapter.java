/*
 * PagerAdapter that shows saved full-size photos, one page per PhotoData. instantiateItem inflates
 * a page, builds the PNG path from the photo directory and create_date, and loads it with Glide.
 * destroyItem detaches the page and clears its image. The list mutators do not notify the pager,
 * so callers must call notifyDataSetChanged afterwards. Because getItemPosition returns
 * POSITION_NONE, that call rebuilds every page.
 */
package com.tellato.cutandpaste.container.list;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.manager.Definition;
import com.tellato.cutandpaste.manager.GlideApp;
import com.tellato.cutandpaste.manager.UtilManager;
import com.tellato.cutandpaste.model.Common.PhotoData;
import com.tellato.cutandpaste.view.custom.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {
    Context mContext;
    List<PhotoData> imageList = new ArrayList<PhotoData>();
    LayoutInflater inflater;

    public ImageAdapter(Context context){
        mContext=context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addList(List<PhotoData> items) {
        imageList.addAll(items);
    }

    public void delData(PhotoData item)
    {
        imageList.remove(item);
    }

    public PhotoData getItem(int position) {
        return imageList.get(position);
    }

    public void clear()
    {
        imageList.clear();
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the inflated layout itself, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        RelativeLayout layoutImageContainer = (RelativeLayout)inflater.inflate(R.layout.view_share, null);
        final DynamicImageView imageView = layoutImageContainer.findViewById(R.id.imgContents);

        // For create_date 42 the path is the photo directory, then FOLDER_PHOTO, then
        // "PHOTO_42.png".
        String image_url=(UtilManager.getInstance().getPhotoDir()+ Definition.FOLDER_PHOTO + "PHOTO_" + imageList.get(position).create_date + ".png");

        // DiskCacheStrategy.ALL caches both the source and the decoded result, so paging back to a
        // photo skips re-reading the file.
        GlideApp.with(mContext).load(image_url).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        // The ViewPager positions its children itself, so inserting at index 0 does not decide
        // page order.
        container.addView(layoutImageContainer, 0);
        return layoutImageContainer;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
         DynamicImageView imageView = ((RelativeLayout) object).findViewById(R.id.imgContents);
         // Clearing the drawable drops this page's reference to the loaded image once the page
         // leaves the pager.
         imageView.setImageDrawable(null);
    }


    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and
        // re-creates them all from the current list.
        return POSITION_NONE;
    }
}
