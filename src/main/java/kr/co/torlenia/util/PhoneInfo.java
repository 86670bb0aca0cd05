/*
 * Builds a query-string fragment describing the device: model, optional GCM_ID, a phone number
 * field, a phone type and a carrier code. getPhoneInfo sets the last digit of TEL_ID from the SIM
 * operator code and passes the cleaned line number to encodePhoneNumber, which also switches
 * PHONE_TYPE to "p" for numbers starting with "01". The static fields keep their values between
 * calls.
 */
package kr.co.torlenia.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Random;

public class PhoneInfo 
{
	public static String GCM_ID;
	/**
	 * Starts as "d"; only encodePhoneNumber changes it, to "p", and nothing here sets it back.
	 */
	public static String PHONE_TYPE = "d";

	public static int TEL_ID = 0;
	
	public static final String SEND_ID = "YOUR_GCM_SENDER_ID";
	
	public static String getPhoneInfo(Context context)
	{
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		StringBuilder buffer = new StringBuilder();
		buffer.append("&model=" + Build.MODEL);
		if (GCM_ID != null) buffer.append("&gcm=" + GCM_ID);
		
		// last digit of TEL_ID holds the carrier code
		TEL_ID = TEL_ID/10 * 10 + 0;
		if (telMgr.getSimOperator().length() < 3)
		{
			buffer.append("&pnum=" + telMgr.getDeviceId().substring(0, 12));
		}
		else
		{
			String provider = telMgr.getSimOperator();
			if (provider.compareTo("45005") == 0)
			{
				// SK
				TEL_ID = TEL_ID/10 * 10 + 1;
			}
			else if (provider.compareTo("45002") == 0 ||
				provider.compareTo("45004") == 0 ||
				provider.compareTo("45008") == 0 )
			{
				// KT
				TEL_ID = TEL_ID/10 * 10 + 2;
			}
			else if (provider.compareTo("45006") == 0)
			{
				// LG
				TEL_ID = TEL_ID/10 * 10 + 3;
			}
			else
			{
				TEL_ID = TEL_ID/10 * 10 + 4;
			}
			
			String pvNum = telMgr.getLine1Number();
			// a SIM may hold no line number
			if (pvNum == null) pvNum = "";
			// "+821012345678" becomes "01012345678".
			if (pvNum.startsWith("+82")) pvNum = "0" + pvNum.substring(3);
			pvNum = pvNum.replaceAll("[^0-9]", "");
			pvNum = encodePhoneNumber(pvNum);
			buffer.append("&pnum=" + pvNum);
		}

		buffer.append("&ptype=" + PHONE_TYPE);
		buffer.append("&tel=" + TEL_ID);
		return buffer.toString();
	}
	
	public static String getPhoneNumber(Context context)
	{
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String number;
		
		number = telMgr.getLine1Number();
		if (number == null)
		{
			// Falls back to the first 11 characters of ANDROID_ID; a non-null number without +82
			// is returned without stripping non-digits.
			number = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID).substring(0, 11);
		}
		else
		{
			if (number.startsWith("+82"))
			{
				number = "0" + number.substring(3);
				number = number.replaceAll("[^0-9]", "");
			}
		}
		return number;
	}
	
	public static String encodePhoneNumber(String original)
	{
		int nSeed;
		Random rand = new Random();
		int nLength;
		int nOld;
		char buff;
		int nPlus;
		String encode = "";
		
		// 휴대폰 번호가 아니면 그대로 반환 (p:핸드폰)
		if (!original.startsWith("01")) return original;
		
		PHONE_TYPE = "p";
		
		rand.setSeed(System.currentTimeMillis());
		nSeed = rand.nextInt(8) + 1;
		// "01012345678" parses to 1012345678, giving 222222212.
		nOld = 1234567890 - Integer.parseInt(original);
		// Numbers above the constant, such as 01712345678, leave no digits to encode and are
		// returned as they are.
		if (nOld < 0) return original;

		nLength = ("" + nOld).length();
		for (int i = 0; i < nLength; i++)
		{
			// Even positions add 65-nSeed and odd ones 65+nSeed; every sum has two digits, so the
			// result is the seed digit plus two characters per digit. With seed 3, 222222212
			// begins "36470".
			nPlus = (65 - nSeed);
			if ((i % 2) == 1) nPlus = nSeed + 65;
			buff = ("" + nOld).charAt(i);
			encode += "" + (Integer.parseInt("" + buff) + nPlus);
		}
		
		encode = nSeed + encode; 
 		
		return encode;
	}
}
