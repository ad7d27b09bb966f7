// Stand-in for Minecraft's CommandRegistryAccess (class_7157): handed to command registration; nothing on it is called.
package net.minecraft;

public class class_7157 {
}
