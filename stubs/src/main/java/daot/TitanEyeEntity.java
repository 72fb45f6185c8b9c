package daot;

import net.minecraft.class_1299;
import net.minecraft.class_1309;

/**
 * Stand-in for the titan mod's eye hitbox of a Pure Titan.
 */
public class TitanEyeEntity extends class_1309 {
	public static final class_1299<TitanEyeEntity> TYPE = new class_1299<>("daot:titan_eye", 1.2F, 1.2F);

	private final PureTitanEntity owner;

	public TitanEyeEntity(PureTitanEntity owner) {
		super(TYPE, owner.method_37908());
		this.owner = owner;
	}

	public PureTitanEntity getOwner() {
		return owner;
	}
}
