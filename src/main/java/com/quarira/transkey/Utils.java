/*
 * Static helpers that scale between pixels and density-independent pixels, convert byte arrays to
 * and from two-digit hex text, and store integer lists and single ints in SharedPreferences.
 * saveIntListPrefs saves a list as one delimited string, and readIntArrayPrefs parses it back. The
 * dummy index helpers only supply keys, and the symbol list is returned only when the stored
 * scramble value matches the caller's.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarira.transkey.PatternStrings;
import com.quarira.transkey.util.StringDecoder;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Utils {
	public static float convertPixelsToDp(float px, Context context){
		// The factor is densityDpi / 160: at 320 dpi it is 2, so 300 px gives 150 dp, and
		// convertDpToPixel multiplies by the same factor.
		return px / ((float)context.getResources().getDisplayMetrics().densityDpi / 160f);
	}
	
	//Converts dip into its equivalent px
	public static float convertDpToPixel(float dp, Context context){
	    return dp * ((float)context.getResources().getDisplayMetrics().densityDpi / 160f);
	}
	
	public static byte[] hexToByteArray(String hexStr)
	{
		if(hexStr == null || hexStr.length() == 0) 
			return null;
		
		// Each byte takes two characters, so a trailing odd character is not read, and a non-hex
		// pair throws NumberFormatException; "0aFF" gives {10, -1}.
		int size = hexStr.length() / 2;
		byte[] byteArr = new byte[size];
		for(int i=0; i<size; i++)
		{
			final int intVal = Integer.parseInt(hexStr.substring(2*i, 2*i+2), 16);
			byteArr[i] = (byte)intVal;
		}
		return byteArr;
	}

	public static String byteArrayToHex(byte[] byteArr)
	{
		if(byteArr == null || byteArr.length == 0)
			return null;

		StringBuffer hexStr = new StringBuffer(byteArr.length*2);
		String tmpStr;
		for(int i=0; i<byteArr.length; i++)
		{
			// The 0xff mask maps negative bytes to 0..255, so toHexString yields one or two digits
			// (10 gives "a", -1 gives "ff"); only the last two characters of the prefixed text are
			// kept.
			tmpStr = StringDecoder.decode("") +
					Integer.toHexString(byteArr[i] & 0xff);
			hexStr.append(tmpStr.substring(tmpStr.length()-2));
		}
		
		return hexStr.toString();
	}
	
	public static byte[] copyOfRange( byte[] rData, int start, int end)
	{
		// Copies indices start to end-1, so start 2 and end 5 give 3 bytes.
		byte[] nArray = new byte[end - start];
		System.arraycopy(rData, start, nArray, 0, end-start);
		return nArray;
	}
	
	public static void saveDummySymbolIndexList(Context ctx, List <Integer> list, int scrambleValue)
	{
		saveIntListPrefs(PatternStrings.decode(""), ctx, list);
		saveIntPrefs(StringDecoder.decode(""), ctx, scrambleValue);
	}
	
	public static ArrayList <Integer> loadDummySymbolIndexList(Context ctx, int scrambleValue)
	{
		ArrayList <Integer> list = null;
		// readIntPref returns -1 when nothing is stored; a list saved with scramble 7 loads only
		// for 7, and any other value gets an empty list.
		int curScramble = readIntPref(StringDecoder.decode(""), ctx);
		if (scrambleValue == curScramble)
			list = readIntArrayPrefs(PatternStrings.decode(""), ctx);
		return (list == null) ? new ArrayList <Integer>() : list;
	}

	public static void saveDummyNumberIndexList(Context ctx, List <Integer> list)
	{
		saveIntListPrefs(PatternStrings.decode(""), ctx, list);
	}
	
	public static ArrayList <Integer> loadDummyNumberIndexList(Context ctx)
	{
		ArrayList <Integer> list = readIntArrayPrefs(PatternStrings.decode(""), ctx);
		return (list == null) ? new ArrayList <Integer>() : list;	
	}

	public static void saveDummyTextIndexList(Context ctx, List <Integer> list)
	{
		saveIntListPrefs(PatternStrings.decode(""), ctx, list);
	}
	
	public static ArrayList <Integer> loadDummyTextIndexList(Context ctx)
	{
		ArrayList <Integer> list = readIntArrayPrefs(StringDecoder.decode(""), ctx);
		return (list == null) ? new ArrayList <Integer>() : list;	
	}
	
	public static int[][] convertMapToArray(LinkedHashMap<Integer, Integer> values)
	{
		Class c = int.class;
		if (values == null) 
			return (int[][]) Array.newInstance(c, 0, 0);

		// Rows follow LinkedHashMap insertion order, with the key in column 0 and the value in
		// column 1: {3=9, 1=4} gives {{3,9},{1,4}}.
		int[][] newArray = (int[][]) Array.newInstance(c, values.size(), 2);
		int curIndex = 0;
		for (Map.Entry <Integer, Integer> single: values.entrySet())
		{
			newArray[curIndex][0] = single.getKey();
			newArray[curIndex++][1] = single.getValue();
		}

		return newArray; 
	}
	
	
	
	private static int readIntPref(String key, Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
		return prefs.getInt(key, -1);
	}

	
	public static void saveIntListPrefs(String key, Context ctx, List <Integer> valueList)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(PatternStrings.decode(""), 0);
		SharedPreferences.Editor editor = prefs.edit();

		String values = "";

		// Each value is followed by the separator, so [4, 7] stores 4, separator, 7, separator; an
		// empty list stores an empty string.
		for (Integer v: valueList)
			values = values + v + StringDecoder.decode("");

		editor = prefs.edit();
		editor.putString(key, values);
		editor.commit();
	}
	
	
	public static ArrayList<Integer> readIntArrayPrefs(String key, Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(PatternStrings.decode(""), Context.MODE_PRIVATE);
		String  values = prefs.getString(key, "");

		// StringTokenizer skips empty tokens, so the trailing separator and a missing key, read as
		// an empty string, add nothing; a non-numeric token throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(values, StringDecoder.decode(""));
		ArrayList <Integer> resultList = new ArrayList <Integer>();
		while (st.hasMoreTokens())
		{
			resultList.add(Integer.parseInt(st.nextToken()));
		}
		return resultList;
	}

	public static void saveIntPrefs(String key, Context ctx, int value)
	{
		SharedPreferences.Editor editor = ctx.getSharedPreferences(StringDecoder.decode(""), 0).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	
   
}
