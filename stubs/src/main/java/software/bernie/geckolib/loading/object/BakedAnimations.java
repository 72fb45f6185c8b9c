package software.bernie.geckolib.loading.object;

import java.util.Map;

import software.bernie.geckolib.animation.Animation;

/**
 * Stand-in for GeckoLib's BakedAnimations: the clips of one animation file by name.
 */
public record BakedAnimations(Map<String, Animation> animations) {
}
