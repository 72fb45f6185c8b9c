package net.minecraft;

/**
 * Stand-in for Minecraft's Box (intermediary class_238): an axis-aligned bounding box.
 */
public record class_238(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
	public class_238 method_1009(double x, double y, double z) {
		return new class_238(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
	}

	public boolean intersects(class_238 other) {
		return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
			&& minZ < other.maxZ && maxZ > other.minZ;
	}
}
