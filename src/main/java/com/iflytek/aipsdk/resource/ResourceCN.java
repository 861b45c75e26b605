/*
 * Holds the Chinese-language strings for the speech SDK interface in four public static arrays:
 * general texts, dialog titles, error messages and an error tag pair. Entries are found by array
 * position, so the trailing index comments are the only key. Each array's order must match the
 * English class slot for slot.
 */
package com.iflytek.aipsdk.resource;

public class ResourceCN{
	/**
	 * Entry 0 wraps the brand name in an HTML anchor, and entry 1 repeats that link alone; entry
	 * 13 is entry 12 without its fourth tip line.
	 */
	public static String[] texts = {
			"语音核心技术由 <a href=\"http://help.example/msc/help.html\">示例科技</a>提供 ", // 0
			"http://help.example/msc/help.html", // 1
			"知道了",// 2
			"详细",// 3
			"取消", // 4
			"说完了", // 5
			"设置",// 6
			"更多",// 7
			"重新说话",// 8
			"重试",// 9
			"录音回放",// 10
			"重新获取结果", // 11
			"1.请保持语速适中\n" 
			+ "2.距离麦克风10厘米左右\n" 
			+ "3.请在相对安静环境下使用\n" 
			+ "4.一次可以说几句话哦",// 12
			"1.请保持语速适中\n" 
			+ "2.距离麦克风10厘米左右\n" 
			+ "3.请在相对安静环境下使用\n"// 13
			};

	public static String[] titles = { "使用帮助",// 0
			"正在连接服务器...", // 1
			"倾听中", // 2
			"识别中",// 3
			"正在获取音频...", // 4
			"错误码", // 5
			"示例科技语音合成", // 6
			"正在上传数据"};// 7

	/**
	 * Position equals error number, so inserting or removing an entry shifts every later message;
	 * the 68 entries run from 0 to 67.
	 */
	public static String[] errors = {"", // 0
			"没有检查到网络", // 1
			"网络连接超时", // 2
			"网络连接发生异常", // 3
			"未设置有效权限", // 4
			"无法解析的结果",// 5
			"无法连接服务,请检查网络",// 6
			"无效的参数",// 7
			"发生未知错误",// 8
			"启动录音失败",// 9
			"没有匹配的结果",// 10
			"您好像没有说话哦", // 11
			"无法支持的编码格式",// 12
			"无有效的文本信息",//13
			"无法读写文件",// 14
			"播放音频错误", // 15
			"内存不足",// 16
			"文本过长",// 17
			"用户校验失败", //18
			"网络繁忙，请稍候" ,//19
			"上传数据格式不正确",//20
			"未找到有效的语法文件" ,//21
			"无法找到本地资源",//22
			"无效的用户名", //23
			"密码错误" ,//24
			"未经授权的语音应用",//25
			"系统未安装浏览器，请安装后再查看" ,//26
			"引擎繁忙，请稍候",//27
			"引擎初始化失败",//28
			"组件未安装",//29
			"本地引擎错误",//30
			"脚本运行错误",//31
			"无效的授权" ,//32
			"您好像没有传图片哦",//33
			"您的图片中未检测到内容",//34
			"无语音或音量太小",//35
			"信噪比低或有效语音过短",//36
			"非试卷数据" ,//37
			"试卷内容有误",//38
			"录音格式有误",//39
			"其他评测数据异常",//40
			"试卷格式有误" ,//41
			"存在未登录词" ,  //42
			"未检测到人脸 ",  //43
			"人脸向左偏 ",   //44
			"人脸向右偏 ",   //45
			"人脸顺时针旋转", //46
			"人脸逆时针旋转", //47
			"图片尺寸错误",   //48
			"图片光照异常",   //49
			"人脸被遮挡",    //50
			"非法模型数据" ,  //51
			"输入数据类型非法", //52
			"输入的数据不完整", //53
			"输入的数据过多"  ,//54
			"内核异常"        ,//55
			"rgn超过最大支持次数9",//56
			"音频波形发生截幅"    , //57
			"太多噪音"            , //58
			"声音太小"            , //59
			"没检测到音频"        ,//60
			"音频太短"            ,//61
			"音频内容与给定文本不一致" , //62
			"音频长达不到自由说的要求"   , //63
			"声纹模型数据在hbase中找不到", //64
			"未找到模型" ,                //65
			"模型已存在"  ,               //66
			"模型训练中" };              //67
		
	/**
	 * The second entry repeats the text of errors[8].
	 */
	public static String[] error_tag = {"错误码","发生未知错误"};
}
