package app.print.capture;

import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Reads the pixels of a GL surface on its GL thread into the buffer, then counts the latch down.
 */
public final class GlReadRunnable implements Runnable {
    public final int x, width, y, height;
    public final IntBuffer buffer;
    public final CountDownLatch latch;

    public GlReadRunnable(int x, int width, int y, int height, IntBuffer buffer, CountDownLatch latch) {
        this.x = x;
        this.width = width;
        this.y = y;
        this.height = height;
        this.buffer = buffer;
        this.latch = latch;
    }

    @Override
    public void run() {
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        latch.countDown();
    }
}
