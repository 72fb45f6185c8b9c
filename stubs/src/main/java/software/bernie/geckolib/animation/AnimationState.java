package software.bernie.geckolib.animation;

/**
 * Stand-in for GeckoLib's AnimationState: what a controller hands its predicate, and the animation
 * the predicate set on it.
 */
public class AnimationState<T> {
	private final T animatable;
	private RawAnimation animation;

	public AnimationState(T animatable) {
		this.animatable = animatable;
	}

	public T getAnimatable() {
		return animatable;
	}

	public PlayState setAndContinue(RawAnimation animation) {
		this.animation = animation;
		return PlayState.CONTINUE;
	}

	public RawAnimation getAnimation() {
		return animation;
	}
}
