/*
 * Turns Chinese text into toneless lower-case pinyin with pinyin4j, one char at a time, and
 * returns null if the output format is rejected.
 */
package com.jk.framework.common.utils;

import com.jk.framework.log.utils.LogUtil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PinYinUtil {
	private static final Logger logger = LoggerFactory.getLogger(PinYinUtil.class);

	/**
	 * Each Chinese character becomes its first reading, lower case and without tone; any other
	 * character is kept as it is.
	 */
	public static String getPinYin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		try {
			// A null src throws a NullPointerException here. Each char is one UTF-16 unit, so a
			// character outside the basic plane arrives as two surrogate halves, and both are
			// appended unchanged.
			for (char c : src.toCharArray()) {
				String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// A null or empty array means the char has no reading, as for a letter or digit.
				if (py != null && py.length > 0) {
					sb.append(py[0]);
				} else {
					sb.append(c);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			LogUtil.error(logger,"拼音转换失败 src:{} e:{}", src, e);
			// Callers must handle null, which is distinct from an empty result for an empty src.
			return null;
		}
		return sb.toString();
	}
}
