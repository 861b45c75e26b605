/*
 * Process-wide singleton wrapping AudioManager for Bluetooth headset SCO audio. initBluetooth()
 * must run after the call client has a context. Until then the manager is null: both checks report
 * false and routing does nothing.
 */
package org.webrtc.voiceengine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import com.yx.ytx.call.client.USDKCallClient;

/**
 * Bluetooth headset audio (SCO) for calls.
 */
public class AudioBluetooth {
    private static final AudioBluetooth INSTANCE = new AudioBluetooth();
    private AudioManager audioManager;

    public static AudioBluetooth getInstance() {
        return INSTANCE;
    }

    public void initBluetooth() {
        Context context = USDKCallClient.getInstance().getContext();
        if (context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Returns true only when the adapter exists and is enabled, a headset is connected on the
     * headset profile, and SCO is available off-call. Any exception on the way yields false.
     */
    public boolean isConnectedAndAvalibleForSCO() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                    && audioManager != null && audioManager.isBluetoothScoAvailableOffCall();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isCurrentDeviceCompatible() {
        return audioManager != null;
    }

    /**
     * Asks for SCO and then turns it on. The returned true only means both requests were made,
     * because startBluetoothSco sets up the link asynchronously.
     */
    public Boolean routeAudioToBluetooth() {
        if (audioManager == null) {
            return false;
        }
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        return true;
    }

    /**
     * Undoes routeAudioToBluetooth in the reverse order, turning SCO off before stopping it.
     */
    public void disableBluetoothSCO() {
        if (audioManager != null) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }
}
