package com.utils;

import com.alibaba.fastjson.JSON;

/**
 * 通过阿里巴巴的fastjson.jar解析json数据
 */
public class JsonUtils {

	/**
	 * json2JavaBean 转换 json转换javabean 引用别的类的类型转换
	 */
	@SuppressWarnings("unchecked")
	public static <T> T json2JavaBean(String str, T type) {
		// Parses into the runtime class of the sample object passed in, so it must be non-null and
		// its generic type arguments are not used.
		return (T) JSON.parseObject(str, type.getClass());
	}

	/**
	 * json2JavaBean 转换 json转换javabean 不引用别的类的类型转换
	 */
	public static <T> T json2JavaBean(String str, Class<T> type) {
		return JSON.parseObject(str, type);
	}

	/**
	 * 将javaBean转化为json
	 * 
	 * @param type 待转换的对象
	 * @return json字符串
	 */
	public static <T> String javaBean2Json(T type) {
		return JSON.toJSONString(type);
	}
}
