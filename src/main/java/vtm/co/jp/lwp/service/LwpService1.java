/*
 * Runs a live wallpaper that shows one scaled background image at a time from a list of raw
 * resources, with an optional tappable logo and a red sample caption. onCreateEngine measures the
 * screen, picks an XML configuration for that size and passes the parsed settings to
 * Template1Engine, whose constructor loads the logo and the first background. The engine redraws
 * through drawFrame, which reposts itself on the shared Handler every 40 ms while visible. Each
 * frame may move to the next background when automatic switching is on and its delay has passed;
 * otherwise a double tap moves it. Launcher scroll offsets slide the background across the screen.
 */
package vtm.co.jp.lwp.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.webkit.URLUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import vtm.co.jp.lwp.data.Template1Config;
import vtm.co.jp.lwp.util.Util;
import vtm.co.jp.lwp.util.XmlSaxParser;

public class LwpService1 extends WallpaperService {
	private final Handler mHandler = new Handler();

	@Override
	public Engine onCreateEngine() {

		XmlSaxParser myXMLHandler = new XmlSaxParser();
		String pkgName = this.getPackageName();
		Template1Config config = null;
		DisplayInfo displayInfo = new DisplayInfo();
		getScreenSize(displayInfo);

		try {
			// Look up the configuration for this screen size; if there is none,
			// fall back to the first of s0_config .. s2_config that exists
			String configName = Util.getConfigFileName(displayInfo.width, displayInfo.height);
			int rID = getResources().getIdentifier(configName, "xml", pkgName);

			if (rID == 0) {
				for (int i = 0; i < 3; i++) {
					rID = getResources().getIdentifier("s" + i + "_config", "xml",
							pkgName);
					if (rID != 0) break;
				}
			}

			XmlResourceParser xpp = getResources().getXml(rID);
			// Advances the parser past the document start to its first event before the config
			// reader takes over.
			xpp.next();
			config = myXMLHandler.getTemplate1Config(xpp);
			xpp.close();
		} catch (Exception e) {
		}

		return new Template1Engine(pkgName, config, displayInfo);
	}

