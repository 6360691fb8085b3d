/*
 * Wraps android.util.Log under one fixed tag, gated by showLog, which starts from AppConfig.DEBUG
 * and can be changed with ShowLog. The two-argument d also records each message in a bounded
 * in-memory list whether or not logging is on. saveHttpLogs writes that list to a file under
 * external storage and empties it, deleting the file first once getFileSizes reports more than 200
 * KB. Save dumps logcat into a separate file at the storage root. All state is static.
 */
package com.lantefen.intellimd.utils;

import android.os.Environment;
import android.util.Log;

import com.lantefen.intellimd.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * 日志输出类
 */
public class MDLog {
	 private static final String FILE_NAME = "LanteFen.log";
	 private static final String TAG = "LanteFen";
	 /**
	  * Computed once when the class loads, from the external storage directory at that moment.
	  */
	 private static String PATH = Environment.getExternalStorageDirectory()+"/"+TAG;
	 private static boolean showLog = AppConfig.DEBUG;
	 /**
	  * Filled only by d(String, String), which keeps the last 30; saveHttpLogs empties it.
	  */
	 private static List<String> httpLogs = new ArrayList<String>(30);
	 
	 //控制是否输出日志
	 public static void ShowLog(boolean bShow){
		 showLog = bShow;
	 }
	
    /**
     * The Log Level:i
     */
    public static void i(String tag, String msg) {
        if (showLog) {
            // The caller's tag becomes a message prefix, and the Android tag is always TAG.
            // Example: i("Net", "ok") logs "Net->ok" under "LanteFen".
            Log.i(TAG, tag+"->"+msg);
        }
    } 
    
    public static void i(String str) {
        if (showLog) {
            Log.i(TAG, str);
        }
    } 
    
    /**
     * The Log Level:d
     */
    public static void d(String tag,String msg){ 
    	// Recording happens before the showLog check, so messages are kept even when output is
    	// off. On the 31st call the oldest entry is dropped first.
    	if (httpLogs.size() >= 30) {
    		httpLogs.remove(0);
    	}
    	httpLogs.add(tag+"->"+msg);
    	if (showLog) {
            Log.d(TAG, tag+"->"+msg);
        } 
    }   
    
    public static void d(String str) {
        if (showLog) {
            Log.d(TAG, str);
        }
    }

    /**
     * The Log Level:W
     */
    public static void w(String tag, String msg) {
        if (showLog) {
            Log.w(TAG, tag+"->"+msg);
        }
    } 
    
    /**
     * The Log Level:W
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (showLog) {
            Log.w(TAG, tag+"->"+msg, tr);
        }
    } 
    
    public static void w(String str) {
        if (showLog) {
            Log.w(TAG, str);
        }
    }

    /**
     * The Log Level:w
     */
    public static void w(String str, Throwable tr) {
        if (showLog) {
            Log.w(TAG, str, tr);
        }
    }

    /**
     * The Log Level:e
     */
    public static void e(String tag, String msg) {
        if (showLog) {
            Log.e(TAG, tag+"->"+msg);
        }
    } 
    public static void e(String tag, String msg, Throwable tr) {
        if (showLog) {
            Log.e(TAG, tag+"->"+msg, tr);
        }
    } 
    public static void e(String str) {
        if (showLog) {
            Log.e(TAG, str);
        }
    }

    public static void e(String str, Throwable tr) {
        if (showLog) {
            Log.e(TAG, str, tr);
        }
    }
    /**
     * The Log Level:v
     */
    public static void v(String tag, String msg) {
        if (showLog) {
            Log.v(TAG, tag+"->"+msg);
        }
    }
    public static void v(String str) {
        if (showLog) {
            Log.v(TAG, str);
        }
    }
    /**
     * Writes only when external storage is mounted; otherwise nothing happens. Each call writes a
     * date header and then the httpLogs entries logged since the last save, numbered from No.1.
     */
    public static void saveHttpLogs(){
    	File mDirectory=new File(PATH);
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		StringBuffer mStringBuffer=new StringBuffer();
    		// Each save starts with a blank-line separated header showing the current local date
    		// and time.
    		mStringBuffer.append("\r\n\r\n----\u00a0["+getDate()+"]-----\r\n\r\n");
    		mStringBuffer.append(arrayToString());
    		// The list is emptied before the file is written, so entries are gone even if the
    		// write fails.
    		httpLogs.clear();
    	    try {
				// When the directory is missing, it creates only the last path level and writes a
				// fresh file with the buffer contents.
				if(!mDirectory.exists()){
					mDirectory.mkdir();
					FileOutputStream mFileOutputStream=new FileOutputStream(mDirectory+"/" + FILE_NAME);
					mFileOutputStream.write(mStringBuffer.toString().getBytes());
					mFileOutputStream.close();
				}else{
					try {
						//只保留200k以内的日志文件
						if(getFileSizes()>200){
							File f=new File(PATH+"/" + FILE_NAME);
							f.delete();
							f.createNewFile();
						}     
								// Opens the file read-write and seeks to its length, so the new
								// block is appended after the existing content.
								RandomAccessFile randomFile = new RandomAccessFile(mDirectory+"/" + FILE_NAME, "rw"); 
								long fileLength = randomFile.length();
								randomFile.seek(fileLength);
								randomFile.write(mStringBuffer.toString().getBytes());
								randomFile.close();
							} catch (IOException e) {
							e.printStackTrace();
						}	
					}
			   } catch (FileNotFoundException e) {  
			  e.printStackTrace();  
			 } catch (IOException e) {  
			  e.printStackTrace();  
			 }
    		}
    }
	/**
	 * Entries are numbered from 1 in list order, each followed by a blank line. Example: two
	 * entries give "No.1 Log: …" and "No.2 Log: …". An empty list gives "".
	 */
	public static String arrayToString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < httpLogs.size(); i++) {
				sb.append("No." + (i + 1) + " Log:    " + httpLogs.get(i) + "\r\n\r\n");
		    }
		return sb.toString();
	}
    /**
     * Writes to the storage root rather than PATH. logcat -d dumps the current buffer and exits,
     * and exec is not waited on, so the file may still be filling when this returns.
     */
    public static void Save(){ 
       try { 
	       File filename = new File(Environment.getExternalStorageDirectory() + "/" + FILE_NAME); 
	       filename.createNewFile(); 
	       String cmd = "logcat -d -f "+filename.getAbsolutePath(); 
	       Runtime.getRuntime().exec(cmd); 
           } catch (IOException e) { 
	              	e.printStackTrace(); 
           } 
	}
	
    private static String getDate() {
        Date date = new Date();
        // A new formatter is built for each call and formats in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    } 
    public static float getFileSizes(){
    	  File f=null;
    	  float s=0;
    	  try {
    	   f = new File(PATH+"/" + FILE_NAME);
    	   if(f.exists()){
		    	  FileInputStream fis = null;
		    	  fis = new FileInputStream(f);
		    	  // available() is divided by 1024 as an int before the cast, so 1500 bytes gives
		    	  // 1.0. A missing file is created empty and reports 0, and an error also leaves
		    	  // 0.
		    	  s=(float) (fis.available() / 1024);
		    	  fis.close();
    	   }else
    		   f.createNewFile();
    	  } catch (Exception e) {
    	   e.printStackTrace();
    	  }
    	  return s;
    	}
}
