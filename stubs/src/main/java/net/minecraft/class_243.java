package net.minecraft;

/**
 * Stand-in for Minecraft's Vec3d (intermediary class_243): an immutable x, y, z vector.
 */
public class class_243 {
	public static final class_243 field_1353 = new class_243(0.0D, 0.0D, 0.0D);

	public final double field_1352;
	public final double field_1351;
	public final double field_1350;

	public class_243(double x, double y, double z) {
		this.field_1352 = x;
		this.field_1351 = y;
		this.field_1350 = z;
	}

	public double method_1027() {
		return field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350;
	}

	public class_243 method_1021(double factor) {
		return new class_243(field_1352 * factor, field_1351 * factor, field_1350 * factor);
	}

	public class_243 method_1031(double x, double y, double z) {
		return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
	}

	public class_243 method_1029() {
		double length = Math.sqrt(method_1027());
		return length < 1.0E-4D ? field_1353 : method_1021(1.0D / length);
	}

	@Override
	public String toString() {
		// Two decimals here; Minecraft prints the full doubles.
		return String.format("(%.2f, %.2f, %.2f)", field_1352, field_1351, field_1350);
	}
}
