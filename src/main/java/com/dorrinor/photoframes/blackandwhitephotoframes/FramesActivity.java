/*
 * Runs a photo editing screen. A picture arrives through the intent, either as a file path or as a
 * media-store URI from a gallery pick. It is decoded at a reduced sample size, turned upright from
 * its EXIF orientation and drawn in an EditorView, under a frame overlay and a sticker layer for
 * text. Bottom-bar buttons toggle a frame gallery, a gallery of tint previews, and slider bars
 * that run RenderScript brightness, sepia, threshold and saturation filters; each result is handed
 * to EditorView, which is then detached and re-attached. Text comes back from TextActivity and
 * becomes a TextSticker once a downloadable font arrives. Saving captures the layout to a
 * timestamped JPEG and then opens DoneActivity, possibly after an interstitial from whichever ad
 * network the shared settings currently select; savedFile being null is what re-enables saving.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import imaging.filters.BrightnessFilter;
import imaging.filters.SaturationFilter;
import imaging.filters.SepiaFilter;
import imaging.filters.ThresholdFilter;
import utils.AdPlacement;
import utils.ConnectionDetector;
import utils.ImageEditor;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.turkialkhateeb.materialcolorpicker.ColorChooserDialog;
import com.turkialkhateeb.materialcolorpicker.ColorListener;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FramesActivity extends AppCompatActivity {
	/**
	 * Frame overlay drawables, indexed by position in the frame gallery; FrameAdapter reports the
	 * array length (31) as its item count, and selectedFrame indexes into it.
	 */
	public Integer [] frameIds = {
			R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3, 
			R.drawable.n4, R.drawable.n5, R.drawable.n6, R.drawable.n7,
			R.drawable.n8, R.drawable.n9, R.drawable.n10, R.drawable.n11,
			R.drawable.n12, R.drawable.n13, R.drawable.n14, R.drawable.n15,
			R.drawable.n16, R.drawable.n17, R.drawable.n18, R.drawable.n19,
			R.drawable.n20,R.drawable.n21, R.drawable.n22, R.drawable.n23,
			R.drawable.n24, R.drawable.n25, R.drawable.n26, R.drawable.n27,
			R.drawable.n28, R.drawable.n29, R.drawable.n30};

	String stickerText;
	String fontFamily;
	String[] fontNames;
	
	/**
	 * Working bitmap. A flip replaces it, the brightness, sepia and threshold filters copy their
	 * output over its pixels, and effect-gallery tints are computed from it.
	 */
	Bitmap image;
	ImageView frameImage;
	ImageEditor imageEditor = null;
	FrameLayout cameraPreview;
	View editorView;
	public Typeface typeface;
	/**
	 * Size of the last rotated thumbnail made by loadPreview; these are static, so they are shared
	 * across instances.
	 */
	public static int imageWidth, imageHeight;
	ViewGroup galleryImageLayout;

	private RenderScript brightnessRs,sepiaRs,thresholdRs,saturationRs;
	private Allocation brightnessIn,brightnessOut,sepiaIn,sepiaOut,thresholdIn,thresholdOut,saturationIn;
	/**
	 * One output allocation per entry of bitmapBuffers, created over those bitmaps in
	 * initSaturation.
	 */
	private Allocation[] saturationOut;

	private BrightnessFilter brightnessFilter;
	private SepiaFilter     sepiaFilter;
	private ThresholdFilter thresholdFilter;
	private SaturationFilter saturationFilter;

	SeekBar sbBright, sbDepth, sbIntensity, sbThreshold,sbSaturation;
	LinearLayout topBarBrightness, topBarSepia, topBarThreshold,topBarSaturation;
	LinearLayout bottomMain,bottomMoreEffects;
	
	ImageView btnFrame,btnEffect,btnSave,btnFlip,btnText,btnBrightness,btnSepia,btnThreshold,btnSaturation,btnBackColor;
	/**
	 * Text sticker the colour picker acts on, taken from stickerView's current sticker; it is
	 * static, so it is shared across instances.
	 */
	private static TextSticker selectedText;

	/**
	 * Ring of bufferCount bitmaps, each with image's size and config. computeSaturation fills slot
	 * bufferIndex and then advances bufferIndex modulo bufferCount.
	 */
	private Bitmap[] bitmapBuffers;
	private int bufferIndex = 0;
	private final int bufferCount = 3;

	/**
	 * rawBitmap keeps the sampled, unrotated decode from the last loadImage call. preview holds
	 * the bitmap last picked in the effect gallery and starts as the same object as image.
	 */
	Bitmap rawBitmap, preview;
	
	/**
	 * Position of the frame last picked; it defaults to 0, so effect tints are applied to the
	 * first frame until another one is chosen.
	 */
	int selectedFrame;
	/**
	 * Most recent saturation task; startSaturation cancels it before queueing the next.
	 */
	SaturationTask filterTask;
	/**
	 * File written by the last save, or null. Picking a frame or an effect resets it to null, and
	 * both save paths write only while it is null.
	 */
	File savedFile;
	/**
	 * Appended to the ad-placement resource strings in loadAds to form this screen's placement
	 * key.
	 */
	String tag = "FramesActivity";
	Gallery frameGallery;
	Gallery effectGallery;
	
	int screenWidth,screenHeight;

	private TextSticker newSticker;
	private StickerView stickerView;
	String imagePath;
	ConnectionDetector connectionDetector = null;           
	    
	// ad variables
	   	private StartAppAd startAppAd = null;
	   	private Banner startAppBanner = null;
	   	private AdView adMobView = null;
	   	private com.google.android.gms.ads.InterstitialAd adMobInterstitial = null;
	   	private com.facebook.ads.AdView fbAdView = null;
	   	private InterstitialAd fbInterstitial = null;
	   	String admobAdId, fbAdId;
	   	/**
	   	 * Destination held back behind an interstitial, together with its request code and whether
	   	 * to finish afterwards. startWithAd sets these and proceedAfterAd consumes and clears
	   	 * them.
	   	 */
	   	Intent pendingIntent = null;
	   	int pendingRequestCode = 0;
	   	/**
	   	 * Launch source read from the "index" extra: 2 means "pic" is a media-store URI, any other
	   	 * value means a file path. It defaults to 1.
	   	 */
	   	int index = 0;
	   	Context context;
	   	/**
	   	 * loadAds sets adsEnabled to false when the selected network has no placement id, which
	   	 * makes startWithAd skip the ad and go straight to proceedAfterAd.
	   	 */
	   	Boolean finishAfterAd = false, adsEnabled = true;
	   	
	   	
	/**
	 * Builds the whole screen in one pass. Order matters here: image must be decoded before the
	 * filters and ring buffers are sized from it, and bitmapBuffers must exist before
	 * initSaturation wraps them. Any exception thrown in this block logs, shows the generic error
	 * toast and finishes the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			connectionDetector = new ConnectionDetector(this);

	   		setContentView(R.layout.activity_frames_new);
	   		context = this;
	   	       
	   		//Create image editor object
	   		imageEditor = new ImageEditor();
	   		
			//Ad Integration
	   		if (connectionDetector.isConnected() && Global.adConfig != null)
	   		{
	   			// Interstitials are preloaded only when online and a shared ad config exists;
	   			// startWithAd checks both conditions again before showing anything.
	   			loadAds();
			}

	   		DisplayMetrics displaymetrics = new DisplayMetrics();
	   		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	   		screenHeight = displaymetrics.heightPixels;
	   		screenWidth = displaymetrics.widthPixels;

	   		stickerView = findViewById(R.id.sticker_view);

	   		// Three corner handles: the close icon deletes the sticker, the scale icon zooms it,
	   		// and the flip icon mirrors it horizontally.
	   		BitmapStickerIcon closeIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),	BitmapStickerIcon.LEFT_TOP);
	   		closeIcon.setIconEvent(new com.xiaopo.flying.sticker.DeleteIconEvent());
	   		BitmapStickerIcon scaleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),BitmapStickerIcon.RIGHT_BOTOM);
	   		scaleIcon.setIconEvent(new com.xiaopo.flying.sticker.ZoomIconEvent());
	   		BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp),BitmapStickerIcon.RIGHT_TOP);
	   		flipIcon.setIconEvent(new com.xiaopo.flying.sticker.FlipHorizontallyEvent());

	   		stickerView.setIcons(Arrays.asList(closeIcon, scaleIcon, flipIcon));
			stickerView.setBackgroundColor(Color.TRANSPARENT);
			stickerView.setLocked(false);
	   		stickerView.setConstrained(true);
	   		// Any touch unlocks the stickers that hidePanels locked. Returning false lets the
	   		// sticker view still handle the touch itself.
	   		stickerView.setOnTouchListener(new View.OnTouchListener() {

		            @Override
		            public boolean onTouch(View view, MotionEvent motionEvent) {
		                stickerView.setLocked(false);
		                return false;
		            }
		        });
	   		
	   		// Font family names; the typeface index returned by TextActivity picks one of them for
	   		// the font request.
	   		fontNames = getResources().getStringArray(R.array.family_names);
		
	   		galleryImageLayout=findViewById(R.id.galleryImageLayout);
	   		cameraPreview = this.findViewById(R.id.camera_preview1);

	   		frameImage = findViewById(R.id.imgFrames);

	   		btnBackColor = this.findViewById(R.id.btn_BackColor);
	   		btnFrame = this.findViewById(R.id.frame);
	   		btnEffect = this.findViewById(R.id.effect);
	   		btnFlip = this.findViewById(R.id.flipImg);
	   		btnText = findViewById(R.id.text);
	   		btnSave = findViewById(R.id.save);
	   		btnBrightness = findViewById(R.id.brightness);
	  		btnSepia = findViewById(R.id.sepia);
	   		btnThreshold = findViewById(R.id.threshold);
	   		btnSaturation = findViewById(R.id.saturation);

	   		sbBright = findViewById(R.id.sb_bright);
	   		sbDepth = findViewById(R.id.sb_depth);
	   		sbIntensity = findViewById(R.id.sb_intensity);
	   		sbThreshold = findViewById(R.id.sb_threshold);
	   		sbSaturation = findViewById(R.id.sb_saturation);

	   		topBarBrightness = findViewById(R.id.topBar_Brightness);
	   		topBarSepia = findViewById(R.id.topBar_Sepia);
	   		topBarThreshold = findViewById(R.id.topBar_Threshold);
	   		topBarSaturation = findViewById(R.id.topBar_Saturation);

	   		bottomMain=findViewById(R.id.bottombar_Main);
	   		bottomMoreEffects=findViewById(R.id.bottombar_MoreEffects);
	   		
	   		// Colour button: closes every panel, then opens the colour picker only when the
	   		// current sticker is a text sticker; otherwise it shows a "Select Text" toast.
	   		btnBackColor.setOnClickListener(new View.OnClickListener() {

				@Override
	     			public void onClick(View arg0) {
					if (frameGallery != null)
						frameGallery.setVisibility(View.GONE);
	
					if (effectGallery != null)
						effectGallery.setVisibility(View.GONE);
	
					if (topBarBrightness != null)
						topBarBrightness.setVisibility(View.GONE);
	
					if (topBarSepia != null)
						topBarSepia.setVisibility(View.GONE);
	
					if (topBarThreshold != null)
						topBarThreshold.setVisibility(View.GONE);
	
					if (topBarSaturation != null)
						topBarSaturation.setVisibility(View.GONE);
	
					if(stickerView.getCurrentSticker() instanceof TextSticker){
						selectedText = (TextSticker) stickerView.getCurrentSticker();
						showColorPicker();
					}else{
						Toast.makeText(FramesActivity.this, "Select Text", Toast.LENGTH_SHORT).show();
					}
	
	   			}
	   		});
		   	
	   		// Brightness button: hides every other panel and toggles the brightness bar. The
	   		// sepia, threshold, saturation, frame and effect buttons follow the same pattern. Each
	   		// of them sets panelsVisible to true even when the toggle has just hidden the bar, so
	   		// the next back press only hides panels.
	   		btnBrightness.setOnClickListener(new View.OnClickListener() {

				@Override
	     			public void onClick(View arg0) {
					if (frameGallery != null)
						frameGallery.setVisibility(View.GONE);
			
					if (effectGallery != null)
						effectGallery.setVisibility(View.GONE);
			
					if (topBarSepia != null)
						topBarSepia.setVisibility(View.GONE);
			
					if (topBarThreshold != null)
						topBarThreshold.setVisibility(View.GONE);
			
					if (topBarSaturation != null)
						topBarSaturation.setVisibility(View.GONE);
			
					if (topBarBrightness.getVisibility() == View.VISIBLE)
						topBarBrightness.setVisibility(View.GONE);
					else
						topBarBrightness.setVisibility(View.VISIBLE);
			
					panelsVisible = true;

	   			}
	   		});

	   		// Sepia button: same pattern, toggling the bar that holds the depth and intensity
	   		// sliders.
	   		btnSepia.setOnClickListener(new View.OnClickListener() {

				@Override
	     			public void onClick(View arg0) {
					if (frameGallery != null)
						frameGallery.setVisibility(View.GONE);
				
					if (effectGallery != null)
						effectGallery.setVisibility(View.GONE);
				
					if (topBarBrightness != null)
						topBarBrightness.setVisibility(View.GONE);
				
					if (topBarThreshold != null)
						topBarThreshold.setVisibility(View.GONE);
				
					if (topBarSaturation != null)
						topBarSaturation.setVisibility(View.GONE);
				
					if (topBarSepia.getVisibility() == View.VISIBLE)
						topBarSepia.setVisibility(View.GONE);
					else
						topBarSepia.setVisibility(View.VISIBLE);
				
					panelsVisible = true;

	   			}
	   		});
		   	

	   		// Threshold button: same pattern for the threshold bar.
	   		btnThreshold.setOnClickListener(new View.OnClickListener() {

				@Override
	     			public void onClick(View arg0) {
					if (frameGallery != null)
						frameGallery.setVisibility(View.GONE);
			
					if (effectGallery != null)
						effectGallery.setVisibility(View.GONE);
			
					if (topBarBrightness != null)
						topBarBrightness.setVisibility(View.GONE);
			
					if (topBarSepia != null)
						topBarSepia.setVisibility(View.GONE);
			
					if (topBarSaturation != null)
						topBarSaturation.setVisibility(View.GONE);
			
					if (topBarThreshold.getVisibility() == View.VISIBLE)
						topBarThreshold.setVisibility(View.GONE);
					else
						topBarThreshold.setVisibility(View.VISIBLE);
			
					panelsVisible = true;

	   			}
	   		});

	   		// Saturation button: same pattern for the saturation bar.
	   		btnSaturation.setOnClickListener(new View.OnClickListener() {

				@Override
	     			public void onClick(View arg0) {
					if (frameGallery != null)
						frameGallery.setVisibility(View.GONE);
			
					if (effectGallery != null)
						effectGallery.setVisibility(View.GONE);
			
					if (topBarBrightness != null)
						topBarBrightness.setVisibility(View.GONE);
			
					if (topBarSepia != null)
						topBarSepia.setVisibility(View.GONE);
			
					if (topBarThreshold != null)
						topBarThreshold.setVisibility(View.GONE);
			
					if (topBarSaturation.getVisibility() == View.VISIBLE)
						topBarSaturation.setVisibility(View.GONE);
					else
						topBarSaturation.setVisibility(View.VISIBLE);
			
					panelsVisible = true;

	   			}
	   		});
		   	
	   		// When the intent has no extras, getExtras returns null, and the resulting exception
	   		// reaches the catch at the end of onCreate, which closes the screen.
	   		Intent intent = getIntent();
	   		index = intent.getExtras().getInt("index", 1);

	   		// Gallery launch: "pic" holds a content URI, so the real file path is read from the
	   		// DATA column of the first row before decoding.
	   		if (index == 2) // gallery
	   		{
	   			final String[] columns = { MediaStore.Images.Media._ID,MediaStore.Images.Media.ORIENTATION, MediaStore.Images.ImageColumns.DATA };
	   			final String image_id = intent.getExtras().getString("pic");
	   			Uri uri = Uri.parse(image_id);
	   			final Cursor imageCursor = getContentResolver().query(uri, columns, null, null, null);
	   			imageCursor.moveToFirst();
	   			int pathColumnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
	   			imagePath = imageCursor.getString(pathColumnIndex);
	   			imageCursor.close();
	   			image = loadImage(imagePath);
	   		} 
	   		else if (index == 0)
	   		{
	   			// Other launches put the file path in "pic" directly.
	   			imagePath = intent.getExtras().getString("pic");
	   			
	   		} 
	   		else 
	   		{
	   			imagePath = intent.getExtras().getString("pic");
	   		}
	   		
	   	
	   		// Decodes from the resolved path; preview starts as the same object as image.
	   		image = loadImage(imagePath);
	   		preview = image;
		   	
			// EditorView is constructed with image and later receives new bitmaps through its
			// static setBitmap.
			editorView = new EditorView(this,image);
		   	cameraPreview.addView(editorView);
		   	
		   	// ADDING FRAMES TO GALLERY
		   	frameGallery = findViewById(R.id.myGallery);
		   	frameGallery.setAdapter(new FramesActivity.FrameAdapter(this));

		   		frameGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		   			public void onItemClick(AdapterView<?> parent, View v,
		   					int position, long id) {
		   				// Shows the chosen frame over the photo without any tint, and clears
		   				// savedFile so the save button works again.
		   				selectedFrame=position;
		   				frameImage.setBackgroundResource(frameIds[selectedFrame]);
		   				savedFile=null;
	
		   			}
		   		});

		   		// Each init creates a RenderScript input allocation from the current image, so it
		   		// must run after image is decoded. The setProgress calls come before the slider
		   		// listeners are attached further down, so no filter runs at startup.
		   		initBrightness();
				sbBright.setProgress(0);
		   		
		   		initSepia();
				sbDepth.setProgress(20);
				sbIntensity.setProgress(50);

		   		initThreshold();
				sbThreshold.setProgress(20);

		   		// Saturation requires 3 buffers, since some of them can be
		   		// asynchronously used at the same time
		   		bitmapBuffers = new Bitmap[bufferCount];
		   		// Each buffer matches image's width, height and config, because the saturationOut
		   		// allocations are built from these bitmaps and must hold the filtered image.
		   		for (int i = 0; i < bufferCount; i++)
		   			bitmapBuffers[i] = Bitmap.createBitmap(image.getWidth(), image
								.getHeight(), image.getConfig());
		   		// With bufferIndex at 0 this adds (0 + 1) % 3 = 1, so the first saturation result
		   		// lands in slot 1.
		   		bufferIndex += (bufferIndex + 1) % bufferCount;
		   		initSaturation();
		   		
		   		// Set before the listener exists, so no saturation task is started here.
		   		sbSaturation.setProgress(50);

		   		sbBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Progress is divided by 255; for example, progress 128 gives about 0.502.
						// The filter output is copied into image, which is then handed to
						// EditorView.
						brightnessFilter.setBrightness((float) (progress / 255.0));
						applyBrightness();

		   				EditorView.setBitmap(image);
		   				cameraPreview.removeView(editorView);
		   				cameraPreview.addView(editorView);
					}
				});

		   		sbDepth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Depth comes from this slider and intensity from the other one, both
						// scaled by 1/255. The starting values 20 and 50 give about 0.078 and
						// 0.196.
						sepiaFilter.setDepth((float) (progress / 255.0));
						sepiaFilter
								.setIntensity((float) (sbIntensity.getProgress() / 255.0));
						applySepia();

		   				EditorView.setBitmap(image);
		   				cameraPreview.removeView(editorView);
		   				cameraPreview.addView(editorView);
					}
				});

		   		sbIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Mirror of the depth listener with the roles swapped, so both sepia
						// settings are reapplied together on every change of either slider.
						sepiaFilter.setDepth((float) (sbDepth.getProgress() / 255.0));
						sepiaFilter.setIntensity((float) (progress / 255.0));
						applySepia();

		   				EditorView.setBitmap(image);
		   				cameraPreview.removeView(editorView);
		   				cameraPreview.addView(editorView);
					}
				});

		   		sbThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Scaled by 1/255 like the other sliders; the starting value 20 gives
						// about 0.078.
						thresholdFilter.setThreshold((float) (progress / 255.0));
						applyThreshold();

		   				EditorView.setBitmap(image);
		   				cameraPreview.removeView(editorView);
		   				cameraPreview.addView(editorView);
					}
				});

		   		sbSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Maps progress to 2 × progress / 100: 0 gives 0, the starting 50 gives
						// 1.0, and 100 gives 2.0. Unlike the other sliders this leaves image
						// untouched; the result goes through a background task into bitmapBuffers.
						startSaturation((float) (2.0 * (progress / 100.0) + 0.0));
					}
				});


		   		
		   		// Frame button: hides the effect gallery and the slider bars, then toggles the
		   		// frame gallery.
		   		btnFrame.setOnClickListener(new View.OnClickListener() {

					@Override
		     			public void onClick(View arg0) {
						if (effectGallery != null)
							effectGallery.setVisibility(View.GONE);
	
						if (topBarBrightness != null)
							topBarBrightness.setVisibility(View.GONE);
	
						if (topBarSepia != null)
							topBarSepia.setVisibility(View.GONE);
	
						if (topBarThreshold != null)
							topBarThreshold.setVisibility(View.GONE);
	
						if (topBarSaturation != null)
							topBarSaturation.setVisibility(View.GONE);
	
						if (frameGallery.getVisibility() == View.VISIBLE)
							frameGallery.setVisibility(View.GONE);
						else
							frameGallery.setVisibility(View.VISIBLE);
	
						panelsVisible = true;

		   			}
		   		});
		   		
		   		// Flip button: hides all panels, replaces image with ImageEditor's flipped bitmap
		   		// and shows it; any failure is only logged.
		   		btnFlip.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
		   	
						try
						{
							if (frameGallery != null)
								frameGallery.setVisibility(View.GONE);

							if (effectGallery != null)
								effectGallery.setVisibility(View.GONE);

							if (topBarBrightness != null)
								topBarBrightness.setVisibility(View.GONE);

							if (topBarSepia != null)
								topBarSepia.setVisibility(View.GONE);

							if (topBarThreshold != null)
								topBarThreshold.setVisibility(View.GONE);

							if (topBarSaturation != null)
								topBarSaturation.setVisibility(View.GONE);

							image = imageEditor.flipBitmap(image);
							EditorView.setBitmap(image);
							cameraPreview.removeView(editorView);
			   				cameraPreview.addView(editorView);
			   			}
		   				catch(Exception ex)
		   				{
		   					ex.printStackTrace();
		   				}

		   			}
		   		});
		   		
		   		// Thumbnail decoded near 30×30 and rotated; it is the single source for all 59
		   		// effect previews.
		   		Bitmap bitmapImage = loadPreview(imagePath);
	
		   		// ADDING PREVIEWS TO GALLERY
		   		effectGallery=findViewById(R.id.myGallery1);
	
		   		effectGallery.setAdapter(new FramesActivity.PreviewAdapter(this,bitmapImage));
	
		   		effectGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		   			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
		   				// The effect is always computed from image rather than from preview, so
		   				// picking a new effect replaces the previous one instead of stacking on
		   				// it. The result is stored in preview, not in image.
		   				preview=applyFilter(image, position);
		   				EditorView.setBitmap(preview);
		   				cameraPreview.removeView(editorView);
		   				cameraPreview.addView(editorView);
		   				savedFile=null;
		   				
		   				// The current frame drawable is decoded at full size and given the same
		   				// effect as the photo, then set as frameImage's background.
		   				Bitmap btmp=BitmapFactory.decodeResource(getResources(),frameIds[selectedFrame]);
		   				Bitmap bitmap=applyFilter(btmp, position);
		   				
		   				BitmapDrawable label = new BitmapDrawable (getResources(), bitmap);       
		   				frameImage.setBackground(label);
		   			}
		   		});

		   		// Effect button: hides the frame gallery and the slider bars, then toggles the
		   		// effect gallery.
		   		btnEffect.setOnClickListener(new View.OnClickListener() {

	    			@Override
	     			public void onClick(View arg0) {
						if (frameGallery != null)
							frameGallery.setVisibility(View.GONE);
	
						if (topBarBrightness != null)
							topBarBrightness.setVisibility(View.GONE);
	
						if (topBarSepia != null)
							topBarSepia.setVisibility(View.GONE);
	
						if (topBarThreshold != null)
							topBarThreshold.setVisibility(View.GONE);
	
						if (topBarSaturation != null)
							topBarSaturation.setVisibility(View.GONE);
	
						if (effectGallery.getVisibility() == View.VISIBLE)
							effectGallery.setVisibility(View.GONE);
						else
							effectGallery.setVisibility(View.VISIBLE);
	
						panelsVisible = true;

		   			}
		   		});
		   		
		   		// Text button: closes the panels and opens TextActivity with request code 1; the
		   		// result is handled in onActivityResult.
		   		btnText.setOnClickListener(new View.OnClickListener() {

	    			@Override
	     			public void onClick(View arg0) {
					if (frameGallery != null)
						frameGallery.setVisibility(View.GONE);
	
					if (effectGallery != null)
						effectGallery.setVisibility(View.GONE);
	
					if (topBarBrightness != null)
						topBarBrightness.setVisibility(View.GONE);
	
					if (topBarSepia != null)
						topBarSepia.setVisibility(View.GONE);
	
					if (topBarThreshold != null)
						topBarThreshold.setVisibility(View.GONE);
	
					if (topBarSaturation != null)
						topBarSaturation.setVisibility(View.GONE);
	
					Intent intent = new Intent(getApplicationContext(),TextActivity.class);
					startActivityForResult(intent, 1);

	   			}
		   		});

		   		btnSave.setOnClickListener(new View.OnClickListener() {

	    			@Override
	     			public void onClick(View arg0) {
					// Writes only while savedFile is null. Panels are hidden and stickers locked
					// before ImageEditor captures galleryImageLayout to a bitmap.
					if(savedFile==null) //save button
			 		{
						if (panelsVisible) {
							hidePanels();
						}
			
						saveImage(ImageEditor.captureView(galleryImageLayout));
					} 

	   			}
	   		});

		   
		   
		   }
		   catch(Exception e)
		   {
			   e.printStackTrace();
			   Toast.makeText(this, R.string.msg_error, Toast.LENGTH_SHORT).show();
			   finish();
		   }
	}

	/**
	 * Runs the brightness script from brightnessIn into brightnessOut, then copies the output over
	 * image's pixels. image stays the same object with new content. initBrightness must have run
	 * first.
	 */
	protected void applyBrightness() {
	brightnessFilter.apply();
	brightnessOut.copyTo(image);

	}

	/**
	 * Same flow for sepia: run the script, then copy sepiaOut over image.
	 */
	protected void applySepia() {
	sepiaFilter.apply();
	sepiaOut.copyTo(image);
	}

	/**
	 * Same flow for threshold: run the script, then copy thresholdOut over image.
	 */
	protected void applyThreshold() {
	thresholdFilter.apply();
	thresholdOut.copyTo(image);
	}

	/**
	 * Creates a RenderScript context, an input allocation filled from image without mipmaps, and
	 * an output allocation of the same type. It then builds the filter from the raw brightness
	 * script and binds input and output. copyTo needs matching dimensions, so image's size at this
	 * moment must still hold when applyBrightness copies back.
	 */
	private void initBrightness() {
	brightnessRs = RenderScript.create(this);
	brightnessIn = Allocation.createFromBitmap(brightnessRs, image,
			Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
	brightnessOut = Allocation.createTyped(brightnessRs, brightnessIn
			.getType());
	brightnessFilter = new BrightnessFilter(brightnessRs, getResources(),
			R.raw.brightness);
	brightnessFilter.setInput(brightnessIn);
	brightnessFilter.setOutput(brightnessOut);
	brightnessFilter.setup(brightnessFilter);
	}

	/**
	 * Same setup for sepia, with its own context and the raw sepia script.
	 */
	private void initSepia() {
	sepiaRs = RenderScript.create(this);
	sepiaIn = Allocation.createFromBitmap(sepiaRs, image,
			Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
	sepiaOut = Allocation.createTyped(sepiaRs, sepiaIn.getType());
	sepiaFilter = new SepiaFilter(sepiaRs, getResources(), R.raw.sepia);
	sepiaFilter.setInput(sepiaIn);
	sepiaFilter.setOutput(sepiaOut);
	sepiaFilter.setup(sepiaFilter);
	}

	/**
	 * Same setup for threshold, with its own context and the raw thresholding script.
	 */
	private void initThreshold() {
	thresholdRs = RenderScript.create(this);
	thresholdIn = Allocation.createFromBitmap(thresholdRs, image,
			Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
	thresholdOut = Allocation.createTyped(thresholdRs, thresholdIn
			.getType());
	thresholdFilter = new ThresholdFilter(thresholdRs, getResources(),
			R.raw.thresholding);
	thresholdFilter.setInput(thresholdIn);
	thresholdFilter.setOutput(thresholdOut);
	thresholdFilter.setup(thresholdFilter);
	}



	/**
	 * Asks the Google Play Services font provider for fontFamily, using the query from
	 * FontRequestBuilder and the provider certificate array. On success it builds a centred
	 * TextSticker from stickerText, coloured by AppSettings.shader if one is set and otherwise by
	 * AppSettings.textColor, resizes it and adds it to stickerView. On failure it shows the reason
	 * code in a toast. fontFamily and stickerText must be set first, as onActivityResult does.
	 */
	private void loadFont() {
		final String query = new FontRequestBuilder(fontFamily).build();
		FontsContractCompat.requestFont(this,
				new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query,
						R.array.com_google_android_gms_fonts_certs),
				new FontsContractCompat.FontRequestCallback() {
					@Override
					public void onTypefaceRetrieved(Typeface typeface) {
						FramesActivity.this.typeface = typeface;
						newSticker= new TextSticker(FramesActivity.this);
						newSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
						newSticker.setText(stickerText);
						newSticker.setTypeface(typeface);
						newSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
						if (AppSettings.shader != null)
							newSticker.setShader(AppSettings.shader);
						else
							newSticker.setTextColor(AppSettings.textColor);

						newSticker.resizeText();
						stickerView.addSticker(newSticker);
					}

					@Override
					public void onTypefaceRequestFailed(int reason) {
						Toast.makeText(FramesActivity.this, getString(R.string.request_failed, reason), Toast.LENGTH_LONG).show();
					}
				}, getFontHandler());
	}

	private Handler fontHandler = null;

	/**
	 * Starts one HandlerThread named "fonts" on first use and reuses its looper for every later
	 * request; onDestroy quits that looper.
	 */
	private Handler getFontHandler() {
		if (fontHandler == null) {
			HandlerThread fontThread = new HandlerThread("fonts");
			fontThread.start();
			fontHandler = new Handler(fontThread.getLooper());
		}
		return fontHandler;
	}

	
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   	// Results other than RESULT_OK go only to the super call. Request 1 comes from TextActivity
   	// with text, a typeface index and a colour; request 5 comes from the leave-confirmation
   	// screen.
   	if(resultCode==RESULT_OK)
   	{
   		if(requestCode==1)
   		{
   			try {
   				stickerText = data.getStringExtra("text");

   				AppSettings.fontIndex=data.getExtras().getInt(
   						"textTypeface");
   				// An index outside fontNames throws here; the exception is only logged, so no
   				// sticker is added.
   				fontFamily=fontNames[AppSettings.fontIndex];
   				
   				AppSettings.textColor=data.getExtras().getInt("textColor");
   				
   				
   		
   				loadFont();
				} 
   			catch (Exception e)
   			{
					e.printStackTrace();
   			}
   		}
   		

   		if (requestCode == 5) {
 			// Code "11" saves if the work is unsaved, code "12" finishes the activity, and any
 			// other code does nothing.
 			String code = data.getStringExtra("code");
 			if (code.equals("11")) {
 				try {
 					if (savedFile == null) {
 						if (panelsVisible) {
 		 					hidePanels();
 		 				}

 						saveImage(ImageEditor.captureView(galleryImageLayout));
 					}
					} catch (Exception e) {
						e.printStackTrace();
					}

 			} else if (code.equals("12")) {
 				// finish button
 				System.gc();
 				this.finish();
 			}
 		}
 	}
     super.onActivityResult(requestCode, resultCode, data);
    }
   
	// Hides all panels and locks the stickers
   boolean panelsVisible = true;
    /**
     * Closes both galleries and all four slider bars, locks the stickers and clears panelsVisible.
     * It is used before saving and on the first back press.
     */
    private void hidePanels() {
    try {
    	if (frameGallery != null)
    		frameGallery.setVisibility(View.GONE);
    	if (effectGallery != null)
    		effectGallery.setVisibility(View.GONE);
    	if (topBarBrightness != null)
    		topBarBrightness.setVisibility(View.GONE);
    	if (topBarSepia != null)
    		topBarSepia.setVisibility(View.GONE);
    	if (topBarThreshold != null)
    		topBarThreshold.setVisibility(View.GONE);
    	if (topBarSaturation != null)
    		topBarSaturation.setVisibility(View.GONE);
    	
    	if(stickerView != null){
    		stickerView.setLocked(true);
    	}		

    	panelsVisible = false;
    } catch (Exception ex) {
 		ex.printStackTrace();
 	}

    }
    
   //Code for loading bitmap image
 	  public Bitmap loadImage(String path) {
 			// File size is counted in units of 10,000 bytes and bucketed into a decode sample
 			// size. For example, a 3,000,000-byte file gives 300, which lands in the 251–1499
 			// bucket, so the decoder reads one pixel in four along each side. A missing file gives
 			// 0, which means full size.
 			long size=sizeOf(new File(path));
 			size=size/10000;
 			final int IMAGE_MAX_SIZE=50;
 			int scale=1;
 			if(size<=IMAGE_MAX_SIZE)
 				scale=1;
 			else if(size>IMAGE_MAX_SIZE && size<=IMAGE_MAX_SIZE*5)
 				scale=2;
 			else if(size>IMAGE_MAX_SIZE*5 && size<IMAGE_MAX_SIZE*30)
 				scale=4;
 			else if(size>=IMAGE_MAX_SIZE*30 && size<IMAGE_MAX_SIZE*60)
 				scale=8;
 			else if(size>=IMAGE_MAX_SIZE*60 && size<=IMAGE_MAX_SIZE*90)
 				scale=12;
 			else if(size>=IMAGE_MAX_SIZE*90)
 				scale=16;
 			
 			BitmapFactory.Options options = new BitmapFactory.Options();
 	        options.inSampleSize=scale;
 	        // Decodes at the chosen sample size; rawBitmap keeps this unrotated decode.
 	        Bitmap bitmap=BitmapFactory.decodeFile(path, options);
 			Bitmap bitmap2=null;
 			rawBitmap = bitmap;
 			
 			ExifInterface ei = null;
 			try {
 				ei = new ExifInterface(path);
 			} catch (IOException e) {
 				e.printStackTrace();
 			}
 			// A missing orientation tag is treated as normal.
 			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
 			
 			Matrix matrix = new Matrix();
 			// Only the three rotate values turn the image; every other orientation falls to the
 			// default, which applies a 0° matrix. Example: a photo stored 4000×3000 with ROTATE_90
 			// and scale 4 decodes to 1000×750 and comes back 750×1000.
 			switch(orientation){
 			    case ExifInterface.ORIENTATION_ROTATE_90:
 			    	matrix.postRotate(90);
     				 bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
 			        break;
 			    case ExifInterface.ORIENTATION_ROTATE_180:
 			    	matrix.postRotate(180);
    				 bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
 			        break;
 			    case ExifInterface.ORIENTATION_ROTATE_270:
 			    	matrix.postRotate(270);
    				 bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
 			        break;
 			    default:
 			        matrix.postRotate(0);
    				 bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
 			
 		        break;
 			}
 			
 			return bitmap2;
 		}
 	  
 		/**
 		 * Returns a file's byte length, or 0 for a null or missing path. For a directory it walks
 		 * breadth-first with a queue and sums the lengths of everything beneath it; a directory
 		 * whose listFiles returns null adds nothing.
 		 */
 		public long sizeOf(File path) {
 			  if (path == null || !path.exists())
 			   return 0;
 			  
 			  if (!path.isDirectory())
 			   return path.length();
 			  
 			  long dirSize = 0;
 			  
 			  List<File> files = new LinkedList<File>();
 			  files.add(path);
 			  while (!files.isEmpty()) {
 			   File child = files.remove(0);
 			   if (!child.exists())
 			    continue; //Ignore this one
 			   
 			   File[] children = child.listFiles();
 			   if (children == null || children.length == 0)
 			    continue;
 			   
 			   for (File f : children) {
 			    dirSize += f.length();
 			    if (f.isDirectory())
 			     files.add(f);
 			   }
 			  }
 			  
 			  return dirSize;
 			}
 		

    //Code for loading bitmap image for gallery
    public Bitmap loadPreview(String path) {
		// Decode bounds only
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate the subSampling factor as a power of 2
		options.inSampleSize = calculateInSampleSize(options, 30, 30);

		// inJustDecodeBounds is switched off again so the second decodeFile returns pixels; while
		// it is true, decodeFile only fills the size fields.
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = false;

		// Second decode, at the power-of-two sample size. imageWidth, imageHeight and
		// rotationMatrix are set only when the EXIF read succeeds; otherwise the unrotated decode
		// is returned and those statics keep their old values.
		Bitmap resized = BitmapFactory.decodeFile(path, options);
		try {
			int orientation;
			ExifInterface exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			Matrix m1 = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				m1.postRotate(90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				m1.postRotate(180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				m1.postRotate(270);
			}
			// Redrawn through m1 with filtering; m1 stays identity for any orientation other than
			// the three rotate values.
			resized = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(),
					resized.getHeight(), m1, true);

			imageWidth = resized.getWidth();
			imageHeight = resized.getHeight();
			rotationMatrix = m1;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resized;
	}

	/**
	 * Rotation matrix from the last loadPreview call; identity when the file had no rotate tag.
	 */
	public static Matrix rotationMatrix;

	// This method is used to get the scaled version of the image
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Example: for a 4000×3000 image and a 30×30 request, the halves are 2000 and 1500. The
		// loop doubles the factor while both quotients exceed 30 and stops at 64, since 1500 / 64
		// = 23, so each side is decoded at about 1/64. An image already within the request gets 1.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	
	//Saving a file
	private void saveImage(Bitmap finalBitmap) {
 		
		// The file name is the local time to the second, in yyyyMMdd_HHmmss form, followed by
		// "_Image". Two saves within the same second get the same name, and the second write
		// replaces the first file's content.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    			String fname = timeStamp + "_Image";

		try 
 	   { 
 	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
 	    // Compressed at quality 100 into memory first, so the file is written in a single write
 	    // below.
 	    finalBitmap.compress(Bitmap.CompressFormat.JPEG,100, bytes); 
 	    
 	    // Saved under a folder named after the app_name string at the root of external storage;
 	    // mkdirs creates any missing parent folders.
 	    File dir = new File(Environment.getExternalStorageDirectory() + "/"+ getResources().getString(R.string.app_name));
 	    if (dir.isDirectory() == false) {
 	     dir.mkdirs();
 	    }
 	    
        
        savedFile = new File(dir, fname + ".jpg");
 	    scanMedia(savedFile);
 	    savedFile.createNewFile();
 	    
 	    FileOutputStream fo = new FileOutputStream(savedFile);
 	    fo.write(bytes.toByteArray());
 	    fo.close();
 	    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_save), Toast.LENGTH_SHORT).show();
 	    
 	    Intent intent = new Intent(FramesActivity.this, DoneActivity.class);
 	    // DoneActivity receives only the file name, not the folder.
 	    intent.putExtra("ImagePath", fname + ".jpg");
 	    
    	// When online, the next screen waits behind an interstitial. Request code 0 with
    	// finishCurrent false sends proceedAfterAd down its last branch, which calls startActivity
    	// and leaves this activity open.
    	if (connectionDetector.isConnected())
    	{
    		startWithAd(intent, 0, false);
    	}
    	else
    	{
 	    	startActivity(intent);
    	}

 	   } catch (IOException e) 
 	   { 
 	    	e.printStackTrace(); 
 		} 
 		catch (Exception ex) 
 		{
 						
 		}
 	}
	
 	/**
 	 * Asks the media scanner to index the path; the completion callback does nothing.
 	 */
 	private void scanMedia(final File file) 
 	{
 	   final String[] path = {file.toString()};
 	   MediaScannerConnection.scanFile(this, path, null, new MediaScannerConnection.OnScanCompletedListener() 
 	   {
 	     public void onScanCompleted(String path, Uri uri) 
 	     {

 	     }
 	    });
 	  }
 	
 	/**
 	 * Returns a tinted copy for positions 1 and 3 to 58 and a grayscale copy for 2. For 0 and any
 	 * other position it returns the very bitmap it was given. PreviewAdapter builds its previews
 	 * from these same positions, so a gallery position selects the same effect here.
 	 */
 	public Bitmap applyFilter(Bitmap editBitmap,int position)
 	{
 		
 		Bitmap bitmap=editBitmap;
 		
 		switch (position) {
		case 1:
			//Aluminum
			int aluminum = 0xffd5d8dc;
			bitmap=tint(editBitmap, aluminum);
			break;
		case 2:
			// Grayscale

			bitmap=grayscale(editBitmap);
			break;
			
		case 3:
			// Silver
			bitmap=tint(editBitmap, Color.LTGRAY);
			break;

		case 4:
			// Red Pink
			int redPink = 0xfff2d7d5;
			bitmap=tint(editBitmap, redPink);
			break;
		case 5:
			// Pale Red
			int paleRed = 0xffe6b0aa;
			bitmap=tint(editBitmap, paleRed);
			break;
		case 6:
			// RED Indian
			int red = 0xffd98880;
			bitmap=tint(editBitmap, red);
			break;
			
		case 7:
			// Pink if
			int pinkIF = 0xfffadbd8;
			bitmap=tint(editBitmap, pinkIF);
			break;
			
		case 8:
			// Old Rose
			int rose = 0xfff5b7b1;
			bitmap=tint(editBitmap, rose);
			break;
			
		case 9:
			// Strawberry pink
			int pink = 0xfff1948a;
			bitmap=tint(editBitmap, pink);
			break;
		case 10:
			// Lavender Blush
			int blush = 0xffebdef0;
			bitmap=tint(editBitmap, blush);
			break;
			
		case 11:
			// Pastel Violet
			int violet = 0xffd7bde2;
			bitmap=tint(editBitmap, violet);
			break;
			
		case 12:
			// Lavender
			int lavender = 0xffe8daef;
			bitmap=tint(editBitmap, lavender);
			break;
			
		case 13:
			// Plum Purple
			int plum = 0xffd2b4de;
			bitmap=tint(editBitmap, plum);
			break;
			
		case 14:
			// Medium Violet Red
			int mviolet = 0xffbb8fce;
			bitmap=tint(editBitmap, mviolet);
			break;

		case 15:
			// Alice Blue
			int alice = 0xffd4e6f1;
			bitmap=tint(editBitmap, alice);
			break;
			
		case 16:
			// Columbia aqua blue
			int aqua = 0xffa9cce3;
			bitmap=tint(editBitmap, aqua);
			break;
			
		case 17:
			// Dodger Blue
			int dodger = 0xff7fb3d5;
			bitmap=tint(editBitmap, dodger);
			break;
		case 18:
			// Ice Blue
			int ice = 0xffd6eaf8;
			bitmap=tint(editBitmap, ice);
			break;
			
		case 19:
			// Baby Blue
			int baby = 0xffaed6f1;
			bitmap=tint(editBitmap, baby);
			break;
		case 20:
			// Indian Aqua Blue
			int Iaqua = 0xff85c1e9;
			bitmap=tint(editBitmap, Iaqua);
			break;
		
		case 21:
			//  Aqua White Blue
			int wblue = 0xffd1f2eb;
			bitmap=tint(editBitmap, wblue);
			break;
		case 22:
			// Medium Aqua Blue
			int maqua = 0xffa3e4d7;
			bitmap=tint(editBitmap, maqua);
			break;

			
		case 23:
			//Robins Egg Blue
			int robin = 0xff76d7c4;
			bitmap=tint(editBitmap, robin);
			break;
		case 24:
			// Celeste
			int celeste = 0xffd0ece7;
			bitmap=tint(editBitmap, celeste);
			break;
			
		case 25:
			// Pale Turquoise
			int turquoise = 0xffa2d9ce;
			bitmap=tint(editBitmap, turquoise);
			break;
		case 26:
			// Summer Banana
			int banana = 0xff73c6b6;
			bitmap=tint(editBitmap, banana);
			break;
			
		case 27:
			// Brilliant Green
			int green = 0xffd4efdf;
			bitmap=tint(editBitmap, green);
			break;
			
		case 28:
			// Jade
			int jade = 0xffa9dfbf;
			bitmap=tint(editBitmap, jade);
			break;
		case 29:
			// Fern Green  
			int fern = 0xff7dcea0;
			bitmap=tint(editBitmap, fern);
			break;
			
		case 30:
			// Feeling Great Green
			int fgreen = 0xffd5f5e3;
			bitmap=tint(editBitmap, fgreen);
			break;
		case 31:
			// Dandelion Green
			int  dgreen= 0xffabebc6;
			bitmap=tint(editBitmap, dgreen);
			break;
			
			
		case 32:
			// Curious Cyan
			int cyan = 0xff82e0aa;
			bitmap=tint(editBitmap, cyan);
			break;
			
		case 33:
			// Vanilla Ice
			int ice1 = 0xfffcf3cf;
			bitmap=tint(editBitmap, ice1);
			break;
		case 34:
			// Ice Cream
			int cream = 0xfff9e79f;
			bitmap=tint(editBitmap, cream);
			break;
		case 35:
			// Marigold
			int marigold = 0xfff7dc6f;
			bitmap=tint(editBitmap, marigold);
			break;
		case 36:
			// sunset Orange
			int orange = 0xfffdebd0;
			bitmap=tint(editBitmap, orange);
			break;
		case 37:
			// Pale Gold
			int gold = 0xfffad7a0;
			bitmap=tint(editBitmap, gold);
			break;
			
		case 38:
			// Bright Gold
			int bgold = 0xfff8c471;
			bitmap=tint(editBitmap, bgold);
			break;
		case 39:
			// Cantalope Orange
			int cantalope = 0xfffae5d3;
			bitmap=tint(editBitmap, cantalope);
			break;
		case 40:
			// Sunset Gold
			int sgold = 0xfff5cba7;
			bitmap=tint(editBitmap, sgold);
			break;
		case 41:
			// Crest Peach
			int peach = 0xfff0b27a;
			bitmap=tint(editBitmap, peach);
			break;
			
		case 42:
			// Sandy Desert Tan
			int sandy = 0xfff6ddcc;
			bitmap=tint(editBitmap, sandy);
			break;
		case 43:
			// Lajeunersse Orange
			int lajorange = 0xffedbb99;
			bitmap=tint(editBitmap, lajorange);
			break;
		case 44:
			// Copper Tan
			int copper = 0xffe59866;
			bitmap=tint(editBitmap, copper);
			break;
		
		case 45:
			// Salt White
			int salt = 0xfff2f3f4;
			bitmap=tint(editBitmap, salt);
			break;
		case 46:
			// Ghost White
			int ghost = 0xffe5e7e9;
			bitmap=tint(editBitmap, ghost);
			break;
		case 47:
			// Fog Ash Grey
			int fog = 0xffd7dbdd;
			bitmap=tint(editBitmap, fog);
			break;
		case 48:
			//  White Concrete
			int concrete = 0xffeaeded;
			bitmap=tint(editBitmap, concrete);
			break;
		case 49:
			// Lunar Grey
			int lunar = 0xffd5dbdb;
			bitmap=tint(editBitmap, lunar);
			break;
		case 50:
			// Goat's Beards Grey
			int goats = 0xffbfc9ca;
			bitmap=tint(editBitmap, goats);
			break;
		case 51:
			// Fossil Grey
			int fossil = 0xffe5e8e8;
			bitmap=tint(editBitmap, fossil);
			break;
			
		case 52:
			// Metallic Grey
			int metal = 0xffccd1d1;
			bitmap=tint(editBitmap, metal);
			break;
		case 53:
			// Outer Space Grey
			int outer = 0xffb2babb;
			bitmap=tint(editBitmap, outer);
			break;
		case 54:
			// Dark Gallery
			int gallery = 0xffd6dbdf;
			bitmap=tint(editBitmap, gallery);
			break;
		case 55:
			// Battleship Grey
			int ship = 0xffaeb6bf;
			bitmap=tint(editBitmap, ship);
			break;
		case 56:
			// Marengo Grey
			int marengo = 0xff85929e;
			bitmap=tint(editBitmap, marengo);
			break;
			
		case 57:
			//  Glossy Grey
			int grey = 0xffabb2b9;
			bitmap=tint(editBitmap, grey);
			break;
		case 58:
			// Charcoal Grey
			int charcoal = 0xff808b96;
			bitmap=tint(editBitmap, charcoal);
			break;
		default:
			break;
		}
 		
 		return bitmap;
 	}
 	
 	/**
 	 * Copies the bitmap to a mutable ARGB_8888 bitmap and redraws it onto itself through a
 	 * LightingColorFilter. The filter multiplies each RGB channel by the colour's channel / 255,
 	 * then adds the add colour 1, which raises blue only by 1, clamped at 255. With Color.LTGRAY
 	 * (204 per channel), a white pixel becomes 204, 204, 205.
 	 */
 	public Bitmap tint(Bitmap bitmap, int color) {
 		Bitmap bmOut =bitmap.copy(Bitmap.Config.ARGB_8888, true);

 		Paint p = new Paint();
 		ColorFilter filter = new LightingColorFilter(color, 1);
 		p.setColorFilter(filter);

 		// draw the bitmap onto itself through the filter
 		Canvas c = new Canvas(bmOut);
 		c.drawBitmap(bmOut, 0, 0, p);
 		return bmOut;
 	}

 	/**
 	 * Same self-draw approach, with a colour matrix at saturation 0, which maps each pixel to a
 	 * weighted grey and keeps its alpha.
 	 */
 	private Bitmap grayscale(Bitmap bitmap) {

 		ColorMatrix cm = new ColorMatrix();
 		cm.setSaturation(0);
 		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
 		Bitmap grayBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
 		Paint paint = new Paint();
 		paint.setColorFilter(f);
 		Canvas c = new Canvas(grayBitmap);
 		c.drawBitmap(grayBitmap, 0, 0, paint);

 		return grayBitmap;
 	}
 	
 	/**
 	 * Holds 59 effect thumbnails, all computed once in the constructor from a small source bitmap.
 	 * Each call to getView builds a new 150×180 ImageView on the box background.
 	 */
 	public class PreviewAdapter extends BaseAdapter{
 		private Context context;
 		int background;
 		ArrayList<Bitmap> previews;
 		Bitmap source = null;
 		
         public PreviewAdapter(Context c, Bitmap preview){
        	context = c;
        	source  = preview;
        	background = R.drawable.box;
        	buildPreviews(source);
         }

		public int getCount() {
			return previews.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(previews.get(position));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(background);
			Gallery.LayoutParams params = new Gallery.LayoutParams(150, 180);
			imageView.setLayoutParams(params);
			imageView.setPadding(5, 5, 5, 5);
			
			return imageView;
		}
		
		public void buildPreviews(Bitmap btmp){
			previews = new ArrayList<>();
			// 0 through 58 inclusive gives 59 entries, one per applyFilter position; entry 0 is
			// the source bitmap itself.
			for (int i = 0; i <= 58; i++)
			{
			 	Bitmap copy = applyFilter(btmp, i);
				previews.add(copy);
			}
		}
	}
 	
	//Adding frames
	public class FrameAdapter extends BaseAdapter {
		private Context context;
		int background;

		/**
		 * Reads the item background from attribute 0 of styles.Styleable.Gallery1, falling back to
		 * 1, and recycles the TypedArray afterwards.
		 */
		public FrameAdapter(Context c) {
		   context = c;
		   TypedArray a = obtainStyledAttributes(styles.Styleable.Gallery1);
		   background = a.getResourceId(0, 1);
		   a.recycle();
		}

		@Override
		public int getCount() {
		   return frameIds.length;
		}

		@Override
		public Object getItem(int position) {
		   return position;
		}

		@Override
		public long getItemId(int position) {
		   return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		   // Each call decodes the frame drawable at 1/8 of each side for a 180×150 thumbnail.
		   // Nothing is cached, so scrolling back decodes it again.
		   ImageView imageView = new ImageView(context);
		   BitmapFactory.Options options=new BitmapFactory.Options();
		   options.inSampleSize=8;
		   imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),frameIds[position],options));
		   imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		   Gallery.LayoutParams params = new Gallery.LayoutParams(180, 150);
		   imageView.setLayoutParams(params);
		   imageView.setBackgroundResource(background);
		   return imageView;
		}
	}

	@Override
	public void onBackPressed() {
		// With panels open, back only hides them; after that it opens ConfirmLeaveBeforeSave with
		// request 5, and onActivityResult handles the answer.
		if (panelsVisible) {
			hidePanels();
		} else {
			Intent intent = new Intent(this, ConfirmLeaveBeforeSave.class);
			startActivityForResult(intent, 5);
		}
	}
	
	 /**
	  * One RenderScript context for saturation, an input allocation from image, and one output
	  * allocation per ring buffer. It must run after bitmapBuffers is filled.
	  */
	 private void initSaturation() {
		 	saturationRs = RenderScript.create(this);
			saturationIn = Allocation.createFromBitmap(saturationRs, image);
			saturationOut = new Allocation[bufferCount];
			// Saturation requires 3 buffers, since some of them can be
			// asynchronously used at the same time
			for (int i = 0; i < bufferCount; i++)
				saturationOut[i] = Allocation.createFromBitmap(saturationRs,
						bitmapBuffers[i]);
			saturationFilter = new SaturationFilter(saturationRs);
		}
	 
	 /**
	  * Cancels the previous task without interrupting it, then queues a new one. execute runs
	  * tasks one after another on AsyncTask's serial executor, so a queued task cancelled before
	  * it starts returns -1 and shows nothing.
	  */
	 private void startSaturation(float value) {
			if (filterTask != null)
				filterTask.cancel(false);
			filterTask = new SaturationTask();
			filterTask.execute(value);
		}
	 
	 private class SaturationTask extends AsyncTask<Float, Void, Integer> {
			/**
			 * Records whether the filter actually ran, so onCancelled can still show a result that
			 * finished after cancel was requested.
			 */
			Boolean started = false;

			@Override
			protected Integer doInBackground(Float... values) {
				return computeSaturation(values);
			}

			protected void onPostExecute(Integer bufferI) {
				showResult(bufferI);
			}

			@Override
			protected void onCancelled(Integer bufferI) {
				showIfStarted(bufferI);
			}

			/**
			 * Runs only if not yet cancelled. It filters into slot bufferIndex, copies that slot's
			 * allocation to its bitmap and advances the index: slot 1 is filled first, then the
			 * index moves to 2, then to 0. Returns the slot used, or -1.
			 */
			protected Integer computeSaturation(Float... values) {
				int b = -1;
				if (isCancelled() == false) {
					started = true;
					b = bufferIndex;
					saturationFilter.setSaturation(values[0]);
					saturationFilter.apply(saturationIn, saturationOut[b]);
					saturationOut[b].copyTo(bitmapBuffers[b]);
					bufferIndex = ++bufferIndex % bufferCount;
				}
				return b;
			}

			/**
			 * Called on the UI thread from onPostExecute or onCancelled. -1 means there is no
			 * result; any other value shows that slot's bitmap.
			 */
			void applyResult(Integer bufferI) {
				if (bufferI != -1) {
					EditorView.setBitmap(bitmapBuffers[bufferI]);
	    			cameraPreview.removeView(editorView);
	    			cameraPreview.addView(editorView);
				}
			}
			
			protected void showResult(Integer bufferI) {
				applyResult(bufferI);
			}

			protected void showIfStarted(Integer bufferI) {
				if (started)
					applyResult(bufferI);
			}
		}
	 
	 /**
	  * The picked colour becomes AppSettings.textColor for later stickers. If a text sticker is
	  * current when the colour is picked, the colour is applied to it and the shared gradient
	  * shader is cleared.
	  */
	 public void showColorPicker()
	    {
	    	final ColorChooserDialog colorChooserDialog = new ColorChooserDialog(this);
	    	colorChooserDialog.setTitle(R.string.title_color);
	    	colorChooserDialog.setColorListener(new ColorListener() {

				@Override
				public void OnColorClick(View v, int color) {									
					AppSettings.textColor=color;
					
					if(stickerView.getCurrentSticker() instanceof TextSticker){
						selectedText = (TextSticker) stickerView.getCurrentSticker();
						selectedText.setTextColor(AppSettings.textColor);
						AppSettings.shader = null;	
						selectedText.setShader(AppSettings.shader);//remove gradient
						stickerView.replace(selectedText);
						stickerView.invalidate();
					}
				}
			});
	    
	    	colorChooserDialog.show();
	    }
	 
	   /**
	    * Pauses the AdMob banner and the StartApp object when they exist, before the superclass
	    * call.
	    */
	   @Override
	     public void onPause() {

		   if(adMobView!=null){
			   adMobView.pause();
			}

	  		if (startAppAd != null) {
	  			startAppAd.onPause();
	  		}
	  		
	  		super.onPause();
	      }

	  	/**
	  	 * Resumes them in the same way before the superclass call.
	  	 */
	  	@Override
	      public void onResume() {

	  		if(adMobView!=null){
				   adMobView.resume();
			}

	  		if (startAppAd != null) {
	  			startAppAd.onResume();
	  		}

	  		super.onResume();
	      }

	 	/**
	 	 * Destroys the AdMob banner and the Facebook banner and interstitial where they were
	 	 * created, and quits the font thread's looper so that thread ends.
	 	 */
	 	@Override
	     public void onDestroy() {

	 		// Ad destroy stuff
	 		if (adMobView != null){
	 			adMobView.destroy();
	 		}

	 		// this removes fb banner and interstitial ads
	  		if (fbAdView != null) 
	  		{
	  			fbAdView.destroy();
	  			fbAdView = null;
	  		}
	  		
	  		if (fbInterstitial != null)
	  		{
	  			fbInterstitial.destroy();
	  			fbInterstitial = null;
	  		}

	  		if (fontHandler != null)
	  			fontHandler.getLooper().quit();

	  		super.onDestroy();
	  	}
	 	
	// admob ad interstitial
   	public void loadAdMobInterstitial() {

   		// Requests the interstitial with admobAdId and the test-device id from resources, adding
   		// the non-personalised extras bundle when Global.nonPersonalizedAds is set. Both a failed
   		// load and a closed ad continue to the pending destination through proceedAfterAd.
   		adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
   		adMobInterstitial.setAdUnitId(admobAdId);

   		AdRequest adRequest;
   		if (Global.nonPersonalizedAds) {

   			adRequest = new AdRequest.Builder()
   					.addNetworkExtrasBundle(AdMobAdapter.class,
   							Global.getNpaBundle())
   					.addTestDevice(

   							getResources().getString(R.string.a_TestDeviceID))
   					.build();
   		} else {
   			adRequest = new AdRequest.Builder().addTestDevice(

   					getResources().getString(R.string.a_TestDeviceID)).build();
   		}

   		adMobInterstitial.loadAd(adRequest);
   		adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

   			@Override
   			public void onAdFailedToLoad(int errorCode) {
   				proceedAfterAd();
   			}

   			@Override
   			public void onAdClosed() {
   				proceedAfterAd();
   			}

   			@Override
   			public void onAdLoaded() {
   			}

   			@Override
   			public void onAdOpened() {
   			}

   			@Override
   			public void onAdLeftApplication() {
   			}

   		});
   	}

   	/**
   	 * Has three outcomes. A positive request code starts the pending intent for a result.
   	 * Otherwise, with finishAfterAd set, the pending intent is started if there is one, and this
   	 * activity finishes either way. Otherwise a pending intent is simply started. Each path that
   	 * starts an intent clears the pending fields, so a later callback finds nothing to start.
   	 */
   	public void proceedAfterAd() {
   		if (pendingIntent != null && pendingRequestCode > 0) {
   			startActivityForResult(pendingIntent, pendingRequestCode);
   			pendingIntent = null;
   			pendingRequestCode = 0;
   			try {
   				overridePendingTransition(android.R.anim.fade_in,
   						android.R.anim.fade_out);
   			} catch (Exception e) {
   				e.printStackTrace();
   			}
   		} else if (finishAfterAd) {
   			if (pendingIntent != null) {
   				startActivity(pendingIntent);
   				pendingRequestCode = 0;
   				pendingIntent = null;
   				finishAfterAd = false;
   				try {
   					overridePendingTransition(android.R.anim.fade_in,
   							android.R.anim.fade_out);
   				} catch (Exception e) {
   					e.printStackTrace();
   				}
   				finish();
   			} else {
   				finish();
   			}
   		} else if (pendingIntent != null) {
   			startActivity(pendingIntent);
   			pendingRequestCode = 0;
   			pendingIntent = null;
   			finishAfterAd = false;
   			try {
   				overridePendingTransition(android.R.anim.fade_in,
   						android.R.anim.fade_out);
   			} catch (Exception e) {
   				e.printStackTrace();
   			}
   		}

   	}

   	// Facebook ad interstitial
   	public void loadFbInterstitial() {

   		// A dismissed ad or an error continues through proceedAfterAd.
   		fbInterstitial = new InterstitialAd(this, fbAdId);
   		fbInterstitial.setAdListener(new InterstitialAdListener() {

   			@Override
   			public void onInterstitialDismissed(com.facebook.ads.Ad arg0) {
   				proceedAfterAd();
   			}

   			@Override
   			public void onLoggingImpression(com.facebook.ads.Ad arg0) {

   			}

   			@Override
   			public void onAdClicked(com.facebook.ads.Ad arg0) {
   			}

   			@Override
   			public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
   				proceedAfterAd();
   			}

   			@Override
   			public void onInterstitialDisplayed(com.facebook.ads.Ad arg0) {

   			}

   			@Override
   			public void onAdLoaded(com.facebook.ads.Ad arg0) {

   			}
   		});
   		fbInterstitial.loadAd();
   	}

   	// startapp ad interstitial
   	public void loadStartAppAd() {
   		// Only a failed load continues here; the callback for a hidden StartApp ad is attached in
   		// showAd.
   		startAppAd = new StartAppAd(this);
   		startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {

   			@Override
   			public void onReceiveAd(Ad arg0) {

   			}

   			@Override
   			public void onFailedToReceiveAd(Ad arg0) {
   				proceedAfterAd();
   			}
   		});
   	}

   	public void loadAds() {
   		// Loads an interstitial only for the network number stored in
   		// Global.getAppStorage().network (1 AdMob, 2 Facebook, 3 StartApp), and only when that
   		// network and its interstitial are both enabled. AdMob and Facebook also need a non-empty
   		// placement id stored under the network's resource string plus tag; without one,
   		// adsEnabled becomes false. When no branch matches, adsEnabled keeps its value.
   		if (Global.adConfig.isAdmobEnabled()
   				&& Global.getAppStorage().network == 1
   				&& Global.adConfig.isAdmobInterstitialEnabled()) {

   			AdPlacement placement = Global.adsStorage
   					.getPlacement(getResources().getString(
   							R.string.admob_inter)
		   					+ tag);

   			if (placement != null && !placement.getAdId().equalsIgnoreCase("")) {
   				admobAdId = placement.getAdId();
   				admobAdId = admobAdId.trim();

   				loadAdMobInterstitial();
   				adsEnabled = true;
   			} else {
   				adsEnabled = false;
   			}

   		} else if (Global.adConfig.isFacebookEnabled()
   				&& Global.getAppStorage().network == 2
   				&& Global.adConfig.isFacebookInterstitialEnabled()) {

   			AdPlacement placement = Global.adsStorage
   					.getPlacement(getResources().getString(R.string.fb_inter)
		   					+ tag);

   			if (placement != null && !placement.getAdId().equalsIgnoreCase("")) {
   				fbAdId = placement.getAdId();
   				fbAdId = fbAdId.trim();

   				loadFbInterstitial();
   				adsEnabled = true;
   			} else {
   				adsEnabled = false;
   			}

   		} else if (Global.adConfig.isStartAppEnabled()
   				&& Global.getAppStorage().network == 3
   				&& Global.adConfig.isStartAppInterstitialEnabled()) {

   			loadStartAppAd();
   			adsEnabled = true;

   		}
   	}

   	/**
   	 * Shows the current network's interstitial if it is loaded, or continues at once, then rotates
   	 * the shared network number for the next screen. From 1 it moves to 2 if Facebook is enabled,
   	 * else to 3 if StartApp is. From 2 it moves to 3, else to 1. From 3 it moves to 1, else to 2.
   	 * StartApp's automatic interstitials are turned off during this and turned back on at the end
   	 * when that setting is enabled.
   	 */
   	public void showAd() {
   		if (Global.adConfig.isStartAppAutoInterstitialEnabled()) {
   			StartAppAd.disableAutoInterstitial();
   		}
   		if (Global.getAppStorage().network == 1
   				&& Global.adConfig.isAdmobEnabled()
   				&& Global.adConfig.isAdmobInterstitialEnabled()) {
   			if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
   				adMobInterstitial.show();
   			} else {
   				proceedAfterAd();
   			}
   			// The second check fires only if the first one left the value at 1, which gives
   			// Facebook priority over StartApp here.
   			if (Global.getAppStorage().network == 1
   					&& Global.adConfig.isFacebookEnabled()
   					&& Global.adConfig.isFacebookInterstitialEnabled()) {
   				Global.getAppStorage().network = 2;
   			}
   			if (Global.getAppStorage().network == 1
   					&& Global.adConfig.isStartAppEnabled()
   					&& Global.adConfig.isStartAppInterstitialEnabled()) {
   				Global.getAppStorage().network = 3;
   			}

   		} else if (Global.getAppStorage().network == 2
   				&& Global.adConfig.isFacebookEnabled()
   				&& Global.adConfig.isFacebookInterstitialEnabled()) {
   			if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
   				fbInterstitial.show();
   			} else {
   				proceedAfterAd();
   			}
   			if (Global.getAppStorage().network == 2
   					&& Global.adConfig.isStartAppEnabled()
   					&& Global.adConfig.isStartAppInterstitialEnabled()) {
   				Global.getAppStorage().network = 3;
   			}
   			if (Global.getAppStorage().network == 2
   					&& Global.adConfig.isAdmobEnabled()
   					&& Global.adConfig.isAdmobInterstitialEnabled()) {
   				Global.getAppStorage().network = 1;
   			}

   		} else if (Global.getAppStorage().network == 3
   				&& Global.adConfig.isStartAppEnabled()
   				&& Global.adConfig.isStartAppInterstitialEnabled()) {
   			if (startAppAd != null && startAppAd.isReady()) {
   				startAppAd.showAd(new AdDisplayListener() {

   					@Override
   					public void adNotDisplayed(Ad arg0) {
   					}

   					@Override
   					public void adHidden(Ad arg0) {
   						proceedAfterAd();
   					}

   					@Override
   					public void adDisplayed(Ad arg0) {
   					}

   					@Override
   					public void adClicked(Ad startappAd) {

   					}
   				});
   			} else {
   				proceedAfterAd();
   			}

   			if (Global.getAppStorage().network == 3
   					&& Global.adConfig.isAdmobEnabled()
   					&& Global.adConfig.isAdmobInterstitialEnabled()) {
   				Global.getAppStorage().network = 1;
   			}
   			if (Global.getAppStorage().network == 3
   					&& Global.adConfig.isFacebookEnabled()
   					&& Global.adConfig.isFacebookInterstitialEnabled()) {
   				Global.getAppStorage().network = 2;
   			}

   		} else {
   			proceedAfterAd();
   		}

   		if (Global.adConfig.isStartAppAutoInterstitialEnabled()) {
   			StartAppAd.enableAutoInterstitial();
   		}

   	}

   	/**
   	 * Stores the destination, then waits for an ad only when online, a config exists, at least one
   	 * network has both itself and its interstitial enabled (&& binds tighter than ||), and
   	 * adsEnabled is true. Every other path goes straight to proceedAfterAd.
   	 */
   	public void startWithAd(Intent intent, int requestCode, boolean finishCurrent) {
   		try {
   			pendingIntent = intent;
   			pendingRequestCode = requestCode;
   			finishAfterAd = finishCurrent;
   			if (connectionDetector.isConnected() && Global.adConfig != null) {
   				if (Global.adConfig.isFacebookInterstitialEnabled()
   						&& Global.adConfig.isFacebookEnabled()
   						|| Global.adConfig.isStartAppInterstitialEnabled()
   						&& Global.adConfig.isStartAppEnabled()
   						|| Global.adConfig.isAdmobInterstitialEnabled()
   						&& Global.adConfig.isAdmobEnabled()) {

   					if (adsEnabled)
   						new AdDelayTask().execute();

   					else
   						proceedAfterAd();
   				} else {
   					proceedAfterAd();
   				}

   			} else {
   				proceedAfterAd();
   			}
   		} catch (Exception ex) {
   			ex.printStackTrace();
   		}
   	}

   	/**
   	 * Does nothing; its View parameter matches the signature the framework expects for a layout
   	 * onClick handler.
   	 */
   	public void NoClick(View view) {

   	}

   	// Shows a progress dialog for a second before the ad is shown
   	private class AdDelayTask extends AsyncTask<Void, Void, Void> {
   		ProgressDialog progressDialog;

   		/**
   		 * The dialog is built with the activity context. It is shown non-cancelable while the
   		 * background thread sleeps 1000 ms, dismissed if still showing, and then showAd runs on
   		 * the UI thread.
   		 */
   		public AdDelayTask() {
   			progressDialog = new ProgressDialog(context);
   		}

   		@Override
   		protected void onPreExecute() {
   			super.onPreExecute();
   			try {
   				if (progressDialog != null) {
   					progressDialog.setMessage(getResources().getString(
   							R.string.msg_ads));
   					progressDialog.setCancelable(false);
   					progressDialog.show();
   				}
   			} catch (Exception ex) {
   				ex.printStackTrace();
   			}
   		}

   		@Override
   		protected Void doInBackground(Void... voids) {
   			try {

   				Thread.sleep(1000);

   			} catch (Exception ex) {
   				ex.printStackTrace();
   			}

   			return null;
   		}

   		@Override
   		protected void onPostExecute(Void result) {
   			super.onPostExecute(result);
   			try {

   				if (progressDialog != null && progressDialog.isShowing()) {

   					progressDialog.dismiss();
   				}

   				showAd();
   			} catch (Exception ex) {
   				ex.printStackTrace();
   			}
   		}
   	}

	
}
