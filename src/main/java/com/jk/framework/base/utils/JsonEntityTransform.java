package com.jk.framework.base.utils;

import com.alibaba.fastjson2.JSON;

public class JsonEntityTransform {

	// A map is written in its own entry order
	public static String Object2Json(Object object) {
		// This uses fastjson2's default features, so map entries whose value is null are left out
		// of the output.
		return JSON.toJSONString(object);
	}
}
