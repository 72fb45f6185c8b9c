/*
 * Builds a fresh server world for each test with the attacker at the origin and places targets or
 * blocks ahead of it along +z. It starts the punch with triggerAbility(4), advances server ticks
 * and then reads health, velocity, broken blocks and debris entities.
 */
package overhaul.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import daot.AttackTitanEntity;
import daot.DannysAot;
import daot.Decapitation;
import daot.PureTitanEntity;
import daot.TitanTossManager;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/**
 * The server jobs through the mixed-in Attack Titan: ability 4, then server ticks. The attacker
 * stands at the origin facing +z; its impact lands on the 11th tick.
 */
class HeavyPunchServerTest {
	/**
	 * These seed a pure titan's random; the tests show that a punch with the first seed ragdolls
	 * the titan and with the second beheads it.
	 */
	private static final long RAGDOLL_SEED = 1L;
	private static final long HEADSHOT_SEED = 4096L;
	/**
	 * This is a block the punch may break; the protected-block test shows that a true third or
	 * fourth flag, or a second value of -1, keeps a block in place.
	 */
	private static final class_2680 STONE = new class_2680("stone", 1.5F, false, false);

	private final class_3218 world = new class_3218();
	private final MinecraftServer server = new MinecraftServer(world);
	private final AttackTitanEntity titan = spawn(new AttackTitanEntity(world), 0, 64, 0);

	private <T extends class_1297> T spawn(T entity, double x, double y, double z) {
		entity.method_5814(x, y, z);
		world.method_8649(entity);
		return entity;
	}

	/**
	 * Health 100 makes damage readable as the drop from 100; for example, 76 after a 24-point hit.
	 */
	private class_1309 mob(double x, double y, double z) {
		class_1309 mob = spawn(new class_1309(new class_1299<>("zombie", 0.6F, 1.95F), world), x, y, z);
		mob.setHealth(100.0F);
		return mob;
	}

	private PureTitanEntity pureTitan(double x, double z, long seed) {
		PureTitanEntity pureTitan = spawn(new PureTitanEntity(world), x, 64, z);
		pureTitan.random = new class_5819(seed);
		return pureTitan;
	}

	private void ticks(int count) {
		for (int i = 0; i < count; i++) server.tick();
	}

	/**
	 * Bounds are inclusive, so box(-3, 3, 64, 70, 1, 7) lists 7 × 7 × 7 = 343 positions.
	 */
	private static List<class_2338> box(int fromX, int toX, int fromY, int toY, int fromZ, int toZ) {
		List<class_2338> positions = new ArrayList<>();
		for (int x = fromX; x <= toX; x++) {
			for (int y = fromY; y <= toY; y++) {
				for (int z = fromZ; z <= toZ; z++) positions.add(new class_2338(x, y, z));
			}
		}
		return positions;
	}

	private void fill(List<class_2338> positions) {
		positions.forEach(pos -> world.setBlockState(pos, STONE));
	}

	private long broken(List<class_2338> positions) {
		return positions.stream().filter(pos -> world.method_8320(pos).method_26215()).count();
	}

	private long debris() {
		return world.entities().stream().filter(entity -> entity instanceof class_1540).count();
	}

	private static void assertVelocity(double y, double z, class_1297 entity) {
		class_243 velocity = entity.method_18798();
		assertEquals(0.0D, velocity.field_1352, 1.0E-9D);
		assertEquals(y, velocity.field_1351, 1.0E-9D);
		assertEquals(z, velocity.field_1350, 1.0E-9D);
	}

	@Test
	void abilityFourStartsTheHeavyPunch() {
		titan.triggerAbility(4);
		assertEquals(12, titan.getAttackNumber());
		assertTrue(titan.isTitanAttacking());
		// The titan's own attacks set 20 animation ticks and a cooldown of 24; the punch sets 28
		// and 32 and marks the effect as already triggered.
		assertEquals(28, titan.attackAnimationTicks);
		assertEquals(32, titan.attackCooldown);
		assertEquals(0, titan.attackEffectTimer);
		assertTrue(titan.attackEffectTriggered);
	}

