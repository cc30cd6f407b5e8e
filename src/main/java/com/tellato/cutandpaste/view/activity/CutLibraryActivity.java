/*
 * Shows the user's saved photobox images in a two-column grid, filtered to all entries or to
 * favorites, and hands a chosen image path back to the caller. loadPhotoboxData queries the app
 * database and rebuilds the adapter and the empty-list guide. Tapping a cell stores the item in
 * the static DataManager.photoboxData and opens PopupPhotoDetails, and that popup's answer is
 * later resolved against the same static field. New images come from the camera or from a gallery
 * pick that passes through the cropper; both are copied to a fixed temp file before
 * PhotoEraseActivity opens, and its return reloads the grid.
 */
package com.tellato.cutandpaste.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tellato.cutandpaste.MApp;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.container.list.PhotoboxListAdapter;
import com.tellato.cutandpaste.container.listener.PhotoboxClickListener;
import com.tellato.cutandpaste.manager.DataManager;
import com.tellato.cutandpaste.manager.Definition;
import com.tellato.cutandpaste.manager.RealPathUtil;
import com.tellato.cutandpaste.manager.RecycleUtils;
import com.tellato.cutandpaste.manager.UtilManager;
import com.tellato.cutandpaste.model.Common.PhotoboxData;
import com.tellato.cutandpaste.view.popup.PopupPhotoDetails;
import com.tellato.cutandpaste.view.popup.PopupPhotoSelect;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CutLibraryActivity extends Activity {
    /**
     * Intent extra key for a boolean that onCreate reads and moveToDetail forwards unchanged to
     * PopupPhotoDetails.
     */
    public final static String CUT_FROM = "CutFrom";

    Button btnAdd, btnStar;
    TextView textCutGuide;
    TextView textLabel;
    TextView textGuide;
    boolean cut_from_main;

    RecyclerView listPhotobox;

    GridLayoutManager gridLayoutManager;
    PhotoboxListAdapter photoboxListAdapter;

    /**
     * The mode value is passed straight to fetchAllPhotobox as the row filter, and the star button
     * switches between these two values.
     */
    int NORMAL_MODE = 0;
    int FAVORITE_MODE = 1;
    int photoboxMode = NORMAL_MODE;

    /**
     * Holds the picked gallery URI while the storage permission request is pending, so
     * onRequestPermissionsResult can start the crop with it.
     */
    Uri mCropImageUri;
    /**
     * Absolute path of the temp file the camera writes into; set by createImageFile and read when
     * request 3020 returns.
     */
    String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_lib);

        // Defaults to false when the caller did not put the extra.
        cut_from_main = getIntent().getBooleanExtra(CUT_FROM, false);

        // initView must run first because it creates the adapter that loadPhotoboxData clears and
        // fills.
        initView();
        setBtnClickListener();
        loadPhotoboxData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Walks the whole view tree through RecycleUtils before requesting a garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish gives every exit a fade-out, including exitPhotobox and the back key.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textLabel = findViewById(R.id.textLabel);
        textCutGuide = findViewById(R.id.textCutGuide);
        textGuide = findViewById(R.id.textGuide);

        btnAdd = findViewById(R.id.btnAdd);
        btnStar = findViewById(R.id.btnStar);

        MApp.getMAppContext().setBoldFontToView(textLabel);
        MApp.getMAppContext().setNormalFontToView(textCutGuide, textGuide);

        listPhotobox = findViewById(R.id.listPhotobox);
        gridLayoutManager = new GridLayoutManager(this, 2);
        listPhotobox.setLayoutManager(gridLayoutManager);

        photoboxListAdapter = new PhotoboxListAdapter(this, new PhotoboxClickListener() {
            @Override
            public void onItemStar(int position, View view) {

            }

            @Override
            public void onItemClick(int position, View view) {
                PhotoboxData boxData = photoboxListAdapter.getItem(position);
                // Static hand-off: both PopupPhotoDetails and the 1067 result branch read the
                // tapped item from this field.
                DataManager.photoboxData = boxData;
                moveToDetail();
            }
        });

        // Must come before setAdapter, because RecyclerView rejects this change once the adapter
        // has observers registered.
        photoboxListAdapter.setHasStableIds(true);
        listPhotobox.setAdapter(photoboxListAdapter);
    }

    private void setBtnClickListener() {
        btnStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode, swaps the star icon and guide text, and then requeries
                // with the new filter.
                if (photoboxMode == NORMAL_MODE) {
                    photoboxMode = FAVORITE_MODE;
                    btnStar.setBackgroundResource(R.drawable.star_selected);
                    textCutGuide.setText(R.string.cut_guide_favorite);
                } else {
                    photoboxMode = NORMAL_MODE;
                    btnStar.setBackgroundResource(R.drawable.star_deselected);
                    textCutGuide.setText(R.string.cut_guide_normal);
                }
                loadPhotoboxData();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1065 is matched in onActivityResult to read which menu entry
                // (camera or gallery) the popup returned.
                moveToActivityForResult(PopupPhotoSelect.class, 1065);
            }
        });
    }

    public void moveToDetail() {
        Intent intent = new Intent(this, PopupPhotoDetails.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already on top of the task instead of
        // stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(CUT_FROM, cut_from_main);
        // Request code 1067 is answered with a PhotoResult extra that picks select, delete,
        // refresh or edit.
        startActivityForResult(intent, 1067);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * General launcher for result-returning screens, using a fade-in and no exit animation.
     */
    public void moveToActivityForResult(Class moveClass, int requestCode) {
        Intent intent = new Intent(this, moveClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void loadPhotoboxData() {
        Cursor outCursor = MApp.getMAppContext().getDatabase().fetchAllPhotobox(photoboxMode);

        int recordCount = outCursor.getCount();

        // Clearing first makes each call a full rebuild, so repeated calls do not duplicate rows.
        photoboxListAdapter.clear();
        for (int i = 0; i < recordCount; i++) {
            // Columns are read by index: 0 is the post id, 3 the favorite flag and 4 the date
            // string, which also serves as the file-name key.
            int post_id = outCursor.getInt(0);
            int favorite = outCursor.getInt(3);
            String date = outCursor.getString(4);
            // File paths are derived, not stored. A row whose date column holds D maps to
            // PHOTOBOX_D.png and PHOTOBOX_D_Thumb.jpg under the photobox folder.
            String imgPath = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTOBOX + "PHOTOBOX_" + date + ".png";
            String thumbPath = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTOBOX + "PHOTOBOX_" + date +"_Thumb.jpg";

            PhotoboxData item = new PhotoboxData();
            item.post_id = post_id;
            item.image_url = imgPath;
            item.thumb_url = thumbPath;
            item.favorite = favorite;
            item.date = date;
            photoboxListAdapter.addData(item);
            // Advances only after the row has been read, and the loop is bounded by getCount.
            outCursor.moveToNext();
        }

        outCursor.close();
        photoboxListAdapter.notifyDataSetChanged();
        // The guide text is shown only for an empty list, with a message that matches the current
        // mode.
        if (photoboxListAdapter.getItemCount() == 0){
            textGuide.setVisibility(View.VISIBLE);
            if (photoboxMode == NORMAL_MODE)
                textGuide.setText(R.string.cut_no_post);
            else
                textGuide.setText(R.string.cut_no_favorite);
        }
        else
            textGuide.setVisibility(View.GONE);
    }

    /**
     * Returns the image path under PHOTOBOX_IMAGE_PATH and closes; it is reached only from the
     * PHOTO_SELECT branch.
     */
    public void exitPhotobox(String imagePath) {
        Intent intent = new Intent();
        intent.putExtra("PHOTOBOX_IMAGE_PATH", imagePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private File createImageFile() throws IOException {
        // The timestamp has one-second resolution, but createTempFile adds its own unique part, so
        // two shots in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Kept in a field because, with EXTRA_OUTPUT set, the 3020 branch reads the photo from
        // this path rather than from the result Intent.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Starts the camera only if some app can handle the capture and the temp file was created;
     * otherwise nothing happens and the user sees no message.
     */
    private void selectedCameraMenu() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider turns the file into a content URI the camera app can write to; the
                // authority string must match the provider declared for the app.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.tellato.cutandpaste.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 3020);
            }
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // The crop frame follows the board's width-to-height ratio and saves as JPEG at quality
        // 80; its result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setAspectRatio(DataManager.getInstance().boardWidth, DataManager.getInstance().boardHeight)
                .setOutputCompressQuality(80)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .start(this);
    }

    /**
     * Copies in 1 KB chunks and overwrites save_file. Returns false when the source does not
     * exist; callers ignore the result and check the files themselves.
     */
    private boolean copyFile(String strSrc, String save_file) {
        File file = new File(strSrc);
        boolean bResult;

        if (file != null && file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                FileOutputStream newfos = new FileOutputStream(save_file);
                int readcount = 0;
                byte[] buffer = new byte[1024];
                // read and write up to 1024 bytes at a time
                while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
                    // Writes only readcount bytes, so a short final chunk is not padded with stale
                    // buffer contents.
                    newfos.write(buffer, 0, readcount);
                }
                newfos.close();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bResult = true;
        } else
            bResult = false;
        return bResult;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UtilManager.ELog("CutLibraryActivity", "onActivityResult:" + resultCode + ",Request:" + requestCode);

        // The cropper's request codes are handled in this if-chain; they match no case in the
        // switch below.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // Check whether permission to read external storage is still needed
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // Saved so the crop can resume once the permission dialog answers under request
                // 201.
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // The cropped URI is resolved to a filesystem path so that copyFile can read it.
                String filePath = RealPathUtil.getRealPath(this, resultUri);
                // The crop, camera and edit paths share this one temp file, and each overwrites
                // it. The eraser intent carries no path, so this fixed location is the only link
                // between the steps.
                final String saveFile = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTOBOX + Definition.SAVE_TMP_PHOTO;
                copyFile(filePath, saveFile);

                File imageFile = new File(saveFile);

                // 이미지 파일 존재유무 확인
                if (imageFile.exists()) {
                    Intent intent = new Intent(getApplicationContext(), PhotoEraseActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request 3010 reloads the grid when the eraser returns OK.
                    startActivityForResult(intent, 3010);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
                Toast.makeText(this, R.string.image_loading_filed, Toast.LENGTH_SHORT).show();
            }
        }

        // Every case below needs RESULT_OK, so a cancelled popup, camera or eraser leaves the
        // screen unchanged.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 1065:
                // The default of 0 matches neither menu constant, so a missing extra does nothing.
                int menu = data.getIntExtra("PopupPostMenuResult", 0);
                switch (menu) {
                    case PopupPhotoSelect.MENU_CAMERA:
                        selectedCameraMenu();
                        break;
                    case PopupPhotoSelect.MENU_GALLERY:
                        // The pick result comes back under PICK_IMAGE_CHOOSER_REQUEST_CODE in the
                        // first branch above.
                        CropImage.startPickImageActivity(this);
                        break;
                }
                break;
            case 3010:
                loadPhotoboxData();
                break;
            case 1067:
                menu = data.getIntExtra("PhotoResult", 0);
                switch (menu) {
                    case PopupPhotoDetails.PHOTO_SELECT:
                        // Resolves the selection through the static item stored when the cell was
                        // tapped.
                        exitPhotobox(DataManager.photoboxData.image_url);
                        break;
                    case PopupPhotoDetails.PHOTO_DELETE:
                    case PopupPhotoDetails.PHOTO_REFRESH:
                        loadPhotoboxData();
                        break;
                    case PopupPhotoDetails.PHOTO_EDIT:
                        String saveFile = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTOBOX + Definition.SAVE_TMP_PHOTO;
                        // Editing rebuilds the full-size path from the stored date, copies that
                        // image onto the temp file, and opens the eraser as if it were a new
                        // photo.
                        String imagePath = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTOBOX + "PHOTOBOX_" + DataManager.photoboxData.date+".png";
                        File imageFile = new File(imagePath);
                        if (imageFile.exists()){
                            copyFile(imagePath, saveFile);
                            Intent intent = new Intent(getApplicationContext(), PhotoEraseActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivityForResult(intent, 3010);
                        }
                        break;
                }
                break;
            case 3020:
                String saveFile = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTOBOX + Definition.SAVE_TMP_PHOTO;
                // The camera result gives no image in the Intent, so the path comes from the field
                // set in createImageFile.
                File imageFile = new File(mCurrentPhotoPath);
                // 이미지 파일 존재유무 확인
                if (imageFile.exists()) {
                    copyFile(mCurrentPhotoPath, saveFile);
                    Intent intent = new Intent(getApplicationContext(), PhotoEraseActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, 3010);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The crop waits for the storage permission asked for under request 201.
        if (requestCode == 201 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A denial or an empty result array leaves the picked image unused.
            startCropImageActivity(mCropImageUri);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult;

        // Back on key-down returns RESULT_CANCELED, so the caller gets no image path.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    setResult(RESULT_CANCELED);
                    finish();
                    bResult = true;
                    break;
                default:
                    bResult = super.onKeyDown(keyCode, event);
            }
        } else {
            bResult = super.onKeyDown(keyCode, event);
        }

        return bResult;
    }
}
