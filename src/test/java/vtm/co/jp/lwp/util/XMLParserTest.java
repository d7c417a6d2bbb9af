/*
 * Feeds XMLParser small configs as text and checks what lands in the config objects: plain fields,
 * lists in document order, characters re-ordered by zindex, frames by orderNum and imgs by id. It
 * also checks that a number that does not parse ends in a NumberFormatException.
 */
package vtm.co.jp.lwp.util;

import org.junit.Test;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import vtm.co.jp.lwp.data.Character;
import vtm.co.jp.lwp.data.Img;
import vtm.co.jp.lwp.data.Template1Config;
import vtm.co.jp.lwp.data.Template2Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class XMLParserTest {

    @Test
    public void readsTemplate1() throws Exception {
        // width and height come after the logo yet are still read, so these tags need no fixed
        // order.
        Template1Config config = new XMLParser().getTemplate1Config(xml("<config>"
                + "<template>1</template><auto>1</auto><speed>5</speed>"
                + "<background>sea</background><background>sky</background>"
                + "<logoImg>logo</logoImg><logoUrl>http://example.com/</logoUrl>"
                + "<logoX>10</logoX><logoY>20</logoY><width>480</width><height>800</height>"
                + "</config>"));

        assertEquals(1, config.getTemplateId());
        assertEquals(1, config.getAuto());
        assertEquals(5, config.getSpeed());
        assertEquals(Arrays.asList("sea", "sky"), config.getBackgrounds());
        assertEquals("logo", config.getLogoImg());
        assertEquals("http://example.com/", config.getLogoUrl());
        assertEquals(10, config.getLogoX());
        assertEquals(20, config.getLogoY());
        assertEquals(480, config.getWidth());
        assertEquals(800, config.getHeight());
    }

    @Test
    public void readsTemplate2WithCharactersByZindexFramesByOrderAndImgsById() throws Exception {
        // Newlines between tags do not disturb parsing, and the background tag fills getBg. The
        // second character sets only zindex, wrapAround and one frame, so its other fields keep
        // their defaults.
        Template2Config config = new XMLParser().getTemplate2Config(xml("<config>\n"
                + "<background>sea</background><logoImg>logo</logoImg>\n"
                + "<logoUrl>http://example.com/</logoUrl><logoX>10</logoX><logoY>20</logoY>\n"
                + "<characters>\n"
                + "<character><x>1</x><y>2</y><vx>3</vx><vy>-4</vy><zindex>5</zindex>\n"
                + "<width>6</width><height>7</height><delay>8</delay><wtap>1</wtap>\n"
                + "<firstBack>1</firstBack><wrapAround>0</wrapAround><repeat>1</repeat>\n"
                + "<frames><frame><orderNum>2</orderNum><img>jump</img></frame>\n"
                + "<frame><orderNum>1</orderNum><img>sit</img></frame></frames></character>\n"
                + "<character><zindex>0</zindex><wrapAround>1</wrapAround>\n"
                + "<frames><frame><orderNum>1</orderNum><img>walk</img></frame></frames></character>\n"
                + "</characters>\n"
                + "<imgs>\n"
                + "<img><id>walk</id><delay>0.5</delay><loop>1</loop>\n"
                + "<items><item>walk1</item><item>walk2</item></items></img>\n"
                + "<img><id>sit</id><delay>1</delay><loop>0</loop><items><item>sit1</item></items></img>\n"
                + "</imgs>\n"
                + "</config>"));

        assertEquals("sea", config.getBg());
        assertEquals("logo", config.getLogoImg());
        assertEquals("http://example.com/", config.getLogoUrl());
        assertEquals(10, config.getLogoX());
        assertEquals(20, config.getLogoY());

        List<Character> characters = config.getCharacters();
        assertEquals(2, characters.size());
        // The character given second has zindex 0, lower than the cat's 5, so sorting puts it
        // first.
        assertTrue(characters.get(0).isWrapAround());
        Character cat = characters.get(1);
        // Every int field in declared order, including the negative vy.
        assertEquals(Arrays.asList(1, 2, 3, -4, 5, 6, 7, 8), Arrays.asList(cat.getX(), cat.getY(),
                cat.getVx(), cat.getVy(), cat.getZindex(), cat.getWidth(), cat.getHeight(),
                cat.getDelay()));
        // Flags read 1 as true and 0 as false.
        assertTrue(cat.isWtap() && cat.isFirstBack() && cat.isRepeat());
        assertFalse(cat.isWrapAround());
        // Given jump (orderNum 2) before sit (1), the frames come back sorted as sit, then jump.
        assertEquals("sit", cat.getFrames().get(0).getImgId());
        assertEquals("jump", cat.getFrames().get(1).getImgId());

        assertEquals(2, config.getImgs().size());
        Img walk = config.getImgs().get("walk");
        // 0.5 has to come through as a float, compared with zero tolerance.
        assertEquals(0.5f, walk.getDelay(), 0);
        assertEquals(1, walk.getLoop());
        assertEquals(Arrays.asList("walk1", "walk2"), walk.getItems());
        // An img with a single item still gives a list.
        assertEquals(Arrays.asList("sit1"), config.getImgs().get("sit").getItems());
    }

    @Test
    public void numberThatDoesNotParseThrows() throws Exception {
        try {
            // The failure escapes the parser rather than leaving speed at 0.
            new XMLParser().getTemplate1Config(xml("<config><speed>fast</speed></config>"));
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    /**
     * Wraps the text in a StringReader so no file is needed.
     */
    private static InputSource xml(String text) {
        return new InputSource(new StringReader(text));
    }
}
