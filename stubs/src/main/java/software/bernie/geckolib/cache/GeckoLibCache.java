package software.bernie.geckolib.cache;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * Stand-in for GeckoLib's cache: a reload bakes every animations/*.animation.json resource (clip
 * names and lengths) and swaps the baked map in on the game executor.
 */
public final class GeckoLibCache {
	private static Map<class_2960, BakedAnimations> bakedAnimations = new HashMap<>();

	private GeckoLibCache() {}

	public static Map<class_2960, BakedAnimations> getBakedAnimations() {
		return bakedAnimations;
	}

	/**
	 * The synchronizer and both profilers are ignored, so baking is not held at the reload barrier
	 * as in GeckoLib, and nothing is profiled.
	 */
	public static CompletableFuture<Void> reload(Object synchronizer, class_3300 resourceManager, Object preparationsProfiler,
		Object reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
		return CompletableFuture.supplyAsync(() -> bake(resourceManager), backgroundExecutor)
			.thenAcceptAsync(baked -> bakedAnimations = baked, gameExecutor);
	}

	private static Map<class_2960, BakedAnimations> bake(class_3300 resourceManager) {
		Map<class_2960, BakedAnimations> baked = new HashMap<>();
		try {
			for (Map.Entry<class_2960, Path> file : resourceManager.findResources("animations", ".animation.json").entrySet()) {
				JsonObject clips = JsonParser.parseString(Files.readString(file.getValue())).getAsJsonObject().getAsJsonObject("animations");
				Map<String, Animation> animations = new HashMap<>();
				for (String name : clips.keySet()) {
					double seconds = clips.getAsJsonObject(name).get("animation_length").getAsDouble();
					animations.put(name, new Animation(name, seconds * 20.0D));
				}
				baked.put(file.getKey(), new BakedAnimations(animations));
			}
		} catch (Exception exception) {
			throw new CompletionException(exception);
		}
		return baked;
	}
}
