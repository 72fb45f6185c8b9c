/*
 * Launches a punched Pure Titan and keeps driving it forward for a short time. start checks the
 * target, then makes reflective calls to an external toss manager: initialize, a tossable check,
 * markHeld, release, and finally a ragdoll check. Only after all of these succeed is a PathState
 * stored in the shared ACTIVE map, keyed by UUID. On every server tick, tick moves each tracked
 * titan along its stored horizontal heading at a decaying speed and clears a bounded set of blocks
 * ahead, sometimes spawning them as thrown fragments. initialize must run before start so that the
 * tick handler exists.
 */
package overhaul.mod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_1928;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies punch knockback to Pure Titans through Danny's native ragdoll API and a short server-tick
 * launch path that clears blocks ahead of the thrown titan.
 */
public final class HeavyPunchPureTitanRagdoll {
	private static final Logger LOGGER = LoggerFactory.getLogger("attack-titan-heavy-punch/pure-titan-ragdoll");
	/**
	 * Looked up by name on every call; if the class is absent, start returns false and
	 * isNativeRagdolled reports false.
	 */
	private static final String TOSS_MANAGER = "daot.TitanTossManager";

	/**
	 * An entry is removed once age exceeds this, so a launch is driven for at most 28 ticks.
	 */
	private static final int MAX_RAGDOLL_TICKS = 28;
	/**
	 * Caps blocks removed within one clearPathAhead call; only successful removals count.
	 */
	private static final int MAX_BLOCKS_PER_TICK = 10;
	/**
	 * Total removal budget per launch, checked both before clearPathAhead is called and inside its
	 * loop.
	 */
	private static final int MAX_BLOCKS_PER_HIT = 48;
	/**
	 * Fragment attempts also need blocksBroken to be a multiple of 3, so at most one in three
	 * removals spawns one.
	 */
	private static final int MAX_FRAGMENTS_PER_HIT = 14;

	/**
	 * A concurrent map lets tick remove entries while iterating; a repeat start on the same UUID
	 * replaces the state and resets its age and counters.
	 */
	private static final Map<UUID, PathState> ACTIVE = new ConcurrentHashMap<>();
	private static boolean initialized;

	private HeavyPunchPureTitanRagdoll() {}

	/**
	 * Synchronized and guarded by the flag, so repeated calls never register the tick handler
	 * twice.
	 */
	public static synchronized void initialize() {
		if (initialized) return;
		initialized = true;
		ServerTickEvents.END_SERVER_TICK.register(HeavyPunchPureTitanRagdoll::tick);
		LOGGER.info("Pure Titan heavy-punch ragdoll path handler registered.");
	}

