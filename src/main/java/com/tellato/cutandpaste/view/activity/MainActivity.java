/*
 * Home screen of a photo app. It shows the saved photos from the local database in a two-column
 * grid, switches between all and favorite photos, and opens the editor, the cut library, settings
 * and a slide viewer. onCreate builds the views, makes the storage folders, asks for camera and
 * storage permission, loads the list and starts ads. onResume re-sends the FCM token while a pref
 * flag asks for it, then either shows a forced update notice or asks the server for app info once
 * per day. Child screens are started for results, and onActivityResult routes each request code to
 * a list reload, the editor, a store page or finishing the activity.
 */
package com.tellato.cutandpaste.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tellato.cutandpaste.MApp;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.container.list.PhotoListAdapter;
import com.tellato.cutandpaste.container.listener.MainListClickListener;
import com.tellato.cutandpaste.manager.DataManager;
import com.tellato.cutandpaste.manager.Definition;
import com.tellato.cutandpaste.manager.UtilManager;
import com.tellato.cutandpaste.model.Common.PhotoData;
import com.tellato.cutandpaste.model.Request.AppInfo;
import com.tellato.cutandpaste.model.Request.FCMRegister;
import com.tellato.cutandpaste.model.Response.RAppInfo;
import com.tellato.cutandpaste.model.Response.RFCMRegister;
import com.tellato.cutandpaste.network.RManager.RetrofitManager;
import com.tellato.cutandpaste.view.popup.PopupExitAd;
import com.tellato.cutandpaste.view.popup.PopupNotice;
import com.tellato.cutandpaste.view.popup.PopupSelection;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends Activity {
    public static final String TAG = "MainActivity";

    /**
     * Looked up in showAdMob and null when the layout has no adView; the ad listener checks it
     * again before changing visibility.
     */
    AdView mAdView;

    GridLayoutManager gridLayoutManager;
    RecyclerView listPhoto;
    PhotoListAdapter photoListAdapter;

    Button btnMyPhotos, btnFavorite, btnCutLibrary, btnSetting;

    Button addPhoto;

    PermissionListener permissionlistener;

    TextView textGuide;

    /**
     * Store page address for the update notice. onResume sets it from prefs and appInfoNext sets
     * it from the server reply; it is opened when the notice with request code 1053 returns
     * RESULT_OK.
     */
    String update_url;

    /**
     * Grid index of the last tapped photo; -1 until a photo is tapped.
     */
    int selectedPosition = -1;
    int favorite = 0;   // (0 all / 1 favorite)

    /**
     * Stops onResume from opening another update notice each time this screen resumes while one is
     * up. It is cleared only when that notice returns RESULT_OK, so a notice closed any other way
     * is not shown again for this activity instance.
     */
    boolean updatePopup = false;

    /**
     * Each send stores its new call here, replacing the previous one.
     */
    Call<RFCMRegister> gcmRegisterCall;
    Call<RAppInfo> appInfoCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        setBtnClickListener();

        // Folders are made here and again from onPermissionGranted. Any folder that could not be
        // created before storage access was granted is created after the grant.
        setImageAndDataFolder();

        // A denial runs the same permission check again with this same listener. The user is asked
        // repeatedly until all three permissions are granted.
        permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                setImageAndDataFolder();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                TedPermission.with(MainActivity.this)
                        .setPermissionListener(permissionlistener)
                        .setRationaleMessage(getString(R.string.home_need_permission))
                        .setDeniedMessage(getString(R.string.home_permission_confirm))
                        .setPermissions(Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .check();
            }
        };
        TedPermission.with(MainActivity.this)
                .setPermissionListener(permissionlistener)
                .setRationaleMessage(getString(R.string.home_need_permission))
                .setDeniedMessage(getString(R.string.home_permission_confirm))
                .setPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();

        // Starts on the all-photos tab (0). The tab buttons keep this field and their text colors
        // in step.
        favorite = 0;
        loadPhotoList(0, favorite);


        // The tutorial starts only while the pref is false. Its request code 0 matches no case in
        // onActivityResult, so returning from it changes nothing here.
        boolean complete = MApp.getMAppContext().getDataManager().getPrefBoolean("tutorial_complete", false);
        if(!complete) {
            // Show tutorial
            moveToActivityForResult(TutorialActivity.class, 0);
        }

        showAdMob();

    }

    /**
     * Builds an ad request with the listed test device ids and loads it into the banner. The
     * banner is shown once an ad loads and hidden if loading fails; nothing happens when the
     * layout has no adView.
     */
    public void showAdMob() {
        // Google AdMob
        mAdView = findViewById(R.id.adView);
        if(mAdView != null) {
            AdRequest.Builder builder = new AdRequest.Builder()
                    .addTestDevice("EBA2F8A314957F2E4CF508538FEF833F")
                    .addTestDevice("95ABD174D4B9B1E64BA48C0B4F45EC40")
                    .addTestDevice("8158EB8E625F92F2D8459A79A59EA27C");
            AdRequest adRequest = builder.build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    if(mAdView != null) {
                        mAdView.setVisibility(View.VISIBLE);
                    }

                    UtilManager.ELog(TAG, "Admob-OnLoaded");
                }

                @Override
                public void onAdFailedToLoad(int err) {
                    if(mAdView != null) {
                        mAdView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag stays true until gcmRegisterNext sees a completed registration, so the token is
        // sent on every resume until then.
        boolean registration = MApp.getMAppContext().getDataManager().getPrefBoolean("fcm_registration", false);
        if (registration) {
            sendRegistrationToServer();
        }

        String updateVersion = MApp.getMAppContext().getDataManager().getPrefString("update_version", "1.0.0");
        String currentVersion = UtilManager.getInstance().getAppVersionString(MainActivity.this);
        // Shows the update notice when the running version is older than the stored update_version,
        // compared part by part as numbers. The stored value only changes after a server reply in
        // appInfoNext, so until then the default "1.0.0" is the only bar.
        if ( UtilManager.getInstance().compareVersion(currentVersion, updateVersion) < 0) {
            if (!updatePopup) {
                updatePopup = true;
                // Falls back to the app's own store page and the default update text when no
                // server reply has stored update fields.
                update_url = MApp.getMAppContext().getDataManager().getPrefString("update_url", getString(R.string.app_url));
                String update_message = MApp.getMAppContext().getDataManager().getPrefString("update_message", getString(R.string.update));
                // Request code 1053 makes onActivityResult open update_url and finish this
                // activity when the notice is confirmed.
                moveToNoticeActivity(getString(R.string.update_title), update_message, getString(R.string.update), false, 1053);
            }
        } else {
            // Save Today's access data
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
            Date today = new Date();
            // The day-only pattern yyyy.MM.dd makes this value change once per calendar day. At
            // most one app info request goes out per day, and none while the update notice is due.
            String currentDate = formatter.format(today);
            String accessDate = MApp.getMAppContext().getDataManager().getPrefString("access_date", "");

            if (!currentDate.contentEquals(accessDate)) {
                // Save Next access date
                MApp.getMAppContext().getDataManager().setPrefString("access_date", currentDate);
                // The date is saved before the request is sent, so a failed request is not retried
                // until the next day.
                sendAppInfo();
            }
        }

    }

    private void initView() {

        btnMyPhotos = findViewById(R.id.btnMyPhotos);
        btnFavorite = findViewById(R.id.btnFavorite);
        btnCutLibrary = findViewById(R.id.btnCutLibrary);
        btnSetting = findViewById(R.id.btnSetting);
        addPhoto = findViewById(R.id.addPhoto);
        textGuide = findViewById(R.id.textGuide);

        MApp.getMAppContext().setBoldFontToView(btnMyPhotos, btnFavorite);
        MApp.getMAppContext().setNormalFontToView(btnCutLibrary, btnSetting, textGuide);

        listPhoto = findViewById(R.id.listPhoto);
        gridLayoutManager = new GridLayoutManager(this, 2);
        listPhoto.setLayoutManager(gridLayoutManager);

        // On tap the adapter's current list is put on the shared DataManager before the slide
        // screen starts, and position indexes into that list.
        photoListAdapter = new PhotoListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                selectedPosition = position;

                DataManager.getInstance().postDataList = photoListAdapter.getList();
                moveToPhoto(position);
            }
        });
        // RecyclerView refuses a change of stable-id mode once the adapter has observers, so this
        // must run before setAdapter. The adapter's item ids then keep views matched to items
        // across notifyDataSetChanged.
        photoListAdapter.setHasStableIds(true);
        listPhoto.setAdapter(photoListAdapter);


    }

    private void setBtnClickListener() {

        btnMyPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already active does nothing. A switch updates the flag,
                // swaps the two text colors and reloads from offset 0, which clears the grid
                // first.
                if (favorite != 0) {
                    favorite = 0;
                    btnMyPhotos.setTextColor(UtilManager.getColor(MainActivity.this, R.color.color_black_text));
                    btnFavorite.setTextColor(UtilManager.getColor(MainActivity.this, R.color.color_gray));
                    loadPhotoList(0, favorite);
                }
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favorite != 1) {
                    favorite = 1;
                    btnMyPhotos.setTextColor(UtilManager.getColor(MainActivity.this, R.color.color_gray));
                    btnFavorite.setTextColor(UtilManager.getColor(MainActivity.this, R.color.color_black_text));
                    loadPhotoList(0, favorite);
                }
            }
        });

        btnCutLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToCutLib();
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToActivityForResult(SettingActivity.class, 0);
            }
        });

        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor in add mode; its 1018 result reloads the grid.
                moveToAddActivity(false);
            }
        });



    }

    /**
     * Offset 0 clears the adapter before filling it, and any other offset appends the fetched rows
     * to what is shown. favorite_Flag goes to fetchPhotos as the filter (0 all, 1 favorite).
     */
    public void loadPhotoList(int offset, int favorite_Flag) {
        if (offset == 0) {
            photoListAdapter.clear();
        }

        Cursor outCursor = MApp.getMAppContext().getDatabase().fetchPhotos(favorite_Flag);
        int photoCount = outCursor.getCount();
        for (int idx = 0; idx < photoCount; idx++) {
            PhotoData photoData = new PhotoData();
            // Columns are read by position: 0 is the photo id, 1 the favorite flag and 2 the
            // creation date. One row is read per loop turn, and moveToNext advances after each
            // read.
            int photoId = outCursor.getInt(0);
            // This local hides the favorite field only inside the loop; the empty-list check below
            // reads the field.
            int favorite = outCursor.getInt(1);
            String create_date = outCursor.getString(2);

            photoData.photo_id = photoId;
            photoData.favorite = favorite;
            photoData.create_date = create_date;

            photoListAdapter.addData(photoData);

            outCursor.moveToNext();
        }
        outCursor.close();

        photoListAdapter.notifyDataSetChanged();

        // When the grid is empty the guide text appears, with the no-favorites message on the
        // favorite tab and the no-posts message otherwise. The message follows the field, not
        // favorite_Flag, and the callers here always pass the field.
        if (photoListAdapter.getItemCount() == 0) {
            textGuide.setVisibility(View.VISIBLE);
            if (favorite == 0) {
                textGuide.setText(R.string.home_no_post);
            } else {
                textGuide.setText(R.string.home_no_favorite);
            }
        } else {
            textGuide.setVisibility(View.GONE);
        }

    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back a running instance of the target and clears anything
     * above it, instead of stacking a second copy. Every launcher in this class uses the same
     * flags and a fade-in with no exit animation.
     */
    public void moveToActivityForResult(Class moveClass, int requestCode) {
        Intent intent = new Intent(this, moveClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0); // 0: no animation for exit
    }

    public void moveToCutLib() {
        Intent intent = new Intent(this, CutLibraryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("CutFrom", true);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, 0); // 0: no animation for exit
    }

    public void moveToPhoto(int position) {
        Intent intent = new Intent(this, PhotoSlideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("SelectedPosition", position);
        // Request code 1010: onActivityResult opens the editor in modify mode when SlideResult is
        // true, and otherwise reloads the grid.
        startActivityForResult(intent, 1010);
        overridePendingTransition(R.anim.fade_in, 0); // 0: no animation for exit
    }

    public void moveToAddActivity(boolean editable) {
        Intent intent = new Intent(this, EditorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (editable) {
            intent.putExtra("EmoticonMode", EditorActivity.MODE_MODIFY);
        } else {
            intent.putExtra("EmoticonMode", EditorActivity.MODE_ADD);
        }
        // Request code 1018 reloads the grid on RESULT_OK in both modes.
        startActivityForResult(intent, 1018);
        overridePendingTransition(R.anim.fade_in, 0); // 0: no animation for exit
    }

    /**
     * isLongMessage travels as the PopupSize extra. The request code decides what a RESULT_OK
     * does: 1053 opens the update page, and 0 matches no case.
     */
    public void moveToNoticeActivity(String title, String message, String btnClose, boolean isLongMessage, int requestCode) {
        Intent intent = new Intent(this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", btnClose);
        intent.putExtra("PopupSize", isLongMessage);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0); // 0: no animation for exit
    }

    /**
     * Used for the two-button review prompt under request code 1054, where the first button is
     * review and the second is exit.
     */
    public void moveToPopupActivity(String title, String message, String btnFirst, String btnSecond, int requestCode) {
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", btnFirst);
        intent.putExtra("PopupSecondButton", btnSecond);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0); // 0: no animation for exit
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled; any other result leaves the grid and the activity as
        // they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1053:
                    // The update notice was confirmed: the store page opens and this activity
                    // finishes.
                    updatePopup = false;

                    Uri uri = Uri.parse(update_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                    finish(); // Terminate App
                    break;

                case 1010:
                    Boolean selectFlag = data.getBooleanExtra("SlideResult", false);
                    // True opens the editor in modify mode, and its own 1018 result reloads the
                    // grid later. False reloads the grid on the current tab right away.
                    if (selectFlag) {
                        moveToAddActivity(true);
                    } else {
                        loadPhotoList(0, favorite);
                    }
                    break;

                case 1018:
                    loadPhotoList(0, favorite);
                    break;

                case 1054:
                    // The default true means a reply without the extra counts as choosing review.
                    Boolean popupResult = data.getBooleanExtra("PopupSelectResult", true);
                    if (popupResult) {
                        // Set review count to 20 so the review popup is not shown again
                        MApp.getMAppContext().getDataManager().setPrefInteger("review_count", 20);

                        // After review is chosen the store page opens and the activity finishes.
                        // The stored count of 20 means the next back press makes it 21, which
                        // matches none of the prompt values.
                        uri = Uri.parse(getString(R.string.app_url));
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        finish(); // Terminate App
                    } else {
                        finish(); // Terminate App
                    }
                    break;

                case 1056:
                    // Request code 1056: the exit popup was confirmed.
                    finish(); // Terminate App
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    // A stored count below 40 is raised by one per back press and saved, so it
                    // stops at 40. The review prompt shows when the new count is 5, 10, 15 or 20.
                    // For example, a stored 4 becomes 5 and opens the review popup, while a stored
                    // 6 becomes 7 and opens the exit-ad popup.
                    int review_count = MApp.getMAppContext().getDataManager().getPrefInteger("review_count", 0);
                    if (review_count < 40) {
                        review_count++;
                        MApp.getMAppContext().getDataManager().setPrefInteger("review_count", review_count);
                    }

                    if ( (review_count==5) || (review_count==10) || (review_count==15) || (review_count==20) ) {
                        String msg_title = getString(R.string.popup_review_title);
                        String msg_message = getString(R.string.popup_review_message);
                        moveToPopupActivity(msg_title, msg_message, getString(R.string.review), getString(R.string.exit), 1054);
                    } else {
                        moveToActivityForResult(PopupExitAd.class, 1056);
                    }
                    // Returning true consumes the back key, so this activity closes only through
                    // the popup results handled in onActivityResult.
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Check directory for save images
     */
    public void checkFolder(String folderPath, boolean noMedia) {
        File folder = new File(folderPath);

        // Does nothing when the directory already exists, so a .nomedia marker is added only when
        // the folder is first created.
        if (!folder.isDirectory()) {
            folder.mkdirs();

            // Check file ".nomedia" (Gallery scan block)
            if (noMedia) {
                // The marker path is folderPath plus ".nomedia" with no separator added.
                // folderPath must end with a separator for the marker to land inside the folder.
                File nomediaFile = new File(folderPath + ".nomedia");
                if (!nomediaFile.exists()) {
                    nomediaFile.mkdir();
                }
            }
        }
    }

    public void setImageAndDataFolder() {
        // Check Directory for save images
        checkFolder(UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTO, true);
        checkFolder(UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTO_THUMB, true);
        checkFolder(UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTOBOX, true);

        // Unlike the three folders above, the gallery folder gets no .nomedia marker.
        checkFolder(UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_GALLERY, false);

        UtilManager.ELog(TAG, "FOLDER_PHOTO : " + Definition.FOLDER_PHOTO);
        UtilManager.ELog(TAG, "FOLDER_PHOTOBOX : " + Definition.FOLDER_PHOTOBOX);
        UtilManager.ELog(TAG, "FOLDER_GALLERY : " + Definition.FOLDER_GALLERY);
    }

    private void sendAppInfo() {
        AppInfo appInfo = new AppInfo();
        // Only the running version is sent. The reply decides in appInfoNext between an update
        // notice and a plain notice.
        appInfo.app_version = UtilManager.getInstance().getAppVersionString(MainActivity.this);

        sendAppInfo(appInfo);
    }

    public void sendAppInfo(AppInfo appInfo) {
        appInfoCall = RetrofitManager.getInstance().getAppInfo(appInfo);
        appInfoCall.enqueue(new Callback<RAppInfo>() {

            @Override
            public void onResponse(Call<RAppInfo> call, Response<RAppInfo> response) {

                // An HTTP success with result code 0 goes to appInfoNext. A non-zero code goes to
                // appInfoErr with err_code 1 and the server message; an HTTP error or a transport
                // failure goes there with 0 and no message.
                if(response.isSuccessful()) {
                    RAppInfo appInfo = response.body();
                    if (appInfo.getResult().code == 0){		// Request Success
                        MainActivity.this.appInfoNext(appInfo);
                    } else {
                        MainActivity.this.appInfoErr(1, appInfo.getResult().msg);
                    }
                } else {
                    MainActivity.this.appInfoErr(0, null);
                }

            }

            @Override
            public void onFailure(Call<RAppInfo> call, Throwable t) {
                MainActivity.this.appInfoErr(0, null);
            }
        });
    }

    public void appInfoNext(RAppInfo appInfo) {
        // A non-empty latest_version stores the version, message and URL, then shows the update
        // notice at once without comparing versions. The comparison with the stored version
        // happens on later onResume calls.
        if  (appInfo.getParam().getLatest_version().length() > 0 ){
            MApp.getMAppContext().getDataManager().setPrefString("update_version", appInfo.getParam().getLatest_version());
            MApp.getMAppContext().getDataManager().setPrefString("update_message", appInfo.getParam().getUpdate_msg());
            MApp.getMAppContext().getDataManager().setPrefString("update_url", appInfo.getParam().getUpdate_url());

            update_url = appInfo.getParam().getUpdate_url();
            moveToNoticeActivity(getString(R.string.update_title), appInfo.getParam().getUpdate_msg(), getString(R.string.update), false, 1053);
        } else {
            // With no latest_version, a notice shows only when notice_enable is 1. It uses request
            // code 0, which onActivityResult ignores.
            if (appInfo.getParam().getNotice_enable() == 1){
                moveToNoticeActivity(getString(R.string.notice), appInfo.getParam().getNotice_msg(), getString(R.string.ok), false, 0);
            }
        }
    }

    public void appInfoErr(int err_code, String err_message) {

    }

    private void sendRegistrationToServer() {
        String fcmValue = MApp.getMAppContext().getDataManager().getPrefString("fcm_value", "");
        // A stored token shorter than 10 characters is replaced by the current token from
        // FirebaseInstanceId before sending.
        if (fcmValue.length() < 10) {
            fcmValue = FirebaseInstanceId.getInstance().getToken();
        }

        FCMRegister fcmRegister = new FCMRegister();
        fcmRegister.fcm = fcmValue;

        sendFCMRegister(fcmRegister);
    }

    public void sendFCMRegister(FCMRegister fcmRegister) {
        gcmRegisterCall = RetrofitManager.getInstance().registerFCM(fcmRegister);
        gcmRegisterCall.enqueue(new Callback<RFCMRegister>() {

            @Override
            public void onResponse(Call<RFCMRegister> call, Response<RFCMRegister> response) {

                // Routed like the app info reply: result code 0 goes to gcmRegisterNext, and
                // anything else goes to gcmRegisterErr.
                if(response.isSuccessful()) {
                    RFCMRegister rfcmRegister = response.body();
                    if (rfcmRegister.getResult().code == 0){		// Request Success
                        MainActivity.this.gcmRegisterNext(rfcmRegister);
                    } else {
                        MainActivity.this.gcmRegisterErr(1, rfcmRegister.getResult().msg);
                    }
                } else {
                    MainActivity.this.gcmRegisterErr(0, null);
                }

            }

            @Override
            public void onFailure(Call<RFCMRegister> call, Throwable t) {
                MainActivity.this.gcmRegisterErr(0, null);
            }
        });
    }

    public void gcmRegisterNext(RFCMRegister rfcmRegister) {
        // complete_flag 1 clears fcm_registration, which stops onResume from sending again. Any
        // other value leaves the flag set, so the next resume sends the token again.
        if (rfcmRegister.getParam().getComplete_flag() == 1) {
            UtilManager.ELog(this.getClass().getName(), "[RFCMRegister] GCM 등록 완료");
            MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", false);
        }

    }

    public void gcmRegisterErr(int err_code, String err_message) {

    }

}
