/*
 * Sets the synced attack state of a client-side titan by hand and reads which clip each GeckoLib
 * predicate picks. It then runs GeckoLib's resource reload on the current thread against a chosen
 * class loader and reads the clips baked for the titan's animation file.
 */
package overhaul.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import daot.AttackTitanEntity;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.loading.object.BakedAnimations;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client jobs: the two predicates as GeckoLib's controllers call them on a client titan that
 * the server reports in attack 12, and GeckoLib's resource reload.
 */
class HeavyPunchClientTest {
	private static final String NATIVE_ANIMATIONS = "assets/dannys-aot/animations/attacktitan2.animation.json";
	/**
	 * These are the clips that the file holds on its own; the punch's heavy1 is not among them.
	 */
	private static final Set<String> NATIVE_CLIPS = Set.of("idle", "walk", "roar", "attack1", "attack4");

	/**
	 * The true flag gives a client world, where triggerAbility does nothing, so attack() writes
	 * the attack number and flag directly.
	 */
	private final AttackTitanEntity titan = new AttackTitanEntity(new class_1937(true));

	private void attack(int number) {
		titan.setAttackNumber(number);
		titan.setTitanAttacking(true);
	}

	private String action() {
		AnimationState<AttackTitanEntity> state = new AnimationState<>(titan);
		assertEquals(PlayState.CONTINUE, titan.actionPredicate(state));
		return state.getAnimation().toString();
	}

	/**
	 * Both executors are Runnable::run, so the reload runs on this thread and join() returns once
	 * it is done; the returned map is keyed by clip name.
	 */
	private static Map<String, ?> reload(ClassLoader resources) {
		GeckoLibCache.reload(null, new class_3300(resources), null, null, Runnable::run, Runnable::run).join();
		BakedAnimations baked = GeckoLibCache.getBakedAnimations().get(new class_2960("dannys-aot", "animations/attacktitan2.animation.json"));
		return baked.animations();
	}

	@Test
	void theActionControllerHoldsHeavy1DuringAttack12() {
		attack(12);
		// The titan's own predicate would name "attack" plus the number, that is attack12; the
		// mixed-in titan plays heavy1 instead.
		assertEquals("heavy1 (hold on last frame)", action());
	}

	@Test
	void aBlockingStateOrAnotherAttackKeepsTheTitanModsAnimation() {
		attack(12);
		// Roaring is checked before the attack, so roar wins even during attack 12.
		titan.roaring = true;
		assertEquals("roar (hold on last frame)", action());
		titan.roaring = false;
		attack(4);
		assertEquals("attack4 (hold on last frame)", action());
	}

	@Test
	void movementStopsDuringAttack12AndRunsOtherwise() {
		// A z speed of 0.3 has a squared length of 0.09, which is above the 1.0E-4 that counts as
		// moving, so walk plays until attack 12 stops the controller.
		titan.method_18800(0.0D, 0.0D, 0.3D);
		attack(4);
		AnimationState<AttackTitanEntity> state = new AnimationState<>(titan);
		assertEquals(PlayState.CONTINUE, titan.movementPredicate(state));
		assertEquals("walk (loop)", state.getAnimation().toString());
		attack(12);
		assertEquals(PlayState.STOP, titan.movementPredicate(new AnimationState<>(titan)));
	}

	@Test
	void aReloadAddsHeavy1BesideTheNativeClips() {
		Map<String, ?> clips = reload(getClass().getClassLoader());
		assertEquals(Set.of("idle", "walk", "roar", "attack1", "attack4", "heavy1"), clips.keySet());
		// The length of 28 matches the 28 animation ticks that ability 4 sets on the server.
		assertEquals("Animation[name=heavy1, length=28.0]", clips.get("heavy1").toString());
	}

	@Test
	void aReloadWithoutTheHeavyPunchClipChangesNothing(@TempDir Path pack) throws Exception {
		Path copy = pack.resolve(NATIVE_ANIMATIONS);
		Files.createDirectories(copy.getParent());
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(NATIVE_ANIMATIONS)) {
			Files.copy(in, copy);
		}
		// With a null parent, this loader sees only the temporary pack, which holds the native
		// file without heavy1.
		try (URLClassLoader resources = new URLClassLoader(new URL[] { pack.toUri().toURL() }, null)) {
			assertEquals(NATIVE_CLIPS, reload(resources).keySet());
		}
	}
}
