package daot;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;

/**
 * Stand-in for the titan mod's toss manager: a Pure Titan that is held and then released lies in
 * its ragdoll for 60 server ticks; a titan already down cannot be held.
 */
public final class TitanTossManager {
	private static final int RAGDOLL_TICKS = 60;
	private static final Set<class_1309> HELD = ConcurrentHashMap.newKeySet();
	private static final Map<class_1309, Integer> RAGDOLLED = new ConcurrentHashMap<>();
	private static boolean initialized;

	private TitanTossManager() {}

	public static synchronized void initialize() {
		if (initialized) return;
		initialized = true;
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			RAGDOLLED.replaceAll((titan, ticks) -> ticks - 1);
			RAGDOLLED.values().removeIf(ticks -> ticks <= 0);
		});
	}

	public static boolean isTossablePureTitan(class_1297 entity) {
		return entity instanceof PureTitanEntity titan && titan.method_5805() && !Decapitation.isBeheaded(titan);
	}

	public static void markHeld(class_1309 titan) {
		if (RAGDOLLED.containsKey(titan)) throw new IllegalStateException(titan + " is already down");
		HELD.add(titan);
	}

	public static void release(class_1309 titan) {
		if (HELD.remove(titan)) RAGDOLLED.put(titan, RAGDOLL_TICKS);
	}

	public static boolean isRagdolled(int entityId) {
		return RAGDOLLED.keySet().stream().anyMatch(titan -> titan.method_5628() == entityId);
	}
}
