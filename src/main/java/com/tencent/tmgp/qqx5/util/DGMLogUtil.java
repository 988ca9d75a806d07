/*
 * Writes debug lines to a timestamped text file in the app's external files directory, and
 * separately appends raw text to a fixed file on shared external storage. Init must run first: it
 * builds the file path, opens an appending FileWriter and only then sets the inited flag. LogDebug
 * checks that flag and the static level, formats one line into a shared StringBuilder and hands it
 * to LogDebugPrivate, which echoes to logcat and flushes the line to the file. CloseLog closes the
 * writer and clears the flag. All state is static, so every caller shares one writer, one builder
 * and one level.
 */
package com.tencent.tmgp.qqx5.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Calendar;

public class DGMLogUtil
{

	
		/**
		 * Opened by Init in append mode; it is non-null whenever m_bInited is true, which lets
		 * LogDebugPrivate use it without a null check.
		 */
		static FileWriter m_FileWriter = null;
		static String m_strLogToken = "qqx5";
	 	static boolean m_bInited = false;
	 	static int m_nUsedTicks = 0;
	 	static Calendar m_cld;
	 	static int m_nStartTickCount = 0;
		/**
		 * Stays at its default 0 (NOLOG) until SetLogLevel runs, so LogDebug writes nothing before
		 * then.
		 */
		static int m_nlogLevel;
		static DateFormat m_sdFormatter;
		 static String m_strPath = "";
		 /**
		  * Reused by every LogDebug call: it is cleared, then filled with prefix, content and
		  * newline, then written out.
		  */
		 static StringBuilder m_strBuilder = new StringBuilder("");
		/**
		 * 初始化
		 * @param context 上下文
		 */
		 public static void Init(Context context)
		{
			if (null == context) 
			{
				Log.e("qqx5", "LogUtil.Init context is null");
				return ;
			}
			if (!m_bInited)
			{
				m_cld = Calendar.getInstance();
				
				// mkdir creates only the final logs directory, so its parent must already exist.
				String dirPath = context.getExternalFilesDir(null)+"/logs/";
		        File dirFile=new File(dirPath);
		        if(!dirFile.exists()){
		            dirFile.mkdir();
		        }
		        
		        
				// The name is the token and the calendar fields joined by underscores, ending in
				// _native.txt, so an Init in a different second gets a new file; if the name
				// exists, the writer below appends to it.
				m_strPath = String.format("%s%s_%s_%s_%s_%s_%s_%s_%s_%s.txt", dirPath,
                                m_strLogToken, m_cld.get(Calendar.YEAR),
                                m_cld.get(Calendar.MONTH),
                                m_cld.get(Calendar.DATE),
                                m_cld.get(Calendar.HOUR_OF_DAY),
                                m_cld.get(Calendar.HOUR_OF_DAY),
                                m_cld.get(Calendar.MINUTE),
                                m_cld.get(Calendar.SECOND),
                                "native");
		        File logFile = new File(m_strPath);
		        if(!logFile.exists()) {
		        	try
			        {
						logFile.createNewFile();
					}
			        catch (IOException e)
			        {
						e.printStackTrace();
					}
		        }
		       
				// Time-only format in the default locale, used as the prefix of each LogDebug
				// line.
				m_sdFormatter = DateFormat.getTimeInstance();
								
				try
				{
					m_FileWriter = new FileWriter(m_strPath, true);
				} catch (IOException e)
				{
					e.printStackTrace();
					// Left not inited: LogDebug writes nothing, and a later Init tries again.
					return;
				}
				m_strBuilder.ensureCapacity(2048);
				
				// Set only after the writer opened, which keeps the flag and a non-null writer in
				// step.
				m_bInited = true;
			}
		}
		
