/*
 * Runs each wallpaper for a span of clock, hides it, then prints every frame it drew.
 */
package vtm.co.jp.lwp.stubs;

import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import vtm.co.jp.lwp.service.LwpService1;
import vtm.co.jp.lwp.service.LwpService2;

/**
 * The start of the kit: does the wallpaper system's part for LwpService1, then LwpService2, on a
 * 480x800 screen and prints the frames that each draws, one line a frame. It asserts nothing and
 * runs only when named: mvn -B test -Dtest=StartWallpapers
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartWallpapers {
    @Test
    public void start() {
        show(LwpService1.class, 3500);
        show(LwpService2.class, 1500);
    }

    private static void show(Class<? extends WallpaperService> serviceClass, long millis) {
        WallpaperHost host = new WallpaperHost(serviceClass);
        host.run(millis);
        host.engine.onVisibilityChanged(false);
        System.out.println(serviceClass.getSimpleName() + ", a frame every 40 ms:");
        for (List<ShadowBaseSurfaceHolder.Drawn> frame : host.frames()) {
            System.out.println(frame);
        }
    }
}
