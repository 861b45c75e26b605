/*
 * Drives one text-to-speech synthesis as a chain of handler messages. startSyn stores the text and
 * listener and calls start(), message 0 posts message 1, message 1 opens a session through a
 * factory-made IMtscylla, applies voice and extra parameters, puts the text and posts message 5,
 * and message 5 polls audio until the end. Audio chunks are batched in mDatas and handed to the
 * listener by notifyBuffer, followed by a final 100 percent callback and exit. Session and
 * text-put failures share one retry counter, and the static ttsloop flag can stop polling from
 * outside.
 */
package com.iflytek.aipsdk.tts;

import android.content.Context;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.aipsdk.common.MscHandler;
import com.iflytek.aipsdk.httpsmt.IMtscylla;
import com.iflytek.aipsdk.httpsmt.ISCYMTListener;
import com.iflytek.aipsdk.httpsmt.MtscyllaFactray;
import com.iflytek.aipsdk.param.HashParam;
import com.iflytek.aipsdk.util.ResourceUtil;
import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.util.Logs;

import java.util.ArrayList;

public class MscSynthesizer extends MscHandler {
	/**
	 * Shared by all instances. Setting it false ends the audio loop of any running synthesis, and
	 * each audio fetch resets it to true first.
	 */
	public static volatile boolean ttsloop = true;
    public static int mUpflow = 0;

    public static int mDownflow = 0;
    private String localPath;

	private String mText = "";

	private MscSynthesizerListener mListener = null;
	
	/**
	 * Audio chunks collected since the last buffer notification.
	 */
	private ArrayList<byte[]> mDatas = null;
	/**
	 * Last synthetic position reached, growing by 5 for each non-empty chunk. mPrePrePos is the
	 * begin position reported for the next batch.
	 */
	private int mPrePos = 0;
	private int mPrePrePos = 0;



	private mt_scylla mtts = null;
	
	/**
	 * Session id of the current synthesis session.
	 */
	private String tts_sid = "";


	/**
	 * Passed as the spell info of each batch and cleared after every notification.
	 */
	private StringBuilder mSpellInfo = null;
	private boolean isReturnSpell = false;
	
	/**
	 * Buffer time; a negative value notifies only when the position changes.
	 */
	private int mBufferTime = -1;

	/**
	 * Number of failed session attempts.
	 */
	private int mSessionTryCount = 0;


	/**
	 * Holds the parsed appServer string, used only to look up res, common and speaker.
	 */
	HashParam tmpParams;
	/**
	 * Full session parameter string: appServer plus the resource paths. It feeds both session
	 * begin and MtscyllaFactray.
	 */
	private String newParams;

	public MscSynthesizer(Context context, HashParam params,
                          HandlerThread ht,String appServer) {
		super(context, ht);
		// Must be set before bindSpeakPath below, which needs it to generate resource paths.
		this.context = context;

		tmpParams = new HashParam();

		mDatas = new ArrayList<byte[]>();
		mSpellInfo = new StringBuilder();
		mtts = new mt_scylla();
		setParams(params);
		newParams = appServer;
		Logs.v("MscSynthesizer","MscSynthesizer-init--:" + System.currentTimeMillis());
		// newParams must be non-null, since it is split here.
		String[] mDigitsparam = newParams.split(",");
		tmpParams.putMultiParam(newParams);
		// res 0 selects resource type 0, while res 1 and 2 both select type 2. Any other value
		// appends no paths.
		switch (tmpParams.getInt("res", 0))
		{
			case 0:
				bindSpeakPath(mDigitsparam,0);
				break;
			case 1:
				bindSpeakPath(mDigitsparam,2);
				break;
			case 2:
				bindSpeakPath(mDigitsparam,2);
				break;

		}

		if (params != null) {
			Logs.v("MscSynthesizer", "getResult:result=" + params);
		}
	}

	private Context context;