	@Test
	void theClientBlockingStatesAndCooldownsRefuseThePunchAndOtherAbilitiesStayTheTitanMods() {
		AttackTitanEntity client = new AttackTitanEntity(new class_1937(true));
		client.triggerAbility(4);
		assertFalse(client.isTitanAttacking());
		titan.roaring = true;
		titan.triggerAbility(4);
		assertFalse(titan.isTitanAttacking());
		titan.roaring = false;
		titan.protectActive = true;
		titan.triggerAbility(4);
		assertFalse(titan.isTitanAttacking());
		titan.protectActive = false;

		titan.triggerAbility(3);
		assertEquals(3, titan.getAttackNumber());
		// Attack 3 ends after its 20 animation ticks, but 4 of its 24 cooldown ticks remain, so
		// ability 4 is refused until 4 more ticks pass.
		ticks(20);
		titan.triggerAbility(4);
		assertEquals(3, titan.getAttackNumber(), "attack 3 is over but its attackCooldown runs");
		ticks(4);
		titan.triggerAbility(4);
		assertEquals(12, titan.getAttackNumber());
		// 40 ticks outlast the punch's 28 animation ticks and 32 cooldown ticks. What still blocks
		// it is a separate punch cooldown of 220 ticks in all, so 180 remain here and 1 remains
		// after ticks(179).
		ticks(40);
		titan.triggerAbility(4);
		assertFalse(titan.isTitanAttacking(), "the punch's own cooldown has 180 ticks left");
		ticks(179);
		titan.triggerAbility(4);
		assertFalse(titan.isTitanAttacking());
		ticks(1);
		titan.triggerAbility(4);
		assertTrue(titan.isTitanAttacking());
	}

	@Test
	void theImpactLandsOnceOnTick11OnEveryTargetInFront() {
		PureTitanEntity pureTitan = pureTitan(0, 6, RAGDOLL_SEED);
		AttackTitanEntity otherTitan = spawn(new AttackTitanEntity(world), 3, 64, 8);
		class_1309 mob = mob(-2, 64, 5);
		for (class_1309 target : List.of(pureTitan, otherTitan, mob)) target.field_6008 = 10;
		titan.triggerAbility(4);
		ticks(10);
		assertEquals(0, titan.impactSounds);
		assertEquals(100.0F, mob.getHealth());
		ticks(1);
		// Damage differs by target: the pure titan loses 45 of 200, the other titan 60 of 500 and
		// the zombie 24 of 100. The other titan is pushed 1.65 forward and the zombie 1.15.
		assertEquals(155.0F, pureTitan.getHealth());
		assertEquals(440.0F, otherTitan.getHealth());
		assertEquals(76.0F, mob.getHealth());
		assertVelocity(0.08D, 1.65D, otherTitan);
		assertVelocity(0.08D, 1.15D, mob);
		assertTrue(otherTitan.isKnocked());
		assertEquals(17, otherTitan.hitSlowTicks, "18, less the tick it has run since");
		assertEquals(1, titan.impactSounds);
		assertEquals(85.0F, titan.stamina);
		assertEquals(11, titan.lastAttackImpactTick);
		ticks(20);
		assertEquals(1, titan.impactSounds);
	}

	@Test
	void theImpactSkipsAnythingOutsideTheCorridorRidersAndHitboxes() {
		class_1309 eye = spawn(new PureTitanEntity(world).getEyeEntity(), 1, 66, 6);
		eye.setHealth(100.0F);
		class_1309 rider = mob(0, 64, 6);
		rider.startRiding(titan);
		// The misses mark the corridor's edges: behind the titan, z 0.4 too near, z 12.1 too far,
		// x 4.6 too wide, y 81.1 too high and y 61 too low. The titan's rider and a pure titan's
		// eye hitbox are also missed.
		List<class_1309> missed = List.of(mob(0, 64, -3), mob(0, 64, 0.4), mob(0, 64, 12.1), mob(4.6, 64, 6),
			mob(0, 81.1, 6), mob(0, 61, 6), rider, eye);
		// x 4.4 and z 11.9 are still inside the corridor.
		class_1309 edge = mob(4.4, 64, 11.9);
		titan.triggerAbility(4);
		ticks(11);
		for (class_1309 entity : missed) {
			assertEquals(100.0F, entity.getHealth(), entity + " was hit");
			assertVelocity(0.0D, 0.0D, entity);
		}
		assertEquals(76.0F, edge.getHealth());
	}

	@Test
	void theImpactBreaksAtMost48BlocksAheadAndFlingsEveryFourth() {
		List<class_2338> wall = box(-3, 3, 64, 70, 1, 7);
		fill(wall);
		titan.triggerAbility(4);
		ticks(11);
		// Of the 343 wall blocks only 48 break, and 48 / 4 = 12 of them become debris.
		assertEquals(48, broken(wall));
		assertEquals(12, debris());
	}

