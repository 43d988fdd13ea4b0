/*
 * Controls the photo area of the main screen. The constructor binds the strip, grid, pager frame
 * and info texts from the activity layout, hides the strip and frame, sizes thumbnails and pages
 * from the display metrics, and registers separate listener classes that receive this panel.
 * ThumbAdapter fills square thumbnail cells and PhotoPagerAdapter fills full-size pages, both
 * loading MediaStore images by id through Picasso. The listeners and updateInfo share the public
 * photos, currentIndex and totalCount fields, and reset clears the photo list and the location
 * marker.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.ZoomImageView;
import com.privilia.android.allmylocations.bean.PhotoBean;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Photo browsing and thumbnail interaction handler.
 */
public class PhotoPanel {

    /**
     * Per-cell holder kept in the view tag so a recycled cell skips its view lookup.
     */
    public class ThumbHolder {
        public ImageView thumbView;
    }

    public class ThumbAdapter extends BaseAdapter {
        public ArrayList<PhotoBean> photos;

        public ThumbAdapter(ArrayList<PhotoBean> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThumbHolder holder;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.small_photo_wall_layout, null);
                holder = new ThumbHolder();
                holder.thumbView = (ImageView) convertView.findViewById(R.id.ivSmallPhoto);
                convertView.setTag(holder);
            } else {
                holder = (ThumbHolder) convertView.getTag();
            }
            // Each photo's id is appended to the external images URI, so id 42 gives that URI
            // ending in /42; Picasso then scales to thumbWidth × thumbHeight and center-crops, so
            // every cell is an evenly filled square.
            Uri photoUri = ContentUris.withAppendedId(imageUri, photos.get(position).getId());
            RequestCreator request = Picasso.get().load(photoUri);
            request.resize(thumbWidth, thumbHeight);
            request.centerCrop();
            // With a null callback, load success or failure is not reported.
            request.into(holder.thumbView, null);
            return convertView;
        }
    }

    /**
     * Full-screen pager adapter; the view returned by instantiateItem is itself the page key, as
     * the identity check in isViewFromObject expects.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        public ArrayList<PhotoBean> photos;

        public PhotoPagerAdapter(ArrayList<PhotoBean> photos) {
            this.photos = photos;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.zoom_image_layout, null);
            ZoomImageView imageView = (ZoomImageView) view.findViewById(R.id.zoom_image_view);

            // Pages are loaded from the panel's current photo list
            Uri photoUri = ContentUris.withAppendedId(imageUri, PhotoPanel.this.photos.get(position).getId());
            RequestCreator request = Picasso.get().load(photoUri);
            request.resize(screenWidth, pagerHeight);
            // The image is rotated by the photo's stored orientation, and centerInside keeps the
            // whole image within screenWidth × pagerHeight.
            request.rotate(PhotoPanel.this.photos.get(position).getOrientation());
            request.centerInside();
            request.into(imageView);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count comes from the adapter's list while pages index PhotoPanel.this.photos, so
            // both must hold the same photos in the same order.
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public ContentResolver resolver;
    public MainActivity activity;
    public AMap map;
    public Marker locationMarker;
    /**
     * Six fixed decimals, so 39.9 formats as 39.900000.
     */
    public final DecimalFormat coordFormat = new DecimalFormat("##0.000000");
    public HorizontalScrollView thumbnailStrip;
    public GridView photoGrid;
    public FrameLayout photoFrame;
    public ViewPager photoPager;
    public TextView indexText;
    public TextView timeText;
    public ArrayList<PhotoBean> photos;
    public LayoutInflater inflater;

    public int thumbMargin;
    public int thumbWidth;
    public int thumbStride;
    public int thumbHeight;
    public int screenWidth;
    public int pagerHeight;

    public int totalCount;
    public int currentIndex;

    public boolean visible;
    /**
     * Base URI that photo ids are appended to in both adapters.
     */
    public final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public PhotoPanel(MainActivity activity) {
        this.activity = activity;
        // map keeps the aMap reference the activity holds at construction time; a later
        // reassignment on the activity is not picked up.
        map = this.activity.aMap;
        resolver = this.activity.getContentResolver();
        inflater = this.activity.getLayoutInflater();

        thumbnailStrip = (HorizontalScrollView) activity.findViewById(R.id.hsSmallPhoto);
        thumbnailStrip.setVisibility(View.GONE);

        photoGrid = (GridView) activity.findViewById(R.id.gvPhoto);

        photoFrame = (FrameLayout) activity.findViewById(R.id.flPhoto);
        photoFrame.setVisibility(View.GONE);
        photoPager = (ViewPager) activity.findViewById(R.id.vpPhoto);
        indexText = (TextView) activity.findViewById(R.id.tvPhotoIndex);
        timeText = (TextView) activity.findViewById(R.id.tvPhotoTime);

        float density;
        DisplayMetrics metrics;
        metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        // On a 1080×1920 display with density 3: pagerHeight = 1920 − 30 = 1890, thumbMargin = 18,
        // thumbWidth = 2160 / 9 = 240 by integer division, thumbHeight 240 and thumbStride 258.
        pagerHeight = metrics.heightPixels - (int) (10 * density);
        thumbMargin = (int) (6 * density);
        thumbWidth = screenWidth * 2 / 9;
        thumbHeight = thumbWidth;
        thumbStride = thumbWidth + thumbMargin;

        photoGrid.setOnItemClickListener(new PagerItemClickListener(this));
        thumbnailStrip.setOnTouchListener(new PhotoScrollListener(this));
        photoPager.addOnPageChangeListener(new PagerPageListener(this));

        // Close button
        this.activity.findViewById(R.id.btnClose).setOnClickListener(new InfoPanelCloseListener(this));
    }

    /**
     * Shows a 1-based index over the total, so currentIndex 0 with totalCount 12 gives "1/12",
     * plus the current photo's taken time; photos must be non-null and currentIndex within it.
     */
    public static void updateInfo(PhotoPanel panel) {
        long t = panel.photos.get(panel.currentIndex).getTakeTime();
        panel.indexText.setText(panel.currentIndex + 1 + "/" + panel.totalCount);
        panel.timeText.setText(AppUtils.formatTimestamp(t, 19));
    }

    public void reset() {
        this.photos = null;
        thumbnailStrip.setVisibility(View.GONE);
        // The marker is removed from the map and the reference dropped, so a second reset leaves
        // it alone.
        if (null != locationMarker) {
            locationMarker.remove();
            locationMarker = null;
        }
    }
}
