package unique.packagename.calling;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Proximity sensor of the call screen: while enabled, a change between near and far runs the
 * given action, which blanks or restores the screen from the near flag.
 */
final class ScreenManager implements SensorEventListener {

	private final SensorManager sensorManager;
	private final Sensor proximitySensor;
	private final Runnable onChange;
	private boolean enabled = false;
	private boolean sensorNear = false;

	/**
	 * True while enabled and something is near the screen.
	 */
	boolean near = false;

	private ScreenManager(Context context, Runnable onChange) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.proximitySensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
		this.onChange = onChange;
	}

	static ScreenManager create(Context context, Runnable onChange) {
		return new ScreenManager(context, onChange);
	}

	void enable() {
		if (enabled || proximitySensor == null) {
			return;
		}
		enabled = true;
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Stops listening; a screen blanked by the sensor is restored.
	 */
	void disable() {
		if (!enabled) {
			return;
		}
		enabled = false;
		sensorManager.unregisterListener(this);
		sensorNear = false;
		if (near) {
			onChange.run();
		}
	}

	/**
	 * Brings the near flag up to date with the last reading.
	 */
	void refresh() {
		near = enabled && sensorNear;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		boolean isNear = event.values[0] < Math.min(event.sensor.getMaximumRange(), 5f);
		if (isNear != sensorNear) {
			sensorNear = isNear;
			onChange.run();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
