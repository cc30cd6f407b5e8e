/*
 * Shows an exit popup that fetches one house ad over Retrofit and lets the user close it, confirm
 * it, or follow the ad. onCreate builds the request, and getH2MNonRewardAd enqueues it. The
 * callback either passes the response to getNonRewardAdNext, which fills the views through
 * showHouseAd, or closes the activity with RESULT_OK through getNonRewardAdErr. The two popup
 * buttons respond only after showHouseAd sets isLoaded, and the ad taps respond only after it sets
 * move_url. onDestroy cancels the stored call, and showHouseAd returns early once isDestroy is
 * set.
 */
package com.tellato.cutandpaste.view.popup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tellato.cutandpaste.MApp;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.manager.GlideApp;
import com.tellato.cutandpaste.manager.RecycleUtils;
import com.tellato.cutandpaste.model.Request.H2MNonRewardAd;
import com.tellato.cutandpaste.model.Response.RH2MNonRewardAd;
import com.tellato.cutandpaste.network.RManager.RetrofitManager;
import com.tellato.cutandpaste.view.custom.DynamicImageView;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupExitAd extends Activity {
    DynamicImageView imgAdContent;
    ImageView imgAdIcon;
    RelativeLayout layoutAdClicker;

    TextView textPopupTitle;
    TextView textAdTitle;
    TextView textAdSocial;
    TextView textAdDescription;

    Button btnPopupFirst;
    Button btnPopupSecond;
    Button btnMoveToMarket;

    /**
     * Set first thing in onDestroy, so a response that arrives during teardown is dropped by
     * showHouseAd instead of writing into views.
     */
    boolean isDestroy = false;

    RH2MNonRewardAd nonRewardAd;
    /**
     * Gates btnPopupFirst and btnPopupSecond. Until showHouseAd sets it, only the back key or a
     * failed load can close the popup.
     */
    boolean isLoaded = false;
    /**
     * Replaced by the ad's move URL in showHouseAd; null until then, so taps on the ad do nothing.
     * The click handlers may also rewrite it in place.
     */
    String move_url = null;
    /**
     * Taken from the response in getNonRewardAdNext, where a null or empty value closes the popup.
     * It is also the preference key written when the ad is followed.
     */
    String houseAdName;
    /**
     * Kept so onDestroy can cancel the request if the activity ends before the response arrives.
     */
    Call<RH2MNonRewardAd> rH2MNonRewardAdCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_exitad);

        initView();
        setBtnClickListener();

        // The request carries the package name string resource and the language code of the
        // current locale, for example "en".
        H2MNonRewardAd data = new H2MNonRewardAd();
        data.app_package = getString(R.string.app_package);
        Locale locale = getApplicationContext().getResources().getConfiguration().locale;
        data.language = locale.getLanguage();
        getH2MNonRewardAd(data);
    }

    @Override
    public void onDestroy() {
        isDestroy = true;
        super.onDestroy();
        if (rH2MNonRewardAdCall != null)
            rH2MNonRewardAdCall.cancel();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    /**
     * Because finish itself is overridden, every exit path gets the same fade-out transition:
     * buttons, back key, load error and empty ad.
     */
    @Override
    public void finish() {
        super.finish();
        // 시작 -> 끝날 때의 애니매이션 설정(하나는 페이드아웃을 없음으로 만들어 아무것도 나타나지 않게함)
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textPopupTitle = findViewById(R.id.textPopupTitle);
        textAdTitle = findViewById(R.id.textAdTitle);
        textAdSocial = findViewById(R.id.textAdSocial);
        textAdDescription = findViewById(R.id.textAdDescription);
        imgAdIcon = findViewById(R.id.imgAdIcon);
        imgAdContent = findViewById(R.id.imgAdContent);
        btnPopupFirst = findViewById(R.id.btnPopupFirst);
        btnPopupSecond = findViewById(R.id.btnPopupSecond);
        btnMoveToMarket = findViewById(R.id.btnMoveToMarket);
        layoutAdClicker = findViewById(R.id.layoutAdClicker);

        // 폰트 변경.
        MApp.getMAppContext().setNormalFontToView(textPopupTitle, btnPopupFirst, btnPopupSecond, textAdTitle, textAdSocial, textAdDescription, btnMoveToMarket);
    }

    private void setBtnClickListener() {
        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored before the ad loads. Afterwards it reports RESULT_CANCELED to the
                // caller.
                if (!isLoaded)
                    return;

                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnPopupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoaded)
                    return;

                // Reports RESULT_OK, the same result the error and empty-ad paths return.
                setResult(RESULT_OK);
                finish();
            }
        });

        btnMoveToMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null move_url means no ad has been shown yet, so the tap is ignored.
                if (move_url == null)
                    return;

                if (houseAdName != null) {
                    // Stores the value 6 under the ad's name through the data manager before
                    // leaving.
                    MApp.getMAppContext().getDataManager().setPrefInteger(houseAdName, 6);
                }

                if (!move_url.toLowerCase().startsWith("http") && !move_url.toLowerCase().startsWith("market"))
                    move_url = "http://" + move_url;

                try {
                    Intent intentCall = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK together with CLEAR_TASK opens the target in a fresh task of its
                    // own rather than on top of this popup.
                    intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentCall.setData(Uri.parse(move_url));
                    startActivity(intentCall);
                } catch (ActivityNotFoundException e) {
                    // If no app handles a market: link, the scheme prefix is swapped for the
                    // store's web path and the intent is tried once more. If that also fails,
                    // nothing further happens.
                    if (move_url.toLowerCase().startsWith("market")) {
                        move_url = move_url.replace("market://", "https://play.google.com/store/apps/");
                        try {
                            Intent intentCall = new Intent(Intent.ACTION_VIEW);
                            intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intentCall.setData(Uri.parse(move_url));
                            startActivity(intentCall);
                        } catch (ActivityNotFoundException e1) {
                        }
                    }
                }

                // The popup closes with RESULT_OK whether or not any activity was started.
                setResult(RESULT_OK);
                finish();
            }
        });

        // Tapping the ad area does exactly what btnMoveToMarket does, so any change to one handler
        // needs the same change in the other.
        layoutAdClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (move_url == null)
                    return;

                if (houseAdName != null) {
                    MApp.getMAppContext().getDataManager().setPrefInteger(houseAdName, 6);
                }

                if (!move_url.toLowerCase().startsWith("http") && !move_url.toLowerCase().startsWith("market"))
                    move_url = "http://" + move_url;

                try {
                    Intent intentCall = new Intent(Intent.ACTION_VIEW);
                    intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentCall.setData(Uri.parse(move_url));
                    startActivity(intentCall);
                } catch (ActivityNotFoundException e) {
                    if (move_url.toLowerCase().startsWith("market")) {
                        move_url = move_url.replace("market://", "https://play.google.com/store/apps/");
                        try {
                            Intent intentCall = new Intent(Intent.ACTION_VIEW);
                            intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intentCall.setData(Uri.parse(move_url));
                            startActivity(intentCall);
                        } catch (ActivityNotFoundException e1) {
                        }
                    }
                }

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
                // Back returns RESULT_CANCELED, like the first button, and works even before the
                // ad has loaded.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }

        // 아래의 코드를 작성하여 백키가 동작하게 만든다.
        return super.onKeyDown(keyCode, event);
    }

    public void showHouseAd(RH2MNonRewardAd rNonRewardAd) {
        if (isDestroy)
            return;

        textAdTitle.setText(rNonRewardAd.getParam().getHouse_name());
        textAdDescription.setText(rNonRewardAd.getParam().getHouse_desc());
        textAdSocial.setText(rNonRewardAd.getParam().getHouse_social());
        // The label is the ad's action text followed by " >".
        btnMoveToMarket.setText(rNonRewardAd.getParam().getHouse_action() + " >");

        // contentEquals is exact and case-sensitive, so any other img_type, including "GIF", loads
        // as a static image.
        if (rNonRewardAd.getParam().getImg_type().contentEquals("gif")) {
            // String.replace swaps every "jpg" in the URL, so "a/jpg/b.jpg" becomes "a/gif/b.gif".
            // Only this branch caches with DiskCacheStrategy.ALL.
            String gif_url = rNonRewardAd.getParam().getImg_url().replace("jpg", "gif");

            GlideApp.with(this).asGif().load(gif_url).transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .into(imgAdContent);
        } else {
            GlideApp.with(this).load(rNonRewardAd.getParam().getImg_url()).transition(DrawableTransitionOptions.withCrossFade()).into(imgAdContent);
        }
        GlideApp.with(this).load(rNonRewardAd.getParam().getIcon_url()).into(imgAdIcon);

        // Setting move_url enables both ad tap handlers, and isLoaded then enables the popup
        // buttons.
        move_url = rNonRewardAd.getParam().getMove_url();
        isLoaded = true;

        // The buttons get their colored backgrounds only once an ad is shown.
        btnPopupFirst.setBackgroundResource(R.drawable.blue_button);
        btnPopupSecond.setBackgroundResource(R.drawable.pink_button);
    }

    public void getH2MNonRewardAd(H2MNonRewardAd data) {
        rH2MNonRewardAdCall = RetrofitManager.getInstance().getHouseAd(data);

        rH2MNonRewardAdCall.enqueue(new Callback<RH2MNonRewardAd>() {
            @Override
            public void onResponse(Call<RH2MNonRewardAd> call, Response<RH2MNonRewardAd> response) {
                // The ad is shown only for a successful HTTP response whose result code is 0. A
                // nonzero code passes the server's msg with error 1, while HTTP errors and network
                // failures pass 0 with no message.
                if (response.isSuccessful()) {
                    RH2MNonRewardAd data = response.body();
                    if (data.getResult().code == 0)
                        getNonRewardAdNext(data);
                    else
                        getNonRewardAdErr(1, data.getResult().msg);
                } else {
                    getNonRewardAdErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RH2MNonRewardAd> call, Throwable t) {
                getNonRewardAdErr(0, null);
            }

        });
    }

    public void getNonRewardAdNext(RH2MNonRewardAd rNonRewardAd) {
        nonRewardAd = rNonRewardAd;

        houseAdName = rNonRewardAd.getParam().getHouse_name();
        // An ad with a null or empty name counts as no ad, and the popup closes with RESULT_OK
        // without showing anything.
        if ((houseAdName == null) ||
                (houseAdName != null && houseAdName.length() == 0)) {
            setResult(RESULT_OK);
            finish();
        } else {
            showHouseAd(rNonRewardAd);
        }
    }

    /**
     * Whatever the error code or message, the popup closes with RESULT_OK, the same result as the
     * second button.
     */
    public void getNonRewardAdErr(int error, String sError_Msg) {
        setResult(RESULT_OK);
        finish();
    }
}
