// Stand-in for the ad SDK's string decoder, which Maven does not serve. HttpUtil hides its
// strings behind it, and this project decodes none of them: there is no working decoder here,
// and decode hands its input back unchanged.
package com.selnevik.liby.bus.codec;

public class StringDecoder
{
	public static String decode(String s)
	{
		return s;
	}
}
