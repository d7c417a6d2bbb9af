/*
 * Plain holder for one img read from config, found by its id in Template2Config's map.
 */
package vtm.co.jp.lwp.data;

import java.util.ArrayList;
import java.util.List;

/**
 * An image sequence under an id: its items (raw resource names) shown in turn, each for delay
 * seconds, from the first again after the last when loop is 1.
 */
public class Img {
    private String id;
    /**
     * Seconds, not milliseconds; fractions such as 0.5 are allowed.
     */
    private float delay;
    private int loop;
    /**
     * Filled by setItems, which appends, so the list keeps config order.
     */
    private List<String> items = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public List<String> getItems() {
        return items;
    }

    /**
     * Adds one more item after those already set.
     */
    public void setItems(String item) {
        items.add(item);
    }
}
