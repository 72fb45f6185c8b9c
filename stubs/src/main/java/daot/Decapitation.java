package daot;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;

/**
 * Stand-in for the titan mod's headshots: a hit at a Pure Titan's eye or in the top sixth of it
 * beheads and kills it.
 */
public final class Decapitation {
	public static final String BEHEADED_TAG = "daot_beheaded";

	private Decapitation() {}

	public static boolean tryHeadshot(class_1309 attacker, class_1297 hitEntity, class_243 hitPos, class_243 direction,
		class_1282 source, float damage, boolean ranged) {
		class_1297 body = hitEntity instanceof TitanEyeEntity eye ? eye.getOwner() : hitEntity;
		if (!(body instanceof PureTitanEntity titan) || isBeheaded(titan)
			|| hitPos.field_1351 < titan.method_23318() + titan.method_17682() * 5.0D / 6.0D) return false;
		titan.method_5752().add(BEHEADED_TAG);
		return titan.method_5643(source, Math.max(damage, titan.getHealth()));
	}

	public static boolean isBeheaded(class_1297 entity) {
		return entity.method_5752().contains(BEHEADED_TAG);
	}
}
