/*
 * Settings screen with three tappable rows. One opens the tutorial, one shares a recommendation
 * text through a chooser, and one starts a QnA email whose body begins with app version, device
 * model and OS release. Fonts are applied once in initView, and each row's listener builds its
 * intent only when tapped.
 */
package com.tellato.cutandpaste.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellato.cutandpaste.MApp;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.manager.UtilManager;

public class SettingActivity extends Activity
{
    RelativeLayout layoutTutorial, layoutRecommend, layoutQnA;
    TextView textLabel, textTutorial, textRecommend, textQnA;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
        setBtnClickListener();
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView()
    {
        textLabel = findViewById(R.id.textLabel);
        textTutorial = findViewById(R.id.textTutorial);
        textRecommend = findViewById(R.id.textRecommend);
        textQnA = findViewById(R.id.textQnA);
        layoutTutorial = findViewById(R.id.layoutTutorial);
        layoutRecommend = findViewById(R.id.layoutRecommend);
        layoutQnA = findViewById(R.id.layoutQnA);

        // The heading gets the bold font and the three row labels the normal font, using MApp
        // helpers.
        MApp.getMAppContext().setBoldFontToView(textLabel);
        MApp.getMAppContext().setNormalFontToView(textTutorial, textRecommend, textQnA);
    }

    private void setBtnClickListener()
    {
        layoutTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Opens TutorialActivity through the shared helper with request code 0 and a
                // fade-in.
                moveToActivityForResult(TutorialActivity.class, 0);
            }
        });

        layoutRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Builds the same recommend share that the photo screen offers after its save
                // prompt.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getMessage());
                startActivity(Intent.createChooser(intent, getString(R.string.setting_recommend)));
            }
        });

        layoutQnA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                // EXTRA_EMAIL takes an array of recipient addresses.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"qna@mail.example"});

                String sdkVersion = Build.VERSION.RELEASE;
                String model = Build.MODEL;

                String faqTitle = "[" + getString(R.string.app_name) + "] QnA";
                String faqMessage = getString(R.string.setting_qna_guide);
                // This info block goes before the user's guide text in the body, so each message
                // carries app version, device model and OS release without the user typing them.
                String basicInfo =
                        "========================"
                                + "\n[Info]"
                                + "\nAPP Version : " + UtilManager.getInstance().getAppVersionString(SettingActivity.this)
                                + "\nDevice : " + model
                                + "\nSDK Version : " + sdkVersion
                                + "\n========================"
                                + "\n\n";

                intent.putExtra(Intent.EXTRA_SUBJECT, faqTitle);
                intent.putExtra(Intent.EXTRA_TEXT, basicInfo + faqMessage);

                startActivity(Intent.createChooser(intent, getString(R.string.setting_qna)));
            }
        });
    }

    /**
     * recommend_text followed directly by recommend_url.
     */
    public String getMessage()
    {
        String text = getString(R.string.recommend_text);
        text += getString(R.string.recommend_url);
        return text;
    }

    /**
     * Starts any activity class for a result. CLEAR_TOP with SINGLE_TOP reuses an instance already
     * on top instead of stacking another, and the new screen fades in.
     */
    public void moveToActivityForResult(Class moveClass, int requestCode)
    {
        Intent intent = new Intent(SettingActivity.this, moveClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }
}
