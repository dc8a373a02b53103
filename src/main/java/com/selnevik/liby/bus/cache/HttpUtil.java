/*
 * Sends a request body to a URL over HttpURLConnection and returns the response body as one
 * string. post and postText each open their own connection. They set request properties and the
 * method from StringDecoder.decode values, write the body only when it passes the blank check,
 * then read the response line by line. Nothing is shared between calls, and exceptions are caught,
 * so callers get whatever text was gathered before a failure.
 */
package com.selnevik.liby.bus.cache;

import com.selnevik.liby.bus.codec.StringDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil
{
	public static String post(String url, String data)
	{
		String result = StringDecoder.decode("");
		PrintWriter out = null;
		BufferedReader reader = null;
		try
		{
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestProperty(StringDecoder.decode("uk`si`"), StringDecoder.decode(">')"));
			conn.setRequestProperty(StringDecoder.decode("wgmx|w|jyw"), StringDecoder.decode("_mff4Udj`|"));
			conn.setRequestMethod(StringDecoder.decode("DGPB"));
			conn.setRequestProperty(StringDecoder.decode("Wgmb|z|.B`dm"), StringDecoder.decode("uxszpwiw\u007fvz'{;nc\u007f.pvfe.ckxmmuvpmg"));
			conn.setRequestProperty(StringDecoder.decode("w`bdjq|"), StringDecoder.decode("a|e;!"));
			conn.setUseCaches(false);

			conn.setDoOutput(true);
			conn.setDoInput(true);

			// Both limits are 30000 ms, so a stalled connect or read gives up after 30 seconds and
			// ends up in the catch below.
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);

			// Null data skips writing. Otherwise only the trimmed copy is compared, and the
			// untrimmed data is what gets sent.
			if (data != null && !data.trim().equals(StringDecoder.decode("")))
			{
				out = new PrintWriter(conn.getOutputStream());
				out.print(data);
				out.flush();
			}

			// For an error status, getInputStream throws, so the loop never runs and the result is
			// returned as it stands.
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				// Lines are joined with no separator, so a response of "a\nb" is returned as "ab".
				result += line;
			}
		}
		catch (Exception e)
		{
			// failures end the request; whatever was read so far is returned
		}
		finally
		{
			// Close errors are ignored so that the gathered result is still returned.
			try
			{
				if (out != null)
				{
					out.close();
				}
				if (reader != null)
				{
					reader.close();
				}
			}
			catch (IOException ex)
			{

			}
		}
		return result;
	}

	/**
	 * Takes the same steps with the same settings as post, so both return the same result for the
	 * same input.
	 */
	public static String postText(String url, String data)
	{
		String result = StringDecoder.decode("");
		PrintWriter out = null;
		BufferedReader reader = null;
		try
		{
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestProperty(StringDecoder.decode("uk`si`"), StringDecoder.decode(">')"));
			conn.setRequestProperty(StringDecoder.decode("wgmx|w|jyw"), StringDecoder.decode("_mff4Udj`|"));
			conn.setRequestMethod(StringDecoder.decode("DGPB"));
			conn.setRequestProperty(StringDecoder.decode("Wgmb|z|.B`dm"), StringDecoder.decode("uxszpwiw\u007fvz'{;nc\u007f.pvfe.ckxmmuvpmg"));
			conn.setRequestProperty(StringDecoder.decode("w`bdjq|"), StringDecoder.decode("a|e;!"));
			conn.setUseCaches(false);

			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);

			if (data != null && !data.trim().equals(StringDecoder.decode("")))
			{
				out = new PrintWriter(conn.getOutputStream());
				out.print(data);
				out.flush();
			}

			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				result += line;
			}
		}
		catch (Exception e)
		{
			// failures end the request; whatever was read so far is returned
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
				if (reader != null)
				{
					reader.close();
				}
			}
			catch (IOException ex)
			{

			}
		}
		return result;
	}
}
