package software.bernie.geckolib.animation;

/**
 * Stand-in for GeckoLib's PlayState: what a controller's predicate answers.
 */
public enum PlayState {
	CONTINUE,
	STOP
}
