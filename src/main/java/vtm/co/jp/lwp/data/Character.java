/*
 * Keeps one character's place, motion and animation state, and moves them forward on each update
 * call. The caller then asks getCurrentChildFrame which item to show and draws that item's bitmap
 * with draw. Frames are appended one by one through setFrames and ordered by sortFrames.
 * frameIndex and itemIndex always index into that list, so a character with no frame, or a frame
 * with no item, throws as soon as update or getCurrentChildFrame reads it. Times are the caller's
 * milliseconds, while every delay is in seconds.
 */
package vtm.co.jp.lwp.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An animated character of a template 2 wallpaper. It shows the items of its current frame in
 * turn, moves by vx and vy in scene coordinates, and a double tap can advance its frame.
 */
public class Character {
    private int x;
    private int y;
    // Where the config placed the character; a repeat character starts again from here.
    private int firstX;
    private int firstY;
    private int vx;
    private int vy;
    private int zindex;
    private int width;
    private int height;
    // Whole seconds after which a firstBack character returns to its first frame.
    private int delay;
    private boolean wtap;
    private boolean firstBack;
    private boolean wrapAround;
    private boolean repeat;
    private List<Frame> frames = new ArrayList<Frame>();
    /**
     * Only showFrame changes frameIndex, and it always sets itemIndex back to 0 with it.
     */
    private int frameIndex;
    private int itemIndex;
    /**
     * The now values at which the current frame and the current item began. Left at 0, a first
     * update with a clock-based now finds every delay already passed.
     */
    private long startFrameTime;
    private long startItemTime;

    /**
     * The current item (a raw resource name) of the current frame.
     */
    public String getCurrentChildFrame() {
        return frames.get(frameIndex).getChildFrames().get(itemIndex);
    }

    /**
     * Shows the next item once the frame's delay has passed, brings a firstBack character back to
     * its first frame once its own delay has passed, and, when updatePos is true, moves the
     * character within the scene.
     */
    public void update(long now, int sceneWidth, int sceneHeight, boolean updatePos) {
        Frame frame = frames.get(frameIndex);

        // Checked before the item step, so an update that returns to frame 0 steps no item, and
        // frame 0 itself never returns. With delay 3 and a frame shown at now 1000, the first
        // update at 4000 or later goes back. 1000L makes the product a long.
        if (firstBack && frameIndex != 0 && now - startFrameTime >= delay * 1000L) {
            showFrame(0, now);
        } else if (now - startItemTime >= (long) (frame.getDelay() * 1000)) {
            // The frame delay is float seconds, so 0.5 waits 500 ms and 0 steps an item on every
            // update. The next wait counts from this update, not from when this item was due.
            startItemTime = now;
            // At the last item, loop 1 starts again from item 0, and any other loop value keeps
            // the last item shown.
            if (itemIndex < frame.getChildFrames().size() - 1) {
                itemIndex++;
            } else if (frame.getLoop() == 1) {
                itemIndex = 0;
            }
        }

        if (updatePos) {
            x += vx;
            y += vy;
            // A character has left the scene at an edge once no part of it is inside.
            if (wrapAround) {
                // For example, with sceneWidth 720, width 60 and a move of 4 to the right, x 720
                // is kept, while 724 passes the edge and becomes -60, just off the left side.
                if (x + width < 0) {
                    x = sceneWidth;
                } else if (x > sceneWidth) {
                    x = -width;
                }
                if (y + height < 0) {
                    y = sceneHeight;
                } else if (y > sceneHeight) {
                    y = -height;
                }
            } else if (repeat && (x + width < 0 || x > sceneWidth || y + height < 0
                    || y > sceneHeight)) {
                // Reached only without wrapAround, so repeat counts only then. A character with
                // neither flag keeps moving off the scene.
                x = firstX;
                y = firstY;
            }
        }
    }

    /**
     * Goes to the next frame, after the last to the first, from its first item.
     */
    public void countUpFrame(long now) {
        // With three frames, index 2 goes to 0. An empty list makes the % throw
        // ArithmeticException.
        showFrame((frameIndex + 1) % frames.size(), now);
    }

    /**
     * Restarts both timers, so a firstBack character's delay counts from its last frame change,
     * double tap included.
     */
    private void showFrame(int index, long now) {
        frameIndex = index;
        itemIndex = 0;
        startFrameTime = now;
        startItemTime = now;
    }

    public void draw(Canvas canvas, Paint paint, Bitmap bitmap, int displayWidth,
            int displayHeight, int xOffset, int yOffset) {
        // A null bitmap draws nothing. x and y are scene coordinates, shifted by the offsets.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x + xOffset, y + yOffset, paint);
        }
    }

    /**
     * Orders the frames by orderNum.
     */
    public void sortFrames() {
        // Collections.sort is stable, so frames with equal orderNum keep the order they were added
        // in.
        Collections.sort(frames, new Comparator<Frame>() {
            public int compare(Frame a, Frame b) {
                return a.getOrderNum() - b.getOrderNum();
            }
        });
    }

    public List<Frame> getFrames() {
        return frames;
    }

    /**
     * Adds one more frame after those already set.
     */
    public void setFrames(Frame frame) {
        frames.add(frame);
    }

    public void setStartFrameTime(long startFrameTime) {
        this.startFrameTime = startFrameTime;
    }

    public void setStartItemTime(long startItemTime) {
        this.startItemTime = startItemTime;
    }

    public int getX() {
        return x;
    }

    /**
     * Also moves the restart place, so calling this after loading changes where a repeat character
     * starts again; setY does the same for y.
     */
    public void setX(int x) {
        this.x = x;
        this.firstX = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
        this.firstY = y;
    }

    public int getVx() {
        return vx;
    }

    public void setVx(int vx) {
        this.vx = vx;
    }

    public int getVy() {
        return vy;
    }

    public void setVy(int vy) {
        this.vy = vy;
    }

    public int getZindex() {
        return zindex;
    }

    public void setZindex(int zindex) {
        this.zindex = zindex;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public boolean isWtap() {
        return wtap;
    }

    public void setWtap(boolean wtap) {
        this.wtap = wtap;
    }

    public boolean isFirstBack() {
        return firstBack;
    }

    public void setFirstBack(boolean firstBack) {
        this.firstBack = firstBack;
    }

    public boolean isWrapAround() {
        return wrapAround;
    }

    public void setWrapAround(boolean wrapAround) {
        this.wrapAround = wrapAround;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }
}
