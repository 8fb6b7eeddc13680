/*
 * Turns accelerometer readings into shake events. start registers this object for the default
 * accelerometer at UI rate, and each reading is checked against a threshold. A hit vibrates the
 * phone, beeps when the shake-sound setting is on, and calls the OnShakeListener, so set a
 * listener before start. nextShakeTime holds the earliest elapsed-realtime millisecond at which a
 * new shake may count, and stop unregisters the sensor.
 */
package com.dg11185.nearshop.mode;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;
import android.os.Vibrator;

import com.dg11185.nearshop.MainApp;
import com.dg11185.nearshop.data.SettingData;

/** 摇一摇: 加速度(去掉重力)超过阈值即为一次摇动, 两次摇动至少间隔2秒 */
public class ShakeMode implements SensorEventListener {
	private static final float SHAKE_THRESHOLD = 12f;
	private static final long SHAKE_INTERVAL = 2000;

	private final SensorManager sensorManager;
	private final Vibrator vibrator;
	/**
	 * Volume 80 is on ToneGenerator's 0 to 100 scale, and one generator is kept for the object's
	 * lifetime.
	 */
	private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
	private OnShakeListener listener;
	private long nextShakeTime;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeMode() {
		Context context = MainApp.getContext();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	public void start() {
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	/** 震动, 按设置播放提示音, 并通知监听者 */
	public void onShake() {
		vibrator.vibrate(300);
		if(SettingData.getInstance().isShakeSound) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
		}
		listener.onShake();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The vector length minus standard gravity is near zero when the phone lies still; a
		// reading of (20, 5, 10) has length about 22.9, leaving about 13.1, which is above the
		// threshold of 12.
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = SystemClock.elapsedRealtime();
		if(Math.abs(force) > SHAKE_THRESHOLD && now >= nextShakeTime) {
			// The next allowed time is set before onShake runs, so readings in the following 2000
			// ms are ignored; since it starts at 0, the first reading above the threshold counts.
			nextShakeTime = now + SHAKE_INTERVAL;
			onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
