/*
 * Counts end-of-server-tick listeners whose class name starts with HeavyPunchPureTitanRagdoll's
 * name. One such listener already exists when the test starts, and a second onInitialize of
 * DannysAOTSound must not add another.
 */
package overhaul.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.junit.jupiter.api.Test;

class ModStartTest {
	private static List<ServerTickEvents.EndTick> ragdollHandlers() {
		return ServerTickEvents.END_SERVER_TICK.listeners().stream()
			.filter(listener -> listener.getClass().getName().startsWith(HeavyPunchPureTitanRagdoll.class.getName()))
			.toList();
	}

	@Test
	void theHostStartsTheModWhichRegistersItsRagdollHandlerOnce() {
		assertEquals(1, ragdollHandlers().size());
		new DannysAOTSound().onInitialize();
		assertEquals(1, ragdollHandlers().size());
	}
}
