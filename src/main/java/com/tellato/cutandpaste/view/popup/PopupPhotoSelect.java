/*
 * Show a two-choice dialog activity and return the choice to whichever activity started it for a
 * result. Each button passes its constant to exitPopup, which puts it in a result intent under
 * POPUP_POST_MENU_RESULT with RESULT_OK and closes.
 */
package com.tellato.cutandpaste.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tellato.cutandpaste.MApp;
import com.tellato.cutandpaste.R;

/**
 * Asks where a new cut comes from: RESULT_OK with PopupPostMenuResult 0 for the camera, 1 for
 * the gallery; back cancels.
 */
public class PopupPhotoSelect extends Activity {
    public static final String POPUP_POST_MENU_RESULT = "PopupPostMenuResult";
    public static final int MENU_CAMERA = 0;
    public static final int MENU_GALLERY = 1;

    TextView textPopupTitle;
    Button btnCamera;
    Button btnGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_photo_select);

        textPopupTitle = findViewById(R.id.textPopupTitle);
        btnCamera = findViewById(R.id.btnCamera);
        btnGallery = findViewById(R.id.btnGallery);

        // 폰트 변경.
        MApp.getMAppContext().setNormalFontToView(textPopupTitle, btnCamera, btnGallery);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopup(MENU_CAMERA);
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopup(MENU_GALLERY);
            }
        });
    }

    /**
     * Back sets no result, so the caller gets RESULT_CANCELED with null data and has to check the
     * code before reading the extra.
     */
    public void exitPopup(int menu) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_POST_MENU_RESULT, menu);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a fade for every close, back included.
        overridePendingTransition(0, R.anim.fade_out);
    }
}
