/*
 * Lets the user pick a file and imports it as a GPX or KML/KMZ route. A click on the select button
 * opens the system content picker unless a route is being recorded; the chosen Uri comes back in
 * onActivityResult, which posts message 12 to ImportHandler on the main looper. The handler picks
 * the format from the file path's extension, then from the content MIME type, and otherwise asks
 * the user through a popup menu. Each import method runs a task on a new single-thread executor,
 * passing the activity, the shared route database and the Uri.
 */
package com.privilia.android.allmylocations.io;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.umeng.analytics.MobclickAgent;

import androidx.preference.PreferenceManager;

import app.ui.RouteDatabase;
import app.importer.ImportDismissListener;
import app.importer.ImportMenuListener;
import app.importer.gpx.GpxImportTask;
import app.io.kml.KmlImportTask;
import app.util2.UriUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImportActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    public Context context;
    public TextView hint1View;
    public TextView hint2View;
    public TextView hint3View;
    public Button sendMailButton;
    /**
     * The last Uri chosen in the picker; read by ImportHandler and attached by the send-mail
     * button.
     */
    public Uri selectedUri;
    public ContentResolver contentResolver;
    /**
     * Handler on the main looper, so message handling and the UI changes it makes run on the UI
     * thread.
     */
    public Handler messageHandler;
    public RouteDatabase myApp;
    public KmlImportTask importKmlTask=null;
    public GpxImportTask importGpxTask=null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 133 is the request code used by startActivityForResult in onClick, so results of other
        // requests are ignored here.
        if (requestCode == 133) {
            // Old hints are cleared first so a failed pick doesn't leave a previous file name or
            // error on screen.
            hint2View.setText(R.string.empty);
            hint3View.setText(R.string.empty);
            if (resultCode == RESULT_OK) {
                // getData is null when the picker returned no Uri, which is reported the same way
                // as a cancelled pick.
                selectedUri = intent.getData();
                if (selectedUri == null) {
                    hint2View.setText(R.string.fail_select);
                    return;
                } else {
                    hint2View.setText(selectedUri.toString());
                    // Processing goes through the handler rather than running inline, so the
                    // format check happens after this callback returns.
                    messageHandler.sendEmptyMessage(12);
                }
            } else {
                hint2View.setText(R.string.fail_select);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if ((view.getId() == R.id.btnSelect)) {
            // A route is being recorded.
            if (PreferenceManager.getDefaultSharedPreferences(this).getLong("PREF_ROUTE_START_TIME", 0L) > 10000) {
                String s = getString(R.string.message_cannot_import_during_recording);
                hint3View.setText(s);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");   //Any so that it can import map.gpx
                // The result comes back to onActivityResult with the same code 133.
                startActivityForResult(intent, 133);
            }
        } else if ((view.getId() == R.id.btnSendMail)) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setType("message/rfc822");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "A file which was imported error.");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.hint_reply_back));
            // The previously selected file, if any, is attached so it can be sent for inspection.
            intent.putExtra(Intent.EXTRA_STREAM, selectedUri);
            startActivity(Intent.createChooser(intent, "Choose an Email Client"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        context = this;
        contentResolver = getContentResolver();
        // The handler is created here, before any click can lead to onActivityResult, which needs
        // it to dispatch message 12.
        messageHandler = new ImportHandler(getMainLooper(), this);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // Route database handed to both import tasks.
        myApp = MyApp.db;

        hint1View = (TextView) findViewById(R.id.tvHint1);
        hint1View.setVisibility(View.GONE);
        hint2View = (TextView) findViewById(R.id.tvHint2);
        hint3View = (TextView) findViewById(R.id.tvHint3);

        /* Set Listener */
        findViewById(R.id.btnSelect).setOnClickListener(this);
        sendMailButton = (Button) findViewById(R.id.btnSendMail);
        // Hidden until showSendMailButton is called.
        sendMailButton.setVisibility(View.GONE);
        sendMailButton.setOnClickListener(this);
    }

    /**
     * Holds the activity weakly so a queued message doesn't keep a destroyed activity alive; if it
     * was collected, the message is dropped with a log line.
     */
    public static class ImportHandler extends Handler {
        public final WeakReference<ImportActivity> activityRef;

        public ImportHandler(Looper looper, ImportActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<ImportActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ImportActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 12: {
                        Uri uri = activity.selectedUri;
                        // A real file path is tried first; the extension match is case-sensitive,
                        // so only lower-case .gpx, .kml and .kmz match here.
                        String pathString = UriUtils.getFilePath(activity.context, uri);
                        if ( pathString != null) {
                            if (pathString.endsWith(".gpx")) {
                                MobclickAgent.onEvent(activity.context, "ImportLocalGpx");
                                activity.importGpx(uri);
                                return;
                            } else if (pathString.endsWith(".kml")) {
                                MobclickAgent.onEvent(activity.context, "ImportLocalKml");
                                activity.importKmzOrKml(uri, "kml");
                                return;
                            } else if (pathString.endsWith(".kmz")) {
                                MobclickAgent.onEvent(activity.context, "ImportLocalKmz");
                                activity.importKmzOrKml(uri, "kmz");
                                return;
                            }
                        }

                        // No usable path: guess the type from the content MIME type.
                        if (Objects.equals(uri.getScheme(), "content")) {
                            // Only content Uris get a MIME lookup; a type whose extension is
                            // unknown or unmatched falls through to the menu.
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            String filetype = activity.contentResolver.getType(uri);
                            String ext = mime.getExtensionFromMimeType(filetype);
                            Log.d("AllMyLocations", "type:" + filetype + ", extension:" + ext);
                            if (ext != null) {
                                switch (ext.toLowerCase()) {
                                    // An xml extension is routed to the GPX importer; KML and KMZ
                                    // get their own cases.
                                    case "xml":
                                        MobclickAgent.onEvent(activity.context, "ImportDriveGpx");
                                        activity.importGpx(uri);
                                        return;
                                    case "kml":
                                        MobclickAgent.onEvent(activity.context, "ImportDriveKml");
                                        activity.importKmzOrKml(uri, "kml");
                                        return;
                                    case "kmz":
                                        MobclickAgent.onEvent(activity.context, "ImportDriveKmz");
                                        activity.importKmzOrKml(uri, "kmz");
                                        return;
                                }
                            }
                        }

                        // Unknown type: let the user choose it.
                        PopupMenu popupMenu = new PopupMenu(activity.context, activity.hint2View);
                        popupMenu.inflate(R.menu.menu_select_file_type);
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new ImportMenuListener(activity));
                        //Monitor the popupMenu to dismiss state.
                        popupMenu.setOnDismissListener(new ImportDismissListener(activity));
                        break;
                    }
                    default:
                        // Only message 12 is defined; other codes are just logged.
                        Log.v("AllMyLocations" , "Unhandled message: " + msg.what);
                        break;
                }
            } else {
                Log.e("AllMyLocations", "IMA: WeakReference is GCed====");
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the newest one while the activity is
        // reused.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MenuItem menuItem = item;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                Log.d("AllMyLocations", "Import:home pressed---");
                // The toolbar's up button closes the screen instead of navigating to a parent.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showSendMailButton() {
        sendMailButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Starts the GPX import on a fresh executor with one core thread, one maximum thread and an
     * unbounded queue, so the task runs off the UI thread; the field keeps a reference to the
     * latest task.
     */
    public final void importGpx(Uri uri) {
        LinkedBlockingQueue<Runnable> workQueue;
        ThreadPoolExecutor threadPoolExecutor;
        workQueue = new LinkedBlockingQueue<Runnable>();
        threadPoolExecutor = new ThreadPoolExecutor(
                1,       // Initial pool size
                1,       // Max pool size
                0,
                TimeUnit.MILLISECONDS,
                workQueue);

        importGpxTask = new GpxImportTask(ImportActivity.this, myApp, uri);
        importGpxTask.executeOnExecutor(threadPoolExecutor);
    }

    /**
     * Same as importGpx but for KML and KMZ; the second argument, kml or kmz, tells the task which
     * format the Uri holds.
     */
    public final void importKmzOrKml(Uri uri, String xml) {
        LinkedBlockingQueue<Runnable> workQueue;
        ThreadPoolExecutor threadPoolExecutor;
        workQueue = new LinkedBlockingQueue<Runnable>();
        threadPoolExecutor = new ThreadPoolExecutor(
                1,       // Initial pool size
                1,       // Max pool size
                0,
                TimeUnit.MILLISECONDS,
                workQueue);

        importKmlTask = new KmlImportTask(ImportActivity.this, myApp, uri, xml);
        importKmlTask.executeOnExecutor(threadPoolExecutor);
    }
}