		/**
		 * 写入内容到log文件
		 * @param content
		 */
			public static void WriteLogToSDCard(String content)
		    {
		    
				Log.e("qqx5", "qqx5log:"+System.currentTimeMillis()+content);
		        // The same fixed file that writeTxtFile opens.
		        String path = Environment.getExternalStorageDirectory().getPath()+"/dgmAndroidLog.txt";
		        
		        File logFile = new File(path);
		        if(!logFile.exists()) {
		        	try
			        {
						logFile.createNewFile();
					}
			        catch (IOException e)
			        {
						e.printStackTrace();
					}
		        }
		        try {
		        	// The millisecond stamp is joined to the content with no separator and no
		        	// newline, so successive entries run together in the file.
		        	writeTxtFile( System.currentTimeMillis()+""+content);
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }



			/**
			 * "rw" mode starts at offset 0, so each call seeks to the end of the file and appends.
			 * writeBytes keeps only the low 8 bits of each char.
			 */
			public static void writeTxtFile(String strcontent) throws IOException{
			    RandomAccessFile raf = null;  
			    try {  
			        File file = new File(Environment.getExternalStorageDirectory().getPath()+"/dgmAndroidLog.txt");  
			        raf = new RandomAccessFile(file, "rw");  
			        raf.seek(raf.length());
			        raf.writeBytes(strcontent); 
			    } catch (IOException e) {  
			        e.printStackTrace();  
			    } finally {  
			        if (raf != null) {  
			            try {  
			                raf.close();  
			            } catch (IOException e) {  
			                e.printStackTrace();  
			            }  
			        }  
			    }  

			}

		 public static void SetLogLevel(String strLevel)
		{
			 // Matching ignores case through toUpperCase, and a null level throws
			 // NullPointerException. An unknown name keeps the current level and goes to LogDebug,
			 // which writes it only if the level is already DEBUG.
			 if(strLevel.toUpperCase().equals("DEBUG"))
			{
				m_nlogLevel = DEBUG;
			}
			else if(strLevel.toUpperCase().equals("INFO"))
			{
				m_nlogLevel = INFO;
			}
			else if(strLevel.toUpperCase().equals("WARNING"))
			{
				m_nlogLevel = WARNING;
			}
			else if(strLevel.toUpperCase().equals("ERROR"))
			{
				m_nlogLevel = ERROR;
			}
			else if(strLevel.toUpperCase().equals("PROFILE"))
			{
				m_nlogLevel = PROFILE;
			}
			else if (strLevel.toUpperCase().equals("TIMEPRO"))
			{
				m_nlogLevel = TIMEPRO;
			}
			else if (strLevel.toUpperCase().equals("KEYTIMEPRO"))
			{
				m_nlogLevel = KEYTIMEPRO;
			}
			else if (strLevel.toUpperCase().equals("KEYLOG"))
			{
				m_nlogLevel = KEYLOG;
			}
			else if (strLevel.toUpperCase().equals("NOLOG"))
			{
				m_nlogLevel = NOLOG;
			}
			else
			{
				LogDebug(String.format("Invalid LogLevel: %s", strLevel));
			}
		}
		 public static void LogDebug(String strLogContent)
		{
		 	// DEBUG (800) is the largest level, so only level DEBUG passes; for example INFO gives
		 	// 700 < 800 and returns here.
		 	if(m_nlogLevel < DEBUG)
		 	{
		 		return;
		 	}

		 	if(!m_bInited)
		 	{
		 		return;
		 	}
		 	if(m_strBuilder.length() != 0) {
		 	 	// length never exceeds capacity, so Min yields the length and the whole previous
		 	 	// line is removed.
		 	 	m_strBuilder.delete(0, Min(m_strBuilder.length(), m_strBuilder.capacity()));
		 	}
		 	
		 	m_strBuilder.append(String.format("%s%s Debug - ", m_sdFormatter.format(Calendar.getInstance().getTime()), m_strLogToken));
		 	// Content over 2000 chars is cut to its first 2000; the newline is appended
		 	// afterwards, so each file line still ends.
		 	if(strLogContent.length() > 2000)
		 	{
		 		strLogContent = strLogContent.substring(0, 2000);
		 	}
		 	m_strBuilder.append(strLogContent);
		 	m_strBuilder.append("\n");
		 	// Logcat gets the bare content; the file gets the full formatted line from the
		 	// builder.
		 	LogDebugPrivate(strLogContent);
		}
		/**
		 * Empty body: profile messages are dropped whatever the level.
		 */
		public static void LogProfile(String strLogContent)
		{
		}
		/**
		 * Nulls the writer after closing and marks the log not inited, so a repeated call does
		 * nothing, LogDebug writes nothing, and a later Init opens a new file.
		 */
		public static void CloseLog()
		{
		 	
		 	if(null != m_FileWriter)
		 	{
		 		try
				{
					m_FileWriter.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				m_FileWriter = null;
				m_bInited = false;
		 	}
		}
		static int Min(int a, int b)
		{
			return (a < b ? a : b); 
		}
		private static void LogDebugPrivate(String strLog)
		{
			// The file write below reads the shared builder, so it depends on LogDebug having
			// filled it just before.
			Log.d(m_strLogToken, strLog);
			try
			{
				m_FileWriter.write(m_strBuilder.toString());
				m_FileWriter.flush();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// For log level
		 static final int NOLOG = 0;
		 /**
		  * Larger values mean more output; LogDebug compares the current level against DEBUG.
		  */
		 static final int DEBUG = 800;
		 static final int INFO = 700;
		 static final int WARNING = 500;
		 static final int ERROR = 400;
		 //profile level
		 static final int PROFILE = 300;
		 static final int TIMEPRO = 296;
		 static final int KEYTIMEPRO = 295;
		 static final int KEYLOG = 290;
}
