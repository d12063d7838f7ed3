/*
 * Fetches uri with an HTTP GET, decodes the body as UTF-8, parses it with Gson into ResponseData,
 * and turns each entry into a map from message text to seconds remaining relative to the server's
 * time. The map goes to onResponse, which subclasses override. Any exception, whether from the
 * network, JSON or date parsing, is logged and onResponse is then not called. As a network call,
 * run must not execute on the Android main thread.
 */
package com.quararex.mypush;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class GetRequest implements Runnable 
{
	
	private String uri;
	private ResponseData resp;
	private Type type; 
	
	public GetRequest(String _uri) 
	{
		this.uri = _uri;
	}	
	
	/**
	 * Default does nothing; a subclass overrides it to act on the message-to-seconds map.
	 */
	protected void onResponse(HashMap<String, Integer> map) {}
       

	@Override
	public void run() 
	{
		try 
		{
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// HttpURLConnection throws an IOException here for error status codes such as 404,
			// which the outer catch logs.
			InputStream in = conn.getInputStream();
			String str;
			try
			{
				str = read(in);
			}
			finally
			{
				// Runs even if read fails, so the stream and connection are released on every
				// path.
				in.close();
				conn.disconnect();
			}

			type = new TypeToken<ResponseData>() {}.getType();
			Gson gson = new Gson();
			resp = gson.fromJson(str, type); // 解析json串
			onResponse(parseResponseData(resp));
		} 
		catch (Exception e) 
		{
			Log.v("url response", "false");
			e.printStackTrace();
		}
	}

	private String read(InputStream in) throws IOException 
	{
		// 把返回结果读到字节数组,防止乱码
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1)
			bout.write(buf, 0, len);
		byte[] data = bout.toByteArray();
		return new String(data, "UTF-8");
	}
	
	
	private HashMap<String, Integer> parseResponseData(ResponseData responseData) throws ParseException
	{
		
		if (responseData != null)
		{
			HashMap<String, Integer> map = new HashMap<String, Integer>();

			// The map is keyed by message text, so a repeated message keeps only the time of its
			// last entry.
			for (int i = 0; i < responseData.dataList.size(); i++)
			{
				String msg = responseData.dataList.get(i).message;
				
				// Turns "yyyy-mm-ddThh:mm:ssZ" into "yyyy-mm-dd hh:mm:ss" for getRemainTime,
				// which reads it in UTC, as the "Z" says.
				String time = responseData.dataList.get(i).time.replace('T', ' ').replace("Z", "");

				// 换算成间隔时间
				int remainTime = getRemainTime(time, responseData.serverTime);
				map.put(msg, remainTime);
				
			}			
			return map;
		}
		// An empty body parses to null: no messages.
		else return new HashMap<String, Integer>();
		
	}
	private int getRemainTime(String time, Long serverTime) throws ParseException
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date tStamp = format.parse(time);
		// Converts milliseconds to seconds before subtracting serverTime, so serverTime is in
		// epoch seconds: a parsed time of 1,000,500 s with serverTime 1,000,000 gives 500; a past
		// time gives a negative value.
		return (int) ((tStamp.getTime()) / 1000 - serverTime);
	}
}
