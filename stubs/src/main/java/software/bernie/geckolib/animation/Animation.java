package software.bernie.geckolib.animation;

/**
 * Stand-in for GeckoLib's baked clip: its name and length in ticks.
 */
public record Animation(String name, double length) {
}
