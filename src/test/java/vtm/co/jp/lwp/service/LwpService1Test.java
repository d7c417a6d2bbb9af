/*
 * Runs LwpService1 under Robolectric on a 480x800 screen, unless a test says otherwise, and checks
 * through WallpaperHost what its engine draws frame by frame. The tests cover config choice,
 * background and logo placement, background changes, logo taps, launcher offsets, and a decode
 * that retries after running out of memory. Each drawn item compares as its size, centre colour
 * and place.
 */
package vtm.co.jp.lwp.service;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FilterInputStream;
import java.io.IOException;

import vtm.co.jp.lwp.data.Template1Config;
import vtm.co.jp.lwp.stubs.WallpaperHost;
import vtm.co.jp.lwp.util.Util;
import vtm.co.jp.lwp.util.XmlSaxParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LwpService1Test {
    /**
     * Expected text of a drawn background up to its place: the size and the colour at its centre,
     * as Drawn.toString writes them.
     */
    private static final String BG1 = "960x800 #2141a5 at ";
    private static final String BG2 = "720x800 #218242 at ";

    @Test
    public void configIsChosenByWidthInPortraitTermsAndFallsBackToS0() {
        // Widths 481 to 719 give s1, and 720 and up give s2.
        assertEquals("s0_config", Util.getConfigFileName(480, 800));
        assertEquals("s1_config", Util.getConfigFileName(481, 800));
        assertEquals("s1_config", Util.getConfigFileName(719, 1280));
        assertEquals("s2_config", Util.getConfigFileName(720, 1280));

        // On an 800x480 landscape screen the first background is still scaled to 800 high, and the
        // shipped s0_config is read in place of the s2_config that 800 wide would ask for.
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
        WallpaperHost host = new WallpaperHost(LwpService1.class);
        assertEquals(BG1 + "(0,0)", host.frames().get(0).get(0).toString());
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp")
    public void firstFrameScalesBackgroundAndLogoToTheScreenUnderTheLabel() {
        // 800 to 1280 high is a factor of 1.6, so the 960-wide background becomes 1536 wide. The
        // logo's x scales by 720/480 = 1.5 and its y by 1.6, and the label comes last, over
        // everything.
        WallpaperHost host = new WallpaperHost(LwpService1.class);

        // 960x800 fitted to 1280 high; logo (100,600) of a 480x800 layout on 720x1280.
        assertEquals("[1536x1280 #2141a5 at (0,0), 120x60 #ffd000 at (150,960), "
                + "\"PREMIERE サンプル\" at (0,80)]", host.frames().get(0).toString());
    }

    @Test
    public void autoShowsTheNextBackgroundEverySpeedSecondsAndWraps() {
        WallpaperHost host = new WallpaperHost(LwpService1.class);

        // The first change comes between 2950 and 3050 ms. 3000 ms later the second background
        // gives way to the first again.
        host.run(2950);
        assertEquals(BG1 + "(0,0)", background(host));
        host.run(100);
        assertEquals(BG2 + "(0,0)", background(host));
        host.run(3000);
        assertEquals(BG1 + "(0,0)", background(host));
    }

    @Test
    public void doubleTapShowsTheNextBackgroundOnlyWithAutoOff() throws Exception {
        WallpaperHost auto = new WallpaperHost(LwpService1.class);
        // With auto on, the double tap changes nothing.
        auto.doubleTap(240, 300);
        auto.run(40);
        assertEquals(BG1 + "(0,0)", background(auto));

        // With auto 0, a tap changes the background at once, the timer never does, and a second
        // tap wraps back to the first.
        WallpaperHost manual = hostWith(0, "http://example.com/");
        manual.doubleTap(240, 300);
        assertEquals(BG2 + "(0,0)", background(manual));
        manual.run(4000);
        assertEquals(BG2 + "(0,0)", background(manual));
        manual.doubleTap(240, 300);
        assertEquals(BG1 + "(0,0)", background(manual));
    }

    @Test
    public void tapOnTheLogoViewsItsUrlOrASearchForItsText() throws Exception {
        WallpaperHost host = new WallpaperHost(LwpService1.class);
        // (90,630) and (160,670) fall outside the logo at (100,600), while (160,630) is inside it.
        host.tap(90, 630);
        host.tap(160, 670);
        assertNull(startedActivity());
        host.tap(160, 630);
        Intent intent = startedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/", intent.getDataString());

        // A logoUrl that is plain text opens a search for it, with the space written as +.
        hostWith(1, "sample shop").tap(160, 630);
        assertEquals("http://google.co.jp/search?q=sample+shop", startedActivity().getDataString());
    }

    @Test
    public void launcherOffsetsPanABackgroundWiderThanTheScreen() {
        WallpaperHost host = new WallpaperHost(LwpService1.class);
        // The 960-wide background is 480 px wider than the screen: offset 0.5 shifts it by 240 and
        // offset 1 by all 480.
        host.offsets(0.5f, 0);
        assertEquals(BG1 + "(-240,0)", background(host));
        host.offsets(1, 0);
        assertEquals(BG1 + "(-480,0)", background(host));
    }

    @Test
    public void decodeStartsAgainFromTheTopAfterRunningOutOfMemory() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // The first attempt reads part of the image, then runs out of memory.
        FilterInputStream stream = new FilterInputStream(resources.openRawResource(
                resources.getIdentifier("bg2", "raw", "vtm.co.jp.lwp"))) {
            // Throws only on the first read, after the wrapped stream has already consumed bytes,
            // so a full 720-wide bitmap means the retry read the image from its start.
            boolean failed;

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (!failed) {
                    failed = true;
                    throw new OutOfMemoryError();
                }
                return n;
            }
        };
        // BG2 shows bg2 is 720x800, so width 720 shows the whole image came back.
        Bitmap bitmap = Util.decodeStream(stream, false);
        assertEquals(720, bitmap.getWidth());
    }

    private static String background(WallpaperHost host) {
        // The background is the first thing drawn in a frame.
        return host.lastFrame().get(0).toString();
    }

    private static Intent startedActivity() {
        // Null when no activity was started since the last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * An engine of LwpService1 on the shipped config, read as the service reads it, with auto and
     * logoUrl changed.
     */
    private static WallpaperHost hostWith(int auto, String logoUrl) throws Exception {
        LwpService1 service = Robolectric.setupService(LwpService1.class);
        Resources resources = service.getResources();
        XmlResourceParser xml = resources.getXml(
                resources.getIdentifier("s0_config", "xml", service.getPackageName()));
        // A new pull parser sits at START_DOCUMENT, and next moves it past that before the config
        // parser reads it.
        xml.next();
        Template1Config config = new XmlSaxParser().getTemplate1Config(xml);
        config.setAuto(auto);
        config.setLogoUrl(logoUrl);
        // The same size as the default 480x800 qualifier.
        LwpService1.DisplayInfo display = new LwpService1.DisplayInfo();
        display.width = 480;
        display.height = 800;
        return new WallpaperHost(service,
                service.new Template1Engine(service.getPackageName(), config, display));
    }
}
