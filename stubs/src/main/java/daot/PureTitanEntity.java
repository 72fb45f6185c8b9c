package daot;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;

/**
 * Stand-in for the titan mod's Pure Titan: a large living titan whose eye hitbox follows its head.
 */
public class PureTitanEntity extends class_1309 {
	public static final class_1299<PureTitanEntity> TYPE = new class_1299<>("daot:pure_titan", 3.0F, 8.0F);

	private final TitanEyeEntity eye;

	public PureTitanEntity(class_1937 world) {
		super(TYPE, world);
		setHealth(200.0F);
		this.eye = new TitanEyeEntity(this);
	}

	public TitanEyeEntity getEyeEntity() {
		return eye;
	}

	@Override
	public void method_5814(double x, double y, double z) {
		super.method_5814(x, y, z);
		if (eye != null) eye.method_5814(x, y + method_17682() * 0.85D, z);
	}
}
