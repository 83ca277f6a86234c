/*
 * Logs under one tag at five levels, each gated by the static showLog switch, joining any number
 * of arguments into one message.
 */
package com.alralix.fishbase;

import android.util.Log;

public class QWLog
{
	public static final String TAG = "QWLog";
	public static boolean showLog = true;

	public static void v(Object... args)
	{
		if(showLog)
		{
			Log.v(TAG, getString(args));
		}
	}
	public static void d(Object... args)
	{
		if(showLog)
		{
			Log.d(TAG, getString(args));
		}
	}

	public static void i(Object... args)
	{
		if(showLog)
		{
			Log.i(TAG, getString(args));
		}
	}

	public static void e(Object... args)
	{
		if(showLog)
		{
			Log.e(TAG, getString(args));
		}
	}

	public static void w(Object... args)
	{
		if(showLog)
		{
			Log.w(TAG, getString(args));
		}
	}

	private static String getString(Object... args)
	{
		if (args == null || args.length == 0) return "Message is Null";

		StringBuilder generatedMsg = new StringBuilder();
		for (Object comp : args)
		{
			if (comp == null)
			{
				generatedMsg.append("null\t");
			}
			else
			{
				String data = comp.toString();
				if (data.length() == 0)
				{
					generatedMsg.append("null\t");
				}
				else
				{
					generatedMsg.append(data + "\t");
				}
			}
		}

		// Each part is followed by a tab, with null or empty parts written as "null"; the final
		// tab is cut, so e("a", null, "") logs "a\tnull\tnull".
		return generatedMsg.substring(0, generatedMsg.length() - 1);
	}

}
