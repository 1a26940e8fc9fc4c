/*
 * Shows a cached photo in a zoomable view inside a square frame as wide as the screen. Done
 * captures that square from the rendered layout, overwrites the photo file with it as JPEG, and
 * puts the new bitmap in TakePhotoCache before returning RESULT_OK. Delete clears the cached
 * bitmap and returns RESULT_CANCELED. The path comes from the "photo" intent extra.
 */
package com.jallafen.android.common.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.jallafen.android.common.R;
import com.jallafen.android.common.caches.TakePhotoCache;
import com.jallafen.android.common.views.AdjustableImageView;
import com.lorretor.android.powerinflater.bundle.Bundler;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.menuitem.PIMenuMethod;
import com.lorretor.android.powerinflater.menuitem.PowerMenu;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.util.ViewUtils;
import com.lorretor.android.widgets.TypefacedEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdjustPhotoActivity extends FragmentActivity
{
	@PIView private AdjustableImageView photo;
	@PIView private LinearLayout takePhotoFrame;
	@PIView private TypefacedEditText captionInput;
	@PIView private FrameLayout useThisPhoto;
	
	@PIArg(argName="photo") private String photoPath;
	/**
	 * When true, the caption input is shown; left at false, setupCaptionInput hides it.
	 */
	@PIArg private boolean isProgress = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are loaded before inflating, because the @PIMethod setup methods read photoPath
		// and isProgress.
		Bundler.loadBundle(this, getIntent().getExtras());
		setContentView(PowerInflater.inflate(this, this, R.layout.activity_adjust_photo));
		
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getString(R.string.adjust_photo));
	}
	
	@PIMethod private void setupPhoto(AdjustableImageView photoView) {
		// The zoom range is 1x to 4x, so the image never shrinks below its fitted size.
		photoView.setMaxZoom(4.0f);
		photoView.setMinScale(1.0f);
		
		// With no path, the view is left without an image.
		if(StringUtils.stringNotNullOrEmpty(photoPath)){
			photoView.setImageBitmap(TakePhotoCache.getSharedInstance().getBitMap(photoPath));
		}
		
	}
	
	@PIMethod(id =  R.id.take_photo_frame) private void setupTakePhotoFrame(LinearLayout takePhotoFrame){
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		// Setting the height to the screen width makes the frame square, which is the region that
		// onMenuItemClickDone crops.
		takePhotoFrame.getLayoutParams().height = widthPixels;
		
	}
	@PIMethod private void setupCaptionInput(TypefacedEditText captionInput){
		ViewUtils.setViewVisibilityWithCondition(isProgress , captionInput);
	}

	@PIMenuMethod private void onMenuItemClickDelete() {
		TakePhotoCache.getSharedInstance().setBitMap(null);
		setResult(RESULT_CANCELED);
		finish();
	}

	@PIMenuMethod private void onMenuItemClickDone() {
		// The drawing cache gives a bitmap of the layout as shown, including the user's zoom and
		// pan.
		useThisPhoto.setDrawingCacheEnabled(true);
		useThisPhoto.buildDrawingCache();
		
		// Crops a width×width square starting at the frame's top. On a 1080-pixel-wide screen this
		// is 1080×1080 from y = takePhotoFrame.getTop().
		Bitmap newPic = Bitmap.createBitmap(useThisPhoto.getDrawingCache(), 0, takePhotoFrame.getTop(), 
					getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().widthPixels);
		
		File oldPic = new File(photoPath);
		// The old file is deleted and recreated at the same path, so the caller finds the edited
		// image under the path it passed in.
		oldPic.delete();
		
		try {
			oldPic.createNewFile();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG quality setting.
			newPic.compress(Bitmap.CompressFormat.JPEG, 100, bos);

			byte[] bitmapdata = bos.toByteArray();

			// If write throws, the stream is never closed, and the caller gets RESULT_CANCELED.
			FileOutputStream fos = new FileOutputStream(oldPic);
			fos.write(bitmapdata);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		// The cache is updated only after the file write succeeds; the IOException path returns
		// before this.
		TakePhotoCache.getSharedInstance().setBitMap(newPic);
		
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated menu creation from adding duplicate items.
		menu.clear();
		menu.add(Menu.NONE, R.id.done, Menu.NONE, getString(R.string.done))
		    .setIcon(R.drawable.ic_white_check)
		    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		menu.add(Menu.NONE, R.id.delete, Menu.NONE, getString(R.string.delete_photo))
		    .setIcon(R.drawable.ic_delete_photo)
		    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		PowerMenu.setOnMenuItemClicks(this, this, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PowerInflater.nullOutViews(this);
	}
	
}
