package net.minecraft;

import java.util.Random;

/**
 * Stand-in for Minecraft's Random (intermediary class_5819), seedable.
 */
public class class_5819 {
	private final Random random;

	public class_5819(long seed) {
		this.random = new Random(seed);
	}

	public double method_43058() {
		return random.nextDouble();
	}

	public float method_43057() {
		return random.nextFloat();
	}
}
