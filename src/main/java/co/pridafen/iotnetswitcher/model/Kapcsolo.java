/*
 * A plain bean with a no-arg constructor and getter/setter pairs, the shape that Gson fills by
 * field and the database mapping fills by property. It holds one switch's settings and its last
 * known state.
 */
package co.pridafen.iotnetswitcher.model;

/**
 * One switch: the URLs that turn it on and off, set its colour (RGB switches only) and read its
 * status, with its last known state and colour. Stored by Gson as part of the "Variables" map.
 */
public class Kapcsolo {
    /**
     * Key of the switch in the stored map, written as its decimal string: id 7 is stored under
     * "7". An edit keeps the same id.
     */
    private int id;
    private String name;
    private String onUrl;
    private String offUrl;
    private String colorUrl;
    /**
     * May be empty, in which case GetStatus skips the check and the state stays as it was.
     */
    private String stUrl;
    private boolean rgb;
    /**
     * Last known on/off. It changes only when a status check gets an answer.
     */
    private boolean state;
    private int color;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOnUrl() {
        return onUrl;
    }

    public void setOnUrl(String onUrl) {
        this.onUrl = onUrl;
    }

    public String getOffUrl() {
        return offUrl;
    }

    public void setOffUrl(String offUrl) {
        this.offUrl = offUrl;
    }

    public String getColorUrl() {
        return colorUrl;
    }

    public void setColorUrl(String colorUrl) {
        this.colorUrl = colorUrl;
    }

    public String getStUrl() {
        return stUrl;
    }

    public void setStUrl(String stUrl) {
        this.stUrl = stUrl;
    }

    public boolean isRgb() {
        return rgb;
    }

    public void setRgb(boolean rgb) {
        this.rgb = rgb;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    // The Administrating list shows each switch through this.
    @Override
    public String toString() {
        return name;
    }
}