	/**
	 * Fills infos with the default display's pixel size, swapping the two metrics in landscape so
	 * the sizes are given as in portrait; e.g. a landscape reading of 1280 by 720 is stored as
	 * width 720, height 1280.
	 */
	private void getScreenSize(DisplayInfo infos) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Obtain screen information
		display.getMetrics(metrics);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			infos.width = metrics.heightPixels;
			infos.height = metrics.widthPixels;
		} else {
			infos.width = metrics.widthPixels;
			infos.height = metrics.heightPixels;
		}
	}

	public class Template1Engine extends Engine {
		private Bitmap currentBmp;
		/**
		 * Index into bgs of the background currently held in currentBmp.
		 */
		private int imgPos;
		/**
		 * Milliseconds between automatic switches, derived from the configured speed in seconds.
		 */
		private int delay;
		private boolean visible;
		private boolean isSample = true;
		private float xOffset = 0;
		private float yOffset = 0;
		/**
		 * Elapsed-realtime timestamp of the last automatic switch, compared against delay in
		 * drawFrame.
		 */
		private long startTime;
		private boolean auto = false;

		private Bitmap logoImg;
		private float logoX;
		private float logoY;
		private String logoUrl;
		private ArrayList<String> bgs;
		private DisplayInfo displayInfo = new DisplayInfo();
		String pkgName = "";

		GestureDetector mGestureDetector = new GestureDetector(
				new GestureListener());

		public Template1Engine(String pkgName, Template1Config config,
				DisplayInfo displayInfo) {
			super();

			Resources resources = getResources();
			this.pkgName = pkgName;
			this.displayInfo = displayInfo;
			this.isSample = !config.isReleased();
			this.delay = config.getSpeed() * 1000;
			// Automatic switching is enabled only when the configured value is exactly 1.
			if (1 == config.getAuto()) {
				this.auto = true;
			}

			if (config.getLogoImg() != "") {

				int rID = resources.getIdentifier(config.getLogoImg(), "raw", pkgName);
				logoImg = Util.decodeStream(resources.openRawResource(rID), true);
				// The logo position is given in configuration coordinates and scaled to the
				// screen; e.g. logo x 100 in a 480-wide layout on a 720-wide screen gives 100 *
				// 720 / 480 = 150.
				logoX = config.getLogoX() * displayInfo.width / config.getWidth();
				logoY = config.getLogoY() * displayInfo.height / config.getHeight();
				logoUrl = config.getLogoUrl();
			}

			bgs = config.getBackgrounds();

			// With an empty list currentBmp stays null and frames show only the black fill, logo
			// and caption.
			if (bgs.size() >= 1) {
				// Load the first background image
				int rID = resources.getIdentifier(bgs.get(0), "raw", pkgName);
				Bitmap b = Util.decodeStream(resources.openRawResource(rID), false);
				currentBmp = Util.scaleBgBitmap(b, displayInfo.width, displayInfo.height);
			}

		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			setTouchEventsEnabled(true);

			// Position 0 matches the background the constructor already loaded, and the
			// auto-switch timer starts here.
			imgPos = 0;
			startTime = SystemClock.elapsedRealtime();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Drops any pending redraw so no frame is drawn after the engine is gone.
			mHandler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				System.gc();
				// Drawing here also restarts the 40 ms redraw cycle, which stopped when the
				// wallpaper was hidden.
				drawFrame();
			} else {
				mHandler.removeCallbacks(drawRunnable);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// The new size only affects the offset calculation in drawFrame; the loaded bitmap is
			// not rescaled.
			displayInfo.width = width;
			displayInfo.height = height;
			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			mHandler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Offsets are fractions between 0 and 1 reported by the launcher as the home screen
			// scrolls.
			this.xOffset = xOffset;
			this.yOffset = yOffset;
			drawFrame();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Every event goes to the gesture detector first so double taps are recognised; the
			// logo check reacts only to the finger lifting.
			mGestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				float touchX = event.getX();
				float touchY = event.getY();
				if (logoImg != null && logoX < touchX && touchX < (logoX + logoImg.getWidth())
						&& logoY < touchY && touchY < (logoY + logoImg.getHeight())) {
					try {
						// Text that is not a URL is turned into a search query, and the result
						// replaces logoUrl so later taps reuse it.
						if (!URLUtil.isValidUrl(logoUrl)) {
							logoUrl = "http://google.co.jp/search?q="
									+ URLEncoder.encode(logoUrl, "UTF-8");
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(logoUrl));
						// Starting an activity from a service context requires a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						// Any failure, such as a failed encoding or no activity to handle the URL,
						// opens the default logo URL instead.
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(Util.DEFAULT_LOGO_URL));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			}
			super.onTouchEvent(event);
		}

		private void doDoubleTap(MotionEvent event) {
			// Switch the image by hand only when it does not change automatically
			if (!auto) {
				updateCurrentImg();
				drawFrame();
			}
		}

		private synchronized void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					long now = SystemClock.elapsedRealtime();
					// e.g. with a speed of 5 the delay is 5000 ms, so the first frame drawn at
					// least 5 seconds after startTime switches images and resets the timer.
					if (auto && (now - startTime) >= delay) {
						startTime = now;
						updateCurrentImg();
					}

					c.drawColor(Color.BLACK);

					if (currentBmp != null) {
						// Offset 0 aligns the bitmap's left edge with the screen and 1 its right
						// edge; e.g. 0.5 with a 720-wide screen and a 1440-wide bitmap gives 0.5 *
						// (720 - 1440) = -360.
						float xOff = xOffset * (displayInfo.width - currentBmp.getWidth());
						float yOff = yOffset * (displayInfo.height - currentBmp.getHeight());

						c.drawBitmap(currentBmp, xOff, yOff, null);
					}

					if (logoImg != null) {
						c.drawBitmap(logoImg, logoX, logoY, null);
					}

					if (isSample) {
						Paint paint = new Paint();
						paint.setColor(Color.RED);
						paint.setTextSize(Util.SAMPLE_TEXT_SIZE);
						c.drawText(Util.SAMPLE_TEXT, Util.SAMPLE_TEXT_X, Util.SAMPLE_TEXT_Y, paint);
					}

				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			// Removing before posting keeps at most one pending drawRunnable, since drawFrame is
			// also called from callbacks while a redraw is already queued.
			mHandler.removeCallbacks(drawRunnable);
			if (visible) {
				mHandler.postDelayed(drawRunnable, 40);
			}
		}

		private final Runnable drawRunnable = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		/**
		 * Cycles imgPos through the list, e.g. 0, 1, 2, 0 for three entries, and swaps in the
		 * newly scaled bitmap; with an empty list it clears currentBmp instead.
		 */
		private void updateCurrentImg() {
			imgPos++;
			if (imgPos >= bgs.size()) {
				imgPos = 0;
			}
			if (imgPos < bgs.size()) {
				// The old bitmap's memory is released before the next one is decoded.
				if (currentBmp != null) currentBmp.recycle();
				Resources resources = getResources();
				int rID = resources.getIdentifier(bgs.get(imgPos), "raw", pkgName);
				Bitmap b = Util.decodeStream(resources.openRawResource(rID), false);
				currentBmp = Util.scaleBgBitmap(b, displayInfo.width, displayInfo.height);
			} else {
				currentBmp = null;
			}
		}

		public class GestureListener extends
				GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				doDoubleTap(e);
				return true;
			}
		}
	}

	static class DisplayInfo {
		int width;
		int height;
	}
}
