/*
 * Walks the app's launch path under Robolectric. start() gathers the requested permissions and the
 * providers from PackageManager, registers each provider, then hands the launcher intent to
 * launch(), which follows activities that finish at once to the one left standing. Each screen
 * reached goes to show(), which prints the class and visible texts through printTexts and renders
 * the decor view to a numbered PNG. The click loop keeps one current activity; after every click
 * the main looper is idled, and a newly started activity, if any, replaces it before the next
 * screen is shown.
 */
package com.privilia.android.allmylocations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as Android does: the Application and the manifest's
 * providers, then the launcher activity of the manifest, with every permission the manifest asks
 * for allowed. It prints the activity in front and the texts it shows, and saves a PNG of each
 * screen in target/screens.
 * -Dclicks=btnAgree,btnOk clicks those views in turn and follows the activities they start.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without both flags PackageManager leaves requestedPermissions and providers unfilled,
        // and the grant and the provider loop below rely on them.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Android creates the manifest's providers as the app starts; Robolectric does not.
        for (ProviderInfo provider : info.providers) {
            // The provider class is loaded by its manifest name and checked with asSubclass, so a
            // name that does not resolve to a ContentProvider fails the run here.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        int screen = 0;
        show(activity, screen++);
        // The default empty string splits into a single empty name, which the loop skips, so with
        // no property only screen0.png is saved; "a,,b" likewise skips its middle entry.
        String clicks = System.getProperty("clicks", "");
        for (String name : clicks.split(",")) {
            if (name.isEmpty()) continue;
            // The name is resolved as an id resource of the app's own package and looked up only
            // among the current activity's views.
            View view = activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
            System.out.println("click " + name);
            view.performClick();
            // Idling runs what the click posted to the main thread, so an activity it starts is
            // recorded before getNextStartedActivity is asked.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // With no started activity, the same activity is shown again under the next screen
            // number.
            if (next != null) activity = launch(next);
            show(activity, screen++);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume before the looper is idled.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // A screen that finishes during setup and starts another is replaced by that one, again
        // and again; one that finishes without starting anything ends the loop and is returned as
        // it is.
        while (activity.isFinishing()) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("In front: " + activity.getClass().getName());
        printTexts(root);
        // Exact 1080×1920 specs give the decor view a size that does not depend on the emulated
        // display, and layout must follow measure or draw has nothing positioned to paint.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/screen" + screen + ".png");
        // The directory is made relative to the working directory; mkdirs does nothing when it
        // already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Both INVISIBLE and GONE stop the walk, which hides the view's whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in order, depth first, so texts print in view-tree order.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