	/**
	 * Returns true only after the manager confirms the ragdoll state; on false, the log message
	 * tells callers to fall back to regular knockback.
	 */
	public static boolean start(class_3218 level, class_1309 target, class_243 direction) {
		if (level == null || target == null || target.method_37908().field_9236 || !target.method_5805()) return false;
		class_243 forward = horizontalUnit(direction);
		// Rejects a heading whose reduced horizontal vector has method_1027 below 0.5, so only a
		// usable horizontal direction starts a launch.
		if (forward.method_1027() < 0.5D) return false;

		try {
			// Missing classes or methods and exceptions thrown by the invoked methods all end in
			// the catch below and return false.
			Class<?> manager = Class.forName(TOSS_MANAGER);
			invokeStaticNoArgs(manager, "initialize");
			// Takes the first declared static one-argument method that accepts the target; any
			// non-Boolean or false result aborts before state changes.
			Object tossable = invokeStaticCompatible(manager, "isTossablePureTitan", target);
			if (!(tossable instanceof Boolean value) || !value) return false;

			// invokeStaticCompatibleSucceeded returns true whenever the call completes, so
			// failures surface as exceptions; markHeld must precede release.
			if (!invokeStaticCompatibleSucceeded(manager, "markHeld", target)) {
				LOGGER.warn("Danny's TitanTossManager could not mark Pure Titan {} as held.", target.method_5628());
				return false;
			}
			if (!invokeStaticCompatibleSucceeded(manager, "release", target)) {
				LOGGER.warn("Danny's TitanTossManager could not release Pure Titan {} into its downed state.", target.method_5628());
				return false;
			}

			// Confirms the result by entity id through the int overload, which is the same check
			// tick repeats each tick.
			Object ragdolled = invokeStatic(manager, "isRagdolled", new Class<?>[] { int.class }, new Object[] { target.method_5628() });
			if (!(ragdolled instanceof Boolean active) || !active) {
				LOGGER.warn("Danny's Pure Titan ragdoll state did not activate for entity {}.", target.method_5628());
				return false;
			}

			// Stored before motion is set so the next tick continues the path; the first kick is
			// 1.35 along forward plus 0.02 or 0.12 upward, chosen by method_24828.
			ACTIVE.put(target.method_5667(), new PathState(level, target, forward));
			target.method_18799(forward.method_1021(1.35D).method_1031(0.0D, target.method_24828() ? 0.02D : 0.12D, 0.0D));
			target.field_6007 = true;
			LOGGER.debug("Activated Danny Pure Titan ragdoll for entity {}.", target.method_5628());
			return true;
		} catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
			LOGGER.warn("Could not activate Danny's native Pure Titan ragdoll; using regular knockback.", exception);
			return false;
		}
	}

	/**
	 * Removal uses remove(key, state), which deletes only if the map still holds this exact state,
	 * so a state replaced by a new start survives.
	 */
	private static void tick(MinecraftServer server) {
		if (ACTIVE.isEmpty()) return;
		Iterator<Map.Entry<UUID, PathState>> iterator = ACTIVE.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, PathState> entry = iterator.next();
			PathState state = entry.getValue();
			class_1309 titan = state.titan;
			class_3218 level = state.level;
			// Drops the entry if the titan fails method_5805, the level no longer maps its UUID to
			// this same object, or the manager stops reporting the ragdoll.
			if (!titan.method_5805() || level.method_14190(entry.getKey()) != titan || !isNativeRagdolled(titan.method_5628())) {
				ACTIVE.remove(entry.getKey(), state);
				continue;
			}

			// Incremented before the limit check, so ages 1 through 28 run.
			state.age++;
			if (state.age > MAX_RAGDOLL_TICKS) {
				ACTIVE.remove(entry.getKey(), state);
				continue;
			}

			// Holds 1.35 for ages 1 to 3, then falls linearly: age 15 gives 1.35 * 0.52 = 0.702,
			// and from age 25 the 0.20 floor applies.
			double speed = state.age <= 3 ? 1.35D : Math.max(0.20D, 1.35D * (1.0D - (state.age - 3) / 25.0D));
			// Checked every tick, so a griefing setting that changes mid-flight takes effect at
			// once.
			if (state.blocksBroken < MAX_BLOCKS_PER_HIT && titanGriefingAllowed(level)) {
				clearPathAhead(level, state);
			}
			class_243 current = titan.method_18798();
			// Keeps the current vertical value clamped to -0.25..0.22 (for example, -0.6 becomes
			// -0.25), or 0.02 when method_24828 holds.
			double vertical = titan.method_24828() ? 0.02D : Math.max(-0.25D, Math.min(current.field_1351, 0.22D));
			// The horizontal part is overwritten each tick, so collisions or pushes never change
			// the heading.
			titan.method_18799(state.forward.method_1021(speed).method_1031(0.0D, vertical, 0.0D));
			titan.field_6007 = true;
		}
	}

	/**
	 * Candidates are ordered by depth slice, then centre column before alternating sides, then
	 * bottom to top; the LinkedHashSet drops positions that round to the same block but keeps
	 * first-seen order.
	 */
	private static void clearPathAhead(class_3218 level, PathState state) {
		class_1309 titan = state.titan;
		class_243 forward = state.forward;
		// Rotates forward a quarter turn in the horizontal plane: a forward of (1, 0, 0) gives a
		// side of (0, 0, -1).
		class_243 side = new class_243(forward.field_1350, 0.0D, -forward.field_1352);
		// With method_17681 at 3.0, sideRange = 1.65 and sideSteps = 2, giving lateral order 0,
		// -1, 1, -2, 2 at offsets 0, ±0.8 and ±1.6.
		double sideRange = Math.min(2.0D, Math.max(1.0D, titan.method_17681() * 0.55D));
		int sideSteps = Math.max(1, (int) Math.ceil(sideRange));
		// ceil(method_17682) - 1 clamped to 2..5: 8.2 gives 8, then 5; 2.0 gives 1, then 2.
		int height = Math.max(2, Math.min(5, (int) Math.ceil(titan.method_17682()) - 1));
		// With method_17681 at 3.0, faceOffset = 1.75, so the depths are 1.95, 2.65 and 3.35; that
		// is up to 3 × 5 × 5 = 75 candidates before duplicates are removed.
		double faceOffset = Math.max(0.60D, titan.method_17681() * 0.50D + 0.25D);
		LinkedHashSet<class_2338> candidates = new LinkedHashSet<>();
		double[] depths = { faceOffset + 0.20D, faceOffset + 0.90D, faceOffset + 1.60D };
		List<Integer> lateralOrder = new ArrayList<>();
		lateralOrder.add(0);
		for (int i = 1; i <= sideSteps; i++) {
			lateralOrder.add(-i);
			lateralOrder.add(i);
		}

		for (double depth : depths) {
			for (int lateral : lateralOrder) {
				double offset = lateral * 0.80D;
				for (int up = 0; up < height; up++) {
					candidates.add(class_2338.method_49637(
						titan.method_23317() + forward.field_1352 * depth + side.field_1352 * offset,
						titan.method_23318() + up + 0.15D,
						titan.method_23321() + forward.field_1350 * depth + side.field_1350 * offset
					));
				}
			}
		}

		int processedThisTick = 0;
		for (class_2338 pos : candidates) {
			if (processedThisTick >= MAX_BLOCKS_PER_TICK || state.blocksBroken >= MAX_BLOCKS_PER_HIT) break;
			if (pos.method_10264() < level.method_31607() || pos.method_10264() >= level.method_31600()) continue;
			class_2680 block = level.method_8320(pos);
			// Skipped candidates use neither the per-tick nor the per-hit budget.
			if (block.method_26215() || block.method_31709() || block.method_26214(level, pos) < 0.0F) continue;
			if (!block.method_26227().method_15769()) continue;

			class_1540 fragment = null;
			// Counts 0, 3, 6 and so on qualify; a failed removal leaves blocksBroken unchanged, so
			// the next candidate tries again.
			boolean tryFragment = state.fragments < MAX_FRAGMENTS_PER_HIT && state.blocksBroken % 3 == 0;
			if (tryFragment) {
				// Built and given the block state before the block is removed, because the state
				// is read from the world first; if writeBlockState fails, no fragment is made.
				class_1540 candidate = new class_1540(class_1299.field_6089, level);
				if (writeBlockState(candidate, block)) {
					fragment = candidate;
					fragment.method_5814(pos.method_10263() + 0.5D, pos.method_10264() + 0.5D, pos.method_10260() + 0.5D);
					fragment.method_6963(pos);
					// Each part uses its own method_43058 draw; a draw of 0.5 gives lateral 0,
					// forward 0.85 and upward 0.35.
					double lateralKick = (titan.method_59922().method_43058() - 0.5D) * 0.45D;
					double forwardKick = 0.55D + titan.method_59922().method_43058() * 0.60D;
					fragment.method_18800(
						forward.field_1352 * forwardKick + side.field_1352 * lateralKick,
						0.18D + titan.method_59922().method_43058() * 0.34D,
						forward.field_1350 * forwardKick + side.field_1350 * lateralKick
					);
				}
			}

			// On a failed removal, nothing is counted and the prepared fragment is never added to
			// the level.
			if (!level.method_8651(pos, false, titan)) continue;
			processedThisTick++;
			state.blocksBroken++;
			if (fragment != null) {
				level.method_8649(fragment);
				state.fragments++;
			}
		}
	}

	/**
	 * Any reflective failure or non-Boolean result counts as not ragdolled, which makes tick drop
	 * the entry.
	 */
	private static boolean isNativeRagdolled(int entityId) {
		try {
			Class<?> manager = Class.forName(TOSS_MANAGER);
			Object value = invokeStatic(manager, "isRagdolled", new Class<?>[] { int.class }, new Object[] { entityId });
			return value instanceof Boolean active && active;
		} catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
			return false;
		}
	}

	/**
	 * Drops the vertical part: (3, 5, 4) becomes (3, 0, 4) before method_1029; null or squared
	 * length below 1e-8 returns field_1353.
	 */
	private static class_243 horizontalUnit(class_243 vector) {
		if (vector == null) return class_243.field_1353;
		class_243 horizontal = new class_243(vector.field_1352, 0.0D, vector.field_1350);
		return horizontal.method_1027() < 1.0E-8D ? class_243.field_1353 : horizontal.method_1029();
	}

	/**
	 * Searches only methods declared on owner, not inherited ones; a parameter must accept the
	 * argument by isInstance, and NoSuchMethodException is thrown when none matches.
	 */
	private static Object invokeStaticCompatible(Class<?> owner, String name, Object argument) throws ReflectiveOperationException {
		for (Method method : owner.getDeclaredMethods()) {
			if (method.getName().equals(name)
				&& Modifier.isStatic(method.getModifiers())
				&& method.getParameterCount() == 1
				&& method.getParameterTypes()[0].isInstance(argument)) {
				method.setAccessible(true);
				return method.invoke(null, argument);
			}
		}
		throw new NoSuchMethodException(owner.getName() + '.' + name);
	}

	private static boolean invokeStaticCompatibleSucceeded(Class<?> owner, String name, Object argument) throws ReflectiveOperationException {
		invokeStaticCompatible(owner, name, argument);
		return true;
	}

	/**
	 * Needs the exact parameter types; setAccessible allows non-public methods.
	 */
	private static Object invokeStatic(Class<?> owner, String name, Class<?>[] parameterTypes, Object[] args)
		throws ReflectiveOperationException {
		Method method = owner.getDeclaredMethod(name, parameterTypes);
		method.setAccessible(true);
		return method.invoke(null, args);
	}

	private static void invokeStaticNoArgs(Class<?> owner, String name) throws ReflectiveOperationException {
		invokeStatic(owner, name, new Class<?>[0], new Object[0]);
	}

	/**
	 * The first matching isTitanGriefingEnabled that returns a Boolean decides; a missing class,
	 * no match or only non-Boolean results fall back to the field_19388 game rule.
	 */
	private static boolean titanGriefingAllowed(class_3218 level) {
		try {
			Class<?> dannysAot = Class.forName("daot.DannysAot");
			for (Method method : dannysAot.getDeclaredMethods()) {
				if (!method.getName().equals("isTitanGriefingEnabled")
					|| !Modifier.isStatic(method.getModifiers())
					|| method.getParameterCount() != 1
					|| !method.getParameterTypes()[0].isAssignableFrom(level.getClass())) {
					continue;
				}
				method.setAccessible(true);
				Object value = method.invoke(null, level);
				if (value instanceof Boolean allowed) return allowed;
			}
		} catch (ReflectiveOperationException | LinkageError ignored) {
			// Fall back to the world's game rule below.
		}
		return level.method_8450().method_8355(class_1928.field_19388);
	}

	/**
	 * Sets the first non-static class_2680 field declared on class_1540 that accepts the value;
	 * returns false when none does.
	 */
	private static boolean writeBlockState(class_1540 entity, class_2680 state) {
		for (Field field : class_1540.class.getDeclaredFields()) {
			if (field.getType() == class_2680.class && !Modifier.isStatic(field.getModifiers())) {
				try {
					field.setAccessible(true);
					field.set(entity, state);
					return true;
				} catch (ReflectiveOperationException | RuntimeException ignored) {
					// Try the next block-state field.
				}
			}
		}
		return false;
	}

	/**
	 * One per launch: level, titan and heading stay fixed, while age and the two counters are
	 * changed only by tick and clearPathAhead.
	 */
	private static final class PathState {
		private final class_3218 level;
		private final class_1309 titan;
		private final class_243 forward;
		private int age;
		private int blocksBroken;
		private int fragments;

		private PathState(class_3218 level, class_1309 titan, class_243 forward) {
			this.level = level;
			this.titan = titan;
			// Normalized again here, so a stored heading is horizontal whatever the caller passed.
			this.forward = horizontalUnit(forward);
		}
	}
}
