/*
 * Builds two 9 × 8 stone walls at z 3 and z 16, 144 blocks that walls() recounts by testing each
 * for air, and adds the pure titan's eye to the world separately. It prints the state on ticks 5
 * and 11 and the pure titan's position on tick 11 and every fourth tick up to 39, before a second
 * punch and a GeckoLib reload.
 */
package host;

import java.util.List;

import daot.AttackTitanEntity;
import daot.PureTitanEntity;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3300;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;

/**
 * The start: the host's part of a single-player game. An Attack Titan faces a Pure Titan, another
 * Attack Titan and a zombie behind a stone wall, uses ability 4 and the server runs 40 ticks; then
 * GeckoLib's controllers ask the two predicates and the resources reload.
 */
public final class Example {
	private Example() {}

	public static void main(String[] args) {
		class_3218 world = new class_3218();
		MinecraftServer server = new MinecraftServer(world);
		class_2680 stone = new class_2680("stone", 1.5F, false, false);
		for (int x = -4; x <= 4; x++) {
			for (int y = 64; y < 72; y++) {
				world.setBlockState(new class_2338(x, y, 3), stone);
				world.setBlockState(new class_2338(x, y, 16), stone);
			}
		}
		AttackTitanEntity titan = spawn(world, new AttackTitanEntity(world), 0, 0);
		PureTitanEntity pureTitan = spawn(world, new PureTitanEntity(world), 0, 6);
		pureTitan.random = new class_5819(1L);
		world.method_8649(pureTitan.getEyeEntity());
		AttackTitanEntity otherTitan = spawn(world, new AttackTitanEntity(world), 3, 8);
		class_1309 zombie = spawn(world, new class_1309(new class_1299<>("zombie", 0.6F, 1.95F), world), -2, 5);
		List<class_1309> targets = List.of(pureTitan, otherTitan, zombie);

		System.out.println("Attack Titan uses ability 4 facing " + targets + " behind a wall of " + walls(world) + " stone blocks.");
		titan.triggerAbility(4);
		System.out.println("attack " + titan.getAttackNumber() + ", attacking " + titan.isTitanAttacking()
			+ ", animation ticks " + titan.attackAnimationTicks + ", cooldown " + titan.attackCooldown);
		for (int tick = 1; tick <= 40; tick++) {
			server.tick();
			if (tick == 5) {
				AnimationState<AttackTitanEntity> action = new AnimationState<>(titan);
				AnimationState<AttackTitanEntity> movement = new AnimationState<>(titan);
				System.out.println("tick 5: action controller " + titan.actionPredicate(action) + " " + action.getAnimation()
					+ "; movement controller " + titan.movementPredicate(movement));
			}
			if (tick == 11) {
				for (class_1309 target : targets) {
					System.out.printf("tick 11: %s health %.0f, velocity %s%n", target, target.getHealth(), target.method_18798());
				}
				System.out.println("tick 11: other titan knocked " + otherTitan.isKnocked() + ", hit slow " + otherTitan.hitSlowTicks
					+ "; attacker impact sounds " + titan.impactSounds + ", stamina " + titan.stamina);
			}
			if (tick >= 11 && tick % 4 == 3) {
				System.out.println("tick " + tick + ": pure titan at " + pureTitan.method_19538() + ", velocity " + pureTitan.method_18798());
			}
		}
		List<class_1297> debris = world.entities().stream().filter(entity -> entity instanceof class_1540).toList();
		System.out.println("after 40 ticks: " + walls(world) + " wall blocks left, " + debris.size() + " debris: " + debris);
		titan.triggerAbility(4);
		System.out.println("ability 4 again after 40 ticks: attacking " + titan.isTitanAttacking() + " (the heavy punch cools down for 220 ticks)");

		GeckoLibCache.reload(null, new class_3300(Example.class.getClassLoader()), null, null, Runnable::run, Runnable::run).join();
		System.out.println("after a resource reload attacktitan2 holds "
			+ GeckoLibCache.getBakedAnimations().get(new class_2960("dannys-aot", "animations/attacktitan2.animation.json")).animations().keySet());
	}

	private static <T extends class_1297> T spawn(class_3218 world, T entity, double x, double z) {
		entity.method_5814(x, 64.0D, z);
		world.method_8649(entity);
		return entity;
	}

	private static long walls(class_3218 world) {
		long blocks = 0;
		for (int x = -4; x <= 4; x++) {
			for (int y = 64; y < 72; y++) {
				for (int z : new int[] { 3, 16 }) {
					if (!world.method_8320(new class_2338(x, y, z)).method_26215()) blocks++;
				}
			}
		}
		return blocks;
	}
}
