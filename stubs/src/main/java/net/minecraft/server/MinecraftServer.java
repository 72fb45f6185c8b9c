package net.minecraft.server;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

/**
 * Stand-in for Minecraft's server: a tick ticks each entity of its world, drops the dead and then
 * fires Fabric API's END_SERVER_TICK.
 */
public class MinecraftServer {
	private final class_3218 world;

	public MinecraftServer(class_3218 world) {
		this.world = world;
	}

	public void tick() {
		for (class_1297 entity : List.copyOf(world.entities())) {
			entity.method_5773();
		}
		world.entities().removeIf(entity -> !entity.method_5805());
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}
}
