/*
 * Shows a temporary photo from the app's photo folder, lets the user preview one of eight Glide
 * filters on it, and on save renders the chosen filter off the UI thread and writes the result
 * back over the same file before closing. The field selected_filter is the shared state: each
 * filter button sets it and reloads the preview, and SavePhoto reads it to pick the matching
 * transformation, so preview and save settings are kept in step by hand. The back key opens a
 * yes/no popup through startActivityForResult with request code 1050, and onActivityResult
 * finishes the screen on a yes. Both the preview and the save load skip Glide's memory and disk
 * caches, so each load decodes the file as it is on disk at that moment.
 */
package com.tellato.cutandpaste.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tellato.cutandpaste.MApp;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.manager.Definition;
import com.tellato.cutandpaste.manager.RecycleUtils;
import com.tellato.cutandpaste.manager.UtilManager;
import com.tellato.cutandpaste.view.popup.PopupSelection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;
import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.PixelationFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SepiaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.VignetteFilterTransformation;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

public class PhotoFilterActivity extends Activity {

	public static final String TAG = "PhotoFilterActivity" ;

	Button btnBack ;
	Button btnSave ;
	TextView textLabel ;

	Button btnOriginal ;
	Button btnGray ;
	Button btnBrightness ;
	Button btnSepia ;
	Button btnContrast ;
	Button btnBlur ;
	Button btnPixel ;
	Button btnViagnette ;

	ImageView imgContents ;

	Date selectedTime ;
	String imagePath ;
	/**
	 * Written on the SavePhoto background thread in doInBackground, then read and recycled on the
	 * UI thread in onPostExecute.
	 */
	Bitmap selectedPhoto ;