    /**
	 * Appends the common and speaker resource paths to the session parameters.
	 * @param mDigitsparam
     */
    private void bindSpeakPath(String[] mDigitsparam,int type)
    {
        String cmmp  = "";
        String spkp  = "";

        // A missing common or speaker key leaves that path empty.
        switch (type)
        {
            case 0:
                String common=tmpParams.getString("common");
                String speaker=tmpParams.getString("speaker");

                if (common != null)
                    cmmp = ResourceUtil.generateResourcePath(context, 0,common);

                if (speaker != null)
                    spkp = ResourceUtil.generateResourcePath(context, 0,speaker);
                break;
            case 2:
                String common1=tmpParams.getString("common");
                String speaker1=tmpParams.getString("speaker");

                if (common1 != null)
                    cmmp = ResourceUtil.generateResourcePath(context, 2,common1);

                if (speaker1 != null)
                    spkp = ResourceUtil.generateResourcePath(context, 2,speaker1);
                break;
        }

        // Both keys are always appended, even when empty. For example, "svc=tts,res=0" with only
        // common set becomes "svc=tts,res=0,common_path=<generated>,speaker_path=".
        String path1 = ",common_path="+cmmp;
        String path2 = ",speaker_path="+spkp;
        newParams = newParams + path1 +path2;
        Logs.v("MscSynthesizer","newParams:newParams"+newParams);

    }
	
	@Override
	protected void onParseParam() {
		// Keeps -1 unless tts_buffer_time is given. A non-negative value makes the audio loop
		// notify after every chunk.
		mBufferTime = getParam().getInt("tts_buffer_time",
				mBufferTime);

		super.onParseParam();
	}

	public void startSyn(String text, MscSynthesizerListener listener) {
		Logs.v("MscSynthesizer", "startSyn:" + System.currentTimeMillis());
		

		
		if (text != null) {
			Logs.v("MscSynthesizer", "startSyn:text=" + text);
		}
		
		this.mText = text;
		this.mListener = listener;
		
		// Empty or null text is reported at once as error 20009 and no messages are posted, so the
		// listener must be non-null.
		if (mText == null || TextUtils.isEmpty(mText)) {
			SpeechError e = new SpeechError(20009);
			mListener.onCompleted(e);
		}
		else
		{
			// localPath is non-null only when a session id exists and newParams asks for
			// output=pcm. Session begin later renames it using the new session id.
			if(getSessionID()!=null)
			{
				if (newParams!=null&&newParams.contains("output=pcm")){
					localPath = System.currentTimeMillis() + getSessionID() +".pcm";
				}else{
					localPath = null;
				}
			}
			else{
				localPath =null;
			}
			isReturnSpell = getParam().getBoolean("tts_spell_info", false);
			
			start();
		}
	}
	
	@Override
	public String getTextEncoding()
	{
		return getParam().getString("text_encoding", "unicode");
	}
	
	@Override
	protected void onMsgProcess(Message msg) throws Exception {
		// Only codes 0, 1 and 5 do anything; all others are ignored.
		switch (msg.what) {
			case 0: // start
				proc_Msg_Start();
				break;
			case 1: // session begin
				proc_Msg_SessionBegin();
				break;
			case 5: // audio get
				proc_Msg_Tts_Audio();
				break;
			default:
				break;
		}
	}

	
	protected void proc_Msg_Start() throws Exception {
		Logs.d("MscSynthesizer", "tts msg start:" + System.currentTimeMillis());
		getParam().getString("engine_type");
		getParam().getBoolean("net_check", true);
		sendMsg(1);
	}
	
