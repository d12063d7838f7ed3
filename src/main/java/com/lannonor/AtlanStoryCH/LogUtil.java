package com.lannonor.AtlanStoryCH;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.StringTokenizer;

public class LogUtil 
{
	private static final String TAG = "AtlanStory";
	private static final String LINE_BREAK = "\n";
	private static final String SAVE_PATH = "/sdcard/AtlanStoryCH/";

	/**
	 * Logs only when BuildConfig.DEBUG is true. It is false here, so these calls write nothing.
	 */
	public static void LOG(String str)
    {
	    if(BuildConfig.DEBUG)
	    {
	        Log.d(TAG, str);
	    }
    }
	
	public static void directoryMake()
	{
		File sdcardPath = new File(SAVE_PATH);
	
	    if(!sdcardPath.isDirectory())
			sdcardPath.mkdirs();
	}
	
	/**
	 * Appends the current logcat buffer to logString, one line per entry. On IOException the
	 * builder keeps whatever was read before the failure.
	 */
	public static void logsave(StringBuilder logString)
	{
		Process process = null;
    	try 
		{
    		// The -d flag dumps the buffer and exits, so readLine eventually returns null and the
    		// loop ends.
    		process = Runtime.getRuntime().exec("logcat -d");
    		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
    		String line = "";
			
    		while ((line = bufferedReader.readLine()) != null) 
    		{
    		    logString.append(line + LINE_BREAK);
			}
			
    		bufferedReader.close();
		} 
    	catch (IOException e) 
		{
			Log.e("DEBUG", "CollectLogTask.doInBackground failed", e);
		}	
		finally
		{
			// Destroying the process also closes its streams, the reader's one among them.
			if(process != null)
				process.destroy();
		}
	}
	
	public static void saveSdcard(Context context)
    {
		File logFile = null;
		StringBuilder logString = new StringBuilder();
		
		logsave(logString);
		
		boolean isSDCard 	= Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );
		
		if(!isSDCard)
		{
			Toast.makeText(context, "None SDCard." , Toast.LENGTH_SHORT).show();
		}
		else
		{
			directoryMake();
			
			Calendar calendar 		= Calendar.getInstance();
			
			// Calendar.MONTH is zero-based, hence the +1; no field is padded, so a March 5th timestamp
			// gives month 3 and day 5. Two saves in the same second write to the same file name, and the
			// second one overwrites the first.
			String filename 	= calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH)+"-"+calendar.get(Calendar.HOUR_OF_DAY)+"-"+calendar.get(Calendar.MINUTE)+"-"+calendar.get(Calendar.SECOND);
			
			logFile = new File(SAVE_PATH + filename +".txt");
			
			FileWriter writer = null;
			try
    		{
				writer = new FileWriter(logFile);
				StringTokenizer 	tokenizer = new StringTokenizer(logString.toString(), LINE_BREAK);
				
				while(tokenizer.hasMoreTokens())
				{
					String line = tokenizer.nextToken();
					
					writer.write( line  + LINE_BREAK);
				}
				
    			writer.close();
    		}
    		catch (IOException e) 
    		{
    			Log.e("DEBUG", "CollectLogTask.doInBackground failed", e);
    			// The path is shown only for a saved file.
    			return;
    		}
    		finally
    		{
    			try { if(writer != null) writer.close(); } catch (IOException e) {}
    		}
			
			Toast.makeText(context, SAVE_PATH+filename+".txt" , Toast.LENGTH_LONG).show();
			
			System.gc();
		}
    }
}
