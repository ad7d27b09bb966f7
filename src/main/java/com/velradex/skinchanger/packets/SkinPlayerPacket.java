package com.velradex.skinchanger.packets;

/**
 * Skin change for one player, sent as JSON on skinchanger:channel; the field names are the JSON keys. The skin is a
 * URL, "default", "original", "original:Name" or "lib:id".
 */
public class SkinPlayerPacket {
    private String uuid;
    private String name;
    private String skin;
    private boolean updated;
    private String animation;
    private int animationDuration;

    public SkinPlayerPacket() {
    }

    public SkinPlayerPacket(String uuid, String name, String skin, boolean updated, String animation, int animationDuration) {
        this.uuid = uuid;
        this.name = name;
        this.skin = skin;
        this.updated = updated;
        this.animation = animation;
        this.animationDuration = animationDuration;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getName() {
        return this.name;
    }

    public String getSkin() {
        return this.skin;
    }

    public boolean isUpdated() {
        return this.updated;
    }

    public String getAnimation() {
        return this.animation;
    }

    public int getAnimationDuration() {
        return this.animationDuration;
    }
}
