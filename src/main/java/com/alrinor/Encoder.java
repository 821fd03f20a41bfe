package com.alrinor;

import android.util.Base64;

final class Encoder
{
	// Base64 on one line
	static String encode(byte[] data)
	{
		// NO_WRAP leaves out line breaks, so the output contains no newline characters.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