	/**
	 * Begins the synthesis session and puts the text.
	 * 
	 * @throws Exception
	 */
	protected void proc_Msg_SessionBegin() throws Exception {
		if (mtts == null) {
			Logs.v("MscSynthesizer", "SCYMTSessionBegin is error, mtscylla not init ");
			throw new SpeechError(10111);
		}
		Logs.d("MscSynthesizer", "proc_Msg_SessionBegin:" + System.currentTimeMillis());
		Logs.v("MscSynthesizer", "proc_Msg_SessionBegin:");

		int[] rc = new int[1];


		String svc = getParam().getString("svc");
		String type = getParam().getString("type");
		String uid = getParam().getString("uid");
		String vid = getParam().getString("vid");
		String txt_code = getParam().getString("txt_code");
		if(txt_code == ""|| txt_code == null){
			txt_code = "utf8";
		}
		String params ="svc="+svc+",type="+type+",uid="+uid+",vid="+vid+",txt_code="+txt_code;

		// The string built above is replaced, so only newParams plus the optional engine_type and
		// tts_res_path below reach session begin.
		params = newParams;

		String engineType = getParam().getString("engine_type");
		if(engineType != ""&& engineType != null){
			params = params +",engine_type="+engineType;
		}
		String ttsResPath = getParam().getString("tts_res_path");
		// tts_res_path is appended raw, so it must already be in key=value form.
		if(ttsResPath != ""&& ttsResPath != null){
			params = params +","+ttsResPath;
		}

		Logs.e("MscSynthesizerxxxx", "param is "+params);

		// default session parameters when none were given
		if(TextUtils.isEmpty(newParams)){
			newParams = "svc=tts,type=1,uid=YOUR_UID,aue=speex-wb,vid=hym," +"url=tts.example,"+"appid=YOUR_APPID";
		}

		// A session left open from an earlier attempt is closed directly through mtts first. A
		// close failure is only logged.
		if (tts_sid != null && !TextUtils.isEmpty(tts_sid)) {
			int jniResult = mtts.SCYMTSessionEndEx(tts_sid);
			if (jniResult != 0) {
				Logs.v("MscSynthesizer", "\u4f1a\u8bdd\u5173\u95ed\u5931\u8d25,\u9519\u8bef\u7801\u662f" + jniResult);
			}
			tts_sid = "";
		}

		// rc[0] is filled by this call and checked right below. The callback only logs.
		tts_sid = getImtMsc().OnTtsSCYMTSessionBeginEx(params, rc, null, new ISCYMTListener() {
			@Override
			public void onScymtResult(String result, int errCode) {
				Logs.e("Tag", "result:"+result+";code:"+errCode);
			}
		});
		android.util.Log.e("Tag", "SCYMTSessionBegin is error " + rc[0]);
		android.util.Log.e("Tag", "mListener "+mListener);
		// Each failure is reported through onPreError. The third failure (counter 3) throws, which
		// reaches onMsgProcError and exit. Earlier failures repost message 1 with argument 15
		// while running.
		if (rc[0] != 0) {
			Logs.v("MscSynthesizer", "SCYMTSessionBegin is error " + rc[0]);
			if (mListener != null)
                mListener.onPreError(rc[0]);
			// retry the session begin, at most three attempts
			mSessionTryCount++;
			if (mSessionTryCount > 2) {
				throw new SpeechError(rc[0]);
			}
			if (isRunning()) {
				sendMsg(1, Priority.normal, false, 15);
			}
		} else {
			// Renames the pcm file to a timestamp plus the real session id.
			if (localPath != null) {
				localPath = System.currentTimeMillis() + tts_sid + ".pcm";
			}
			// speed, volume and pitch are set on the session for non-local engines
			if(!"local".equals(engineType)){
				String speed = getParam().getString("speed");
				String ttsparams ="";
				if(speed != ""&& speed != null){
					ttsparams ="6="+speed;
				}
				String volume = getParam().getString("volume");
				if(volume != ""&& volume != null){
					ttsparams =ttsparams+";8="+volume;
				}
				String pitch = getParam().getString("pitch");
				if(pitch != ""&& pitch != null){
					ttsparams =ttsparams+";9="+pitch;
				}
				if(ttsparams != ""){
					int rc1[] = new int[1];
					byte[] result =new byte[128];
					mtts.SCYTTSSetParams(tts_sid,ttsparams,rc1,result);
				}
			}



			// Byte length in UTF-8, not the character count: two CJK characters give 6.
			int len = mText.getBytes("utf-8").length;

			// paramEx is applied once and then cleared, so a setParamEx value affects only the
			// next session that begins successfully. A non-zero return aborts with that code.
			if(!TextUtils.isEmpty(paramEx)){
			    String tmpParams = paramEx;
			    int[] rc1 = new int[1];
				byte[] result = new byte[100];
                int ret = mtts.SCYTTSSetParams(tts_sid, tmpParams, rc1, result);
                Logs.v("MscSynthesizer", "SCYTTSSetParams params is " + paramEx);
                if(ret != 0){
                    Logs.v("MscSynthesizer", "SCYTTSSetParams is error " + ret);
                    throw new SpeechError(ret);
                }
                paramEx="";
			}

            // The put result arrives through the callback. Errors retry using the same counter;
            // after three attempts the error ends the session.
            getImtMsc().OnSCYMTTextPutEx(tts_sid, mText, len, null,  new ISCYMTListener() {
                @Override
                public void onScymtResult(String result, int errCode) {
                    Logs.e("Tag", "SCYMTTextPut is error " + errCode);
					if (errCode != 0) {
						Logs.e("MscSynthesizer", "SCYMTTextPut is error " + errCode);
						// retry the session begin, at most three attempts
						mSessionTryCount++;
						// The error is raised and caught inside the callback and passed to exit
						// directly, because a throw here would not reach onMsgProcError.
						if (mSessionTryCount > 2) {
							try {
								throw new SpeechError(errCode);
							} catch (SpeechError speechError) {
								speechError.printStackTrace();
								exit(speechError);
							}
						} else if (isRunning()) {
							sendMsg(1, Priority.normal,
									false, 15);
						}
					}
                }
            });

            // After the text is put, the state becomes waitresult, audio polling starts through
            // message 5, and the timeout is refreshed.
            setStatus(Status.waitresult);

            sendMsg(5);
            updateTimeoutMsg();
        }
	}

