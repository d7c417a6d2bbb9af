/*
 * Plays the wallpaper system's part for one engine, then feeds it clock, touches and offsets.
 */
package vtm.co.jp.lwp.stubs;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Android's wallpaper system: starts a wallpaper service under Robolectric, attaches
 * one engine to the screen that ShadowBaseSurfaceHolder stands in for, makes it visible, and hands
 * it the clock, touches and launcher offsets that the system would.
 */
public class WallpaperHost {
    public final WallpaperService.Engine engine;

    public WallpaperHost(Class<? extends WallpaperService> serviceClass) {
        this(Robolectric.setupService(serviceClass));
    }

    private WallpaperHost(WallpaperService service) {
        this(service, service.onCreateEngine());
    }

    /** Attaches an engine of the service, as the system does with the one onCreateEngine gives. */
    public WallpaperHost(WallpaperService service, WallpaperService.Engine engine) {
        this.engine = engine;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);
        engine.onCreate(engine.getSurfaceHolder());
        // The system calls onSurfaceCreated before onSurfaceChanged, but this host skips it.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888,
                metrics.widthPixels, metrics.heightPixels);
        engine.onVisibilityChanged(true);
    }

    /** Lets the main looper run for this many milliseconds of clock. */
    public void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public List<List<ShadowBaseSurfaceHolder.Drawn>> frames() {
        ShadowBaseSurfaceHolder holder = Shadow.extract(engine.getSurfaceHolder());
        return holder.frames;
    }

    public List<ShadowBaseSurfaceHolder.Drawn> lastFrame() {
        List<List<ShadowBaseSurfaceHolder.Drawn>> frames = frames();
        return frames.get(frames.size() - 1);
    }

    public void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(now, now, MotionEvent.ACTION_DOWN, x, y);
        touch(now, now + 50, MotionEvent.ACTION_UP, x, y);
    }

    /** Two taps 150 ms apart, within the double tap timeout. */
    public void doubleTap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(now, now, MotionEvent.ACTION_DOWN, x, y);
        touch(now, now + 50, MotionEvent.ACTION_UP, x, y);
        touch(now + 150, now + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(now + 150, now + 200, MotionEvent.ACTION_UP, x, y);
    }

    /** Launcher offsets as the home screen scrolls: 0 is the first page, 1 the last. */
    public void offsets(float xOffset, float yOffset) {
        // The step is always 0.25 and the pixel offsets 0, whatever a launcher would send.
        engine.onOffsetsChanged(xOffset, yOffset, 0.25f, 0, 0, 0);
    }

    private void touch(long downTime, long eventTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        // Touches go straight to the engine, while the system passes them only after
        // setTouchEventsEnabled(true).
        engine.onTouchEvent(event);
        event.recycle();
    }
}
