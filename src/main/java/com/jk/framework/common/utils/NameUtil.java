/*
 * Returns the upper-case first letter of the pinyin of a string's first character. A spMap lookup
 * on the whole string is tried before PinYinUtil, and "#" is returned for empty input or empty
 * pinyin.
 */
package com.jk.framework.common.utils;

import com.jk.framework.base.utils.Check;

import java.util.HashMap;
import java.util.Map;

public class NameUtil {
	private static Map<String, String> spMap = new HashMap<String, String>();

	public static void main(String[] args) {
		String initial = getPinyinFrist("");
		System.out.println(initial);
	}

	public static String getPinyinFrist(String hanzi) {
		if (Check.NuNStr(hanzi)) {
			return "#";
		}
		String py;
		if (spMap.containsKey(hanzi)) {
			py = spMap.get(hanzi);
		} else {
			py = PinYinUtil.getPinYin(hanzi.substring(0, 1));
		}
		if (Check.NuNStr(py)) {
			return "#";
		}
		return py.substring(0, 1).toUpperCase();
	}

}
