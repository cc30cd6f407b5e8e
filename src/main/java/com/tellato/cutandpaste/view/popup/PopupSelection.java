/*
 * Fill a two-button dialog activity from the intent that started it and report the choice to the
 * caller. onCreate binds the views, applies the fonts, copies the four texts from the extras and
 * wires both buttons to exitPopup, which packs the choice into the result intent and closes.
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
 * Two-button question configured by intent extras. Both buttons return RESULT_OK, with
 * PopupSelectResult true for the first and false for the second; back cancels.
 */
public class PopupSelection extends Activity {
    /**
     * A missing extra gives null, which TextView shows as empty text rather than failing.
     */
    public static final String POPUP_TITLE = "PopupTitle";
    public static final String POPUP_MESSAGE = "PopupMessage";
    public static final String POPUP_FIRST_BUTTON = "PopupFirstButton";
    public static final String POPUP_SECOND_BUTTON = "PopupSecondButton";
    /**
     * Read this only after RESULT_OK: when the popup is closed with back, the result intent is
     * null.
     */
    public static final String POPUP_SELECT_RESULT = "PopupSelectResult";

    TextView textPopupTitle;
    TextView textPopupMessage;
    Button btnPopupFirst;
    Button btnPopupSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_selection);

        textPopupTitle = findViewById(R.id.textPopupTitle);
        textPopupMessage = findViewById(R.id.textPopupMessage);
        btnPopupFirst = findViewById(R.id.btnPopupFirst);
        btnPopupSecond = findViewById(R.id.btnPopupSecond);

        // 폰트 변경.
        MApp.getMAppContext().setBoldFontToView(textPopupTitle);
        MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnPopupFirst, btnPopupSecond);

        Intent intent = getIntent();
        textPopupTitle.setText(intent.getStringExtra(POPUP_TITLE));
        textPopupMessage.setText(intent.getStringExtra(POPUP_MESSAGE));
        btnPopupFirst.setText(intent.getStringExtra(POPUP_FIRST_BUTTON));
        btnPopupSecond.setText(intent.getStringExtra(POPUP_SECOND_BUTTON));

        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopup(true);
            }
        });

        btnPopupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopup(false);
            }
        });
    }

    /**
     * Builds a fresh intent, so the extras of the starting intent are not echoed back.
     */
    public void exitPopup(boolean select) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_SELECT_RESULT, select);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The fade-out applies to every close, whether from a button or from back.
        overridePendingTransition(0, R.anim.fade_out);
    }
}
