/*
 * Returns true when strA contains strB or equals strB plus the CITY suffix; a null on either side
 * gives false.
 */
package com.drarilia.lingtong.util;

public class CompareStringSimilarity {

	private static final String CITY = "市";
	
	public static boolean Similar(String strA, String strB){
		boolean isSimilar = false;
		if (strA == null || strB == null) {
			return isSimilar;
		}
		
		if (strA.equals(strB + CITY) || strA.contains(strB)) {//strA == strB + CITY,或者strA包含strB
			isSimilar = true;
		}
				
		return isSimilar;
	}
}
