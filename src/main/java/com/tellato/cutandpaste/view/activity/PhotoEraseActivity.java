/*
 * Load the working picture at PhotoBox/SAVE_TMP_PHOTO.png into a mutable bitmap and let touches
 * clear pixels from it with a round, transparent stroke. loadPhoto builds eraseBitmap, eraseCanvas
 * and erasePaint together. It runs again when the filter screen returns RESULT_OK under request
 * 1080, after the filter button has written the current bitmap back to that same file. Touch
 * handling converts each event into bitmap pixels and draws from the previous point kept in lastX
 * and lastY. savePhotobox stores the bitmap and a white-backed JPEG thumbnail under one timestamp
 * name and adds a PHOTOBOX row.
 */
package com.tellato.cutandpaste.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellato.cutandpaste.MApp;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.manager.Definition;
import com.tellato.cutandpaste.manager.RecycleUtils;
import com.tellato.cutandpaste.manager.UtilManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Eraser over the working picture (FOLDER_PHOTOBOX + SAVE_TMP_PHOTO): a finger dragged over it
 * clears the pixels under a round brush. Save adds the result to the photobox as
 * PHOTOBOX_<date>.png with a PHOTOBOX_<date>_Thumb.jpg on white. Request codes: 1080 filters.
 */
public class PhotoEraseActivity extends Activity {
    public static final String TAG = "PhotoEraseActivity";

    /**
     * Brush width as a fraction of the picture's width, and the thumbnail's largest side.
     */
    static final int BRUSH_DIVIDER = 12;
    static final int THUMB_SIZE = 300;

    Button btnBack, btnFilter, btnSave;
    TextView textLabel;
    ImageView imgContents;

    /**
     * Read by loadPhoto and overwritten before the filter screen opens, so both screens work on
     * one file.
     */
    String imagePath;
    Bitmap eraseBitmap;
    Canvas eraseCanvas;
    Paint erasePaint;
    /**
     * Previous touch point, in bitmap pixels rather than view pixels.
     */
    float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_erase);

        imagePath = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTOBOX + Definition.SAVE_TMP_PHOTO;

        initView();
        setBtnClickListener();
        // Runs after initView because it sets the image of imgContents.
        loadPhoto();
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
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnFilter = findViewById(R.id.btnFilter);
        btnSave = findViewById(R.id.btnSave);
        textLabel = findViewById(R.id.textLabel);
        imgContents = findViewById(R.id.imgContents);

        MApp.getMAppContext().setBoldFontToView(textLabel);
        MApp.getMAppContext().setNormalFontToView(btnFilter, btnSave);
    }

    /**
     * Decodes the working picture into a mutable bitmap that the brush draws on.
     */
    public void loadPhoto() {
        Bitmap photo = BitmapFactory.decodeFile(imagePath);
        // Canvas needs a mutable bitmap. setHasAlpha keeps cleared pixels transparent even when
        // the decoded picture had no alpha channel.
        eraseBitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        eraseBitmap.setHasAlpha(true);
        eraseCanvas = new Canvas(eraseBitmap);

        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR writes transparent pixels wherever the stroke lands, so the paint's color has no
        // effect.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        // Round caps and joins let the short segments from successive touch events meet without
        // notches.
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // A 1200 px wide picture gets a 100 px brush, and anything under 12 px wide gets the 1 px
        // minimum.
        erasePaint.setStrokeWidth(Math.max(1, eraseBitmap.getWidth() / BRUSH_DIVIDER));

        imgContents.setImageBitmap(eraseBitmap);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 필터 화면은 지금까지 지운 그림을 작업 파일에서 읽는다.
                PhotoFilterActivity.SaveBitmapToFileCache(eraseBitmap, imagePath, 100, Definition.PNG_TYPE);
                Intent intent = new Intent(PhotoEraseActivity.this, PhotoFilterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Only RESULT_OK reloads; on cancel the bitmap on screen already matches the file
                // written just above.
                startActivityForResult(intent, 1080);
                overridePendingTransition(R.anim.fade_in, 0);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhotobox();
            }
        });

        imgContents.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 화면 좌표를 그림 좌표로 바꾼다.
                float[] point = {event.getX(), event.getY()};
                // Inverting the image matrix maps the touch from view coordinates into bitmap
                // pixels for any scale type, so the stroke lands under the finger.
                Matrix inverse = new Matrix();
                // If the matrix can't be inverted, invert leaves inverse as the identity and the
                // view coordinates are used unchanged.
                imgContents.getImageMatrix().invert(inverse);
                inverse.mapPoints(point);

                // A new stroke starts at its own down point instead of joining the end of the
                // previous stroke, so its first segment has zero length.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastX = point[0];
                    lastY = point[1];
                }
                // Move and up events each draw one segment from the last point; with more than one
                // finger, only the first pointer's coordinates are used.
                eraseCanvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
                lastX = point[0];
                lastY = point[1];
                imgContents.invalidate();
                // Returning true claims the gesture, so the move and up events keep arriving.
                return true;
            }
        });
    }

    /**
     * Writes the cut and its thumbnail, adds the PHOTOBOX row and closes with RESULT_OK.
     */
    public void savePhotobox() {
        // Millisecond timestamp, so the names sort by time; the same string is passed to the new
        // row.
        String date = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        // Date D gives PhotoBox/PHOTOBOX_D.png and PhotoBox/PHOTOBOX_D_Thumb.jpg.
        String path = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTOBOX + "PHOTOBOX_" + date;

        PhotoFilterActivity.SaveBitmapToFileCache(eraseBitmap, path + ".png", 100, Definition.PNG_TYPE);

        // 썸네일은 흰 바탕 위의 JPEG.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(eraseBitmap.getWidth(), eraseBitmap.getHeight()));
        // The scale fits the longer side into 300 px without enlarging: 1200x800 gives 0.25 and a
        // 300x200 thumbnail, while 200x100 keeps a scale of 1 and stays 200x100.
        Bitmap thumb = Bitmap.createBitmap(Math.round(eraseBitmap.getWidth() * scale), Math.round(eraseBitmap.getHeight() * scale), Bitmap.Config.ARGB_8888);
        // JPEG stores no alpha, so the erased areas are painted white first rather than left to
        // the encoder.
        thumb.eraseColor(Color.WHITE);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // FILTER_BITMAP_FLAG smooths the pixels while scaling down.
        new Canvas(thumb).drawBitmap(eraseBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        PhotoFilterActivity.SaveBitmapToFileCache(thumb, path + "_Thumb.jpg", 90, Definition.JPEG_TYPE);

        // The row gets the same date string that the two file names are built from.
        MApp.getMAppContext().getDatabase().createPhotoInPhotoBox(date, 0, 0, 0);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The filter screen rewrote the working picture.
        if (requestCode == 1080 && resultCode == RESULT_OK) {
            // Rebuilds the bitmap, canvas and paint from the filtered file, so the brush width
            // follows the new picture's width.
            loadPhoto();
        }
    }
}