	@Test
	void theImpactLeavesProtectedBlocksAndBreaksNothingWithoutTitanGriefing() {
		// With the titan at y 317, the stone at y 319 breaks but the one at y 320 is left.
		titan.method_5814(0, 317, 0);
		class_2338 kept = new class_2338(1, 320, 2);
		world.setBlockState(kept, STONE);
		world.setBlockState(new class_2338(0, 319, 2), new class_2680("chest", 2.5F, true, false));
		world.setBlockState(new class_2338(-1, 319, 2), new class_2680("bedrock", -1.0F, false, false));
		world.setBlockState(new class_2338(-2, 319, 2), new class_2680("stone", 1.5F, false, true));
		class_2338 broken = new class_2338(1, 319, 2);
		world.setBlockState(broken, STONE);
		titan.triggerAbility(4);
		ticks(11);
		assertTrue(world.method_8320(broken).method_26215());
		assertEquals(1, debris());
		for (int x = -2; x <= 0; x++) assertFalse(world.method_8320(new class_2338(x, 319, 2)).method_26215());
		assertEquals(STONE, world.method_8320(kept));

		AttackTitanEntity otherTitan = spawn(new AttackTitanEntity(world), 0, 64, 20);
		List<class_2338> wall = box(-1, 1, 66, 68, 22, 24);
		fill(wall);
		// With DannysAot.TITAN_GRIEFING off, the second titan's punch breaks none of the 3 × 3 × 3
		// = 27 blocks in its path.
		world.method_8450().set(DannysAot.TITAN_GRIEFING, false);
		otherTitan.triggerAbility(4);
		ticks(11);
		assertEquals(0, broken(wall));
	}

	@Test
	void aPunchedPureTitanIsRagdolledAndPushedAlongThePunchClearingItsPath() {
		PureTitanEntity pureTitan = pureTitan(0, 6, RAGDOLL_SEED);
		List<class_2338> wall = box(-3, 3, 64, 70, 12, 30);
		fill(wall);
		titan.triggerAbility(4);
		ticks(11);
		assertTrue(TitanTossManager.isRagdolled(pureTitan.method_5628()));
		assertVelocity(0.02D, 1.35D, pureTitan);
		long fragments = 0;
		for (int age = 2; age <= 28; age++) {
			long before = debris();
			ticks(1);
			// The push holds 1.35 through age 3, then shrinks linearly toward zero at age 28 with
			// a floor of 0.20. Age 4 gives 1.35 × 24/25 = 1.296, age 24 gives 0.216, and from age
			// 25 on the speed is 0.20.
			double speed = age <= 3 ? 1.35D : Math.max(0.20D, 1.35D * (1.0D - (age - 3) / 25.0D));
			assertVelocity(0.02D, speed, pureTitan);
			assertTrue(debris() - before <= 4, "at most 10 blocks a tick, a fragment every third");
		}
		assertEquals(48, broken(wall));
		assertEquals(14, debris(), "48 blocks broken give 16 fragments, capped at 14");
		pureTitan.method_18800(0, 0, 0);
		ticks(1);
		assertVelocity(0.0D, 0.0D, pureTitan);
	}

	@Test
	void aPureTitanMayBeBeheadedDroppedWhenDeadOrKnockedBackWithoutARagdoll() {
		PureTitanEntity beheaded = pureTitan(-3, 6, HEADSHOT_SEED);
		PureTitanEntity down = pureTitan(3, 6, RAGDOLL_SEED);
		// Holding and then releasing puts this titan in the toss manager's ragdoll before the
		// punch, so it is already down. The punch damages it and knocks it 1.35 forward and 0.08
		// up, the same lift the other targets get, instead of ragdolling it.
		TitanTossManager.markHeld(down);
		TitanTossManager.release(down);
		PureTitanEntity dying = pureTitan(0, 8, RAGDOLL_SEED);
		titan.triggerAbility(4);
		ticks(11);
		assertTrue(Decapitation.isBeheaded(beheaded));
		assertFalse(beheaded.method_5805());
		assertEquals(155.0F, down.getHealth());
		assertVelocity(0.08D, 1.35D, down);
		assertTrue(TitanTossManager.isRagdolled(dying.method_5628()));
		// Once dead, the ragdolled titan no longer gets the push, so its zeroed velocity stays
		// zero.
		dying.setHealth(0.0F);
		dying.method_18800(0, 0, 0);
		ticks(1);
		assertVelocity(0.0D, 0.0D, dying);
	}
}
