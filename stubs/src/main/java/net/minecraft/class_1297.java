package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Minecraft's Entity (intermediary class_1297): position, velocity, yaw, size, command
 * tags, the vehicle it rides and a random seeded by its id. A tick moves it by its velocity; there
 * is no gravity or collision.
 */
public class class_1297 {
	private static int lastId;

	private final class_1299<?> type;
	private final class_1937 world;
	/**
	 * Ids come from a plain static counter here, where the game's Entity uses an atomic one.
	 */
	private final int id = ++lastId;
	private final UUID uuid = UUID.randomUUID();
	private final Set<String> tags = new HashSet<>();
	private double x;
	private double y;
	private double z;
	private class_243 velocity = class_243.field_1353;
	private class_1297 vehicle;
	public class_5819 random = new class_5819(id);
	public float yaw;
	public boolean onGround = true;
	public boolean field_6007;
	public int field_6012;

	public class_1297(class_1299<?> type, class_1937 world) {
		this.type = type;
		this.world = world;
	}

	public void method_5773() {
		field_6012++;
		method_5814(x + velocity.field_1352, y + velocity.field_1351, z + velocity.field_1350);
	}

	public class_1937 method_37908() {
		return world;
	}

	/**
	 * This stub always reports the entity as alive, while the game's Entity is alive only until it
	 * is removed.
	 */
	public boolean method_5805() {
		return true;
	}

	public int method_5628() {
		return id;
	}

	public UUID method_5667() {
		return uuid;
	}

	public double method_23317() {
		return x;
	}

	public double method_23318() {
		return y;
	}

	public double method_23321() {
		return z;
	}

	public class_243 method_19538() {
		return new class_243(x, y, z);
	}

	public void method_5814(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float method_36454() {
		return yaw;
	}

	public float method_17681() {
		return type.width();
	}

	public float method_17682() {
		return type.height();
	}

	public class_238 method_5829() {
		double half = method_17681() / 2.0D;
		return new class_238(x - half, y, z - half, x + half, y + method_17682(), z + half);
	}

	public class_243 method_18798() {
		return velocity;
	}

	public void method_18799(class_243 velocity) {
		this.velocity = velocity;
	}

	public void method_18800(double x, double y, double z) {
		method_18799(new class_243(x, y, z));
	}

	public boolean method_24828() {
		return onGround;
	}

	public class_1297 method_5854() {
		return vehicle;
	}

	public void startRiding(class_1297 vehicle) {
		this.vehicle = vehicle;
	}

	public Set<String> method_5752() {
		return tags;
	}

	public class_5819 method_59922() {
		return random;
	}

	/**
	 * A new instance is made on each call here, while the game hands back the world's shared one.
	 */
	public class_8109 method_48923() {
		return new class_8109();
	}

	@Override
	public String toString() {
		return type.id() + "#" + id;
	}
}
