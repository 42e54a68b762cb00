/*
 * Maps a numeric status code to its message text by scanning a table of "code_text" strings. Codes
 * that are not in the table fall back to a generic message that includes the code.
 */
package com.lz.util;

/**
 * 错误信息
 *
 */
public class ErrorMessages
{
	/**
	 * Each entry is the code, an underscore, then the text, and the lookup depends on that layout.
	 */
	private static String[] MESSAGES = 
	{
			"0_成功",
			"1_输入参数非法",
			"2_接口错误",
			"3_用户失效，请重新登录",
			"4_用户不存在",
			"5_用户密码错误",
			"6_服务器异常",
			"7_用户验证码异常，属于非法访问",
			"8_未找到对应的二维码",
			"9_二维码未处理",
			"10_优惠卷已过期或已失效",
			"11_该昵称不允许使用",
			"12_该昵称不符合规定",
			"13_该qq号已被注册",
			"14_该消息已失效",
			"15_ta不是您的好友",
			"16_缺少参数或参数不正确",
			"17_请选择服务器",
			"18_该手机号已被注册",
			"999_其他错误"
	};

	public static String getStatusMessage(int r)
	{
		String result = "未知状态："+r;
		for (String msg : MESSAGES)
		{
			// Only the first underscore splits the entry, so the message text itself may contain
			// underscores.
			int i = msg.indexOf("_");
			String _index = msg.substring(0,i);
			if (_index.equals(""+r))
			{
				result = msg.substring(i+1);
				break;
			}
		}
		return result;
	}

	public static void main(String[] args)
	{
		// Code 150 is not in the table, so this prints the fallback text followed by 150.
		System.out.println(getStatusMessage(150));
	}
}
