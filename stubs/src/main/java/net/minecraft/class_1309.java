package net.minecraft;

/**
 * Stand-in for Minecraft's LivingEntity (intermediary class_1309): health, and damage that is
 * refused while the invulnerability ticks (field_6008) run and starts them when it lands.
 */
public class class_1309 extends class_1297 {
	private float health = 20.0F;
	public int field_6008;

	public class_1309(class_1299<?> type, class_1937 world) {
		super(type, world);
	}

	public float getHealth() {
		return health;
	}

	public void setHealth(float health) {
		this.health = health;
	}

	@Override
	public boolean method_5805() {
		return health > 0.0F;
	}

	public boolean method_5643(class_1282 source, float amount) {
		// Refuses every hit; Minecraft lets stronger hits through.
		if (method_37908().field_9236 || !method_5805() || field_6008 > 0) return false;
		health = Math.max(0.0F, health - amount);
		field_6008 = 20;
		return true;
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (field_6008 > 0) field_6008--;
	}
}
