/*
 * Validates email, mobile number, user name and password input with regular expressions. Three
 * checks return "1" on success or a localized error message read through the static context, while
 * checkMobile returns a boolean and needs no context. The constructor is what stores that context,
 * so an instance must be created before the string-returning checks run, and a null argument to
 * any check throws NullPointerException.
 */
package com.utils;

import android.content.Context;

import com.teldarix.R;

import java.util.regex.Pattern;

/**
 * 基于正则表达式的输入验证
 */

public class RegexUtil {
	/**
	 * Static, so the most recently constructed instance supplies resources for every call.
	 */
	private static Context context;
	public RegexUtil(Context context){
		this.context=context;
	}

	/**
	 * 验证用户邮箱是否合法
	 * @param email 待验证的邮箱
	 * @return 合法返回"1"，否则返回错误提示
	 */
	public static String checkEmail(String email){
		String regex = "\\w+@\\w+\\.[a-zA-Z]+(\\.[a-zA-Z]+)?";//input+@mail.xxx.cn
		if(email.length()<5||email.length()>31)
			return  context.getResources().getString(R.string.email_lenth_error);
		if(!Pattern.matches(regex, email)){
			return  context.getResources().getString(R.string.msg_email_format_error);
		}else{
			return "1";
		}
		
	}
	//验证手机号
	public static boolean checkMobile(String mobile){//可验证的主要格式如下：国内手机：13* 14* 15* 16* 17* 18*，可带+国际区号
		// The whole input must match: "+8613812345678" passes as prefix "+86" plus eleven digits
		// starting 13.
		String regex="(\\+\\d+)?1[345678]\\d{9}$";
		return Pattern.matches(regex, mobile);
	}
	//验证用户名
	public static String  checkUsername(String usrName){
		 //1.只能是数字、字母、'_' '-' '.' '@'  2.首尾不能是空格
		 String regex = "^[a-zA-Z0-9_.@-]{1,31}$";
		if(usrName.startsWith(" ")||usrName.endsWith(" "))
			return   context.getResources().getString(R.string.username_space_error);
		if(usrName.length()<1||usrName.length()>31)
			return context.getResources().getString(R.string.username_lenth_error);
		if(!Pattern.matches(regex, usrName))
			return    context.getResources().getString(R.string.username_input_error);
		 return "1";
		
	}
	//验证密码：8-16位数字和字母组成，不能全为数字或全为字母
	public static String checkPassword(String password){
		// The lookaheads reject all-digit and all-letter strings: "12345678" fails, "abc12345"
		// passes.
		String  regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
		if(password.startsWith(" ")||password.endsWith(" "))
			return   context.getResources().getString(R.string.password_space_error);
		if(password.length()<8||password.length()>16)
			return context.getResources().getString(R.string.password_lenth_error);//8-16位
		 if(!Pattern.matches(regex, password)){
		 		return  context.getResources().getString(R.string.password_input_error);
            }else {
            	return "1";
            }
			  	
	}
}
