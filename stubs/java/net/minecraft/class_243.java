// Stand-in for Minecraft's Vec3d (class_243): a point in the world.
package net.minecraft;

public final class class_243 {
    private final double x;
    private final double y;
    private final double z;

    public class_243(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Distance to another point. */
    public double method_1022(class_243 other) {
        double dx = this.x - other.x, dy = this.y - other.y, dz = this.z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
