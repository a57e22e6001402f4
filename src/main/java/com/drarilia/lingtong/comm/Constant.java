package com.drarilia.lingtong.comm;

/**
 * 常量：账号相关的接口地址，视频对讲的频道 id 与呼入标志。
 */
public class Constant {
	// 登录
	public static final String URL_LOGIN = "http://register.example:81/api/menjin/login.php";
	// 注册：获取短信验证码
	public static final String URL_REGISTER_GET_CODE = "http://register.example:81/api/menjin/home.php?step=0";
	// 注册第一步：手机号、密码、验证码
	public static final String URL_REGISTER_ONE_STEP = "http://register.example:81/api/menjin/home.php?step=1";

	// 视频对讲的 App ID
	public static final String SW_APP_ID = "YOUR_AGORA_APP_ID";
	// 呼入
	public static final int CALL_IN = 1;
}
