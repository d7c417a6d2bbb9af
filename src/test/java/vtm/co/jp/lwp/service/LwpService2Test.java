/*
 * Runs LwpService2 under Robolectric with the shipped config and checks, frame by frame through
 * WallpaperHost, the drawing order, item timing, movement, double taps, placement on a taller
 * screen, launcher offsets and the logo tap. Each character is found in a frame by its bitmap
 * width, which no other drawn bitmap shares.
 */
package vtm.co.jp.lwp.service;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import vtm.co.jp.lwp.stubs.ShadowBaseSurfaceHolder.Drawn;
import vtm.co.jp.lwp.stubs.WallpaperHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the shipped config: a cat (100 wide, zindex 1, wtap, firstBack after 3 s, frames sit and jump),
 * a walker (60 wide, zindex 2, vx 4, wrapAround, items walk1 and walk2 looping every 0.5 s) and a
 * bird (40 wide, zindex 3, vx -3, vy -2, repeat, frames fly and glide without wtap).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LwpService2Test {
    private static final int CAT = 100;
    private static final int WALKER = 60;
    private static final int BIRD = 40;
    private static final String LABEL = "\"PREMIERE サンプル\" at (0,80)";

    @Test
    public void firstFrameDrawsBackgroundLogoCharactersByZindexAndLabel() {
        // Walker (8,500) and bird (394,196) are two steps, of 4 and of -3,-2, from (0,500) and
        // (400,200). The logo stays put.
        WallpaperHost host = new WallpaperHost(LwpService2.class);

        // Surface change and visibility each drew one timer frame, so the movers moved twice.
        assertEquals("[720x800 #218242 at (0,0), 120x60 #ffd000 at (100,600), "
                + "100x100 #8030c0 at (200,300), 60x60 #e02020 at (8,500), "
                + "40x40 #f0f0f0 at (394,196), " + LABEL + "]", host.frames().get(1).toString());
    }

    @Test
    public void itemsFollowByTheFrameDelayLoopingOrHoldingTheLast() {
        WallpaperHost host = new WallpaperHost(LwpService2.class);
        // The walker's item changes every 0.5 s and loops: the other item's colour shows at 600
        // ms, and the first item's colour is back by 1100 ms.
        host.run(600);
        assertEquals(0xff8000, color(host, WALKER));
        host.run(500);
        assertEquals(0xe02020, color(host, WALKER));

        // The tap falls inside the cat, which is 100x100 at (200,300). Its next frame shows one
        // item, then after 600 ms another, which stays because loop is off.
        host.doubleTap(250, 350);
        assertEquals(0x00c0c0, color(host, CAT));
        host.run(600);
        assertEquals(0xff60b0, color(host, CAT));
        host.run(1000);
        assertEquals(0xff60b0, color(host, CAT));
    }

    @Test
    public void charactersMoveOnTimerFramesOnlyAndWrapOrRepeat() {
        WallpaperHost host = new WallpaperHost(LwpService2.class);
        assertEquals("(8,500)", place(host.lastFrame(), WALKER));
        // A redraw caused by offsets moves nobody, while one 40 ms timer frame moves the walker by
        // its vx of 4.
        host.offsets(0, 0);
        assertEquals("(8,500)", place(host.lastFrame(), WALKER));
        host.run(40);
        assertEquals("(12,500)", place(host.lastFrame(), WALKER));

        host.run(7500);
        List<String> walker = new ArrayList<String>();
        List<String> bird = new ArrayList<String>();
        for (List<Drawn> frame : host.frames()) {
            walker.add(place(frame, WALKER));
            bird.add(place(frame, BIRD));
        }
        // The walker leaves the 720-wide scene on the right and comes back in on the left; the
        // bird leaves it at the top and starts again from its place in the config.
        assertTrue(walker.indexOf("(720,500)") > 0);
        // By Character.update, x 720 is not yet past the edge but 724 is, so the next frame shows
        // -60.
        assertEquals(walker.indexOf("(720,500)") + 1, walker.indexOf("(-60,500)"));
        assertTrue(bird.indexOf("(40,-40)") > 0);
        // From (400,200), 120 steps of -3,-2 reach (40,-40), where y + 40 is 0, not below. The
        // next step gives y -42, past the top, so the bird restarts at (400,200).
        assertEquals(bird.indexOf("(40,-40)") + 1, bird.indexOf("(400,200)"));
    }

    @Test
    public void doubleTapAdvancesAWtapCharacterThatFirstBackReturns() {
        WallpaperHost host = new WallpaperHost(LwpService2.class);
        // (20,20) hits nobody, and (410,210) hits the bird, which has no wtap, so both keep their
        // first frame.
        host.doubleTap(20, 20);
        host.run(400);
        host.doubleTap(410, 210);
        host.run(400);
        assertEquals(0x8030c0, color(host, CAT));
        assertEquals(0xf0f0f0, color(host, BIRD));

        host.doubleTap(250, 350);
        assertEquals(0x00c0c0, color(host, CAT));
        // With firstBack after 3 s, the cat still shows the jump frame at 2900 ms and is back to
        // sit after 3100 ms.
        host.run(2900);
        assertEquals(0xff60b0, color(host, CAT));
        host.run(200);
        assertEquals(0x8030c0, color(host, CAT));
    }

    @Test
    @Config(qualifiers = "w480dp-h854dp")
    public void on854HighScreenTheSceneIsDrawn54Lower() {
        // The 854-high screen leaves 54 rows over the 800-high scene, and the whole scene moves
        // down by all of them while the label keeps its place.
        WallpaperHost host = new WallpaperHost(LwpService2.class);

        assertEquals("[720x800 #218242 at (0,54), 120x60 #ffd000 at (100,654), "
                + "100x100 #8030c0 at (200,354), 60x60 #e02020 at (8,554), "
                + "40x40 #f0f0f0 at (394,250), " + LABEL + "]", host.frames().get(1).toString());
    }

    @Test
    public void launcherOffsetsPanBackgroundAndCharactersTogether() {
        WallpaperHost host = new WallpaperHost(LwpService2.class);
        // The 720-wide scene is 240 px wider than the screen, so offset 0.5 moves the background
        // and the characters left by 120 while the logo stays.
        host.offsets(0.5f, 0);

        assertEquals("[720x800 #218242 at (-120,0), 120x60 #ffd000 at (100,600), "
                + "100x100 #8030c0 at (80,300), 60x60 #e02020 at (-112,500), "
                + "40x40 #f0f0f0 at (274,196), " + LABEL + "]", host.lastFrame().toString());
    }

    @Test
    public void tapOnTheLogoViewsItsUrl() {
        WallpaperHost host = new WallpaperHost(LwpService2.class);
        host.tap(160, 630);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/", intent.getDataString());
    }

    /**
     * Returns the first bitmap of that width, skipping texts, or fails with the whole frame
     * listed.
     */
    private static Drawn drawn(List<Drawn> frame, int width) {
        for (Drawn d : frame) {
            if (d.text == null && d.width == width) {
                return d;
            }
        }
        throw new AssertionError("nothing " + width + " wide in " + frame);
    }

    private static String place(List<Drawn> frame, int width) {
        Drawn d = drawn(frame, width);
        return "(" + (int) d.x + "," + (int) d.y + ")";
    }

    private static int color(WallpaperHost host, int width) {
        // The mask drops alpha, so the colour compares as six hex digits.
        return drawn(host.lastFrame(), width).color & 0xffffff;
    }
}
