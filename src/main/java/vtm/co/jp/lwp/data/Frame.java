/*
 * Holds one frame of a character: the img id it names and, for showing in turn, its items with a
 * delay in seconds and a loop flag, which Character.update reads.
 */
package vtm.co.jp.lwp.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One frame of a character: the id of its img and, once the engine expands it, that img's items as
 * child frames with the img's delay and loop.
 */
public class Frame {
    /**
     * Character.sortFrames puts frames in ascending orderNum.
     */
    private int orderNum;
    private String imgId;
    private List<String> childFrames = new ArrayList<String>();
    private float delay;
    /**
     * Only 1 restarts the items after the last one; any other value holds the last item.
     */
    private int loop;

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public List<String> getChildFrames() {
        return childFrames;
    }

    public void addChildFrame(String childFrame) {
        childFrames.add(childFrame);
    }

    public float getDelay() {
        return delay;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public int getLoop() {
        return loop;
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }
}