	protected void proc_Msg_Tts_Audio() throws Exception {
		Logs.v("MscSynthesizer", "proc_Msg_Tts_Audio:");
		int[] errorCode = new int[1];
		int[] audioStatus = new int[1];
		int[] audioLen = new int[1];
		int position = 0;
		
		// Starting at 1 lets the loop run at least once.
		audioStatus[0] = 1;

		ttsStartTime = System.currentTimeMillis();
                ttsloop  = true;
		// fetch audio until the session reports the end, an error occurs or the loop is stopped
		while (audioStatus[0] != 0 && errorCode[0] == 0 && ttsloop) {
			audioLen[0] = 0;

			// A new 1 MiB buffer for each call. audioLen reports how many bytes were filled, and
			// only those are copied out.
			byte[] audioData = new byte[1024*1024];

			getImtMsc().OnSCYMTAudioGetEx(tts_sid, audioData,audioLen, audioStatus, errorCode,null, new ISCYMTListener() {
				@Override
				public void onScymtResult(String result, int errCode) {

				}
			});

			Logs.perf(ttsStartTime, "TTS_TIME");

			if (audioLen[0] != 0) {
				// Position is synthetic and not a text offset: after three chunks it is 15.
				position += 5;
				byte[] b = new byte[audioLen[0]];
				System.arraycopy(audioData, 0, b, 0, audioLen[0]);

				// without a buffer time, notify the collected data when the position changes
				if(mBufferTime <0 && mPrePos != 0 && position != mPrePos)
				{
					if(mDatas.size() >0)
					{
						notifyBuffer();
					}
				}
				
				updateTimeoutMsg();
				mPrePos = position;
				mDatas.add(b);
				
				// With a non-negative buffer time, every chunk is passed on immediately.
				if (mBufferTime >= 0) {
					notifyBuffer();
				}

			} else {
				// An empty read waits 10 ms before polling again.
				Thread.sleep(10);
			}
		}

		Logs.perf(ttsStartTime, "TTS_TIME");

		// This error reaches onMsgProcError and exit. A loop stopped through ttsloop still falls
		// through to the final callbacks.
		if (errorCode[0] != 0) {
			throw new SpeechError(errorCode[0]);
		}

		// Remaining chunks are sent with progress 100 and end position mText.length() - 1.
		// Completion gets localPath and 0 only when external storage is mounted, otherwise null
		// and -1.
		if (mListener != null) {
			mListener.onBufferProgress(
					mDatas,
					100,
					mPrePrePos,
					mText.length() - 1,
					mSpellInfo.toString(),
					localPath);
			
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mListener.onBufferCompleted(localPath, 0);
			} else {
				mListener.onBufferCompleted(null, -1);

			}

		}

