/*
 * Adds the "heavy1" clip from a standalone animation resource into another resource's baked
 * animation set each time the animation cache reloads. The reload future is wrapped so the merge
 * runs only after baking completes. The merge finds both cache entries by key string, copies the
 * target's animation map, adds the clip, and stores a freshly built baked object under the
 * target's original key. Any missing piece logs a warning and leaves the cache unchanged, and
 * reflective failures are logged rather than thrown.
 */
package overhaul.mod.client.mixin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "software.bernie.geckolib.cache.GeckoLibCache", remap = false)
public abstract class GeckoLibAnimationMergeMixin {
    @Unique
    private static final Logger LOGGER = LoggerFactory.getLogger("attack-titan-heavy-punch/animation");

    @Inject(method = "reload", at = @At("RETURN"), cancellable = true, remap = false, require = 1)
    private static void mergeAfterReload(
        @Coerce Object first,
        @Coerce Object second,
        @Coerce Object third,
        @Coerce Object fourth,
        java.util.concurrent.Executor executor,
        java.util.concurrent.Executor completionExecutor,
        CallbackInfoReturnable<CompletableFuture<Void>> cir
    ) {
        // thenRun runs only if reload completes normally; an exceptional reload skips the merge
        // and passes the exception through the returned future.
        if (cir.getReturnValue() instanceof CompletableFuture<?> future) {
            cir.setReturnValue(future.thenRun(GeckoLibAnimationMergeMixin::mergeClip));
        }
    }

    @Unique
    private static void mergeClip() {
        try {
            Class<?> cacheClass = Class.forName("software.bernie.geckolib.cache.GeckoLibCache");
            Method getBakedAnimations = cacheClass.getMethod("getBakedAnimations");
            // getBakedAnimations is static, so it is invoked with a null receiver.
            Object value = getBakedAnimations.invoke(null);
            if (!(value instanceof Map<?, ?> rawCache)) {
                LOGGER.warn("GeckoLib animation cache was unavailable.");
                return;
            }
            @SuppressWarnings("unchecked")
            Map<Object, Object> cache = (Map<Object, Object>) rawCache;

            // Keys are matched by their string form in a linear scan, and the first equal key is
            // returned.
            Map.Entry<Object, Object> dannyEntry = findResource(
                cache,
                "dannys-aot:animations/attacktitan2.animation.json"
            );
            Map.Entry<Object, Object> sourceEntry = findResource(
                cache,
                "attack-titan-heavy-punch:animations/heavy_punch.animation.json"
            );
            if (dannyEntry == null || sourceEntry == null) {
                LOGGER.warn("Could not merge heavy1: Danny's animation resource or the standalone punch clip was not baked.");
                return;
            }

            Object dannyBakedAnimations = dannyEntry.getValue();
            Object sourceBakedAnimations = sourceEntry.getValue();
            // The accessor is looked up on the target's class and reused on the source; a source
            // of another class makes invoke throw, which the catch below logs.
            Method animations = dannyBakedAnimations.getClass().getMethod("animations");
            Map<?, ?> rawDannyAnimations = (Map<?, ?>) animations.invoke(dannyBakedAnimations);
            Map<?, ?> rawSourceAnimations = (Map<?, ?>) animations.invoke(sourceBakedAnimations);
            Object heavyAnimation = rawSourceAnimations.get("heavy1");
            if (heavyAnimation == null) {
                LOGGER.warn("The standalone animation resource did not contain heavy1.");
                return;
            }

            // Copying avoids mutating the original map; an existing "heavy1" key in the target
            // would be overwritten by the source clip.
            Map<Object, Object> merged = new HashMap<>(rawDannyAnimations);
            merged.put("heavy1", heavyAnimation);
            // Needs a public constructor taking a Map; the new instance replaces the old value
            // under the same key.
            Constructor<?> constructor = dannyBakedAnimations.getClass().getConstructor(Map.class);
            Object mergedBakedAnimations = constructor.newInstance(merged);
            cache.put(dannyEntry.getKey(), mergedBakedAnimations);
            LOGGER.info("Registered heavy1 into Danny's Attack Titan animation cache without replacing native clips.");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            LOGGER.error("Failed to merge the heavy-punch animation.", exception);
        }
    }

    @Unique
    private static Map.Entry<Object, Object> findResource(Map<Object, Object> cache, String expectedPath) {
        for (Map.Entry<Object, Object> entry : cache.entrySet()) {
            Object key = entry.getKey();
            // Null keys are skipped so toString is never called on them.
            if (key != null && expectedPath.equals(key.toString())) return entry;
        }
        return null;
    }
}
