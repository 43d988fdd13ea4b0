/*
 * Lets the user page through the camera photos taken during MyApp.currentRoute and mark each one
 * as shared. onCreate checks the route, sizes images to the screen, queries photos between the
 * route's start and end times, and seeds the selected array from the database. onResume then
 * builds the pager and shows the first photo. Each page change sets currentIndex and calls
 * showPhoto, which refreshes the check box, counters and time and stores currentPath. A user tap
 * on the check box then writes that path's shared state to the database and updates selected, and
 * selectionSummary leaves the total selection count in MyApp.selectedPhotoCount.
 */
package com.privilia.android.allmylocations.routelist;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.ZoomImageView;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.privilia.android.allmylocations.bean.PhotoBean;
import com.umeng.analytics.MobclickAgent;

import app.ui.AppUtils;
import app.ui.RouteDatabase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class SelectPhotosActivity extends AppCompatActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	// UI references.
	public ViewPager photoPager;
	/**
	 * Indexed in step with photos; filled from the database in onCreate and changed afterwards
	 * only by user taps in onCheckedChanged.
	 */
	public boolean[] selected;		// marker for photos shared or not
	public int photoCount;
	/**
	 * Position of the page on screen; showPhoto and the check box handler both read it, so it must
	 * stay within 0..photoCount-1.
	 */
	public int currentIndex;
	/**
	 * Path of the photo last shown by showPhoto; the check box handler saves the shared state
	 * under this path.
	 */
	public String currentPath = "";
	public CheckBox shareBox;
	public TextView timeText;
	public TextView indexText;
	public TextView selectedCountText;
	public ViewPager.OnPageChangeListener pageListener;
	public MyRouteBean route;
	public int screenWidth; 	
	public int imageHeight;
    public Context context;
    public ContentResolver contentResolver;
    public ArrayList<PhotoBean> photos;
	public RouteDatabase dbHelper;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   		Log.d("AllMyLocations", "SelectPhoto: onCreate---");

        setContentView(R.layout.activity_select_photos);
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        context = this;
        contentResolver = getContentResolver();

 		// Shared database helper used for isPhotoShared reads and saveLocalPhoto writes.
 		dbHelper = MyApp.db;
 		
     	pageListener =  new ViewPager.OnPageChangeListener(){

  			// keep current index for the check box handler
  			@Override
  			public void onPageSelected(int position) {
            	currentIndex = position;	
            	showPhoto();
  			}
  			
  			// following methods are not really in need.
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
    	};    
    	
    	// init UI elements
		shareBox = (CheckBox) findViewById(R.id.cbxShare);
		selectedCountText = (TextView) findViewById(R.id.tvPhotoIndex1);
		indexText = (TextView) findViewById(R.id.tvPhotoIndex2);
		timeText = (TextView) findViewById(R.id.tvPhotoTime);
		photoPager = (ViewPager) findViewById(R.id.vpPhoto);
		
  		// Listeners are attached before the route checks, so onDestroy can remove the page
  		// listener even after an early finish.
  		shareBox.setOnCheckedChangeListener(this);
  		photoPager.addOnPageChangeListener(pageListener);
		route = MyApp.currentRoute;
		if (route == null) {	// Just in case
       		Log.d("AllMyLocations", "here1---");
			finish(); 
			return;
		}
		
    	// A route whose getLid() is -1 also ends the activity before any photo query runs.
    	if (route.getLid() == -1) {
       		Log.d("AllMyLocations", "here2---");
			finish();
			return;
		}

		// Calculate image width/height from the screen size.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);		
		float scale = metrics.density;
		screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
		int layoutPadding = (int) (24 * scale);
		int textHeight = (int) (50 * scale);
		// For example, density 2.0 on a 1920-pixel-tall screen gives 1920 − 100 − 48 = 1772
		// pixels; pages are resized to screenWidth by this height and kept inside it.
		imageHeight = screenHeight - textHeight - layoutPadding;

		// Now we query photos taken between start/end time	
        photos = AppUtils.queryCameraPhotos(contentResolver, 
				route.getStartTime(), route.getEndTime());
        photoCount = photos.size();
        // With no photo the activity ends and selected stays null, which selectionSummary handles
        // by returning an empty string.
        if (photoCount < 1) {
       		Log.d("AllMyLocations", "here3---");
    		finish();
        } else {
    		selected = new boolean[photoCount];
    		String path;
    		for (int i=0; i < photoCount; i++) {
        		path = photos.get(i).getPath();
	        	// Each flag is seeded from the database by path, so selections saved in earlier
	        	// visits count in the summary.
	        	selected[i] = dbHelper.isPhotoShared(path);
    		}

    		// Preload the first photo at display size
    		RequestCreator request = Picasso.get().load(ContentUris.withAppendedId(
    				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos.get(0).getId()));
    		request.resize(screenWidth, imageHeight);
    		request.centerInside();
    		// fetch() loads the first image at the pager's target size with no target view, so the
    		// pager's first page can draw sooner.
    		request.fetch();
		}
    }

    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onEvent(context, "resume_select_photos");
        // Returns when the photo query never ran (onCreate finished early on a missing route) or
        // found no photo.
        if (photos == null || photoCount < 1) return;

		// A new adapter is built on every resume, so the pager returns to the first photo each
		// time the activity comes back to the front.
		PhotoPagerAdapter adapter = new PhotoPagerAdapter(photos);
		photoPager.setAdapter(adapter);
		currentIndex = 0;
		photoPager.setCurrentItem(currentIndex);
    	// showPhoto is called directly so the labels and check box match page 0 right away.
    	showPhoto();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
		Log.d("AllMyLocations", "SelectPhoto:onActivityResult---");
	}

    @Override
	public void onPause() {
		Log.d("AllMyLocations", "SelectPhoto:onPause----");
		super.onPause();
	}
    
    // Android back key pressed
    @Override
    public void onBackPressed() {
		Log.d("AllMyLocations", "SPA: back pressed---");
    	// Both the back key and the toolbar home item return RESULT_OK to the caller.
    	setResult(Activity.RESULT_OK);
    	super.onBackPressed();
    } 
    
	// Sets the Result OK before finishing.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
	        case android.R.id.home:
				Log.d("AllMyLocations", "SPA: home pressed---");
				setResult(Activity.RESULT_OK);
	        	finish();

	        	// no future action required
	        	return true;
    	}
    	return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return true;
    } 


    public void onClick(View v) {
    }

    // Selection/unselection of photos
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	// handle only changes made by the user pressing the checkbox
    	if (!buttonView.isPressed())
    		return;
       	// showPhoto's setChecked also fires this listener without a press, so the isPressed check
       	// above keeps page changes from writing to the database.
       	if (buttonView.getId() == R.id.cbxShare) {
       		
       		// Make sure the index points to an image.
       		if ((currentIndex < 0) || (currentIndex >= photos.size()))
       			return;

       		// The flag is updated before selectionSummary so the count already includes this tap;
       		// currentPath belongs to the photo at currentIndex because showPhoto set both
       		// together.
       		selected[currentIndex] = isChecked;
       		String s = selectionSummary(currentIndex);
       		selectedCountText.setText(isChecked == true ? s : "");
       		dbHelper.saveLocalPhoto(currentPath, isChecked);
       	}
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("AllMyLocations", "SelectPhoto: onDestroy---");
		// Detaches the page listener so page events no longer reach this activity after it is
		// destroyed.
		photoPager.removeOnPageChangeListener(pageListener);
	}
    

	@Override
	public void onConfigurationChanged(Configuration newConfig)   {
		Log.d("AllMyLocations", "SelectPhoto: :onConfigurationChanged---");
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
 
	@Override
	public void onStop() {
    	super.onStop();
	}
	
	// Show the current photo's share state, index and time
	public final void showPhoto() {
		// Requires photos to be loaded and currentIndex to be a valid position.
		PhotoBean bean = photos.get(currentIndex);
		 
		currentPath = bean.getPath();
		long takeTime = bean.getTakeTime();
		// The check box state comes from the database for this path, not from selected; the
		// summary text appears only when this photo is shared.
		boolean shared = dbHelper.isPhotoShared(currentPath);
		shareBox.setChecked(shared);
		String s = selectionSummary(currentIndex);
		selectedCountText.setText(shared == true ? s : "");
		
		// Shown one-based, so index 0 of 12 photos is passed as 1 and 12 to the photo_index
		// string.
		indexText.setText(getString(R.string.photo_index, currentIndex+1, photoCount)); 
		String ts = AppUtils.formatTimestamp(takeTime, 16);
		timeText.setText(ts);
	}
	
	/**
	 * Counts selected photos at positions 0..index (n) and in the whole list (total), and returns
	 * "n/total    " with trailing spaces, or "" when either count is 0 or there is no selection
	 * array. For example, selected = {true, false, true, true} with index 2 gives "2/3    ".
	 * MyApp.selectedPhotoCount is reset to 0 first, so even the early return leaves it at 0.
	 */
	public final String selectionSummary(int index) {
		// MyApp.selectedPhotoCount receives the total number of selected photos.
		MyApp.selectedPhotoCount = 0;
		if (selected == null || selected.length < 1)
			return "";

		int n = 0;
		for (int i=0; i < selected.length; i++) {
			if (i <= index) {
				n += (selected[i] == true) ? 1 : 0;
			}
			MyApp.selectedPhotoCount += (selected[i] == true) ? 1 : 0;
		}
		if (n < 1 || MyApp.selectedPhotoCount < 1) {
			return "";
		} else {
			return n + "/" + MyApp.selectedPhotoCount + "    ";
		}
	}
	
    /**
     * Holds the list it was given; getCount and every page load read from that list.
     */
    public class PhotoPagerAdapter extends PagerAdapter{
    	
    	public final ArrayList<PhotoBean> photos;
		
		public PhotoPagerAdapter(ArrayList<PhotoBean> photos) {
            this.photos = photos;
        }

		// Loads the photo at the given position into a zoomable view, rotated by its orientation.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = LayoutInflater.from(context);
	        // Inflated without a parent and then added to the container; the returned layout is
	        // the page key that isViewFromObject compares by identity and destroyItem removes.
	        View layout = inflater.inflate(R.layout.zoom_image_layout, null);
            ZoomImageView img = (ZoomImageView) layout.findViewById(R.id.zoom_image_view);
    		RequestCreator request = Picasso.get().load(ContentUris.withAppendedId(
    				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos.get(position).getId()));
 		   	request.resize(screenWidth, imageHeight);
 		   	float photoOrientation = photos.get(position).getOrientation();
 		   	request.rotate(photoOrientation);
 		   	request.centerInside();
    		request.into(img);
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return photos.size();
        }
    }
}
