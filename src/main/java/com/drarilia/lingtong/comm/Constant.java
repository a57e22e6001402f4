package com.drarilia.lingtong.comm;

/**
 * 常量：账号相关的接口地址，应用内广播的权限，视频对讲的频道 id 与呼入标志。
 */
public class Constant {
	// 登录
	public static final String URL_LOGIN = "http://register.example:81/api/menjin/login.php";
	// 注册：获取短信验证码
	public static final String URL_REGISTER_GET_CODE = "http://register.example:81/api/menjin/home.php?step=0";
	// 注册第一步：手机号、密码、验证码
	public static final String URL_REGISTER_ONE_STEP = "http://register.example:81/api/menjin/home.php?step=1";

	// 应用内广播：动态注册的接收器都要求发送方持有此签名级权限（清单中声明），别的应用发来的广播收不到
	public static final String BROADCAST_PERMISSION = "com.drarilia.lingtong.permission.BROADCAST";

	// 视频对讲的 App ID
	public static final String SW_APP_ID = "YOUR_AGORA_APP_ID";
	// 呼入
	public static final int CALL_IN = 1;
}
