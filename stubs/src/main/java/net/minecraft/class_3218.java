package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Minecraft's ServerWorld (intermediary class_3218): a map of blocks (air where none is
 * set), the entity list, the game rules and a build height of -64 to 320.
 */
public class class_3218 extends class_1937 {
	private final Map<class_2338, class_2680> blocks = new HashMap<>();
	private final List<class_1297> entities = new ArrayList<>();
	private final class_1928 gameRules = new class_1928();

	public class_3218() {
		super(false);
	}

	public int method_31607() {
		return -64;
	}

	public int method_31600() {
		return 320;
	}

	public class_2680 method_8320(class_2338 pos) {
		return blocks.getOrDefault(pos, class_2680.AIR);
	}

	public void setBlockState(class_2338 pos, class_2680 state) {
		blocks.put(pos, state);
	}

	/**
	 * The drop flag and breaker are ignored here, while the game's break also plays effects and
	 * drops loot when asked.
	 */
	public boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker) {
		return blocks.remove(pos) != null;
	}

	public boolean method_8649(class_1297 entity) {
		return entities.add(entity);
	}

	public List<class_1297> entities() {
		return entities;
	}

	public class_1297 method_14190(UUID uuid) {
		for (class_1297 entity : entities) {
			if (entity.method_5667().equals(uuid)) return entity;
		}
		return null;
	}

	public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
		List<T> found = new ArrayList<>();
		for (class_1297 entity : entities) {
			if (type.isInstance(entity) && entity.method_5829().intersects(box)) found.add(type.cast(entity));
		}
		return found;
	}

	public class_1928 method_8450() {
		return gameRules;
	}
}
