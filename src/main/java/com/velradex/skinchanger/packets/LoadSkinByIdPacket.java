package com.velradex.skinchanger.packets;

/**
 * Applies a library skin, sent as JSON on skinchanger:library; the field names are the JSON keys. With
 * applyToAllAround, every player within radius blocks of the local player gets it, else the target player.
 */
public class LoadSkinByIdPacket {
    private String skinId;
    private String targetUuid;
    private String targetName;
    private String animationStyle;
    private int animationDuration;
    private boolean applyToAllAround;
    private double radius;

    public String getSkinId() {
        return this.skinId;
    }

    public String getTargetUuid() {
        return this.targetUuid;
    }

    public String getTargetName() {
        return this.targetName;
    }

    public String getAnimationStyle() {
        return this.animationStyle;
    }

    public int getAnimationDuration() {
        return this.animationDuration;
    }

    public boolean isApplyToAllAround() {
        return this.applyToAllAround;
    }

    public double getRadius() {
        return this.radius;
    }
}
