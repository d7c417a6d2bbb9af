/*
 * Runs a live wallpaper that draws a scrolling background, an optional tappable logo and a set of
 * animated characters, each showing one bitmap at a time from raw resources. onCreateEngine
 * measures the screen, maps one particular height onto the 800-pixel layout while recording the
 * shift in deltaHeight, and parses the matching XML configuration for Template2Engine. The engine
 * constructor links each character's frames to their image lists and loads each character's first
 * bitmap. drawFrame then reloads changed bitmaps through prepareBitmap, lets each character update
 * and draw itself, and reposts itself every 40 ms while visible; scroll offsets and double taps
 * trigger single redraws that leave the timed cycle alone.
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
import java.util.List;
import java.util.Map;

import vtm.co.jp.lwp.data.Character;
import vtm.co.jp.lwp.data.Frame;
import vtm.co.jp.lwp.data.Img;
import vtm.co.jp.lwp.data.Template2Config;
import vtm.co.jp.lwp.util.Util;
import vtm.co.jp.lwp.util.XmlSaxParser;

public class LwpService2 extends WallpaperService {
	private final Handler mHandler = new Handler();
	/**
	 * Written in onCreateEngine and read by drawFrame as an extra downward shift of the
	 * background; stays 0 for other screen heights.
	 */
	private int deltaHeight = 0;

	@Override
	public Engine onCreateEngine() {

		XmlSaxParser myXMLHandler = new XmlSaxParser();
		String pkgName = this.getPackageName();
		Template2Config config = null;
		DisplayInfo displayInfo = new DisplayInfo();
		getScreenSize(displayInfo);

		if (displayInfo.height == 854) {
			// Use the 800-pixel layout and shift the background down by the difference
			deltaHeight = 54;
			displayInfo.height = 800;
		}

		try {
			// Look up the configuration for this screen size; if there is none,
			// fall back to the first of s0_config .. s2_config that exists
			String configName = Util.getConfigFileName(displayInfo.width, displayInfo.height);
			int rID = getResources().getIdentifier(configName, "xml", pkgName);

			if (rID == 0) {
				for (int i = 0; i < 3; i++) {
					rID = getResources().getIdentifier("s" + i + "_config", "xml", pkgName);
					if (rID != 0) break;
				}
			}

			XmlResourceParser xpp = getResources().getXml(rID);

			xpp.next();
			// The parser receives the same shift that drawFrame later applies to the background.
			config = myXMLHandler.getTemplate2Config(xpp, deltaHeight);
			xpp.close();
		} catch (Exception e) {}

		return new Template2Engine(pkgName, config, displayInfo);
	}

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

	public class Template2Engine extends Engine {
		private boolean visible;
		/**
		 * Unlike the launcher's fractions, these hold pixel offsets already scaled by bgWidth and
		 * bgHeight.
		 */
		private volatile float xOffset = 0;
		private volatile float yOffset = 0;
		private Bitmap bg;
		private List<Character> chars;
		/**
		 * Both lists are kept index-aligned with chars: entry i holds character i's bitmap and the
		 * resource name it was loaded from.
		 */
		private List<Bitmap> currCharsBmps;
		private List<String> currCharsBmpsName; // Current character file name
		private boolean isSample = true;
		private DisplayInfo displayInfo;
		private int bgWidth = 0;
		private int bgHeight = 0;
		private int totalWidth = 0;

		private Bitmap logoImg;
		private float logoX;
		private float logoY;
		private String logoUrl;
		private String pkgName = "";

		GestureDetector mGestureDetector = new GestureDetector(
				new GestureListener());

		public Template2Engine(String pkgName, Template2Config config,
				DisplayInfo displayInfo) {
			super();

			Resources resources = getResources();
			Map<String, Img> imgMap = config.getImgs();

			currCharsBmps = new ArrayList<Bitmap>();
			currCharsBmpsName = new ArrayList<String>();
			isSample = !config.isReleased();
			chars = config.getCharacters();
			this.displayInfo = displayInfo;
			this.pkgName = pkgName;

			bgWidth = displayInfo.width;
			bgHeight = displayInfo.height;
			totalWidth = displayInfo.width;

			if (config.getLogoImg() != "") {

				int rID = resources.getIdentifier(config.getLogoImg(), "raw", pkgName);
				logoImg = Util.decodeStream(resources.openRawResource(rID), true);
				// The logo position is used as configured, without scaling to the screen.
				logoX = config.getLogoX();
				logoY = config.getLogoY();
				logoUrl = config.getLogoUrl();
			}

			if (config.getBg() != "") {
				int rID = resources.getIdentifier(config.getBg(), "raw", pkgName);
				bg = Util.scaleBgBitmap(Util.decodeStream(resources.openRawResource(rID), false),
						displayInfo.width, displayInfo.height);
				// bgWidth and bgHeight become screen size minus background size, negative when the
				// background is larger, so onOffsetsChanged turns a fraction into a pixel shift;
				// totalWidth becomes the background's width for character updates.
				if (bg != null) {
					bgWidth -= bg.getWidth();
					bgHeight -= bg.getHeight();
					totalWidth = bg.getWidth();
				}
			}

			for (int i = 0; i < chars.size(); i++) {
				Character character = chars.get(i);
				List<Frame> frames = character.getFrames();

				for (int j = 0; j < frames.size(); j++) {
					Frame frame = frames.get(j);
					// Each frame names an image entry; its items become the frame's child frames
					// and its delay and loop settings are copied onto the frame.
					Img img = imgMap.get(frame.getImgId());
					List<String> items = img.getItems();

					for (int k = 0; k < items.size(); k++) {
						frame.addChildFrame(items.get(k));
					}
					frame.setDelay(img.getDelay());
					frame.setLoop(img.getLoop());
				}

				// All animation timing for this character starts from construction time.
				long nowTime = SystemClock.elapsedRealtime();

				character.setStartFrameTime(nowTime);
				character.setStartItemTime(nowTime);

				// The name is stored alongside the bitmap so prepareBitmap can tell when the
				// character's current child frame has changed.
				String charName = character.getCurrentChildFrame();
				int rID = resources.getIdentifier(charName, "raw", pkgName);

				currCharsBmps.add(Util.decodeStream(resources.openRawResource(rID), true));
				currCharsBmpsName.add(charName);
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				System.gc();
				drawFrame(true);
			} else {
				mHandler.removeCallbacks(drawRunnable);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			super.onSurfaceChanged(holder, format, width, height);
			displayInfo.width = width;
			displayInfo.height = height;
			drawFrame(true);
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
			// e.g. a 480-wide screen and a 960-wide background give bgWidth -480, so a launcher
			// offset of 0.5 shifts the background 240 pixels left.
			this.xOffset = bgWidth * xOffset;
			this.yOffset = bgHeight * yOffset;
			// false draws once without advancing character positions or touching the queued
			// redraw.
			drawFrame(false);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			mGestureDetector.onTouchEvent(event);
			
			if (event.getAction() == MotionEvent.ACTION_UP) {
				float touchX = event.getX();
				float touchY = event.getY();

				if (logoImg != null && logoX < touchX && touchX < (logoX + logoImg.getWidth())
						&& logoY < touchY && touchY < (logoY + logoImg.getHeight())) {
					try {
						if (!URLUtil.isValidUrl(logoUrl)) {
							logoUrl = "http://google.co.jp/search?q="
									+ URLEncoder.encode(logoUrl, "UTF-8");
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(logoUrl));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						Intent intent = new Intent(Intent.ACTION_VIEW,	Uri.parse(Util.DEFAULT_LOGO_URL));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			}
			super.onTouchEvent(event);
		}

		/***
		 * Advances the frame of the topmost double-tappable character under the tap
		 * 
		 * @param  event
		 */
		private void doDoubleTap(MotionEvent event) {
			float touchX = event.getX();
			float touchY = event.getY();
			boolean isChangeBmp = false;

			int size = chars.size();

			// Walking from the last character to the first picks the one drawn on top when several
			// overlap the tap.
			for (int i = size - 1; i >= 0; i--) {
				Character character = chars.get(i);

				// Only characters that allow double taps and have more than one frame can be
				// advanced; their bounds are shifted by the current scroll offsets.
				if (character.isWtap() && character.getFrames().size() > 1) {
					if (character.getX() + xOffset < touchX
							&& touchX < character.getX() + xOffset + character.getWidth()) {
						if (character.getY() + yOffset < touchY
								&& touchY < character.getY() + yOffset + character.getHeight()) {

							character.countUpFrame(SystemClock.elapsedRealtime());
							isChangeBmp = true;
							break;
						}
					}
				}
			}

			if (isChangeBmp) {
				drawFrame(false);
			}
		}

		/**
		 * updatePos true comes from the timed cycle and visibility or size changes: characters
		 * advance their positions and the next redraw is scheduled. false only repaints the
		 * current state.
		 */
		private synchronized void drawFrame(boolean updatePos) {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					// Loading changed bitmaps before drawing keeps each character's bitmap in step
					// with its current child frame.
					prepareBitmap();
					c.drawColor(Color.BLACK);

					if (bg != null) {
						c.drawBitmap(bg, xOffset, yOffset + deltaHeight, null);
					}

					if (logoImg != null) {
						c.drawBitmap(logoImg, logoX, logoY, null);
					}

					for (int i = 0; i < chars.size(); i++) {
						Character character = chars.get(i);
						// Each character works out its current frame and position from the elapsed
						// time, the background's full width and the screen height.
						character.update(SystemClock.elapsedRealtime(), totalWidth,
								displayInfo.height, updatePos);

						// Guards against a character without a loaded bitmap at its index.
						if (currCharsBmps.size() > i) {
							character.draw(c, null, currCharsBmps.get(i), displayInfo.width,
									displayInfo.height, (int) xOffset, (int) yOffset);
						}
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

			// Only the timed cycle reschedules itself, so single redraws from scrolling or taps
			// cannot stack extra callbacks.
			if (updatePos) {
				mHandler.removeCallbacks(drawRunnable);
				if (visible) {
					mHandler.postDelayed(drawRunnable, 40);
				}
			}
		}

		private final Runnable drawRunnable = new Runnable() {
			public void run() {
				drawFrame(true);
			}
		};

		/**
		 * Reloads the bitmap of each character whose current frame has changed
		 */
		private void prepareBitmap() {
			Resources resources = getResources();

			for (int i = 0; i < chars.size(); i++) {
				Character character = chars.get(i);
				String childFrameName = character.getCurrentChildFrame();
				String currName = currCharsBmpsName.get(i);

				// A changed name means the character has moved on; its old bitmap is recycled and
				// the new one decoded into the same index so both lists stay aligned with chars.
				if (!childFrameName.equals(currName)) {
					int rID = resources.getIdentifier(childFrameName, "raw", pkgName);

					Bitmap removedBmp = currCharsBmps.remove(i);

					if (removedBmp != null) removedBmp.recycle();

					currCharsBmps.add(i, Util.decodeStream(resources.openRawResource(rID), false));
					currCharsBmpsName.remove(i);
					currCharsBmpsName.add(i, childFrameName);
				}
			}
		}

		public class GestureListener extends GestureDetector.SimpleOnGestureListener {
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
