/*
 * Unlike the real holder, whose lockCanvas locks the surface and whose unlockCanvasAndPost shows
 * the frame, this shadow hands out a new unbacked Canvas each time and, on unlock, only stores
 * what that frame recorded.
 */
package vtm.co.jp.lwp.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device screen behind a wallpaper engine's surface. Robolectric gives an engine
 * no surface, so its holder's lockCanvas() would answer null and nothing would be drawn. This
 * shadow of the holder hands out a Canvas that targets no bitmap (in legacy graphics mode an
 * RGB_565 bitmap can't be drawn into a bitmap) and records what each frame drew.
 */
@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
public class ShadowBaseSurfaceHolder {
    /** Every frame posted so far, oldest first. */
    public final List<List<Drawn>> frames = new ArrayList<List<Drawn>>();

    @Implementation
    protected Canvas lockCanvas() {
        return new FrameCanvas();
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        frames.add(((FrameCanvas) canvas).drawn);
    }

    /** A bitmap or a text drawn into a frame. */
    public static class Drawn {
        /** The text drawn, or null for a bitmap. */
        public final String text;
        public final int width;
        public final int height;
        /** The bitmap's colour at its centre. */
        public final int color;
        public final float x;
        public final float y;

        Drawn(String text, int width, int height, int color, float x, float y) {
            this.text = text;
            this.width = width;
            this.height = height;
            this.color = color;
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            String what = text != null ? "\"" + text + "\""
                    : String.format("%dx%d #%06x", width, height, color & 0xffffff);
            return what + " at (" + (int) x + "," + (int) y + ")";
        }
    }

    private static class FrameCanvas extends Canvas {
        final List<Drawn> drawn = new ArrayList<Drawn>();

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            drawn.add(new Drawn(null, w, h, bitmap.getPixel(w / 2, h / 2), left, top));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add(new Drawn(text, 0, 0, paint.getColor(), x, y));
        }
    }
}
