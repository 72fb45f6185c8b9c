package net.minecraft;

/**
 * Stand-in for Minecraft's BlockState (intermediary class_2680): a named block with its hardness
 * (negative: unbreakable), whether it has a block entity and whether it holds water.
 */
public record class_2680(String name, float hardness, boolean blockEntity, boolean waterlogged) {
	public static final class_2680 AIR = new class_2680("air", 0.0F, false, false);

	public boolean method_26215() {
		// Cave and void air also count in Minecraft.
		return this.equals(AIR);
	}

	public boolean method_31709() {
		return blockEntity;
	}

	public float method_26214(class_1937 world, class_2338 pos) {
		return hardness;
	}

	public class_3610 method_26227() {
		return new class_3610(!waterlogged);
	}
}
