/*
 * Checks that a Chinese or Latin name gives one capital initial and an empty name gives "#".
 */
package com.jk.framework.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NameUtilTest {

	@Test
	void givesCapitalInitialOrHashForEmpty() {
		assertEquals("Z", NameUtil.getPinyinFrist("张三"));
		assertEquals("A", NameUtil.getPinyinFrist("alice"));
		assertEquals("#", NameUtil.getPinyinFrist(""));
	}
}
