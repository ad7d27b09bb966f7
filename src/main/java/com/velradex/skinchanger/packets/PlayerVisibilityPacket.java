package com.velradex.skinchanger.packets;

/**
 * Hides or shows a player, sent as JSON on skinchanger:visibility; the field names are the JSON keys.
 */
public class PlayerVisibilityPacket {
    private String uuid;
    private String name;
    private boolean hide;
    private String hexColor;
    private String mode;
    private int duration;

    public String getUuid() {
        return this.uuid;
    }

    public String getName() {
        return this.name;
    }

    public boolean isHide() {
        return this.hide;
    }

    public String getHexColor() {
        return this.hexColor;
    }

    public String getMode() {
        return this.mode;
    }

    public int getDuration() {
        return this.duration;
    }
}
