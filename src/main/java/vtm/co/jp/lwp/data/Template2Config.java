/*
 * Holds one template 2 wallpaper's config as a parser fills it: background and logo as plain
 * values, characters appended in config order, and imgs kept by id. After loading, sortCharacters
 * sets the drawing order, and each character's frames name an img in imgs by id. getCharacters and
 * getImgs hand out the live collections, so changes made through them change the config.
 */
package vtm.co.jp.lwp.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Config of a template 2 wallpaper: a background, an optional tappable logo, the characters drawn
 * over them and the images that the characters' frames name by id.
 */
public class Template2Config {
    private int templateId;
    private String name;
    private String icon;
    private int width;
    private int height;
    // The services compare the background and the logo image with != "", so "" stands for none.
    private String bg = "";
    private String logoImg = "";
    private String logoUrl;
    private int logoX;
    private int logoY;
    /**
     * In config order until sortCharacters runs.
     */
    private ArrayList<Character> characters = new ArrayList<Character>();
    /**
     * Keyed by each img's id; a HashMap keeps no order.
     */
    private Map<String, Img> imgs = new HashMap<String, Img>();

    /**
     * Nothing marks a config as released, so every wallpaper shows the sample label.
     */
    public boolean isReleased() {
        return false;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public void setLogoImg(String logoImg) {
        this.logoImg = logoImg;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getLogoX() {
        return logoX;
    }

    public void setLogoX(int logoX) {
        this.logoX = logoX;
    }

    public int getLogoY() {
        return logoY;
    }

    public void setLogoY(int logoY) {
        this.logoY = logoY;
    }

    public ArrayList<Character> getCharacters() {
        return characters;
    }

    /**
     * Adds one more character after those already set.
     */
    public void setCharacters(Character character) {
        characters.add(character);
    }

    /**
     * Each img under its id.
     */
    public Map<String, Img> getImgs() {
        return imgs;
    }

    /**
     * Adds one more img under its id.
     */
    public void setImgs(Img img) {
        // A later img with the same id replaces the earlier one, and a null id is a valid HashMap
        // key here.
        imgs.put(img.getId(), img);
    }

    /**
     * Orders the characters by zindex, lowest first, so the highest is drawn last, on top.
     */
    public void sortCharacters() {
        // Collections.sort is stable, so characters with equal zindex keep config order.
        // LwpService2Test expects cat, walker and bird drawn in zindex order 1, 2, 3.
        Collections.sort(characters, new Comparator<Character>() {
            public int compare(Character a, Character b) {
                return a.getZindex() - b.getZindex();
            }
        });
    }
}
