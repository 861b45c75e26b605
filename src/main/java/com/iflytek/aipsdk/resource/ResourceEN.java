/*
 * Supplies English versions of the same string tables, using identical array names and lengths, so
 * code that picks an entry by index gets the matching message in either language. The four arrays
 * hold 14 general texts, 8 titles, 68 error messages and a two-entry error tag.
 */
package com.iflytek.aipsdk.resource;

public class ResourceEN{
	/**
	 * Index 0 holds an HTML anchor around the brand name, and index 1 repeats its link target as
	 * plain text; 12 and 13 share their first three tips, and only 12 adds the fourth.
	 */
	public static String[] texts = {
			"Powered by <a href=\"http://help.example/msc/help.html\">ExampleTech</a> ", // 0
			"http://help.example/msc/help.html", // 1
			"I know",// 2
			"Details",// 3
			"Cancel", // 4
			"Done", // 5
			"Settings",// 6
			"More",// 7
			"Restart",// 8
			"Retry",// 9
			"Replay",// 10
			"Request result", // 11
			"1.Please keep moderate speech\n" 
					+ "2.Away from mic about 10 centimeters\n" 
					+ "3.Please use it in a relative quiet environment\n" 
					+ "4.Severel words can be once",// 12
			"1.Please keep moderate speech\n" 
					+ "2.Away from mic about 10 centimeters\n" 
					+ "3.Please use it in a relative quiet environment\n"// 13
	};

	/**
	 * Slot order mirrors the Chinese titles, for example index 2 is the listening prompt and index
	 * 6 the synthesis heading.
	 */
	public static String[] titles = { "Help",// 0
			"Connecting server...", // 1
			"Speak now", // 2
			"Getting result...",// 3
			"Getting audio...",// 4
			"Error", // 5
			"ExampleTech TTS", // 6
			"Uploading data" };// 7

	/**
	 * Each message sits at the index of its error number and matches the Chinese table line for
	 * line, so a new code must be appended at the same position in both files, as 68 would follow
	 * 67.
	 */
	public static String[] errors = {"", // 0
			"Network failure", // 1
			"Connect timeout", // 2
			"Invalid network connection", // 3
			"Permission denied", // 4
			"Invalid result",// 5
			"Connect to server failed",// 6
			"Invalid parameter",// 7
			"Unexpected error",// 8
			"Recording failed",// 9
			"No match",// 10
			"No speech detected", // 11
			"Coding error",// 12
			"Invalid text",//13
			"Open file failed",// 14
			"Audioplayer error", // 15
			"Out of memory",// 16
			"Text overflow",// 17
			"Login check failed", // 18	
			"Network is busy" ,//19
			"Invalid data",//20
			"Invalid grammar" ,//21
			"Local resource failed",//22
			"invalid user", //23
			"invalid password" ,//24
			"Permission denied VoiceApp",//25
			"Browser not installed" ,//26
			"engine busy,please wait",//27
			"engine init fail",//28
			"engine not installed",//29
			"local engine error",//30
			"script error",//31
			"invalid authorization" ,//32
			"No picture detected" ,//33
			"Picture no content",//34
			"Silent or low volume",//35
			"Noisy or short audio",//36
			"Not paper data" ,//37
			"Wrong paper content",//38
			"Wrong audio format",//39
			"Other data exception",//40
			"Wrong paper format",//41
			"Exist unlisted word" ,//42		
			"Face not detected"  , //43
			"Face inclined to left" ,  //44
			"Face inclined to right", //45
			"Face clockwise rotated" , //46
			"Face anti-clockwise rotated",//47
			"Wrong image size",  //48
			"Abnormal illumination",//49
			"Face occultation",//50
			"Invalid model",   //51
			"Illegal input type", //52
			"Incomplete input",   //53
			"Too much input data", //54
			"Kernel exception",//55
			"Rgn exceeded 9"  , //56
			"Truncated sonic wave" , //57
			"Too much noise",  //58
			"Low volume",  //59
			"Zero audio",      //60
			"Short audio",        //61
			"Mismatching audio",  //62
			"No enough audio",     //63
			"No model found in hbase",  //64
			"Model not found",            //65
			"Model already existed",      //66
			"Model is training" };       //67
	/**
	 * The label for an error code comes first, then a fallback message identical to errors[8].
	 */
	public static String[] error_tag = {"Error code","Unexpected error"};
}
