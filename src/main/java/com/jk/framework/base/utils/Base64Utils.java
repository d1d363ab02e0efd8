package com.jk.framework.base.utils;

import java.nio.charset.Charset;
import java.util.Base64;

public class Base64Utils {

	// Base64 of the string's UTF-8 bytes
	public static String getBase64(String str) {
		// The charset is fixed to UTF-8, so the output does not depend on the platform default.
		return Base64.getEncoder().encodeToString(str.getBytes(Charset.forName("UTF-8")));
	}
}
