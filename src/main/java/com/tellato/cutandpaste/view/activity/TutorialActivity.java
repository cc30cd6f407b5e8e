/*
 * Steps through seven guide images loaded by name as drawables guide1 to guide7. numOfTutorial
 * holds the page from 1 to 7. Prev is hidden on page 1 and Next switches to its finish graphic on
 * page 7. Tapping Next on page 7 stores tutorial_complete, returns RESULT_OK and closes the
 * screen. Only one decoded bitmap is kept: the old one is detached and recycled before the next
 * decode. The back key is consumed, so Next on the last page is the only way out.
 */
package com.tellato.cutandpaste.view.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tellato.cutandpaste.MApp;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.manager.RecycleUtils;

public class TutorialActivity extends Activity
{
	Button tutorialNextBtn, tutorialPrevBtn, tutorialEndBtn;
	ImageView tutorialImage;
	
	Bitmap tutorialBitmap;
	/**
	 * Current page, starting at 1. onCreate decodes no bitmap, so tutorialBitmap stays null until
	 * the first button press.
	 */
	int numOfTutorial = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		
		tutorialImage = findViewById(R.id.tutorialImg); 
		tutorialPrevBtn = findViewById(R.id.tutorialPrevBtn);
		// Hidden on page 1 because there is no earlier page.
		tutorialPrevBtn.setVisibility(View.INVISIBLE);
		tutorialNextBtn = findViewById(R.id.tutorialNextBtn);
		tutorialEndBtn = findViewById(R.id.tutorialCompleteBtn);

		tutorialPrevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Keeps the page from going below 1.
				if (numOfTutorial > 1) {
					numOfTutorial--;
				}

				if (numOfTutorial == 1) {
					tutorialPrevBtn.setVisibility(View.INVISIBLE);
				}

				// Leaving page 7 puts back the plain next graphic in place of the finish graphic.
				if (numOfTutorial != 7) {
					tutorialNextBtn.setBackgroundResource(R.drawable.guide_btn_next);
				}

				if(tutorialBitmap != null) {
					tutorialImage.setImageBitmap(null);		// 비트맵 가비지 콜렉션을 위해 이미지뷰에 설정되어 있는 비트맵을 제거
					tutorialBitmap.recycle();				// 비트맵 메모리 재사용을 위해 해당 비트맵 Recycle
					tutorialBitmap = null;
				}

				String tutorialName = "guide"+numOfTutorial;
				// Looks up the drawable by name. Example: page 3 becomes "guide3".
				int rId = getApplicationContext().getResources().getIdentifier(tutorialName, "drawable", getApplicationContext().getPackageName());
				tutorialBitmap = BitmapFactory.decodeResource(getResources(), rId);
				tutorialImage.setImageBitmap(tutorialBitmap);
			}
		});

		tutorialNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Increments before checking. Example: Next on page 7 makes it 8, which takes the
				// finish branch below.
				numOfTutorial++;

				// Any page after the first shows Prev.
				if (numOfTutorial != 1) {
					// Show Prev Button
					tutorialPrevBtn.setVisibility(View.VISIBLE);
				}

				if (numOfTutorial == 7) {
					// Show End Button
					tutorialNextBtn.setBackgroundResource(R.drawable.guide_btn_finish);
				}

				// Past page 7 the completion flag is saved and the screen closes without decoding
				// another image.
				if (numOfTutorial > 7) {
					MApp.getMAppContext().getDataManager().setPrefBoolean("tutorial_complete", true);
					setResult(Activity.RESULT_OK);
					finish();
				}
				else {
					if(tutorialBitmap != null) {
						tutorialImage.setImageBitmap(null);		// 비트맵 가비지 콜렉션을 위해 이미지뷰에 설정되어 있는 비트맵을 제거
						tutorialBitmap.recycle();				// 비트맵 메모리 재사용을 위해 해당 비트맵 Recycle
						tutorialBitmap = null;
					}

					String tutorialName = "guide"+numOfTutorial;
					int rId = getApplicationContext().getResources().getIdentifier(tutorialName, "drawable", getApplicationContext().getPackageName());
					tutorialBitmap = BitmapFactory.decodeResource(getResources(), rId);
					tutorialImage.setImageBitmap(tutorialBitmap);
				}
			}
		});
	}
	
	@Override
	public void onDestroy()
	{
		// Frees the last decoded bitmap before the view tree is recycled. super.onDestroy runs
		// last here.
		if (tutorialBitmap != null)
		{
			tutorialImage.setImageBitmap(null);
			tutorialBitmap.recycle();
			tutorialBitmap = null;
		}

		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed and does nothing, so the tutorial cannot be dismissed with it.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
    }
}
