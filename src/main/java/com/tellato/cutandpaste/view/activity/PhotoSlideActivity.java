/*
 * Shows the photo list held by DataManager as a swipeable pager that starts at the position passed
 * in the launching intent, with a toolbar that acts on the photo at currentPosition. The page
 * listener keeps currentPosition in step with the pager, and the star, share, save, delete and
 * edit handlers all read the item at that index. Favorite toggles and deletes go straight to the
 * database and set refresh_flag, which exitDetails turns into the result code for the caller.
 * Delete confirmation and the periodic save prompt go through PopupSelection and continue in
 * onActivityResult, keyed by request codes 1063 and 1050. Saving decodes the stored PNG with
 * Glide, writes a JPEG copy to the gallery folder, then asks the media scanner to index it.
 */
package com.tellato.cutandpaste.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tellato.cutandpaste.MApp;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.container.list.ImageAdapter;
import com.tellato.cutandpaste.manager.DataManager;
import com.tellato.cutandpaste.manager.Definition;
import com.tellato.cutandpaste.manager.GlideApp;
import com.tellato.cutandpaste.manager.RecycleUtils;
import com.tellato.cutandpaste.manager.UtilManager;
import com.tellato.cutandpaste.model.Common.PhotoData;
import com.tellato.cutandpaste.view.popup.PopupSelection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoSlideActivity extends Activity
{
    public static final String TAG = "PhotoSlideActivity";

    final int LOAD_REFRESH = 0;
    final int LOAD_MORE = 2;

    int load_flag = 0;

    /**
     * Intent extra holding the page to open on. A missing extra gives 0, the first photo.
     */
    public static final String SELECTED_POSITION = "SelectedPosition";
    /**
     * Result extra. It is true only when the screen was left through the edit button.
     */
    public static final String SLIDE_RESULT = "SlideResult";

    /**
     * Index of the photo on screen. Every toolbar action reads the adapter item at this index, so
     * it must match the pager's page.
     */
    int currentPosition = 0;

    ImageAdapter imageSlideAdapter;

    ViewPager postPager;
    Button btnHome, btnSave, btnStar, btnShare, btnDelete, btnEdit;

    /**
     * Set by a favorite change, a delete or an edit. exitDetails reports RESULT_OK only when it is
     * set, so the caller knows to reload.
     */
    boolean refresh_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide);

        Intent intent = getIntent();
        currentPosition = intent.getIntExtra(SELECTED_POSITION, 0);

        // initView must run before addList because it creates the adapter, and the click listeners
        // need the buttons it looks up.
        initView();
        setBtnClickListener();

        imageSlideAdapter.addList(DataManager.getInstance().postDataList);
        // currentPosition already equals this page, so the listener's guard skips setStarImage.
        // The explicit call below paints the star for the first photo.
        postPager.setCurrentItem(currentPosition);
        imageSlideAdapter.notifyDataSetChanged();

        setStarImage();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Passes the whole view tree to RecycleUtils once the activity is gone, then requests a
        // garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Replaces the default exit animation with a fade-out. It is applied after super.finish so
        // it takes effect for this closing.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView()
    {
        btnHome = findViewById(R.id.btnHome);
        btnSave = findViewById(R.id.btnSave);
        btnStar = findViewById(R.id.btnStar);
        btnShare = findViewById(R.id.btnShare);
        btnDelete = findViewById(R.id.btnDelete);
        btnEdit = findViewById(R.id.btnEdit);
        postPager = findViewById(R.id.postPager);

        imageSlideAdapter  = new ImageAdapter(this);
        postPager.setAdapter(imageSlideAdapter);

        postPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position)
            {
                // Skips the star refresh when the reported page is already current.
                if (currentPosition != position)
                {
                    // Logs the new page and the last valid index, which is count - 1.
                    UtilManager.DLog(TAG, "[onPageSelected] " + position + ", item count : " + (imageSlideAdapter.getCount() - 1));
                    currentPosition = position;
                    setStarImage();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    private void setBtnClickListener()
    {
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                exitDetails(false);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // save_count persists across launches in prefs. On the 10th and 30th tap the
                // recommend popup comes first. The count and the save then happen in
                // onActivityResult (1050), whichever way the popup answers.
                int save_count = MApp.getMAppContext().getDataManager().getPrefInteger("save_count", 0);
                save_count++;
                // Example: a stored 9 becomes 10, so the popup opens while the stored value stays
                // 9. If the popup closes without RESULT_OK, nothing is stored, and the next tap
                // reaches 10 and prompts again.
                if (save_count == 10 || save_count == 30)
                {
                    String title = getString(R.string.popup_photo_title);
                    String message = getString(R.string.popup_photo_recommend);
                    moveToPopupActivity(title, message, getString(R.string.yes), getString(R.string.no), 1050);
                }
                else {
                    // On a tap that shows no prompt, the new count is stored before the save
                    // starts.
                    MApp.getMAppContext().getDataManager().setPrefInteger("save_count", save_count);
                    saveImage();
                }
            }
        });

        btnStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The adapter item is changed in place, so the pager's data shows the new flag
                // without a reload.
                PhotoData photoData = imageSlideAdapter.getItem(currentPosition);
                String message = "";
                // 0 means not a favorite and any other value means favorite. The toggle writes
                // only 0 or 1.
                if (photoData.favorite == 0)
                {
                    message = getResources().getString(R.string.favorite_complete);
                    Toast.makeText(PhotoSlideActivity.this, message, Toast.LENGTH_SHORT).show();
                    photoData.favorite = 1;
                    btnStar.setBackgroundResource(R.drawable.star_selected);
                }
                else
                {
                    message = getResources().getString(R.string.favorite_release);
                    Toast.makeText(PhotoSlideActivity.this, message, Toast.LENGTH_SHORT).show();
                    photoData.favorite = 0;
                    btnStar.setBackgroundResource(R.drawable.star_deselected);
                }

                // Saves the new flag for this photo_id and create_date. refresh_flag tells the
                // caller its list is stale.
                MApp.getMAppContext().getDatabase().updatePhoto(photoData.photo_id, photoData.favorite, photoData.create_date);
                refresh_flag = true;
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Builds the same PNG path that saveImage reads, so the original PNG is shared,
                // not the gallery JPEG.
                String image_url = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTO + "PHOTO_" + imageSlideAdapter.getItem(currentPosition).create_date + ".png";
                sendToApp(image_url);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String message = getString(R.string.photo_delete_message);
                // Nothing is deleted here. The delete runs in onActivityResult under 1063 once the
                // popup confirms.
                moveToPopupActivity(getString(R.string.photo_delete_title), message, getString(R.string.ok), getString(R.string.no), 1063);
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Edit always counts as a change, so exitDetails(true) returns RESULT_OK with
                // SLIDE_RESULT set to true.
                refresh_flag = true;
                // The photo to edit is handed back through the static DataManager.photoData field,
                // not through the result intent.
                DataManager.photoData = imageSlideAdapter.getItem(currentPosition);
                exitDetails(true);
            }
        });
    }

    private void setStarImage()
    {
        int favorite = imageSlideAdapter.getItem(currentPosition).favorite;
        if (favorite == 0) {
            btnStar.setBackgroundResource(R.drawable.star_deselected);
        }
        else {
            btnStar.setBackgroundResource(R.drawable.star_selected);
        }
    }

    /**
     * Single exit path for home, back, edit and deleting the last photo. Example: pressing back
     * after a star toggle gives RESULT_OK with SLIDE_RESULT false, and back with no change gives
     * RESULT_CANCELED.
     */
    public void exitDetails(boolean edit)
    {
        if (refresh_flag) {
            Intent intent = new Intent();
            intent.putExtra(SLIDE_RESULT, edit);
            setResult(Activity.RESULT_OK, intent);
        }
        else {
            setResult(Activity.RESULT_CANCELED);
        }

        finish();
    }

    public void moveToPopupActivity(String title, String message, String btnFirst, String btnSecond, int requestCode)
    {
        Intent intent = new Intent(PhotoSlideActivity.this, PopupSelection.class);
        // CLEAR_TOP with SINGLE_TOP reuses a popup instance already on top of the task instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", btnFirst);
        intent.putExtra("PopupSecondButton", btnSecond);

        // The request code picks the onActivityResult branch: 1063 for delete, 1050 for the save
        // prompt.
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other result, such as the popup being closed with back, is ignored. For 1050 that
        // means no save happens and no count is stored.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 1063:
                    // A missing extra defaults to true, so the delete goes ahead unless the popup
                    // explicitly returns false.
                    Boolean selectFlag = data.getBooleanExtra("PopupSelectResult", true);
                    if (selectFlag)
                    {
                        String message = getResources().getString(R.string.photo_delete_complete);
                        Toast.makeText(PhotoSlideActivity.this, message, Toast.LENGTH_SHORT).show();
                        // The database row is removed first, because both calls read
                        // getItem(currentPosition) and delData below removes that item.
                        MApp.getMAppContext().getDatabase().deletePhoto(imageSlideAdapter.getItem(currentPosition).photo_id, imageSlideAdapter.getItem(currentPosition).create_date);
                        refresh_flag = true;
                        // currentPosition is not changed, so setStarImage below reads whichever
                        // item now sits at that index.
                        imageSlideAdapter.delData(imageSlideAdapter.getItem(currentPosition));
                        imageSlideAdapter.notifyDataSetChanged();
                        // With the last photo gone there is nothing left to show.
                        if (imageSlideAdapter.getCount() == 0) {
                            exitDetails(false);
                            break;
                        }
                        setStarImage();
                    }
                    break;
                case 1050:
                    // The image is saved on either answer. The answer only decides whether the
                    // share chooser opens.
                    Boolean recommend = data.getBooleanExtra("PopupSelectResult", true);
                    saveImage();
                    // Only the popup path stores the 10th or 30th count. After an answer at 10 the
                    // next prompt comes at 30, and none after that.
                    int save_count = MApp.getMAppContext().getDataManager().getPrefInteger("save_count", 0);
                    save_count++;
                    MApp.getMAppContext().getDataManager().setPrefInteger("save_count", save_count);
                    if (recommend)
                    {
                        // Shares the recommend text as plain text through a chooser.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, getMessage());
                        startActivity(Intent.createChooser(intent, "BTS Photo Recommend"));
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bRet;

        // Back goes through exitDetails so the caller still gets the refresh result. Returning
        // true stops the default back handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            exitDetails(false);
            bRet = true;
        }
        else {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }

    /**
     * Appends recommend_url directly after recommend_text, with no separator.
     */
    public String getMessage()
    {
        String text = getString(R.string.recommend_text);
        text += getString(R.string.recommend_url);
        return text;
    }

    public void saveImage()
    {
        // Glide decodes the PNG asynchronously. onResourceReady runs later, and only if the load
        // succeeds.
        String image_url = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTO + "PHOTO_" + imageSlideAdapter.getItem(currentPosition).create_date + ".png";
        GlideApp.with(this).asBitmap().load(image_url).into(new SimpleTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
            {
                // Uses the same PHOTO_<create_date> name under FOLDER_GALLERY, as .jpg for the JPEG it holds.
                String save_image_url = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_GALLERY + "PHOTO_" + imageSlideAdapter.getItem(currentPosition).create_date + ".jpg";
                // Writes the JPEG, then scans it and shows a toast once the write has succeeded.
                SaveBitmapToFileCache(resource, save_image_url);
            }
        });
    }

    public void sendToApp(String sendImgPath)
    {
        File imageFile = new File(sendImgPath);
        Uri imageUri = null;

        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(PhotoSlideActivity.this, getApplicationContext().getPackageName() + ".fileprovider", imageFile);
        }
        else {
            imageUri = Uri.fromFile(imageFile);
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(intent, getString(R.string.send_to_app)));
    }

    private void galleryAddPic(String imagePath)
    {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.parse(imagePath);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagePath)));

        String message = getResources().getString(R.string.photo_album_saved);
        Toast.makeText(PhotoSlideActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    private void SaveBitmapToFileCache(Bitmap bitmap, String filePath)
    {
        File fileCacheItem = new File(filePath);
        // Removes an existing file with the same name first, so saving the same photo again
        // replaces the earlier copy.
        if (fileCacheItem.exists()) fileCacheItem.delete();
        OutputStream out = null;
        boolean saved = false;
        try
        {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            // Writes JPEG at quality 100. JPEG has no alpha channel, so transparency from the PNG
            // is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // Set only once compress and flush have returned without throwing.
            saved = true;
        }
        catch (Exception e)
        {
            // A failed write is only logged. The user sees no message and the gallery is not
            // scanned.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (out != null) out.close();
                // The scan and toast run in finally, after the stream is closed, so the scanner
                // sees the finished file. A failed write shows no saved toast.
                if (saved) galleryAddPic(filePath);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
