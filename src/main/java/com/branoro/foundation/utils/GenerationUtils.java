/*
 * Builds nonce strings from the current time in milliseconds followed by a random number from a
 * shared SecureRandom.
 */
package com.branoro.foundation.utils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 生成工具类
 */
public class GenerationUtils {

	/**
	 * 获取随机数生成器
	 * 
	 * @return 随机数生成器
	 */
	private final static Random instanceOfRandom() {
		return RandomSingleton.INSTANCE;
	}

	/**
	 * 生成NonceId
	 * 
	 * @return NonceId
	 */
	public static String generateNonceId() {
		final long now = System.currentTimeMillis();
		final int mod = 1000;
		final int rand = instanceOfRandom().nextInt(mod);
		// rand is 0 to 999 padded to four digits, so millis 1234 and rand 42 give 12340042.
		return String.format("%d%04d", now, rand);
	}

	private static class RandomSingleton {
		private final static Random INSTANCE = new SecureRandom();
	}
}
