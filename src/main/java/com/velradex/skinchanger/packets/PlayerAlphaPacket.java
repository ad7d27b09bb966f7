package com.velradex.skinchanger.packets;

/**
 * Sets a player's transparency (alpha 0 to 255), or with reset drops it; sent as JSON on skinchanger:alpha, the
 * field names being the JSON keys.
 */
public class PlayerAlphaPacket {
    private String uuid;
    private String name;
    private int alpha;
    private boolean reset;

    public String getUuid() {
        return this.uuid;
    }

    public String getName() {
        return this.name;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public boolean isReset() {
        return this.reset;
    }
}
