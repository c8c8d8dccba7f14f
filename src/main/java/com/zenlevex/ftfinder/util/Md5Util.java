/*
 * Hashes a string with MD5 over its bytes in the platform default charset and converts the digest
 * with HexUtil.bytesToHex; a missing MD5 algorithm becomes a RuntimeException.
 */
package com.zenlevex.ftfinder.util;

import com.zenlevex.util.HexUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	
	public static String md5(String str) {
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			digest = md.digest(str.getBytes());
		} 
		catch (NoSuchAlgorithmException e) {
			//这个异常一般情况下不能发生，你可以抛出一个运行异常
			throw new RuntimeException("没有md5这个算法！");
		}
		return HexUtil.bytesToHex(digest);
	}
}
