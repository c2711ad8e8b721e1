/*
 * Holds two shared string constants, the literals "exam" and "type".
 */
package com.quadavex.utils;

public class FinalUtils {
	
	public final static String EXAM_STRING = "exam";
	public final static String TYPE_STRING = "type";
}
