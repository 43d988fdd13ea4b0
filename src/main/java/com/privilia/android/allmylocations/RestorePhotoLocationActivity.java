/*
 * Recovers past positions from camera photos taken before the app was installed and stores them as
 * rows in the local tLocation table. On API 29 and above, the confirm button stays disabled until
 * media location permission is granted. A click starts a background task that queries MediaStore
 * for Camera-bucket images newer than the last processed id. From API 29 it reads GPS from each
 * original file's EXIF data; before that it reads the MediaStore latitude and longitude columns.
 * All inserts share one transaction, and the last photo id read is saved to a preference so the
 * next run resumes after it.
 */
package com.privilia.android.allmylocations;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.material.snackbar.Snackbar;
import com.umeng.analytics.MobclickAgent;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

import java.io.IOException;
import java.io.InputStream;

public class RestorePhotoLocationActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context;
    public ContentResolver resolver;
    public RouteDatabase dbHelper;
    public Button confirmButton;
    public ProgressBar progressBar;

    /**
     * Id of the last photo read. It is loaded from PREF_PHOTO_PROCESSED_MAX_ID, advanced by the
     * task and written back when the scan ends, so later runs only see photos with a larger _id.
     */
    public long lastMaxId;
    public TextView hintView;
    /**
     * Set from the permission check in onCreate or from the permission result; on API 29 and above
     * it decides whether the confirm button is enabled.
     */
    public boolean mediaPermissionGranted;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btnConfirm) {
            MobclickAgent.onEvent(context, "Action-RestorePhotoLocation");
            AppUtils.checkPhotoTimeField(this, resolver);
            AppUtils.checkPhotoOrientationSupport(this, resolver);
            // The scan runs off the UI thread; its onPreExecute disables this button before any
            // photo is read.
            new RestoreLocationTask().execute(10);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_photo_location);

        context = this;
        resolver = getContentResolver();
        dbHelper = MyApp.db;

        confirmButton = (Button) findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        hintView = (TextView) findViewById(R.id.tvHint);
        progressBar.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);

        // A default of 0 makes the first run consider every photo id.
        lastMaxId = AppUtils.getLongPref(context, "PREF_PHOTO_PROCESSED_MAX_ID", 0L);

        int apiLevel = Build.VERSION.SDK_INT;
        // From API 29, EXIF location in shared photos is only readable with ACCESS_MEDIA_LOCATION,
        // so the scan is not offered until that permission is held.
        if(apiLevel >= 29) {
            // Android 10需要动态获取权限
            int permissionCheck = checkSelfPermission("android.permission.ACCESS_MEDIA_LOCATION");
            mediaPermissionGranted = (permissionCheck == PackageManager.PERMISSION_GRANTED);
            if (!mediaPermissionGranted) {
                // Request code 22 must match the check in onRequestPermissionsResult, or the grant
                // is ignored there.
                requestPermissions(new String[] { "android.permission.ACCESS_MEDIA_LOCATION" }, 22);
            } else {
                confirmButton.setEnabled(true);
            }
        } else {
            confirmButton.setEnabled(true);
        }

        if(apiLevel >= 29) {
            Log.e("AllMyLocations", "SDK integ:" + apiLevel);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("AllMyLocations", "RPLA:onActivityResult:" + requestCode + "," + resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array comes from a cancelled request; it and any other request code
        // leave the button as it is.
        if (grantResults.length == 0 || requestCode != 22) {
            return;
        } else {
            mediaPermissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (mediaPermissionGranted) {
                confirmButton.setEnabled(true);
            } else {
                // On denial the button stays disabled and only this message is shown.
                Snackbar.make(findViewById(R.id.container), R.string.message_need_media_location_permission, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * totalCount is written in the background before any progress is published and read by
     * onProgressUpdate; insertedCount is reset in onPreExecute and shown in onPostExecute.
     */
    public class RestoreLocationTask extends AsyncTask<Integer, Integer, String> {
        public int totalCount;
        public int insertedCount;

        /**
         * Each point gets accuracy -100. With CONFLICT_IGNORE, a row that breaks a table
         * constraint is dropped without an error, so the loop carries on.
         */
        public final void insertLocation(double lat, double lng, long thetime) {
            ContentValues values = new ContentValues();
            values.put("lat", lat);
            values.put("lng", lng);
            values.put("accuracy", -100);
            values.put("location_time", thetime);
            RouteDatabase.db.insertWithOnConflict("tLocation", "_id", values, SQLiteDatabase.CONFLICT_IGNORE);
        }

        @Override
        public String doInBackground(Integer... params) {
            String orderField;
            // If the install time was never stored it is 0, and the "< installTime" filter then
            // admits only photos with a time below zero.
            long installTime = AppUtils.getLongPref(context, "PREF_INSTALL_TIME", 0L);
            double lat, lng;
            long thetime;
            InputStream inputStream = null;
            int apiLevel = Build.VERSION.SDK_INT;
            if(apiLevel >= 29) {
                orderField = "datetaken";
                String[] selArgs = {"_id", "datetaken"};
                String phrase = "";
                // With installTime 5000 and lastMaxId 42 the selection reads " datetaken < 5000
                // and _id > 42 and bucket_display_name='Camera' ".
                phrase += " datetaken < " + installTime;
                phrase += " and _id > " + lastMaxId;
                phrase += " and bucket_display_name='Camera' ";
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selArgs,
                        phrase, null, orderField+" ASC");

                if(cursor != null) {
                    totalCount = cursor.getCount();
                    // The maximum is 110% of the count, so per-photo progress stops near 91%. For
                    // 100 photos the maximum is 110 and the last per-photo update is 100; the
                    // final publish after the loop fills the bar.
                    progressBar.setMax((int)(totalCount * 1.1f));

                    int photoIdColIndex = cursor.getColumnIndexOrThrow("_id");
                    int thetimeIndex = cursor.getColumnIndexOrThrow("datetaken");
                    int counter = 0;
                    // A single transaction covers every insert. It is marked successful only if
                    // the loop ends without an exception, and a break still counts as a normal
                    // end.
                    RouteDatabase.db.beginTransaction();
                    try {
                        while (cursor.moveToNext()) {
                            counter++;
                            publishProgress(counter);

                            // The id is recorded before any skip check, so photos with no usable
                            // location are also treated as processed and are not retried.
                            lastMaxId = cursor.getLong(photoIdColIndex);
                            thetime = cursor.getLong(thetimeIndex);

                            // The location has to be read from the original file's EXIF data
                            Uri photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastMaxId);
                            // Requesting the original gives the unredacted EXIF data. Without
                            // ACCESS_MEDIA_LOCATION, opening such a URI throws
                            // UnsupportedOperationException, which is handled below.
                            photoUri = MediaStore.setRequireOriginal(photoUri);
                            try {
                                inputStream = resolver.openInputStream(photoUri);
                                if(inputStream != null) {
                                    ExifInterface exifInterface = new ExifInterface(inputStream);
                                    double[] coordinates = exifInterface.getLatLong();
                                    if(coordinates != null) {
                                        lat = coordinates[0];
                                        lng = coordinates[1];
                                        // Coordinates within 0.00001 of 0,0 count as no location.
                                        // A photo at (0.000004, -0.000002) is skipped, while
                                        // (0.00002, 0) is kept.
                                        if(Math.abs(lat) < 0.00001 && Math.abs(lng) < 0.00001) {
                                            Log.e("AllMyLocations", "latlng = 0: "+counter);
                                            inputStream.close();
                                            continue;
                                        }
                                        inputStream.close();
                                    } else {
                                        Log.e("AllMyLocations", "latlng null: "+counter);
                                        inputStream.close();
                                        continue;
                                    }
                                } else {
                                    Log.e("AllMyLocations", "stream null:"+counter);
                                    continue;
                                }
                            } catch(UnsupportedOperationException e) {
                                Log.e("AllMyLocations", "ExifInterface Exception:", e);
                                break;
                            } catch(IOException e) {
                                // An unreadable file only skips this photo.
                                Log.e("AllMyLocations", "ExifInterface IOException:", e);
                                continue;
                            }

                            // This counts insert attempts, including rows that CONFLICT_IGNORE may
                            // drop.
                            insertedCount++;
                            insertLocation(lat, lng, thetime);
                            Log.d("AllMyLocations", "Photo"+insertedCount+"/"+counter+"/"+totalCount+","+AppUtils.formatTimestamp(thetime, 19)+", "+lat+", "+lng);
                        }

                        cursor.close();
                        RouteDatabase.db.setTransactionSuccessful();
                    } finally {
                        RouteDatabase.db.endTransaction();
                        // Saving in finally keeps the resume point even when the loop throws.
                        AppUtils.putLongPref(context, "PREF_PHOTO_PROCESSED_MAX_ID", lastMaxId);
                    }
                    Log.d("AllMyLocations", "Insert locations finished---");
                    // Publishes the bar's maximum so it shows complete.
                    publishProgress((int)(totalCount * 1.1f));
                }
            } else {
                // Before API 29 the time column comes from a preference: only the exact value
                // "datetaken" selects datetaken, and anything else, including unset, falls back to
                // date_added.
                boolean queryDateTaken = AppUtils.getStringPref(context, "PREF_QUERY_PHOTO_TIME", "").equals("datetaken");
                String[] selArgs;
                if(queryDateTaken) {
                    orderField = "datetaken";
                    selArgs = new String[] {"_id", "datetaken", "latitude", "longitude"};
                } else {
                    orderField = "date_added";
                    selArgs = new String[] {"_id", "date_added", "latitude", "longitude"};
                }

                String phrase = "";
                if(queryDateTaken) {
                    phrase += " datetaken < " + installTime;
                } else {
                    // date_added is stored in seconds
                    phrase += " date_added < " + installTime/1000;
                }
                // As in the API 29 branch, only ids above the saved resume point are read.
                phrase += " and _id > " + lastMaxId;
                phrase += " and bucket_display_name='Camera' ";
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selArgs,
                        phrase, null, orderField+" ASC");

                if(cursor != null) {
                    totalCount = cursor.getCount();
                    progressBar.setMax((int)(totalCount * 1.1f));

                    int photoIdColIndex = cursor.getColumnIndexOrThrow("_id");
                    int latColIndex = cursor.getColumnIndexOrThrow("latitude");
                    int lngColIndex = cursor.getColumnIndexOrThrow("longitude");
                    int thetimeIndex;
                    if(queryDateTaken) {
                        thetimeIndex = cursor.getColumnIndexOrThrow("datetaken");
                    } else {
                        thetimeIndex = cursor.getColumnIndexOrThrow("date_added");
                    }
                    int counter = 0;
                    RouteDatabase.db.beginTransaction();
                    try {
                        while (cursor.moveToNext()) {
                            counter++;
                            publishProgress(counter);

                            lat = cursor.getDouble(latColIndex);
                            lng = cursor.getDouble(lngColIndex);
                            // The id is recorded before the zero-location check, so skipped photos
                            // also advance the resume point.
                            lastMaxId = cursor.getLong(photoIdColIndex);
                            thetime = cursor.getLong(thetimeIndex);
                            if(!queryDateTaken) {
                                // date_added is in seconds, and stored times are in milliseconds:
                                // 1500 becomes 1500000.
                                thetime *= 1000;
                            }
                            // 有可能照片位置是0，这里忽略
                            if(Math.abs(lat) < 0.00001 && Math.abs(lng) < 0.00001) {
                                continue;
                            }
                            insertedCount++;
                            insertLocation(lat, lng, thetime);
                        }

                        cursor.close();
                        RouteDatabase.db.setTransactionSuccessful();
                    } finally {
                        RouteDatabase.db.endTransaction();
                        AppUtils.putLongPref(context, "PREF_PHOTO_PROCESSED_MAX_ID", lastMaxId);
                    }

                    // Fills the progress bar, as in the other branch.
                    publishProgress((int)(totalCount * 1.1f));
                }
            }
            return "";
        }

        @Override
        public void onPostExecute(String s) {
            // Shows how many insert attempts were made, not how many photos were read.
            hintView.setText(getString(R.string.message_locations_recovered, insertedCount));
            super.onPostExecute(s);
        }

        @Override
        public void onPreExecute() {
            // Disabling the button first stops a second task from starting while this one runs.
            findViewById(R.id.btnConfirm).setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            // Reset here, on the UI thread, before doInBackground starts counting.
            insertedCount = 0;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // The value is the 1-based number of the photo being processed; it is shown against
            // totalCount.
            progressBar.setProgress(progress[0]);
            hintView.setText(getString(R.string.message_restore_progress,
                    progress[0], totalCount));
            super.onProgressUpdate(progress);
        }
    }
}
