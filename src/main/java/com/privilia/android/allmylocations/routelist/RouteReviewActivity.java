/*
 * Shows one shared route, taken from MyApp.sharedRoute, with its details and reviews, and lets the
 * user post a review. Reviews are read from the local tSharedRouteReview table in makeTime order,
 * and onCreate then asks the server only for reviews newer than the last stored makeTime. Requests
 * use an api client that holds a ReviewHandler on the main looper, which handles message codes 86
 * (upload result), 87 (download result), 198 and 199 (errors). Downloaded reviews are inserted
 * into the table and the list is rebuilt; an accepted upload appends the pending review and writes
 * the new count into tSharedRoute.
 */
package com.privilia.android.allmylocations.routelist;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.ResponseBean;
import com.privilia.android.allmylocations.bean.ReviewBean;
import com.privilia.android.allmylocations.bean.SharedRouteBean;
import com.google.android.material.snackbar.Snackbar;

import app.ui.AppUtils;
import app.ui.GroupRouteReviewUploadCallback;
import app.ui.GroupRouteReviewsFetchCallback;
import app.ui.RemoteApiClient;
import app.ui.RouteDatabase;
import app.allroutes.NicknameDialogListener;
import app.allroutes.ReviewAdapter;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

/*
 * Shows a shared route with its reviews and lets the user post a review.
 */
