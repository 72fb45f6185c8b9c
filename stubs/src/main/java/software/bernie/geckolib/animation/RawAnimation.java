package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GeckoLib's RawAnimation: the clips a controller plays in order, each with how it
 * ends.
 */
public final class RawAnimation {
	private final List<String> stages = new ArrayList<>();

	private RawAnimation() {}

	public static RawAnimation begin() {
		return new RawAnimation();
	}

	public RawAnimation thenPlayAndHold(String animation) {
		stages.add(animation + " (hold on last frame)");
		return this;
	}

	public RawAnimation thenLoop(String animation) {
		stages.add(animation + " (loop)");
		return this;
	}

	@Override
	public String toString() {
		return String.join(", then ", stages);
	}
}