		exit(null);
	}

	/** An error ends the session; onEnd hands it to the listener. */
	@Override
	protected void onMsgProcError(SpeechError error) {
		exit(error);
	}

	@Override
	public void cancel(boolean userCancel) {
		// A user cancel while running reports 20017 here, and onEnd then skips onCompleted because
		// mUserCancel is set.
		if (userCancel) {
			if (isRunning()) {
				if (mListener != null) {
					mListener.onCompleted(new SpeechError(
							20017));
				}
			}
		}

		super.cancel(userCancel);
	}

	@Override
	protected void onEnd(SpeechError error) {
		// The session is ended through a newly created IMtscylla, and failures are only logged.
		// Clearing tts_sid makes getSessionID return "" afterwards.
		if (!TextUtils.isEmpty(tts_sid)) {

			getImtMsc().OnTtsSCYMTSessionEndEx(tts_sid, new ISCYMTListener() {
				@Override
				public void onScymtResult(String result, int errCode) {
					if (errCode != 0) {
						Logs.e("MscSynthesizer",
								"\u4f1a\u8bdd\u5173\u95ed\u5931\u8d25,\u9519\u8bef\u7801\u662f" + errCode);
					}
				}
			});

		}
		tts_sid = "";
		super.onEnd(error);
		
		if (mListener != null) {
			if (mUserCancel) {
				Logs.d("MscSynthesizer", "MscSynthesizer#onCancel");
			} else {
				Logs.d("MscSynthesizer", "MscSynthesizer#onEnd");
				mListener.onCompleted(error);
			}
		}
	}

	@Override
	public String getSessionID() {
		return tts_sid;
	}

	private long ttsStartTime;

	/**
	 * Passes the collected audio to the listener and resets the buffer.
	 * 
	 * @throws SpeechError
	 */
	private void notifyBuffer() throws SpeechError {
		// Progress is capped at 99 so that only the final callback reports 100. With a text length
		// of 20, mPrePos 10 gives 50 and mPrePos 25 gives 99. Empty text never reaches here.
		int progress = Math.min(99, (mPrePos * 100 / mText.length()));
		mListener.onBufferProgress(mDatas, progress, mPrePrePos, mPrePos,
				mSpellInfo.toString(), localPath);

		mSpellInfo.delete(0, mSpellInfo.length());

		// A fresh list is used so the list handed to the listener is not changed by later chunks.
		mDatas = new ArrayList<byte[]>();

		// The next batch begins one past the current position, capped at the last index: length 20
		// and mPrePos 25 give 19.
		mPrePrePos = Math.min(mPrePos + 1, mText.length() - 1);
	}

	@Override
	protected String subType() {
		return "tts";
	}

	/**
	 * Sets extra parameters applied to the next session.
	 */
	public void setParamEx(String param) {
		Log.e("Tag", "--setParamEx----"+param);
		// Kept until the next session begin, which applies it and then clears it.
		paramEx = param;
	}

	private String paramEx = "";

	private IMtscylla mIMtscylla;
	/**
	 * Each call builds a new IMtscylla from the current newParams, and mIMtscylla keeps only the
	 * latest one.
	 */
	public IMtscylla getImtMsc(){
		mIMtscylla = MtscyllaFactray.createMtscylla(newParams);
		return mIMtscylla;
	}


}
