package animation.model.rig.keyframe;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys in time order. The track loops over the time of its last key.
 */
public class KeyframeTrack {
	private List<Keyframe> keyframes = new ArrayList<Keyframe>();

	public void addKeyframe(Keyframe keyframe) {
		keyframes.add(keyframe);
	}

	/**
	 * The values at the given time (ms) since the track started.
	 */
	public float[] valuesAt(long time) {
		// An empty track throws here; a track needs at least one key.
		Keyframe first = keyframes.get(0);
		long length = keyframes.get(keyframes.size() - 1).time;
		// A last key at time 0 or earlier means no loop, which also keeps % from dividing by zero.
		// With 1000, time 2100 plays as 100.
		if (length > 0)
			time %= length;
		if (time <= first.time)
			return first.values.clone();
		for (int i = 1; i < keyframes.size(); i++) {
			Keyframe from = keyframes.get(i - 1), to = keyframes.get(i);
			if (time > to.time)
				continue;
			if (to.mode == 0)
				return (time < to.time ? from : to).values.clone();
			// From 0 at time 0 to 1 at time 200, time 100 gives t = 0.5 and value 0.5.
			float t = (float) (time - from.time) / (to.time - from.time);
			float[] values = new float[to.values.length];
			for (int j = 0; j < values.length; j++)
				values[j] = from.values[j] + (to.values[j] - from.values[j]) * t;
			return values;
		}
		// Reached only when the last key's time is not positive, so no modulo was taken.
		return keyframes.get(keyframes.size() - 1).values.clone();
	}
}
