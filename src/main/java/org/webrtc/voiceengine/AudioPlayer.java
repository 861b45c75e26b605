/*
 * Plays call progress tones through the UGo engine. startPlayer runs player either on a new thread
 * or on the caller's thread. player picks the tone bytes by reason code and hands them to the
 * engine as an in-memory file. Each tone is read from a raw resource once and cached in a static
 * field.
 */
package org.webrtc.voiceengine;

import android.content.Context;
import android.media.AudioManager;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.ResourceFinder;

import java.io.IOException;
import java.io.InputStream;

public class AudioPlayer {
	private static AudioPlayer audioPlayer;
	private AudioManager mAudioManager;
	private static String TAG = "AudioPlayer";
	/**
	 * Later calls reuse the first instance and ignore the context they pass.
	 */
	public static AudioPlayer getInstance(Context mContext) {
		if (audioPlayer == null) {
			audioPlayer = new AudioPlayer(mContext);
		}
		return audioPlayer;
	}

	public AudioPlayer(Context mContext) {
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * With isNewThread true, the resource read and the engine call run off the caller's thread;
	 * the first play of each tone reads the resource.
	 */
	public void startPlayer(final Context mContext, final int reason, boolean isNewThread) {
		if (isNewThread) {
			new Thread(){
				@Override
				public void run() {
					player(mContext, reason);
				}
			}.start();
		} else {
			player(mContext, reason);
		}
	}
	
	public void startPlayer(final Context mContext, final int reason) {
		startPlayer(mContext, reason, true);
	}

	/**
	 * Reason 97 selects the dialing tone in player.
	 */
	public void playerConnectMusic(Context mContext) {
		startPlayer(mContext, 97, true);
	}
	
	/**
	 * Reasons 97 and 98 each choose a looping tone. Any other reason leaves audioData null, so
	 * nothing reaches the engine. data_size comes from the byte length, and a negative engine
	 * return is logged as a failure.
	 */
	private void player(final Context mContext, int reason) {
		UGoAPIParam.MediaFilePlayPara mediaFilePlayPara = new UGoAPIParam.MediaFilePlayPara();
		switch (reason) {
			case 97:
				mediaFilePlayPara.audioData = play_dialing_tone(mContext);
				mediaFilePlayPara.iLoop = 1;
				break;
			case 98:
				mediaFilePlayPara.audioData = play_connecting_tone(mContext);
				mediaFilePlayPara.iLoop = 1;
				break;
			default:
				break;
		}
		if (null != mediaFilePlayPara.audioData) {
			mediaFilePlayPara.iFileFormat = 1;
			mediaFilePlayPara.iDirect = 0;
			mediaFilePlayPara.mode = 1;
			mediaFilePlayPara.data_size = mediaFilePlayPara.audioData.length;
			int playRet = UGoManager.getInstance()
					.pub_UGoPlayFile(mediaFilePlayPara);
			Logger.error(TAG, "iRet:" + playRet);
			if(playRet < 0 ) {
				Logger.error( TAG, "Can't get audio file to play alert for connecting!!! WWWWWW = " + playRet);
			}
		}
	}

	private static byte[] convertStream2byteArrry(String fileName, Context context) {
		byte[] MyData = null;
		InputStream input = null;
		try {
			input = context.getResources().getAssets().open(fileName);
			if (null != input) {
				MyData = convertStream2byteArrry(input);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return MyData;
	}
	
	private static byte[] convertStream2byteArrry(int resId, Context context) {
		byte[] MyData = null;
		InputStream is = null;
		
		try {
			
			is =context.getResources().openRawResource(resId);
			if (null != is) {
				MyData = convertStream2byteArrry(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return MyData;
	}
	
	/**
	 * The buffer is sized from available() and filled by one read call before the stream is
	 * closed; an IOException yields null.
	 */
	private static byte[] convertStream2byteArrry(InputStream inputStream) {
		InputStream is = inputStream;
		byte[] MyData = null;

		if (null != is) {
			try {
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				is.close();
				Logger.infoWithTag(USDKCallClient.TAG_USDK, "mybyte.length = " + buffer.length);
				MyData = buffer;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return MyData;
	}
			
	private static byte[] dialing_tone = null;
	private static byte[] play_dialing_tone(Context context) {
		
		// A failed load stays null and is not cached, so the next play reads the resource again.
		if (null == dialing_tone) {
			dialing_tone = convertStream2byteArrry(
					(ResourceFinder.findResourceId(context,"dialling_tone", "raw")),context);
		}
		return dialing_tone;
	}
	
	private static byte[] connecting_tone = null;
	private static byte[] play_connecting_tone(Context context) {
		
		if (null == connecting_tone) {
			connecting_tone = convertStream2byteArrry(
					ResourceFinder.findResourceId(context,"dialling_tone", "raw"),context);
			
		}
		return connecting_tone;
	}
}
