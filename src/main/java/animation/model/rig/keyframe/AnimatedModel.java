package animation.model.rig.keyframe;

import com.threed.jpct.Object3D;

import java.util.ArrayList;
import java.util.List;

/**
 * A model under one root object whose parts are turned by their animators as time goes on.
 */
public class AnimatedModel {
	private Object3D root;
	private List<PartAnimator> animators = new ArrayList<PartAnimator>();
	/**
	 * The running total in ms, not the last step, is what every animator gets.
	 */
	private long time;

	public void setRoot(Object3D root) {
		this.root = root;
	}

	public Object3D getRoot() {
		return root;
	}

	public void addAnimator(PartAnimator animator) {
		animators.add(animator);
	}

	/**
	 * Plays every animator elapsed ms further.
	 */
	public void update(long elapsed) {
		// Elapsed times add up, so 16 then 16 plays the animators at 32.
		time += elapsed;
		for (PartAnimator animator : animators)
			animator.animate(time);
	}
}
