package com.iflytek.aipsdk.tts;

import com.iflytek.aipsdk.util.SpeechError;

import java.util.ArrayList;

/**
 * Receives synthesis results. onCompleted can be called directly from startSyn when the text is
 * empty.
 */
public interface MscSynthesizerListener {

  /**
   * Called with synthesized audio data.
   * @param datas audio chunks
   * @param progress progress in percent
   * @param beginPos begin position in the text
   * @param endPos end position in the text
   * @param info spell information
   * @param fileName local file name
   * @throws SpeechError
   */
   void onBufferProgress(ArrayList<byte[]> datas, int progress, int beginPos, int endPos,
			String info, String fileName) throws SpeechError;

  /**
   * Called when the session begin fails.
   */
  void onPreError(int errorCode);
  
	/**
	 * Called when buffering has completed.
	 * 
	 * @param status
	 *            0 if external storage is mounted, otherwise -1
	 */
	void onBufferCompleted(String fileName, int status);

	/**
	 * Called when synthesis has completed.
	 * 
	 * @param e
	 *            error, or null
	 */
	void onCompleted(SpeechError e);

}
