/*
 * Shows the camera photos from a chosen time span as a horizontal thumbnail strip, a full-screen
 * pager and a map marker. showPhotosBetween loads the photos through getPhotoes and passes the
 * list to MyApp.getDB().setPositionToPhotos. It then builds a GridViewAdapter for the strip and a
 * ViewPagerAdapter for the pager, and sizes the strip with setPhotoLayoutSize. Listeners attached
 * once in the constructor share currentPhotoIndex. Dragging the strip moves the marker, while
 * tapping a thumbnail or paging updates the index and time labels. clear drops the list and
 * removes the marker.
 */
package com.privilia.android.allmylocations;

import app.ui.AppUtils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.privilia.android.allmylocations.bean.PhotoBean;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PhotoVM {
    
    private ContentResolver mCR;
    private MainActivity mActivity;
    private LayoutInflater inflater;
    private AMap map;
    private ArrayList<PhotoBean> listPhoto;
    private HorizontalScrollView hsSmallPhoto;
    private FrameLayout flPhoto;
    private GridView gvPhoto;
    private ViewPager vpPhoto;
    private TextView tvPhotoIndex, tvPhotoTime;
    private Marker marker;
    private int photoWidth, photoHeight;
    private int eachGridViewWidth, smallPhotoWidth, smallPhotoHeight, horizontslSpace;
    private final int PADDING_TOPBOTTOM_GRIDVIEW = 6;
    /**
     * Written by the strip's touch listener, the grid's click listener and the pager's page
     * listener. It is -1 right after each load.
     */
    private int currentPhotoIndex; // 当前滑到了哪一张，重要！！！
    /**
     * Sets the grid's column count and total width, and the denominator of the "n/count" label.
     */
    private int iPhotoCount; // 共几张
    /**
     * Six decimal places, passed to formatLatLing for the marker snippet.
     */
    private final DecimalFormat df6 = new DecimalFormat("##0.000000"); // 用于Marker
    private boolean isLatitudeLongitudeAllowed;
    private final Uri EXTERNAL_CONTENT_URI = Images.Media.EXTERNAL_CONTENT_URI; // 图库抬头
    
    /**
     * Both photo panels start hidden. setPhotoDefault must run after the view lookups because it
     * sizes and attaches listeners to those views.
     */
    PhotoVM(MainActivity activity) {
        mActivity = activity;
        map = mActivity.getMap();
        mCR = mActivity.getContentResolver();
        inflater = mActivity.getLayoutInflater();
        hsSmallPhoto = (HorizontalScrollView)mActivity.findViewById(R.id.hsSmallPhoto);
        hsSmallPhoto.setVisibility(View.GONE);
        gvPhoto = (GridView)mActivity.findViewById(R.id.gvPhoto);
        flPhoto = (FrameLayout)mActivity.findViewById(R.id.flPhoto);
        flPhoto.setVisibility(View.GONE);
        vpPhoto = (ViewPager)mActivity.findViewById(R.id.vpPhoto);
        tvPhotoIndex = (TextView)mActivity.findViewById(R.id.tvPhotoIndex);
        tvPhotoTime = (TextView)mActivity.findViewById(R.id.tvPhotoTime);
        setPhotoDefault(); // 设置缺省尺寸
    }

    /**
     * Removes the marker from the map and nulls it, so the next showMarkerOfCurrentPhoto creates a
     * new one.
     */
    public void clear() {
        listPhoto = null;
        hsSmallPhoto.setVisibility(View.GONE);
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }
        
    /**
     * first and last are millisecond timestamps. A span over 86,400,000 ms (24 hours) hides the
     * strip without querying.
     */
    void showPhotosBetween(long first, long last) {
        if (last - first > 24*3600*1000) { // 如果跨度大于24小时，不显示相片
            hsSmallPhoto.setVisibility(View.GONE);
            return;
        }
        
        listPhoto = getPhotoes(first, last);
        if (listPhoto.size() < 1) { // 没有照片
            hsSmallPhoto.setVisibility(View.GONE);
            return;
        }

        hsSmallPhoto.setVisibility(View.VISIBLE);
        // The list is handed to the database before the adapters are built, and both adapters
        // share this same list instance.
        MyApp.getDB().setPositionToPhotos(first, last, listPhoto);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(listPhoto);
        vpPhoto.setAdapter(pagerAdapter);
        GridViewAdapter gridViewAdapter = new GridViewAdapter(listPhoto);
        gvPhoto.setAdapter(gridViewAdapter);
        // Starting at -1 makes the first drag, which computes index 0, differ from the stored
        // value, so a marker is shown.
        currentPhotoIndex = -1; // 配合滑动监听
        iPhotoCount = listPhoto.size(); // 计算新的照片数量
        isLatitudeLongitudeAllowed = AppUtils.getBooleanPref(mActivity, "PREF_SHOW_LATITUDE_LONGITUDE", false);
        // Must follow the iPhotoCount assignment, since the strip width and column count are
        // computed from it.
        setPhotoLayoutSize();
    }

    /**
     * Queries only the 'Camera' bucket for images whose time falls in [first, last). With the
     * orientation preference off, every photo gets orientation 0.
     */
    private ArrayList<PhotoBean> getPhotoes(long first, long last) {
        Cursor cur;
        ArrayList<PhotoBean> listPhoto = new ArrayList<>();
        // 从数据库读，时间升序，最早的排在前
        String timeField = MediaStore.Images.Media.DATE_ADDED;
        String[] projection;
        String where;
        String sort;
        boolean isQueryOrientation = AppUtils.getBooleanPref(mActivity, "PREF_QUERY_PHOTO_ORIENTATION", false);
        // The "datetaken" preference selects DATE_TAKEN, which MediaStore stores in milliseconds,
        // so the bounds are used as given.
        if (AppUtils.getStringPref(mActivity, "PREF_QUERY_PHOTO_TIME", "").equals("datetaken")) {
            timeField = MediaStore.Images.Media.DATE_TAKEN;
            projection = isQueryOrientation ?
                new String[]{Images.Media._ID, Images.Media.DATE_TAKEN, Images.Media.ORIENTATION} :
                new String[]{Images.Media._ID, Images.Media.DATE_TAKEN};
            where = Images.Media.DATE_TAKEN + " >= "+ first + " and " + Images.Media.DATE_TAKEN + " < " + last + " and " + Images.Media.BUCKET_DISPLAY_NAME + "='Camera' "; // 只查相机目录中的相片
            sort = Images.Media.DATE_TAKEN + " ASC";
        } else {
            projection = isQueryOrientation ?
                new String[]{Images.Media._ID, Images.Media.DATE_ADDED, Images.Media.ORIENTATION} :
                new String[]{Images.Media._ID, Images.Media.DATE_ADDED};
            where = Images.Media.DATE_ADDED + " >= " + first/1000 + " and " + Images.Media. DATE_ADDED + " < " + last/1000 + " and " + Images.Media.BUCKET_DISPLAY_NAME + "='Camera' "; // 只查相机目录中的相片
            sort = Images.Media.DATE_ADDED + " ASC";
        }
        // Ascending order makes list positions chronological, so strip column, pager page and the
        // "n/count" label all use the same index.
        cur = mCR.query(EXTERNAL_CONTENT_URI, projection, where, null,
            sort);
        // With no cursor an empty list is returned, and showPhotosBetween then hides the strip.
        if (cur == null)
            return listPhoto;
        int idColumn = cur.getColumnIndexOrThrow(Images.Media._ID);
        int timeColumn = cur.getColumnIndexOrThrow(timeField);
        // The 0 here is only a placeholder; it is read only when orientation was queried.
        int orientationColumn = 0;
        if (isQueryOrientation) {
            orientationColumn = cur.getColumnIndexOrThrow(Images.Media.ORIENTATION);
        }
        while (cur.moveToNext()) { // 一直循环，直到最后一行
            long photoTime = cur.getLong(timeColumn);
            if (!timeField.equals(Images.Media.DATE_TAKEN)) {
                photoTime *= 1000;
            }
            int orientation = 0;
            if (isQueryOrientation) {
                orientation = cur.getInt(orientationColumn);
            }

            // Each bean starts with 0,0 coordinates. showMarkerOfCurrentPhoto skips any photo
            // whose coordinates are still near zero.
            listPhoto.add(new PhotoBean(cur.getLong(idColumn), orientation, 0, 0, "", photoTime));
        }
        Log.d("AllMyLocations", "Photos:" + cur.getCount());
        cur.close();
        return listPhoto;
    }
    
    /**
     * View holder for a thumbnail cell, so recycled cells skip findViewById.
     */
    class ViewTag {
    	ImageView ivSmallPhoto;
    }
    
    class GridViewAdapter extends BaseAdapter {
    	ArrayList<PhotoBean> listPhoto;
    	public GridViewAdapter(ArrayList<PhotoBean> listPhoto) {
    		this.listPhoto = listPhoto;
    	}
		@Override
		public int getCount() {
			return listPhoto.size();
		}
		@Override
		public Object getItem(int position) {
			return listPhoto.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag tag;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.small_photo_wall_layout, null);
				tag = new ViewTag();
		        tag.ivSmallPhoto = (ImageView)convertView.findViewById(R.id.ivSmallPhoto);
		        convertView.setTag(tag);
			} else {
				tag = (ViewTag)convertView.getTag();
			}
	        Picasso.get()
	        	.load(ContentUris.withAppendedId(EXTERNAL_CONTENT_URI, listPhoto.get(position).getId()))
	        	.resize(smallPhotoWidth, smallPhotoHeight)
	        	.centerCrop()
	        	.into(tag.ivSmallPhoto);
	        return convertView;
		}
    }
        
    class ViewPagerAdapter extends PagerAdapter {
    	private ArrayList<PhotoBean> listPhotos;
        public ViewPagerAdapter(ArrayList<PhotoBean> listPhotos) {
            this.listPhotos = listPhotos;
        }
        @Override
        public int getCount() {
            return listPhotos.size();
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int pos) { // 把图片填到容器里
    		View layout = inflater.inflate(R.layout.zoom_image_layout, null);
            ZoomImageView z = layout.findViewById(R.id.zoom_image_view);

            Picasso.get()
                .load(ContentUris.withAppendedId(EXTERNAL_CONTENT_URI, listPhoto.get(pos).getId()))
                .resize(photoWidth, photoHeight) // 缩小相片，加快解码
                .rotate(listPhoto.get(pos).getOrientation())
                .centerInside()
                .into(z);
            container.addView(layout);
            return layout;
        }
    }
    
    /**
     * Sizes come from the display: on a 1080 px wide screen each thumbnail is 1080*2/9 = 240 px
     * square. Each column step is that width plus the 6 dp spacing.
     */
    private void setPhotoDefault() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        photoWidth = dm.widthPixels; // 照片全屏, in px
        photoHeight = dm.heightPixels - (int)AppUtils.dpToPx(density, 10); // 屏幕高度，减去10dp的空隙
        smallPhotoHeight = smallPhotoWidth = photoWidth*2/9;
        horizontslSpace = (int)AppUtils.dpToPx(density, PADDING_TOPBOTTOM_GRIDVIEW);
        eachGridViewWidth = smallPhotoWidth + horizontslSpace;
        // Tapping a thumbnail opens the full-screen pager at that photo.
        gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                flPhoto.setVisibility(View.VISIBLE);
                currentPhotoIndex = pos;
                vpPhoto.setCurrentItem(pos);
                showCurrentPhotoInfo(); // 显示照片序号和时间
            }
        });
        // The visible index is scrollX divided by the column step. For example, with a 258 px step
        // and scrollX 600, 600/258 = 2 is the third photo. The marker moves only when the index
        // changes. Returning false lets the scroll view still handle the drag itself.
        hsSmallPhoto.setOnTouchListener((t, e) -> {
            if (e.getAction() == MotionEvent.ACTION_MOVE && currentPhotoIndex != t.getScrollX()/eachGridViewWidth) { // 相片不一样了
                currentPhotoIndex = t.getScrollX()/eachGridViewWidth;
                showMarkerOfCurrentPhoto();
            }
            return false;
        });
        vpPhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                currentPhotoIndex = arg0;
                showCurrentPhotoInfo(); // 显示照片序号和时间
            }
        });
        mActivity.findViewById(R.id.btnClose).setOnClickListener(view -> {
            flPhoto.setVisibility(View.GONE);
        });
    }

    private void setPhotoLayoutSize() {
        // Up to four thumbnails are centred at their natural width. More thumbnails fill the
        // parent so the scroll view can scroll them.
        if (iPhotoCount <= 4) {
            FrameLayout.LayoutParams paras = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            mActivity.findViewById(R.id.llSmallPhoto).setLayoutParams(paras);
        } else {
            FrameLayout.LayoutParams paras = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mActivity.findViewById(R.id.llSmallPhoto).setLayoutParams(paras);
        }
        // One row with a column per photo: for example, 3 photos with a 258 px step give a 774 px
        // wide grid. Its height adds the spacing above and below the thumbnail.
        int gridViewWidth = iPhotoCount * eachGridViewWidth;
        int gridViewHeight = smallPhotoHeight + 2*horizontslSpace;
        ViewGroup.LayoutParams gvPhotoParas = new LinearLayout.LayoutParams(gridViewWidth, gridViewHeight);
        gvPhoto.setLayoutParams(gvPhotoParas);
        gvPhoto.setColumnWidth(smallPhotoWidth);
        gvPhoto.setHorizontalSpacing(horizontslSpace);
        gvPhoto.setStretchMode(GridView.NO_STRETCH); // 不拉伸列宽
        gvPhoto.setNumColumns(iPhotoCount);
        gvPhoto.setSelector(new ColorDrawable(Color.GRAY)); // 选中的背景
    }
    
    // 在小画廊里滑动照片时，同时更新marker中的信息
    private void showMarkerOfCurrentPhoto() {
        if (currentPhotoIndex < 0 || currentPhotoIndex >= listPhoto.size()) {
            return;
        }
        PhotoBean photoBean = listPhoto.get(currentPhotoIndex);
        double latitude = photoBean.getLatitude();
        double longitude = photoBean.getLongitude();
        if (Math.abs(latitude) < 0.00001 && Math.abs(longitude) < 0.00001) { // 照片没有位置
            return;
        }
        long time = photoBean.getTakeTime();
        LatLng llPhoto = new LatLng(latitude, longitude);
        // Creates the marker only once and only when a map exists. Later calls reuse it.
        if (marker == null) {
            if (map != null){
                marker = map.addMarker(new MarkerOptions()
                    .position(llPhoto)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)) // 用天蓝色
                    .title(AppUtils.formatTimestamp(time, 19))
                    .snippet(AppUtils.formatLatLing(df6, latitude, longitude, isLatitudeLongitudeAllowed)));
                marker.showInfoWindow();
                mActivity.infoWindowShownMarker = marker;
            }
        } else {
            // The info window is hidden before the marker is moved and its text changed, then
            // shown again, so it displays the new title and snippet.
            marker.hideInfoWindow();
            marker.setPosition(llPhoto);
            marker.setTitle(AppUtils.formatTimestamp(time, 19));
            marker.setSnippet(AppUtils.formatLatLing(df6, latitude, longitude, isLatitudeLongitudeAllowed));
            marker.showInfoWindow();
            mActivity.infoWindowShownMarker = marker;
        }
        if (map != null)
            map.animateCamera(CameraUpdateFactory.newLatLng(llPhoto)); // 只移动不缩放
    }
    
    // 显示照片信息
    private void showCurrentPhotoInfo() {
        // Shows a 1-based position, so index 0 of 5 photos reads "1/5", followed by the photo
        // time.
        long time = listPhoto.get(currentPhotoIndex).getTakeTime();
        String index = (currentPhotoIndex+1) + "/" + iPhotoCount ;
        tvPhotoIndex.setText(index);
        tvPhotoTime.setText(AppUtils.formatTimestamp(time, 19));
    }
}