public class RouteReviewActivity extends AppCompatActivity
	implements View.OnClickListener {
	public static final int DEFAULT_FLAG = 0;

	/**
	 * Holds the activity only weakly, so a message still queued after the activity is gone does
	 * not keep it alive; such a message is dropped.
	 */
	public static class ReviewHandler extends Handler {
		public final WeakReference<RouteReviewActivity> activityRef;

		public ReviewHandler(Looper looper, RouteReviewActivity uploadActivity) {
			super(looper);
			activityRef = new WeakReference<>(uploadActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			RouteReviewActivity activity = activityRef.get();
			if (activity == null) {
				Log.e("AllMyLocations", "RouteReview: WeakReference is GCed====");
				return;
			}

			switch (msg.what) {
				case 86:
					Log.d("AllMyLocations", "RouteReview:uploadReview returned---")	;
					// sending is cleared before the error check so the user can send again after a
					// failed upload.
					activity.sending = false;

					ResponseBean response = (ResponseBean) msg.obj;
					// Any non-zero error code counts as a failure; the typed text and the count
					// already raised in onClick stay as they are.
					if (response.getErrorCode() != 0) {
						Log.e("AllMyLocations", "Upload review Error:" + response.getMessage());
						activity.showSnackbar(R.string.error_upload_review);
						break;
					}

					// Add newly uploaded review to list
					if (activity.pendingReview != null) {
						// The pending review is appended in memory, since the upload path writes
						// no row to tSharedRouteReview.
						activity.reviews.add(activity.pendingReview);
						activity.reviewAdapter.notifyDataSetChanged();
						// Scroll to the newest review
						activity.reviewList.setSelection(activity.reviews.size() - 1);
					}

					activity.reviewInput.setText("");  // Clean input after upload(not if failed)

					// Update review columns in route record
					ContentValues routeValues = new ContentValues();
					// reviewCount was raised when the request was enqueued, so the stored count
					// matches the number on screen.
					routeValues.put("reviews", activity.reviewCount);
					RouteDatabase.db.update("tSharedRoute", routeValues, " srid=" + activity.routeId, null);
					break;

				case 87:
					Log.d("AllMyLocations", "RouteReview:downloadReviews returned---");
					response = (ResponseBean) msg.obj;
					if (response.getErrorCode() != 0) {
						Log.d("AllMyLocations", "Download route review Error:" + response.getMessage());
						break;
					}

					// Store the downloaded reviews, skipping ones already saved
					for (ReviewBean review : JSON.parseArray(response.getMessage(), ReviewBean.class)) {
						RouteDatabase dbHelper = activity.dbHelper;
						if (dbHelper != null && dbHelper.isDatabaseOpen()) {
							ContentValues reviewValues = new ContentValues();
							reviewValues.put("srid", activity.routeId);
							reviewValues.put("aid", review.getAid());
							reviewValues.put("nickname", review.getMyName());
							reviewValues.put("review", review.getReview());
							reviewValues.put("makeTime", review.getMakeTime());
							RouteDatabase.db.insertWithOnConflict("tSharedRouteReview", null, reviewValues,
									SQLiteDatabase.CONFLICT_IGNORE);
						}
					}
					// Rebuilding from the table also moves lastMakeTime forward to the newest
					// stored review.
					activity.loadReviews();
					break;

				case 198:
					// Codes 198 and 199 clear sending too, so any failed request unblocks the send
					// button.
					activity.sending = false;
					activity.showSnackbar(R.string.error_parsing_response);
					break;

				case 199:
					activity.sending = false;
					activity.showSnackbar(R.string.hint_network_error);
					break;

				default:
					Log.d("AllMyLocations", "Unhandled message: " + msg.what);
			}
		}
	}

	public RemoteApiClient apiClient;
	public Context context;
	public Handler handler;
	public RouteDatabase dbHelper;
	public ConnectivityManager connectivityManager;

	public SharedRouteBean route;   // To be displayed
	public long routeId;
	public String userAid;
	public String nickname;
	public int reviewCount;
	/**
	 * Set just before an upload is enqueued and cleared by messages 86, 198 and 199; while it is
	 * true, taps on send do nothing.
	 */
	public boolean sending = false;
	/**
	 * loadReviews sets this to the makeTime of the last row, or to 0 when the route has no rows.
	 */
	public long lastMakeTime = 0;   // For next download limit

	public EditText reviewInput;
	public ListView reviewList;
	public ArrayList<ReviewBean> reviews;
	public ReviewAdapter reviewAdapter;
	// Review being uploaded; added to the list once the server accepts it
	public ReviewBean pendingReview = null;

	@Override
	public void onBackPressed() {
		// The result is set before super so the caller receives RESULT_OK when back finishes the
		// activity.
		setResult(RESULT_OK);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivSend:
				if (sending) {
					break;
				}

				// The input is sanitized first; if nothing is left, no request is made.
				String review = AppUtils.sanitizeText(reviewInput.getText().toString());
				if ("".equals(review)) {
					break;
				}

				// Ask for a nickname if none is set yet
				if ("".equals(nickname)) {
					// The dialog hands the editor to a NicknameDialogListener along with this
					// activity; the review stays in the input and this tap sends nothing.
					final EditText editor = new EditText(context);
					new AlertDialog.Builder(context)
							.setTitle(R.string.title_nickname)
							.setView(editor)
							.setPositiveButton(R.string.confirm, new NicknameDialogListener(this, editor))
							.setNegativeButton(R.string.cancel, null)
							.create()
							.show();
					break;
				}

				// The network check comes only after the text and nickname checks pass.
				if (!AppUtils.isNetworkInfoConnected(connectivityManager)) {
					showSnackbar(R.string.hint_network_error);
					break;
				}

				sending = true;

				// pendingReview keeps the review for message 86, and its makeTime is the device
				// clock at the moment of the tap.
				ReviewBean newReview = pendingReview = new ReviewBean(routeId, userAid, nickname,
						review, System.currentTimeMillis());

				RemoteApiClient client = apiClient;
				// The ReviewBean is serialized to JSON with fastjson and sent as a POST body;
				// enqueue returns at once and the reply goes to the callback.
				RequestBody body = RequestBody.create(JSON.toJSONString(newReview), RemoteApiClient.jsonMediaType);
				Request.Builder builder = new Request.Builder();
				builder.url("https://server.example/cr/jspp/uploadGroupRouteReview.jsp");
				builder.post(body);
				Request request = builder.build();
				Call call = RemoteApiClient.httpClient.newCall(request);
				GroupRouteReviewUploadCallback callback = new GroupRouteReviewUploadCallback(client);
				call.enqueue(callback);

				// The count is raised and shown as soon as the request is queued, before the
				// server answers.
				route.setReviews(++reviewCount);
				((TextView) findViewById(R.id.tvReviews)).setText(String.valueOf(reviewCount));
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("AllMyLocations", "RouteReview: onCreate---");
		setContentView(R.layout.activity_route_review);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();

			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		context = this;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The handler runs on the main looper so its message handling can touch views, and it is
		// given to the api client before any request is made.
		handler = new ReviewHandler(getMainLooper(), this);
		apiClient = new RemoteApiClient(this);
		apiClient.handler = handler;

		reviewInput = (EditText) findViewById(R.id.etReview);
		reviewList = (ListView) findViewById(R.id.lvReview);
		findViewById(R.id.ivSend).setOnClickListener(this);

		// MyApp.sharedRoute must be set before this activity starts; its srid keys every query and
		// request here.
		route = MyApp.sharedRoute;
		routeId = route.getSrid();
		TextView textView = (TextView) findViewById(R.id.tvNickname);
		textView.setText(route.getMyName());
		textView = (TextView) findViewById(R.id.tvRouteName);
		textView.setText(route.getRouteName());

		// Takes the first ten characters as the date and characters 11 to 15 as the time, so the
		// formatted string must be at least 16 characters long.
		String date = AppUtils.formatTimestamp(route.getBeginTime(), 16);
		textView = (TextView) findViewById(R.id.tvBeginDate);
		textView.setText(date.substring(0, 10));
		textView = (TextView) findViewById(R.id.tvBeginTime);
		textView.setText(date.substring(11, 16));

		textView = (TextView) findViewById(R.id.tvDurationInfo);
		textView.setText(AppUtils.formatDurationShort(route.getDuration()));
		textView = (TextView) findViewById(R.id.tvDistanceInfo);
		String distanceInfo = getString(R.string.distanceInfo);
		float distance = route.getDistance();
		DecimalFormat form = new DecimalFormat("##0.0");  // Keep only 1 decimal
		// Divides the distance by 1000 and formats it to one decimal with "##0.0"; for example,
		// 12345 gives "12.3" and 999 gives "1.0".
		distanceInfo = String.format(distanceInfo, form.format(distance / 1000.0f));
		textView.setText(distanceInfo);

		// With zero photos, both the photo hint and the photo count are hidden.
		if (route.getPhotos() == 0) {
			findViewById(R.id.tvPhotoHint).setVisibility(View.GONE);
			findViewById(R.id.tvPhotoInfo).setVisibility(View.GONE);
		} else {
			textView = (TextView) findViewById(R.id.tvPhotoInfo);
			textView.setText(String.valueOf(route.getPhotos()));
		}

		// The star icon follows MyApp.isSharing, which onDestroy resets to false.
		if (MyApp.isSharing) {
			findViewById(R.id.ivStar).setBackgroundResource(R.drawable.redstar_128);
		} else {
			findViewById(R.id.ivStar).setBackgroundResource(R.drawable.graystar_128);
		}
		// The stars and review counts are written only when non-zero; otherwise the layout's own
		// text stays.
		if (route.getStars() != 0) {
			textView = (TextView) findViewById(R.id.tvStars);
			textView.setText(String.valueOf(route.getStars()));
		}
		reviewCount = route.getReviews();
		if (reviewCount != 0) {
			textView = (TextView) findViewById(R.id.tvReviews);
			textView.setText(String.valueOf(reviewCount));
		}

		userAid = MyApp.userId;
		SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
		// An empty default nickname makes the first send open the nickname dialog.
		nickname = sharedPreferences.getString("PREF_MY_NICKNAME", "");

		this.dbHelper = MyApp.db;

		// loadReviews must run before the download because it sets lastMakeTime, which is sent as
		// mt; for example, stored reviews at makeTime 100 and 250 give mt=250, and an empty table
		// gives mt=0.
		loadReviews();

		// Download only reviews newer than the last stored one
		long srid = routeId;
		long makeTime = lastMakeTime;
		// Without a connection, only the locally stored reviews are shown.
		if (AppUtils.isNetworkInfoConnected(connectivityManager)) {
			RemoteApiClient client = apiClient;
			Request.Builder builder = new Request.Builder();
			builder.url("https://server.example/cr/jspp/getSharedRouteReviews.jsp?ri=" + srid + "&mt=" + makeTime);
			Request request = builder.build();
			Call call = RemoteApiClient.httpClient.newCall(request);
			GroupRouteReviewsFetchCallback callback = new GroupRouteReviewsFetchCallback(client);
			call.enqueue(callback);
		} else {
			showSnackbar(R.string.hint_network_error);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated here.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("AllMyLocations", "RPA3: onDestroy---");
		MyApp.isSharing = false;

		// Drops any pending messages with codes 62 and 61 from the handler.
		handler.removeMessages(62);
		handler.removeMessages(61);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, but only home sets RESULT_OK and finishes.
		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_OK);
				finish();
				break;
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("AllMyLocations", "RPA3:onResume-----");
	}

	public final void loadReviews() {
		Log.d("AllMyLocations", "RouteReview:display ReviewList.");
		ArrayList<ReviewBean> list = new ArrayList<>();
		// Selects only this route's rows, ordered by makeTime ascending, so the last list entry is
		// the newest review.
		Cursor cursor = RouteDatabase.db.query("tSharedRouteReview",
				new String[]{"srid", "aid", "nickname", "review", "makeTime"},
				"srid=" + routeId, null, null, null, " makeTime ASC");
		while (cursor.moveToNext()) {
			list.add(new ReviewBean(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getLong(4)));
		}
		cursor.close();
		reviews = list;
		Log.d("AllMyLocations", "RouteReview:Review number=" + reviews.size());
		long lastTime = 0;
		if (reviews.size() == 0) {
			Log.d("AllMyLocations", "RouteReview:No Review.");
		} else {
			lastTime = reviews.get(reviews.size() - 1).getMakeTime();
		}

		lastMakeTime = lastTime;
		// A new adapter is built on every load, so the list view is reset to the rebuilt list.
		reviewAdapter = new ReviewAdapter(context, reviews);
		reviewList.setAdapter(reviewAdapter);
	}

	public final void showSnackbar(int resId) {
		Snackbar.make(findViewById(R.id.container),
				getString(resId), Snackbar.LENGTH_SHORT).show();
	}
}
