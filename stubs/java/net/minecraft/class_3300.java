// Stand-in for Minecraft's ResourceManager (class_3300): handed to texture loading; nothing on it is called.
package net.minecraft;

public class class_3300 {
}
