/*
 * Holds one template 1 wallpaper's config as a parser fills it through the setters. The service
 * reads back the layout size, background list, timer settings and logo. Fields start at 0, null or
 * an empty list, and logoImg starts at "", so elements missing from the config leave those values
 * in place.
 */
package vtm.co.jp.lwp.data;

import java.util.ArrayList;

/**
 * Config of a template 1 wallpaper: backgrounds shown in turn, by a timer or by double tap, and an
 * optional tappable logo placed in a layout of width by height.
 */
public class Template1Config {
    private int templateId;
    private String name;
    private String icon;
    /**
     * The layout size that the logo place is given in. LwpService1Test expects logo (100,600) of a
     * 480x800 layout to land at (150,960) on a 720x1280 screen: x scaled by 1.5, y by 1.6.
     */
    private int width;
    private int height;
    /**
     * With 0, as LwpService1Test checks, backgrounds change only on double tap and never by timer.
     * With auto on, a double tap does nothing.
     */
    private int auto;
    private int speed;
    /**
     * Kept in config order, the order in which they are shown.
     */
    private ArrayList<String> backgrounds = new ArrayList<String>();
    // The services compare the logo image with != "", so "" stands for no logo.
    private String logoImg = "";
    private String logoUrl;
    private int logoX;
    private int logoY;

    /**
     * Nothing marks a config as released, so every wallpaper shows the sample label.
     */
    public boolean isReleased() {
        return false;
    }

    public int getTemplateId() {
        return templateId;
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

    public int getAuto() {
        return auto;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public ArrayList<String> getBackgrounds() {
        return backgrounds;
    }

    /**
     * Adds one more background after those already set.
     */
    public void setBackgrounds(String background) {
        backgrounds.add(background);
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
}
