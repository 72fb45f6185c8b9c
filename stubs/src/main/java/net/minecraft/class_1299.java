package net.minecraft;

/**
 * Stand-in for Minecraft's EntityType (intermediary class_1299): an id and the size of its entities.
 */
public record class_1299<T extends class_1297>(String id, float width, float height) {
	public static final class_1299<class_1540> field_6089 = new class_1299<>("falling_block", 0.98F, 0.98F);
}
