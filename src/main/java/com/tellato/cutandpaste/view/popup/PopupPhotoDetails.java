/*
 * Shows one saved photobox image at full size and lets the user toggle its favorite flag, delete
 * it after a confirmation popup, or hand it back for editing or selection. The photo record
 * arrives through the static DataManager.photoboxData, not the intent. The refresh, edit and
 * select results write it back there before finishing. The PHOTO_RESULT extra tells the caller
 * which action happened, while RESULT_CANCELED means the popup closed with no change.
 */
package com.tellato.cutandpaste.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tellato.cutandpaste.MApp;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.manager.DataManager;
import com.tellato.cutandpaste.manager.Definition;
import com.tellato.cutandpaste.manager.RecycleUtils;
import com.tellato.cutandpaste.manager.UtilManager;
import com.tellato.cutandpaste.model.Common.PhotoboxData;
import com.tellato.cutandpaste.view.custom.DynamicImageView;

public class PopupPhotoDetails extends Activity {
    /**
     * A boolean intent extra: true hides textGuide and makes taps on the image do nothing.
     */
    public final static String CUT_FROM = "CutFrom";

    /**
     * Key of the int extra that carries one of the four codes below in a RESULT_OK result.
     */
    public final static String PHOTO_RESULT = "PhotoResult";
    public final static int PHOTO_SELECT = 0;
    public final static int PHOTO_DELETE = 1;
    public final static int PHOTO_REFRESH = 2;
    public final static int PHOTO_EDIT = 3;

    PhotoboxData photoboxData;
    boolean cut_from_main;
    /**
     * Set by any favorite toggle, so closing reports PHOTO_REFRESH instead of RESULT_CANCELED.
     * Toggling twice still counts as a change.
     */
    boolean refresh_flag = false;

    Button btnFavorite;
    Button btnClose;
    Button btnDelete;
    Button btnEdit;
    DynamicImageView imgContents;
    TextView textGuide;

    /**
     * Shared by the close button and the back key, so both report the same result.
     */
    public void exitDetails() {
        if (refresh_flag) {
            DataManager.photoboxData = photoboxData;
            Intent intent = new Intent();
            intent.putExtra(PHOTO_RESULT, PHOTO_REFRESH);
            setResult(RESULT_OK, intent);
        } else
            setResult(RESULT_CANCELED);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_photo_details);

        photoboxData = DataManager.photoboxData;
        cut_from_main = getIntent().getBooleanExtra(CUT_FROM, false);

        initView();
        setBtnClickListener();

        // The path joins the photo directory, the photobox folder and the record's date: a date
        // value D gives <photo dir><photobox folder>PHOTOBOX_D.png, which BitmapDrawable decodes
        // from that file path.
        String imagePath = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTOBOX + "PHOTOBOX_" + photoboxData.date + ".png";
        Drawable dr = new BitmapDrawable(getResources(), imagePath);
        imgContents.setImageDrawable(dr);

        setFavoriteBtn();

        if (cut_from_main) {
            textGuide.setVisibility(View.GONE);
        }
    }

    /**
     * A favorite value of 0 shows the empty star, and any other value shows the selected star.
     */
    public void setFavoriteBtn() {
        if (photoboxData.favorite == 0)
            btnFavorite.setBackgroundResource(R.drawable.star_deselected);
        else
            btnFavorite.setBackgroundResource(R.drawable.star_selected);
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
        btnFavorite = findViewById(R.id.btnFavorite);
        btnClose = findViewById(R.id.btnClose);
        btnDelete = findViewById(R.id.btnDelete);
        btnEdit = findViewById(R.id.btnEdit);
        textGuide = findViewById(R.id.textGuide);
        imgContents = findViewById(R.id.imgContents);

        // 폰트 변경.
        MApp.getMAppContext().setBoldFontToView(textGuide);
    }

    private void setBtnClickListener() {
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle turns 0 into 1 and any other value into 0. The new value is written
                // to the database by post_id right away, however the popup is later closed.
                if (photoboxData.favorite == 0) {
                    String message = getResources().getString(R.string.favorite_complete);
                    Toast.makeText(PopupPhotoDetails.this, message, Toast.LENGTH_SHORT).show();
                    photoboxData.favorite = 1;
                    btnFavorite.setBackgroundResource(R.drawable.star_selected);
                } else {
                    String message = getResources().getString(R.string.favorite_release);
                    Toast.makeText(PopupPhotoDetails.this, message, Toast.LENGTH_SHORT).show();
                    photoboxData.favorite = 0;
                    btnFavorite.setBackgroundResource(R.drawable.star_deselected);
                }

                MApp.getMAppContext().getDatabase().updatePhotoInPhotoBox(photoboxData.post_id, photoboxData.favorite);
                refresh_flag = true;
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDetails();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getString(R.string.photo_delete_message);
                // Only opens the confirmation popup with request code 1063. The deletion itself
                // happens in onActivityResult.
                moveToPopupActivity(getString(R.string.photo_delete_title), message, getString(R.string.ok), getString(R.string.no), 1063);
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit hands the record back through DataManager.photoboxData with PHOTO_EDIT,
                // even if no favorite change was made.
                DataManager.photoboxData = photoboxData;
                Intent intent = new Intent();
                intent.putExtra(PHOTO_RESULT, PHOTO_EDIT);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        imgContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image returns as PHOTO_SELECT only when CUT_FROM was false.
                if (cut_from_main == false) {
                    DataManager.photoboxData = photoboxData;
                    Intent intent = new Intent();
                    intent.putExtra(PHOTO_RESULT, PHOTO_SELECT);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on. Any other result leaves the popup open and
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 사진 삭제 확인 팝업의 결과.
                case 1063:
                    // A missing PopupSelectResult extra defaults to true, so an OK result without
                    // it still deletes the photo.
                    Boolean selectFlag = data.getBooleanExtra("PopupSelectResult", true);
                    if (selectFlag) {
                        String message = getResources().getString(R.string.photo_delete_complete);
                        Toast.makeText(PopupPhotoDetails.this, message, Toast.LENGTH_SHORT).show();

                        // 포토박스 데이터 DB삭제.
                        MApp.getMAppContext().getDatabase().deletePhotoInPhotoBox(photoboxData.post_id, photoboxData.date);

                        // After removal from the database by post_id and date, PHOTO_DELETE is
                        // returned without writing the record back to DataManager.photoboxData.
                        Intent intent = new Intent();
                        intent.putExtra(PHOTO_RESULT, PHOTO_DELETE);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * Strings are passed under literal keys, and the title and message keys equal PopupNotice's
     * constants. CLEAR_TOP with SINGLE_TOP reuses an existing PopupSelection instead of stacking a
     * second one.
     */
    public void moveToPopupActivity(String title, String message, String btn_first, String btn_second, int requestCode) {
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", btn_first);
        intent.putExtra("PopupSecondButton", btn_second);
        startActivityForResult(intent, requestCode);
        // The fade-in when opening pairs with the fade-out used in finish.
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 뒤로가기 버튼이 눌려졌을때.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back behaves like the close button, reporting PHOTO_REFRESH if the favorite was
                // toggled.
                exitDetails();
                return true;
            }

        // 아래의 코드를 작성하여 백키가 동작하게 만든다.
        return super.onKeyDown(keyCode, event);
    }
}
