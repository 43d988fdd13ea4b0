package app.print.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import app.print.error.ActivitySizeException;
import rx.Observable;
import rx.functions.Func0;

/**
 * Takes a screenshot of the activity: every window root view is drawn at its screen position,
 * then the views that do not draw themselves (TextureView, GLSurfaceView) through ViewCapture.
 * The ignored views are hidden while drawing.
 */
public final class ScreenshotProvider implements Func0<Observable<Bitmap>> {
    public final Activity activity;
    public final View[] ignoredViews;

    public ScreenshotProvider(Activity activity, View[] ignoredViews) {
        this.activity = activity;
        this.ignoredViews = ignoredViews;
    }

    @Override
    public Observable<Bitmap> call() {
        Object windowManager = ReflectionUtils.getFieldValue("mGlobal", ReflectionUtils.getFieldValue("mWindowManager", activity));
        List<?> roots = (List<?>) ReflectionUtils.getFieldValue("mRoots", windowManager);
        List<?> params = (List<?>) ReflectionUtils.getFieldValue("mParams", windowManager);
        ArrayList<ViewPosition> positions = new ArrayList<>();
        for (int i = 0; i < roots.size(); i++) {
            View view = (View) ReflectionUtils.getFieldValue("mView", roots.get(i));
            if (view != null && view.getVisibility() == View.VISIBLE) {
                positions.add(new ViewPosition(view, (WindowManager.LayoutParams) params.get(i)));
            }
        }
        View main = activity.getWindow().getDecorView();
        if (main.getWidth() <= 0 || main.getHeight() <= 0) {
            return Observable.error(new ActivitySizeException());
        }
        for (View view : ignoredViews) {
            view.setVisibility(View.INVISIBLE);
        }
        Bitmap bitmap = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (ViewPosition position : positions) {
            canvas.save();
            canvas.translate(position.x, position.y);
            position.view.draw(canvas);
            canvas.restore();
            ViewCapture.captureViewTree(position.view, canvas);
        }
        for (View view : ignoredViews) {
            view.setVisibility(View.VISIBLE);
        }
        return Observable.just(bitmap);
    }
}