	/**
	 * Filter codes: 0 original, 1 vignette, 2 grayscale, 3 sepia, 4 brightness, 5 contrast, 6
	 * blur, 7 pixelation. A value outside 0 to 7 matches no case in SavePhoto, so selectedPhoto
	 * stays unset and nothing is written.
	 */
	int selected_filter = 0 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_filter);
		initView();

		setBtnClickListener() ;

		// The path is plain string concatenation of three values, so any separators between them
		// must come from those values. Save writes back to this same path.
		imagePath = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTOBOX + Definition.SAVE_TMP_PHOTO ;
		// Caching is turned off because save overwrites this path. A cached decode of the same
		// path could otherwise show stale pixels.
		Glide.with(this).load(imagePath)   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                .into(imgContents) ;
    }

	@Override
	public void onDestroy ( ) {
		super.onDestroy () ;
		RecycleUtils.recursiveRecycle (getWindow ().getDecorView () ) ;
		System.gc () ;
	}

	private void initView() {
		btnBack = findViewById(R.id.btnBack) ;
		btnSave = findViewById(R.id.btnSave) ;
		textLabel = findViewById(R.id.textLabel) ;

		btnOriginal = findViewById(R.id.btnOriginal) ;
		btnGray = findViewById(R.id.btnGray) ;
		btnBrightness = findViewById(R.id.btnBrightness) ;
		btnSepia = findViewById(R.id.btnSepia) ;
		btnContrast = findViewById(R.id.btnContrast) ;
		btnBlur = findViewById(R.id.btnBlur) ;
		btnPixel = findViewById(R.id.btnPixel) ;
		btnViagnette = findViewById(R.id.btnViagnette) ;

		imgContents = findViewById(R.id.imgContents) ;

		MApp.getMAppContext().setNormalFontToView(textLabel);
	}


	/**
	 * Turns the view's drawing cache on only for this capture and off again afterwards. The bitmap
	 * is built from the cache before it is disabled.
	 */
	private Bitmap getScreenViewBitmap(View v)
	{
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache(true);
		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);
		return bitmap;
	}

	/**
	 * Scales overlayBmp1 to overlayBmp2's size and draws it over overlayBmp2. Scaling uses no
	 * filtering, so it is nearest-neighbour. For example, a 100x50 overlay over a 200x100 base is
	 * stretched to 200x100. The result takes overlayBmp2's size and pixel config.
	 */
	public static Bitmap addBitmap(Bitmap overlayBmp1, Bitmap overlayBmp2) {
		Bitmap new_overlayBmp1 = Bitmap.createScaledBitmap(overlayBmp1, overlayBmp2.getWidth(), overlayBmp2.getHeight(), false);

		Bitmap resultOverlayBmp = Bitmap.createBitmap(overlayBmp2.getWidth(),overlayBmp2.getHeight(), overlayBmp2.getConfig());
		Paint alphaPaint = new Paint();
		alphaPaint.setAlpha(255); // 투명하게 될 영역(숫자가 낮아질수록 잘 안보임)
		Canvas canvas = new Canvas(resultOverlayBmp);
		// Order matters: the base is drawn first and the overlay second, both at the origin
		// through identity matrices. With alpha 255, opaque overlay pixels fully hide the base,
		// and only transparent overlay pixels let it show.
		canvas.drawBitmap(overlayBmp2, new Matrix(), null);
		canvas.drawBitmap(new_overlayBmp1, new Matrix(), alphaPaint);

		if (new_overlayBmp1 != resultOverlayBmp) {
			new_overlayBmp1.recycle();
		}
		return resultOverlayBmp;
	}

	/**
	 * nResolution is the compress quality from 0 to 100, and PNG ignores it. Opening a
	 * FileOutputStream truncates an existing file, so the file is overwritten. The result of
	 * createNewFile is not checked. If imgType is neither JPEG_TYPE nor PNG_TYPE, nothing is
	 * compressed and the file is left empty. Failures are only printed, so the caller is not told.
	 */
	static void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, int nResolution, int imgType)
	{
		File fileCacheItem = new File(strFilePath);
		OutputStream out = null;

		try
		{
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);

			if ( imgType == Definition.JPEG_TYPE )
				bitmap.compress(Bitmap.CompressFormat.JPEG, nResolution, out);
			else if ( imgType == Definition.PNG_TYPE )
				bitmap.compress(Bitmap.CompressFormat.PNG, nResolution, out);

			out.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// out is still null when opening the file failed, so there is nothing to close.
			// Otherwise the stream is closed even after a compress or flush exception.
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each filter button records its code in selected_filter and reloads the preview from
	 * imagePath with one transformation. The parameters here must match the same code's case in
	 * SavePhoto, or the saved image will differ from what was previewed.
	 */
	private void setBtnClickListener(){
		btnBack.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSave.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving runs on a background task because it blocks on Glide's submit().get().
				new SavePhoto().execute () ;
			}
		});

		btnOriginal.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected_filter = 0 ;
				Glide.with (PhotoFilterActivity.this).load(imagePath)   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .apply(RequestOptions.skipMemoryCacheOf(true))
						.into(imgContents) ;
			}
		});

		btnViagnette.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected_filter = 1 ;
				// The vignette is centred at the middle of the image (0.5, 0.5), uses black as its
				// colour, and fades between the start value 0.0 and the end value 0.95.
				Glide.with (PhotoFilterActivity.this).load(imagePath)   .apply(bitmapTransform(new VignetteFilterTransformation (new PointF (0.5F, 0.5f), new float[]{0.0F, 0.0F, 0.0F}, 0.0F, 0.95F)))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
						.into(imgContents) ;
			}
		});

		btnGray.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected_filter = 2 ;
				Glide.with (PhotoFilterActivity.this).load(imagePath)   .apply(bitmapTransform(new GrayscaleTransformation ( )))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
						.into(imgContents) ;
			}
		});

		btnSepia.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected_filter = 3 ;
				Glide.with (PhotoFilterActivity.this).load(imagePath)   .apply(bitmapTransform(new SepiaFilterTransformation (1.0F)))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
						.into(imgContents) ;
			}
		});

		btnBrightness.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected_filter = 4 ;
				// Brightness is shifted by 0.1, and 0 leaves it unchanged.
				Glide.with (PhotoFilterActivity.this).load(imagePath)   .apply(bitmapTransform(new BrightnessFilterTransformation (0.1F)))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
						.into(imgContents) ;
			}
		});

		btnContrast.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected_filter = 5 ;
				// Contrast 1.2 is a mild increase over the unchanged value of 1.0.
				Glide.with (PhotoFilterActivity.this).load(imagePath)   .apply(bitmapTransform(new ContrastFilterTransformation (1.2F)))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
						.into(imgContents) ;
			}
		});

		btnBlur.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected_filter = 6 ;
				// Blur radius 25 is applied to the image as Glide delivers it. The preview is
				// sized to the ImageView, so the same radius covers a different share of the
				// picture than in the full-size save.
				Glide.with (PhotoFilterActivity.this).load(imagePath)   .apply(bitmapTransform(new BlurTransformation(25)))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
						.into(imgContents) ;
			}
		});

		btnPixel.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected_filter = 7 ;
				// Each pixel block is 10 units wide. As with blur, the block size is relative to
				// the loaded image size, which differs between preview and save.
				Glide.with (PhotoFilterActivity.this).load(imagePath)   .apply(bitmapTransform(new PixelationFilterTransformation(10.0F)))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
						.into(imgContents) ;
			}
		});
	}


	/**
	 * Opens PopupSelection with the four texts as extras. CLEAR_TOP together with SINGLE_TOP
	 * reuses an instance already on the stack instead of stacking a new one. The popup fades in
	 * with no exit animation, and its answer returns to onActivityResult under requestCode.
	 */
	public void moveToPopupActivity(String title, String content, String btnText1, String btnText2, int requestCode) {

		Intent pActivity = new Intent(this, PopupSelection.class);
		pActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pActivity.putExtra("PopupTitle", title);
		pActivity.putExtra("PopupMessage", content);
		pActivity.putExtra("PopupFirstButton", btnText1);
		pActivity.putExtra("PopupSecondButton", btnText2);
		startActivityForResult(pActivity, requestCode);
		overridePendingTransition(R.anim.fade_in, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A yes to the exit question closes the screen.
		if (requestCode == 1050 && resultCode == RESULT_OK && data.getBooleanExtra("PopupSelectResult", false))
			finish();
	}

	/**
	 * On the key-down of back, the popup is shown and true is returned, which consumes the key so
	 * the default back handling does not close the screen at once. Every other key and action goes
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					String title = getString(R.string.photo_fileter_exit);
					String content = getString(R.string.photo_fileter_exit_warn);
					String btnText1 = getString(R.string.yes);
					String btnText2 = getString(R.string.no);
					// 종료전 다이얼로그 보이기
					moveToPopupActivity(title, content, btnText1, btnText2, 1050);
					break;
				default:
					bResult = super.onKeyDown(keyCode, event);
					break;
			}
		} else {
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}


	/**
	 * Renders the selected filter at full resolution and saves it. doInBackground runs off the UI
	 * thread, where Glide's blocking get() is allowed. onPostExecute then runs on the UI thread to
	 * close the screen. The String params and the progress values are not read.
	 */
	class SavePhoto extends AsyncTask<String, Integer, Integer> {


		@Override
		protected Integer  doInBackground(String... params) {
			try {
				switch ( selected_filter )
				{
					case 0 :
						// submit() with no size loads the bitmap at its original dimensions,
						// unlike the preview, which is fitted to the ImageView. get() blocks until
						// the load finishes or throws.
						selectedPhoto = Glide.with (PhotoFilterActivity.this).asBitmap ().load (imagePath)   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
																 .apply(RequestOptions.skipMemoryCacheOf(true))
								.submit().get() ;
						break ;
					case 1 :
						selectedPhoto = Glide.with (PhotoFilterActivity.this).asBitmap ().load (imagePath)   .apply(bitmapTransform(new VignetteFilterTransformation (new PointF (0.5F, 0.5f), new float[]{0.0F, 0.0F, 0.0F}, 0.0F, 0.95F)))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
								.apply(RequestOptions.skipMemoryCacheOf(true))
								.submit().get() ;
						break ;
					case 2 :
						selectedPhoto = Glide.with (PhotoFilterActivity.this).asBitmap ().load (imagePath)   .apply(bitmapTransform(new GrayscaleTransformation ( )))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
								.apply(RequestOptions.skipMemoryCacheOf(true))
								.submit().get() ;
						break ;
					case 3 :
						selectedPhoto = Glide.with (PhotoFilterActivity.this).asBitmap ().load (imagePath)   .apply(bitmapTransform(new SepiaFilterTransformation (1.0F)))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
								.apply(RequestOptions.skipMemoryCacheOf(true))
								.submit().get() ;
						break ;
					case 4 :
						selectedPhoto = Glide.with (PhotoFilterActivity.this).asBitmap ().load (imagePath)   .apply(bitmapTransform(new BrightnessFilterTransformation (0.1F)))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
								.apply(RequestOptions.skipMemoryCacheOf(true))
								.submit().get() ;
						break ;
					case 5 :
						selectedPhoto = Glide.with (PhotoFilterActivity.this).asBitmap ().load (imagePath)   .apply(bitmapTransform(new ContrastFilterTransformation (1.2F)))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
								.apply(RequestOptions.skipMemoryCacheOf(true))
								.submit().get() ;
						break ;
					case 6 :
						selectedPhoto = Glide.with (PhotoFilterActivity.this).asBitmap ().load (imagePath)   .apply(bitmapTransform(new BlurTransformation(25)))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
								.apply(RequestOptions.skipMemoryCacheOf(true))
								.submit().get() ;
						break ;
					case 7 :
						selectedPhoto = Glide.with (PhotoFilterActivity.this).asBitmap ().load (imagePath)   .apply(bitmapTransform(new PixelationFilterTransformation(10.0F)))   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
								.apply(RequestOptions.skipMemoryCacheOf(true))
								.submit().get() ;
						break ;
				}


			}catch (InterruptedException e)
			{
				e.printStackTrace () ;
			}
			catch (ExecutionException e)
			{
				e.printStackTrace () ;
			}
			// The result is written back over imagePath, the file it was loaded from, as PNG; PNG
			// is lossless, so the quality 100 has no effect. If the load failed, selectedPhoto
			// stays null and the photo is left as it was.
			if (selectedPhoto != null)
				SaveBitmapToFileCache(selectedPhoto, imagePath, 100, Definition.PNG_TYPE) ;
			// The returned value only reaches onPostExecute, where it is passed to super and
			// otherwise not examined.
			return 0 ;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// the bitmap stays null when loading the photo failed
			if (selectedPhoto != null)
				selectedPhoto.recycle ();
			// RESULT_OK is reported whether or not a bitmap was written, and the screen closes
			// either way.
			setResult (RESULT_OK) ;
			finish () ;
		}
	}
	
}
