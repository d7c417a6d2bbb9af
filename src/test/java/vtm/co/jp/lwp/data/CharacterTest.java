/*
 * Checks how Character.update moves a 10x10 character in a 100x200 scene under wrapAround, under
 * repeat and under neither.
 */
package vtm.co.jp.lwp.data;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CharacterTest {

    @Test
    public void updateWrapsAtEveryEdgeRepeatsFromItsPlaceOrMovesOn() {
        Character c = character(0, 0, -11, -11);
        c.setWrapAround(true);
        // With updatePos false the place stays, even with wrapAround set.
        c.update(0, 100, 200, false);
        assertPlace(0, 0, c);
        // 0 - 11 gives -11, and -11 + 10 < 0 on both axes, so x becomes 100 and y becomes 200.
        c.update(0, 100, 200, true);
        assertPlace(100, 200, c);
        c.setVx(11);
        c.setVy(11);
        // 111 > 100 and 211 > 200, so both become -10.
        c.update(0, 100, 200, true);
        assertPlace(-10, -10, c);

        c = character(95, 195, 11, 11);
        c.setRepeat(true);
        // 106 > 100, so repeat puts it back at (95,195).
        c.update(0, 100, 200, true);
        assertPlace(95, 195, c);

        c = character(95, 195, 11, 11);
        c.update(0, 100, 200, true);
        assertPlace(106, 206, c);
    }

    private static Character character(int x, int y, int vx, int vy) {
        Frame frame = new Frame();
        // One item, so update and getCurrentChildFrame have something to index.
        frame.addChildFrame("item");
        Character c = new Character();
        c.setFrames(frame);
        c.setX(x);
        c.setY(y);
        c.setVx(vx);
        c.setVy(vy);
        c.setWidth(10);
        c.setHeight(10);
        return c;
    }

    private static void assertPlace(int x, int y, Character c) {
        assertEquals(x + "," + y, c.getX() + "," + c.getY());
    }
}
