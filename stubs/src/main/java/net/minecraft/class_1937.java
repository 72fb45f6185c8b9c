package net.minecraft;

/**
 * Stand-in for Minecraft's World (intermediary class_1937); a plain one is a client world.
 */
public class class_1937 {
	public final boolean field_9236;

	public class_1937(boolean isClient) {
		this.field_9236 = isClient;
	}
}
