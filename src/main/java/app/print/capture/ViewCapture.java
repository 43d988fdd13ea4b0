/*
 * Walks a view tree depth-first and builds a list of views. Along the way it paints the current
 * content of each TextureView and each attached GLSurfaceView onto the given canvas at that view's
 * screen position. GL pixels are read on the GL thread behind a latch, then flipped and
 * channel-swapped into an ARGB bitmap before drawing.
 */
package app.print.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.GLSurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public final class ViewCapture {
    /**
     * A non-group returns just itself. A group adds itself once before each child's subtree, so
     * group G with leaf children A and B yields [G, A, G, B], and a group with no children yields
     * an empty list.
     */
    public static final ArrayList<View> captureViewTree(View view, Canvas canvas) {
        int i = 0;
        if (!(view instanceof ViewGroup)) {
            ArrayList<View> single = new ArrayList<>();
            single.add(view);
            return single;
        }
        ArrayList views = new ArrayList();
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        while (i < childCount) {
            View childAt = viewGroup.getChildAt(i);
            ArrayList<View> childViews = new ArrayList<>();
            childViews.add(view);
            Intrinsics.checkExpressionValueIsNotNull(childAt, "child");
            // The child's subtree is painted before the child, so surfaces nested deeper reach the
            // canvas first.
            childViews.addAll(captureViewTree(childAt, canvas));
            if (childAt instanceof TextureView) {
                TextureView textureView = (TextureView) childAt;
                int[] location = new int[2];
                // Screen coordinates serve as canvas offsets, so the canvas origin must match the
                // screen's top-left for the surface to line up.
                textureView.getLocationOnScreen(location);
                Bitmap bitmap = textureView.getBitmap();
                if (bitmap != null) {
                    Paint paint = new Paint();
                    // With DST_ATOP, existing canvas pixels stay on top inside the bitmap's area
                    // and the surface shows only where the canvas is transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                    canvas.drawBitmap(bitmap, (float) location[0], (float) location[1], paint);
                    bitmap.recycle();
                }
            }
            if (childAt instanceof GLSurfaceView) {
                GLSurfaceView glSurfaceView = (GLSurfaceView) childAt;
                if (glSurfaceView.getWindowToken() != null) {
                    int[] location = new int[2];
                    glSurfaceView.getLocationOnScreen(location);
                    int width = glSurfaceView.getWidth();
                    int height = glSurfaceView.getHeight();
                    int[] pixels = new int[((0 + height) * width)];
                    IntBuffer intBuffer = IntBuffer.wrap(pixels);
                    intBuffer.position(0);
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    // Read the pixels on the GL thread and wait for it to finish
                    glSurfaceView.queueEvent(new GlReadRunnable(0, width, 0, height, intBuffer, countDownLatch));
                    try {
                        // Blocks this thread until the GL runnable counts down; on interrupt the
                        // trace is printed and the buffer is used as it stands.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int[] flipped = new int[(width * height)];
                    int row = 0;
                    int flipIndex = 0;
                    // Flip vertically and swap the red and blue channels
                    while (row < height) {
                        for (int column = 0; column < width; column++) {
                            int pixel = pixels[(row * width) + column];
                            // Row r lands in row height-1-r, so with height 4 row 0 becomes row 3;
                            // the masks swap bits 0-7 with bits 16-23, turning 0xFF0000FF into
                            // 0xFFFF0000.
                            flipped[(((height - flipIndex) - 1) * width) + column] = (pixel << 16) & 16711680 | (pixel & -16711936) | ((pixel >> 16) & 255);
                        }
                        row++;
                        flipIndex++;
                    }
                    Bitmap createBitmap = Bitmap.createBitmap(flipped, width, height, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint();
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                    canvas.drawBitmap(createBitmap, (float) location[0], (float) location[1], paint);
                    createBitmap.recycle();
                }
            }
            views.addAll(childViews);
            i++;
        }
        return views;
    }
}
