/*
 * Manages audio focus, ringing, volume and output routing for calls through one process-wide
 * instance. A caller claims the device with audioDeviceOccupy for a purpose (call, ring or voice
 * message). That requests transient focus on a matching stream and, for calls and voice messages,
 * picks an output through updateAudioRoutingPolicy; audioDeviceResume gives focus back. The fields
 * audioDeviceOccupid, currentStreamType, currentOccupidfor and currentAudioRouting carry that
 * state between these methods, the focus listener and the volume methods. The instance also
 * receives headset plug broadcasts and forwards them to the UI until unregisterAudioBroadcast is
 * called.
 */
package org.webrtc.voiceengine;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.gl.softphone.UGoManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.ugo.USDKUGOServiceImpl;

@TargetApi(11)
public final class AudioDeviceManager extends BroadcastReceiver{
	private static final String TAG = "AudioDeviceManager";
		
	/**
	 * Purposes accepted by audioDeviceOccupy and setupAudioRouting; each one decides the stream
	 * type and whether the output route is recomputed.
	 */
	public static final int USE_FOR_CALL = 0;
    public static final int USE_FOR_RING =  1;
    public static final int USE_FOR_VOICE_MSG = 2;

	private static AudioDeviceManager mAudioDeviceManager;     
	
	/**
	 * Routes stored in currentAudioRouting; audioDeviceResume checks for ROUTE_TO_BT_HEADSET to
	 * turn SCO off.
	 */
	public static final int ROUTE_TO_EARPIECE = 0;
	public static final int ROUTE_TO_SPEAKER = 1;    
	public static final int ROUTE_TO_WIRED_HEADSET = 2;
	public static final int ROUTE_TO_BT_HEADSET = 3;
	
    /**
     * Synchronized, so two threads cannot each build an instance and register the receiver twice.
     */
    public static synchronized AudioDeviceManager getInstance() 
    {
    	if (null == mAudioDeviceManager)
    	{
    		mAudioDeviceManager = new AudioDeviceManager();
    	}
        
        return mAudioDeviceManager;
    }
    
    /**
     * USDKCallClient must already hold a context, because the ringer, the AudioManager and the
     * receiver registration all use it.
     */
    private AudioDeviceManager() 
    {
        mContext = USDKCallClient.getInstance().getContext();
        
        ringer = new AudioRinger(mContext);
        
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        
        AudioBluetooth.getInstance().initBluetooth();
        
        IntentFilter mAudioIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);        
        
        mAudioIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(this, mAudioIntentFilter);        
        isRegisterBroastcast = true;
        // -1 marks that no purpose has been claimed and no route chosen yet.
        currentOccupidfor = -1;
        currentAudioRouting = -1;
    } 
    
	public void init()
	{
	}
	    
    /**
     * A call uses the configured stream, ringing uses STREAM_RING, a voice message uses
     * STREAM_VOICE_CALL, and any other value keeps STREAM_MUSIC. If focus is already held on the
     * same stream, nothing happens. On a different stream, focus is released and requested again.
     * For example, if calls are configured to stream 0 and ringing then starts, stream 2 differs,
     * so focus is dropped and re-requested for STREAM_RING.
     */
    public void audioDeviceOccupy(int occupyFor)
    {    	
    	int streamType = AudioManager.STREAM_MUSIC;
    	    	
    	switch (occupyFor)
		{
			case USE_FOR_CALL:
				streamType = getConfigedStreamType();
				break;
			case USE_FOR_RING:
				streamType = AudioManager.STREAM_RING;
				break;
			case USE_FOR_VOICE_MSG:
				streamType = AudioManager.STREAM_VOICE_CALL;
				break;
		}
    	
        if (audioDeviceOccupid == false)
        {
        	int ret = mAudioManager.requestAudioFocus(mFocusChangeListener, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // State and routing change only on a grant. On refusal the flag stays false, so a later
            // call asks again.
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == ret)
            {
                Log.d(TAG, "Focus Occupy " + Integer.toString(streamType));
                audioDeviceOccupid = true;
                currentStreamType = streamType;
                currentOccupidfor = occupyFor;
                
                setupAudioRouting(occupyFor);
            }
            else
            {
                Log.d(TAG, "Focus request " + Integer.toString(streamType) + " error");
            }
        }
        else if ( currentStreamType != streamType)
        {
        	Log.d(TAG, "Focus change " + Integer.toString(currentStreamType) + " to " + Integer.toString(streamType));
        	// Releasing clears the flag, so the recursive call takes the request branch and goes
        	// only one level deep.
        	audioDeviceResume();
        	audioDeviceOccupy(occupyFor);
        }
    }

    /**
     * Acts only while focus is held, so a repeated call does nothing. SCO is turned off only when
     * the last chosen route was the Bluetooth headset; currentAudioRouting itself keeps its value.
     */
    public void audioDeviceResume()
    {
        if (audioDeviceOccupid == true)
        {
            Log.d(TAG, "Focus release " + Integer.toString(currentStreamType));
            mAudioManager.abandonAudioFocus(mFocusChangeListener);

            audioDeviceOccupid = false;
            if (ROUTE_TO_BT_HEADSET == currentAudioRouting)
            {
            	AudioBluetooth.getInstance().disableBluetoothSCO();
            }
        }
    }
    /**
     * False does nothing. Focus is claimed for ringing before the ringer starts, and a ringer that
     * is already ringing is not restarted.
     */
    public void startRing(boolean bStart)
    {
    	if (bStart)
    	{
    		audioDeviceOccupy(USE_FOR_RING);
    		if (ringer != null) 
            {
                if (ringer.isRinging()) return;
                ringer.ring(null, null, true, true);
            }
    	}
    }
    /**
     * Focus is always released, but the ringer stops only when bAlways is true; with false, any
     * ringing goes on.
     */
    public void stopRing(boolean bAlways)
    {
    	audioDeviceResume();
    	if (bAlways)
    	{
    		if (null != ringer)
	   	    {
	   	        if (true == ringer.isRinging() )
	   	        {
	   	            ringer.stopRing();
	   	        }
	   	    }
    	}
    }
    public void startPlayAudioFile()
    {
    }
    
    public void stopPlayAudioFile()
    {
    }
    
    /**
     * Adjusts the stream that focus was last granted for, and only while focus is held;
     * FLAG_SHOW_UI shows the system volume panel.
     */
    public void raiseUpVolumeScaled()
    {
    	if (true == audioDeviceOccupid)
    	{
            if (mAudioManager != null)
            {
                mAudioManager.adjustStreamVolume(currentStreamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                Log.d(TAG, "Volume +");
            } 
    	}
    }
    
    public void turnDownVolumeScaled()
    {
    	if (true == audioDeviceOccupid)
    	{
            if (mAudioManager != null)
            {
                mAudioManager.adjustStreamVolume(currentStreamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                Log.d(TAG, "Volume -");
            }
    	}
    }
    
    private AudioManager mAudioManager = null;
    private boolean audioDeviceOccupid = false;
    private AudioRinger ringer = null;   
    
    private Context mContext = null;
    private int currentStreamType = AudioManager.STREAM_MUSIC;
    private int currentOccupidfor;
    private int currentAudioRouting;
    
    /**AUDIOFOCUS_GAIN：  获取音频焦点永久地。 
    0 或更高负数的返回值：
        AUDIOFOCUS_LOSS：  失去音频焦点永久地。
        AUDIOFOCUS_LOSS_TRANSIENT：已经失去音频焦点的暂时性，最终肯定会回来。比如应用停止播放媒体，并希望在结束的时候继续。
        AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK：虽然这一选择并不丢失，你应该停止播放音频暂时。而且因为声音可以听到，你也可以退低音量 置为正常。*/
    private AudioManager.OnAudioFocusChangeListener mFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() 
    {
            
        // Only a permanent loss acts. The flag is cleared so that audioDeviceOccupy issues a fresh
        // request for the last purpose instead of returning early. Gains and transient losses are
        // only logged.
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(TAG, "Focus aquaired");
                    break;
                    
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d(TAG, "Focus Loss AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                    
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d(TAG, "Focus Loss AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                    
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d(TAG, "Focus Loss AUDIOFOCUS_LOSS");
                    if (audioDeviceOccupid == true)
                    {
                        audioDeviceOccupid = false;
                        
                        //still need this audio device
                        audioDeviceOccupy(currentOccupidfor); 
                    }
                    break;
                    
                default:
                    break;
            }
        }
    };
    
    /**
     * Swaps 0 and 1 and passes other values through. Config 0 gives 1 (STREAM_SYSTEM), config 1
     * gives 0 (STREAM_VOICE_CALL), and config 3 stays 3 (STREAM_MUSIC).
     */
    private int getConfigedStreamType()
    {
    	int streamType = 0;    	
    	int playStreamType = AudioDeviceParam.getInstance().getPlayStreamType();
    	
    	switch (playStreamType)
		{
			case 0:
				streamType = 1;
				break;
			case 1:
				streamType = 0;
				break;
			default:
				streamType = playStreamType;
				break;
		}

    	return streamType;
    }
    
    private boolean isRegisterBroastcast = false;
    /**
     * The flag stops a second call from unregistering a receiver that is no longer registered,
     * which would throw.
     */
    public void unregisterAudioBroadcast()
    {
    	if (true == isRegisterBroastcast)
    	{
    		isRegisterBroastcast = false;
    		mContext.unregisterReceiver(this);
    	}
    }
    
    /**
     * State 0 (unplugged) and state 1 (plugged) each go to the UI as separate events. A missing
     * state extra falls to the default and is only logged. Becoming noisy is only logged, so the
     * output is not changed here.
     */
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	String action = intent.getAction();

        if (action.equals(Intent.ACTION_HEADSET_PLUG)) 
        {
            int state = intent.getIntExtra("state", -1);
            switch (state) 
            {
                case 0:
                	Logger.debug(USDKUGOServiceImpl.TAG, "耳机已拔出");
                	USDKUGOServiceImpl.getInstance().distributeUiEvent(USDKUGOServiceImpl.EVENT_HEADSET_PLUG_OUT,null);
                    Log.d(TAG, "Headset is unplugged");                    
                    break;

                case 1:
                	Logger.debug(USDKUGOServiceImpl.TAG, "耳机已插入");
                	USDKUGOServiceImpl.getInstance().distributeUiEvent(USDKUGOServiceImpl.EVENT_HEADSET_PLUG_IN,null);
                    
                    Log.d(TAG, "Headset is plugged, shut down louadspeak if need");
                    break;

                default:
                	 Log.d(TAG, "I have no idea what the headset state is");
                	 break;
              
            }
        }
        
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) 
        {
            Log.d(TAG, "BecomeNoisy Happen");
        }
        
    }
    /**
     * Calls and voice messages pick a route without forcing the speaker; ringing keeps whatever
     * output is active.
     */
    public void setupAudioRouting(int useFor)
    {
    	switch (useFor)
		{
			case USE_FOR_CALL:
			case USE_FOR_VOICE_MSG:
				updateAudioRoutingPolicy(false);
				break;
			default:
				break;
		}
    	
    }
    
    public Boolean isBluetoothHeadsetOn()
    {
    	if ((true == AudioBluetooth.getInstance().isConnectedAndAvalibleForSCO()) 
    			&& (true == AudioBluetooth.getInstance().isCurrentDeviceCompatible()))
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    public Boolean tryRouteAudioToBluetoothHeadset()
    {
    	return AudioBluetooth.getInstance().routeAudioToBluetooth();
    }
    
    /**
     * With forceSpeakerOn, if the speaker is already on, nothing changes, not even
     * currentAudioRouting. Otherwise any SCO link is stopped first and the engine is then switched
     * to hands-free. Without forceSpeakerOn, hands-free is switched off if it is on, and the route
     * is chosen in this order: wired headset, then a Bluetooth headset that accepts the route,
     * then the earpiece. For example, with a wired headset plugged in and Bluetooth connected, the
     * wired headset wins and Bluetooth is never tried.
     */
    public void updateAudioRoutingPolicy(final Boolean forceSpeakerOn)
    {
    	Logger.infoWithTag(USDKCallClient.TAG_USDK, "设置外放 forceSpeakerOn ="+forceSpeakerOn);
        boolean isSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
        if (true == forceSpeakerOn) 
        {
            if(!isSpeakerphoneOn)
            {
            	if (mAudioManager.isBluetoothScoOn())
            	{
                    mAudioManager.stopBluetoothSco();
                    mAudioManager.setBluetoothScoOn(false);
                    Log.d(TAG, "stop Bluetooth sco for speakerOn");
            	}
            	UGoManager.getInstance().setUGoSetSpeakerHandfree(true);
            	
            	currentAudioRouting = ROUTE_TO_SPEAKER;
            	
                Log.d(TAG, "update_routing: to speaker");
            }
        } 
        else 
        {
            if (true == isSpeakerphoneOn)
            {
            	UGoManager.getInstance().setUGoSetSpeakerHandfree(false);
            }
            if (mAudioManager.isWiredHeadsetOn())
            {
            	currentAudioRouting = ROUTE_TO_WIRED_HEADSET;
            	Log.d(TAG, "update_routing: to wired headset");
            }
             else if (getInstance().isBluetoothHeadsetOn()) 
            {
            	if (getInstance().tryRouteAudioToBluetoothHeadset())
            	{
            		if (true == isSpeakerphoneOn)
                    {
            			UGoManager.getInstance().setUGoSetSpeakerHandfree(false);
                    }            		
            		currentAudioRouting = ROUTE_TO_BT_HEADSET;
            		Log.d(TAG, "update_routing: to bluetooth headset" + String.valueOf(mAudioManager.getMode()));
            	}
            	else
            	{
                	currentAudioRouting = ROUTE_TO_EARPIECE;
                	Log.d(TAG, "update_routing: to earpiece");
            	}
            } 
            else
            {
            	currentAudioRouting = ROUTE_TO_EARPIECE;
            	Log.d(TAG, "update_routing: to earpiece");
            }
        }
    }    
}
