/*
 * Build a board bitmap of DataManager's board size, either blank white or, in MODE_MODIFY, the
 * stored photo scaled to that size, and show it in imgBoard. Each cut returned by
 * CutLibraryActivity under request 1070 is pasted on through PhotoFilterActivity.addBitmap, whose
 * result replaces boardBitmap. savePhoto writes the board and a one-third-size thumbnail as PNGs
 * under one name in Photo/ and Thumb/, then creates or updates the PHOTO row. In modify mode
 * DataManager.photoData must be set before this activity starts, because onCreate reads it at
 * once.
 */
package com.tellato.cutandpaste.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellato.cutandpaste.MApp;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.manager.DataManager;
import com.tellato.cutandpaste.manager.Definition;
import com.tellato.cutandpaste.manager.RecycleUtils;
import com.tellato.cutandpaste.manager.UtilManager;
import com.tellato.cutandpaste.model.Common.PhotoData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Board editor: cuts picked in the Cut Library are pasted over the board, and save writes the
 * board as PHOTO_<date>.png with its thumbnail. MODE_MODIFY starts from DataManager.photoData and
 * rewrites that photo. Back leaves without saving. Request codes: 1070 cut library.
 */
public class EditorActivity extends Activity {
    public static final String TAG = "EditorActivity";

    /**
     * Intent extra read once in onCreate; when it is absent the activity adds a new photo.
     */
    public static final String EMOTICON_MODE = "EmoticonMode";
    public static final int MODE_ADD = 0;
    public static final int MODE_MODIFY = 1;

    /**
     * Thumbnails are this fraction of the board's size.
     */
    static final int THUMB_SCALE = 3;

    Button btnBack, btnCutLibrary, btnSave;
    TextView textLabel;
    ImageView imgBoard;

    int mode = MODE_ADD;
    /**
     * The same object as DataManager.photoData in modify mode. In add mode it stays null until
     * savePhoto, and getPhotoPath reads its create_date, so no path can be built before then.
     */
    PhotoData photoData;
    Bitmap boardBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        mode = getIntent().getIntExtra(EMOTICON_MODE, MODE_ADD);

        initView();
        setBtnClickListener();

        int width = DataManager.getInstance().boardWidth;
        int height = DataManager.getInstance().boardHeight;
        if (mode == MODE_MODIFY) {
            photoData = DataManager.photoData;
            Bitmap photo = BitmapFactory.decodeFile(getPhotoPath(Definition.FOLDER_PHOTO));
            // The copy gives a mutable ARGB_8888 bitmap whatever config the decoder chose, so
            // pasting starts from an editable board of exactly the board size.
            boardBitmap = Bitmap.createScaledBitmap(photo, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        } else {
            // 새 사진은 흰 보드에서 시작한다.
            boardBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A new bitmap starts fully transparent; filling it white makes the empty board areas
            // white in the saved PNG.
            boardBitmap.eraseColor(Color.WHITE);
        }
        imgBoard.setImageBitmap(boardBitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, whether from back, save or the system back key, passes through here and
        // gets the same fade.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnCutLibrary = findViewById(R.id.btnCutLibrary);
        btnSave = findViewById(R.id.btnSave);
        textLabel = findViewById(R.id.textLabel);
        imgBoard = findViewById(R.id.imgBoard);

        MApp.getMAppContext().setBoldFontToView(textLabel);
        MApp.getMAppContext().setNormalFontToView(btnCutLibrary, btnSave);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCutLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditorActivity.this, CutLibraryActivity.class);
                // Reuses a CutLibraryActivity already in this task and clears anything above it,
                // instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 1070);
                overridePendingTransition(R.anim.fade_in, 0);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto();
            }
        });
    }

    private String getPhotoPath(String folder) {
        // Full photo and thumbnail share one name and differ only in folder: create_date X gives
        // Photo/PHOTO_X.png and Thumb/PHOTO_X.png under getPhotoDir().
        return UtilManager.getInstance().getPhotoDir() + folder + "PHOTO_" + photoData.create_date + ".png";
    }

    /**
     * Writes the board and its thumbnail, records the row, and closes with RESULT_OK.
     */
    public void savePhoto() {
        // Modify keeps the old create_date, so the writes below overwrite the existing files
        // rather than making new ones.
        if (mode != MODE_MODIFY) {
            photoData = new PhotoData();
            // 시간순으로 정렬되는 날짜 문자열: 새 사진이 CREATE_DATE DESC 에서 먼저 온다.
            photoData.create_date = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        }

        PhotoFilterActivity.SaveBitmapToFileCache(boardBitmap, getPhotoPath(Definition.FOLDER_PHOTO), 100, Definition.PNG_TYPE);
        // Integer division: a 1080x1440 board gives a 360x480 thumbnail, while a side under 3 px
        // would become 0, which createScaledBitmap rejects.
        Bitmap thumb = Bitmap.createScaledBitmap(boardBitmap, boardBitmap.getWidth() / THUMB_SCALE, boardBitmap.getHeight() / THUMB_SCALE, true);
        PhotoFilterActivity.SaveBitmapToFileCache(thumb, getPhotoPath(Definition.FOLDER_PHOTO_THUMB), 100, Definition.PNG_TYPE);

        // The row is written only after both files exist; a new photo is keyed by create_date, and
        // an update goes by photo_id.
        if (mode == MODE_MODIFY)
            MApp.getMAppContext().getDatabase().updatePhoto(photoData.photo_id, photoData.favorite, photoData.create_date);
        else
            MApp.getMAppContext().getDatabase().createPhoto(photoData.create_date, 0);

        // RESULT_OK lets the caller tell a save from back, which leaves RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1070) {
            // 고른 컷을 보드 위에 붙인다.
            Bitmap cut = BitmapFactory.decodeFile(data.getStringExtra("PHOTOBOX_IMAGE_PATH"));
            // The pasted result becomes the board, so later pastes stack on it and savePhoto
            // writes all of them.
            boardBitmap = PhotoFilterActivity.addBitmap(cut, boardBitmap);
            imgBoard.setImageBitmap(boardBitmap);
        }
    }
}
