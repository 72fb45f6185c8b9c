package daot;

import net.minecraft.class_3218;

/**
 * Stand-in for the titan mod's main class: its own titan griefing setting, a game rule on by default.
 */
public final class DannysAot {
	public static final String TITAN_GRIEFING = "titanGriefing";

	private DannysAot() {}

	public static boolean isTitanGriefingEnabled(class_3218 world) {
		return world.method_8450().method_8355(TITAN_GRIEFING);
	}
}
