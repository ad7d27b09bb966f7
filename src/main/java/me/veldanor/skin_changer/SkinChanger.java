package me.veldanor.skin_changer;

/**
 * The mod's common instance; the Fabric entry point creates it once.
 */
public class SkinChanger {
}
