/*
 * Displays a one-button notice whose title, message and button text come from intent extras, with
 * a boolean extra choosing between a long and a regular layout. Both ways out, the button and the
 * back key, return RESULT_OK with the same fade-out transition.
 */
package com.tellato.cutandpaste.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tellato.cutandpaste.MApp;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.manager.RecycleUtils;

public class PopupNotice extends Activity {
    /**
     * A boolean extra: true selects popup_notice_long, while absent or false selects popup_notice.
     */
    public static final String POPUP_NOTICE_SIZE = "PopupSize";
    public static final String POPUP_NOTICE_TITLE = "PopupTitle";
    public static final String POPUP_NOTICE_MESSAGE = "PopupMessage";
    public static final String POPUP_NOTICE_BUTTON = "PopupCloseButton";

    TextView textPopupTitle;
    TextView textPopupMessage;

    Button btnNoticeConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra(POPUP_NOTICE_TITLE);
        // A missing or empty title falls back to the notice string resource. The message and
        // button text have no fallback and are set as received.
        if (title == null || title.isEmpty())
            title = getString(R.string.notice);

        String message = intent.getStringExtra(POPUP_NOTICE_MESSAGE);
        String button = intent.getStringExtra(POPUP_NOTICE_BUTTON);

        // 잠금 화면 위에 표시하고 키가드를 해제한다.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // The layout is set after the window flags are added and before initView, which looks up
        // its ids in whichever layout was chosen.
        if (intent.getBooleanExtra(POPUP_NOTICE_SIZE, false))
            setContentView(R.layout.popup_notice_long);
        else
            setContentView(R.layout.popup_notice);

        initView();
        setBtnClickListener();

        textPopupTitle.setText(title);
        textPopupMessage.setText(message);
        btnNoticeConfirm.setText(button);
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
        // 시작 -> 끝날 때의 애니매이션 설정(하나는 페이드아웃을 없음으로 만들어 아무것도 나타나지 않게함)
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textPopupTitle = findViewById(R.id.textNoticeTitle);
        textPopupMessage = findViewById(R.id.textNoticeMessage);
        btnNoticeConfirm = findViewById(R.id.btnNoticeConfirm);

        // 폰트 변경.
        MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnNoticeConfirm);
        // The title gets the bold font, while the message and button get the normal one.
        MApp.getMAppContext().setBoldFontToView(textPopupTitle);
    }

    private void setBtnClickListener() {
        btnNoticeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 뒤로가기 버튼이 눌려졌을때.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back gives RESULT_OK, the same as the button, so the caller sees no difference
                // between them.
                setResult(RESULT_OK);
                finish();
                return true;
            }

        // 아래의 코드를 작성하여 백키가 동작하게 만든다.
        return super.onKeyDown(keyCode, event);
    }
}
