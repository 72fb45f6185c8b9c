package host;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Stand-in for Fabric Loader's part, as a java agent: boots the real Mixin with the host's service,
 * adds the mixin configs that every fabric.mod.json on the class path lists (client ones only on
 * the client side, the default; -Dhost.side=server for a dedicated server), applies them to classes
 * as they load and then calls each main entrypoint once.
 */
public final class Agent {
	private static final Logger LOGGER = LoggerFactory.getLogger("host");

	private Agent() {}

	static String side() {
		return System.getProperty("host.side", "client");
	}

	public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
		System.setProperty("mixin.service", MixinHostService.class.getName());
		MixinBootstrap.init();
		List<JsonObject> mods = new ArrayList<>();
		for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				mods.add(JsonParser.parseReader(reader).getAsJsonObject());
			}
		}
		for (JsonObject mod : mods) {
			// A fabric.mod.json without a mixins array throws here, unlike Fabric Loader, where
			// that field is optional.
			for (JsonElement entry : mod.getAsJsonArray("mixins")) {
				JsonObject config = entry.isJsonObject() ? entry.getAsJsonObject() : new JsonObject();
				String name = entry.isJsonObject() ? config.get("config").getAsString() : entry.getAsString();
				String environment = config.has("environment") ? config.get("environment").getAsString() : "*";
				if (environment.equals("*") || environment.equals(side())) {
					Mixins.addConfiguration(name);
					LOGGER.info("Added mixin config {} of {}", name, mod.get("id").getAsString());
				}
			}
		}
		// Without these two phases Mixin selects no config and silently applies nothing.
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		instrumentation.addTransformer(new ClassFileTransformer() {
			@Override
			public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
				if (className == null || className.startsWith("org/spongepowered/") || className.startsWith("org/objectweb/asm/")
					|| className.startsWith("host/")) return null;
				String name = className.replace('/', '.');
				MixinHostService.LOADED.add(name);
				try {
					byte[] transformed = MixinHostService.transformer.transformClassBytes(name, name, bytes);
					return transformed == bytes ? null : transformed;
				} catch (Throwable failure) {
					// The JVM would load the class unmixed; a cut class file makes the failure loud.
					failure.printStackTrace();
					return Arrays.copyOf(bytes, 10);
				}
			}
		});
		// Only main entrypoints run, on either side; Fabric Loader also runs the client
		// entrypoints on the client.
		for (JsonObject mod : mods) {
			if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has("main")) continue;
			for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
				((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
			}
		}
	}
}
