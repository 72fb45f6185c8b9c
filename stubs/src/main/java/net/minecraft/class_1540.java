package net.minecraft;

/**
 * Stand-in for Minecraft's FallingBlockEntity (intermediary class_1540): the block it shows, in a
 * private field as in the game, and the position it fell from.
 */
public class class_1540 extends class_1297 {
	private class_2680 field_7188 = class_2680.AIR;
	private class_2338 fallingBlockPos;

	public class_1540(class_1299<? extends class_1540> type, class_1937 world) {
		super(type, world);
	}

	public void method_6963(class_2338 pos) {
		this.fallingBlockPos = pos;
	}

	@Override
	public String toString() {
		return field_7188.name() + " from " + fallingBlockPos;
	}
}
