/*
 * Links the device proximity sensor to a set of registered activities and to an audio-routing
 * callback. A lazily created shared instance keeps the activity set. The first activity added
 * registers a sensor listener and creates a proximity screen-off wake lock. Each reading is
 * classified as near or far and pushed to every registered activity, which toggles fullscreen and
 * the wake lock. Removing the last activity unregisters the listener and releases the lock. A
 * second, independent listener sends each near/far reading to a context that implements
 * AutoCutoverTrumpetInterface.
 */
package org.webrtc.voiceengine;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.DeviceInfoUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LinphoneManager {
    public static LinphoneManager instance = null;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LinphoneManager getInstance(){
        if (instance == null){
            instance = new LinphoneManager();
        }
        return instance;
    }
    private static final String TAG = "LinphoneManager";
    private Set<Activity> sProximityDependentActivities = new HashSet();
    private SensorEventListener sProximitySensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // Events with a zero timestamp are ignored, so they neither change the stored state
            // nor reach any activity.
            if (event.timestamp != 0L) {
                Boolean isNearby = LinphoneManager.this.isProximitySensorNearby(event);
                // The last reading is kept so an activity registered later can start in the near
                // state straight away.
                LinphoneManager.this.sLastProximitySensorValueNearby = isNearby.booleanValue();
                LinphoneManager.this.proximityNearbyChanged(isNearby.booleanValue());
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private boolean sLastProximitySensorValueNearby;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private boolean mProximitySensorForAudio = false;

    /**
     * The cut-off depends on the sensor's maximum range. With a range of 1023 or more, readings
     * below 4.001 count as near. With a range from 255 up to 1023, only a reading of 0 or less is
     * near. For smaller ranges the cut-off is the lower of 4.001 and the range. For example, a
     * binary sensor with range 1 gets a threshold of 1, so a reading of 0 is near and a reading of
     * 1 is far.
     */
    public Boolean isProximitySensorNearby(SensorEvent event) {
        float threshold = 4.001F;
        float distanceInCm = event.values[0];
        float maxDistanceInCm = event.sensor.getMaximumRange();
        if (maxDistanceInCm >= 1023.0F) {
            return Boolean.valueOf(distanceInCm < threshold);
        } else {
            if (maxDistanceInCm >= 255.0F) {
                return Boolean.valueOf(distanceInCm <= 0.0F);
            } else {
                if (maxDistanceInCm <= threshold) {
                    threshold = maxDistanceInCm;
                }

                return Boolean.valueOf(distanceInCm < threshold);
            }
        }
    }

    /**
     * Requires wakeLock to have been created by startProximitySensorForActivity and the content
     * view to have at least one child.
     */
    private void simulateProximitySensorNearby(Activity activity, boolean isNearby) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        ViewGroup mContentView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        View mChildView = mContentView.getChildAt(0);
        if (isNearby) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // The isHeld guard keeps repeated near readings from acquiring the lock more than
            // once.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            params.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mChildView.setVisibility(View.VISIBLE);
            // With reference counting off, a single release drops the lock no matter how often it
            // was acquired.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();

        }
        // Changes to params only take effect once they are written back to the window here.
        window.setAttributes(params);
    }

    private void proximityNearbyChanged(boolean value) {
        Iterator iterator = this.sProximityDependentActivities.iterator();
        while (iterator.hasNext()) {
            Activity activity = (Activity) iterator.next();
            this.simulateProximitySensorNearby(activity, value);
        }
    }

    public synchronized void startProximitySensorForActivity(Activity activity) {
        // s2 on API 17 skips the proximity sensor
        if (DeviceInfoUtils.getUrlEncodedModel() == null || !DeviceInfoUtils.getUrlEncodedModel().equals("s2") || Build.VERSION.SDK_INT != 17) {
            try {
                if (!this.sProximityDependentActivities.contains(activity)) {
                    // Only the first activity registers the listener and creates the wake lock;
                    // later activities share both. If the device has no proximity sensor, the wake
                    // lock is still created but no readings ever arrive.
                    if (this.sProximityDependentActivities.isEmpty()) {
                        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                        Sensor proximitySensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                        if (proximitySensor != null) {
                            sm.registerListener(this.sProximitySensorListener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
                        }
                        powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);// 电源管理对象
                        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "UXINSDKPOWER");
                    } else if (this.sLastProximitySensorValueNearby) {
                        this.simulateProximitySensorNearby(activity, true);
                    }
                    this.sProximityDependentActivities.add(activity);
                }
            } catch (Exception e) {
                Logger.error(TAG, "异常信息 e=" + e.getLocalizedMessage());

            }
        }
    }

    public synchronized void stopProximitySensorForActivity(Activity activity) {
        try {
            if (activity != null) {
                if (this.sProximityDependentActivities.contains(activity)) {
                    this.sProximityDependentActivities.remove(activity);
                    // The removed activity is set back to the far state first, so it is not left
                    // fullscreen.
                    this.simulateProximitySensorNearby(activity, false);
                    if (this.sProximityDependentActivities.isEmpty()) {
                        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                        wakeLock.release();
                        sm.unregisterListener(this.sProximitySensorListener);
                        // Resetting the flag means the next first registration does not copy a
                        // stale near state onto new activities.
                        this.sLastProximitySensorValueNearby = false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "异常信息 e=" + e.getLocalizedMessage());
        }
    }

    /**
     * 开始，关闭扬声器和上透听筒切换监听
     */
    public synchronized void startProximitySensorForAudio(Context context) {
        try {
            // The flag prevents a second registration while the audio listener is already active.
            if (context != null && !mProximitySensorForAudio) {
                SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                Sensor proximitySensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                if (proximitySensor != null) {
                    mProximitySensorForAudio = true;
                    // The context must implement AutoCutoverTrumpetInterface. A failed cast is
                    // caught below and only printed.
                    autoCutoverTrumpet = (AutoCutoverTrumpetInterface) context;
                    sm.registerListener(mProximitySensorForAudioListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by startProximitySensorForAudio and cleared by stopProximitySensorForAudio. The audio
     * listener reads it on every event.
     */
    private AutoCutoverTrumpetInterface autoCutoverTrumpet;//自动切换扬声器的内部接口

    /**
     * Does nothing unless the audio listener was started; the activity is used only to reach the
     * SensorManager.
     */
    public synchronized void stopProximitySensorForAudio(Activity activity) {
        if (mProximitySensorForAudio) {
            SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            sm.unregisterListener(mProximitySensorForAudioListener);
            mProximitySensorForAudio = false;
            autoCutoverTrumpet = null;
        }
    }

    /**
     * Uses the same near/far classification but keeps no state; each valid reading goes straight
     * to the callback, if one is set.
     */
    private SensorEventListener mProximitySensorForAudioListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.timestamp != 0L) {
                Boolean isNearby = LinphoneManager.this.isProximitySensorNearby(event);
                if (autoCutoverTrumpet != null) {
                    autoCutoverTrumpet.autoCutoverTrumpet(isNearby.booleanValue());
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
}
