/*
 * A short-lived activity that opens the system document picker for a MIME type passed in its
 * intent. It copies the chosen image into a fixed file under a caller-given folder, hands the
 * resulting path or an error code to AlbumPlugin, and then finishes. onCreate launches the picker
 * only while AlbumPlugin.isCreate is false and then sets it true, so a recreated activity does not
 * open a second picker. onActivityResult finishes the activity for every result code.
 */
package com.h3d.videotrans;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.gallery.takepiclib.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AlbumActivity extends  Activity{
	static public String tag = "------------------------";

	/**
	 * Picker MIME filter, taken from the "opentype" extra; null if that extra is absent.
	 */
	private String opentype=null;
	protected void onResume() {
		Log.e(tag,"AlbumActivity onResume");  
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		super.onResume();
	}
	
	protected void onPause() {
		Log.e(tag,"AlbumActivity onPause");
		super.onPause();
	}

	/**
	 * Folder prefix for the copied image, from the "savepath" extra. It is joined to a file name
	 * by plain concatenation, so it must end with a separator. When it is null or empty, the
	 * picked URI is resolved directly and nothing is copied.
	 */
	private String m_savepath="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(tag,"AlbumActivity onCreate");
		super.onCreate(savedInstanceState);
		if (AlbumPlugin.isCreate==false) {
			try {
			    opentype = this.getIntent().getStringExtra("opentype");
				m_savepath = this.getIntent().getStringExtra("savepath");
			} catch (Exception e) {
				 System.err.println("AlbumActivity onCreate:"+e.toString());
			}
			Log.e(tag,"SavePath:"+opentype);
			Intent intent = new Intent();  
	        intent.addCategory(Intent.CATEGORY_OPENABLE);  
	        intent.setType(opentype);  
	        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);  
	        // Request code 99 is checked again in onActivityResult.
	        startActivityForResult(intent, 99); 
	        AlbumPlugin.isCreate = true;
		}
	}	

//	查询文件路径
	public String getUriPath(Uri uri){
		return FilePathUtil.getFilePathByUri(getApplicationContext(), uri);
	}

//	静默获取路径
	public String getUriPathSilent(Uri uri) {

		// Returns a file path or an AlbumPlugin error code. The resolver's MIME type picks the
		// target: types ending in jpeg or jpg, or in png, each map to one fixed file name under
		// m_savepath, and any other type returns FormatErr. Each pick of the same kind overwrites
		// the same file.
		if (m_savepath == null || m_savepath.isEmpty()) {
			String uriPath = getUriPath(uri);
			Log.e(tag, "AlbumActivity getUriPathSilent m_savepath null or empty, uriPath:" + uriPath);
			return uriPath;
		}

		ContentResolver resolver = getContentResolver();
		String mimeType=resolver.getType(uri);
		String tmpSavepath = m_savepath;
		if (mimeType.endsWith("jpeg") || mimeType.endsWith("jpg")) {
			Log.e(tag, "AlbumActivity getUriPathSilent jpg");
			tmpSavepath = tmpSavepath + "qqx5_temp_777.jpg";
		} else if (mimeType.endsWith("png")) {
			Log.e(tag, "AlbumActivity getUriPathSilent png");
			tmpSavepath = tmpSavepath + "qqx5_temp_666.png";
		} else {
			Log.e(tag, "AlbumActivity getUriPathSilent FormatErr");
			return AlbumPlugin.FormatErr;
		}

		Log.e(tag, "AlbumActivity getUriPathSilent tmpSavepath:" + tmpSavepath);
		File file = new File(tmpSavepath);
		Uri tmp_uri = Uri.fromFile(file);

		InputStream in=null;
		OutputStream out=null;
	    
		try {
			in = resolver.openInputStream(uri);
			if (in!=null) {
				// available() is taken as the size, and the bytes copied are counted too, since
				// available() may give less. Content over 5 MB returns TooLargeErr.
				int len=in.available();
				Log.e(tag, "AlbumActivity inputStream length :"+len);
				// 图片最大 5MB
				if (len>5242880) {
					return AlbumPlugin.TooLargeErr;
				}
				out = resolver.openOutputStream(tmp_uri);
				if (out==null) {
					Log.e(tag, "AlbumActivity outputStream null");
					return AlbumPlugin.FormatErr;						
				}			
				byte[] buffer = new byte[1024];
				int copied = 0;
			    // Each 1 KB chunk is written before the running total is compared, so when
			    // TooLargeErr comes back a partly written file can remain at tmpSavepath.
			    for (int readBytes; (readBytes = in.read(buffer, 0, buffer.length)) != -1; ) {
			    	out.write(buffer, 0, readBytes);
			    	if ((copied += readBytes) > 5242880) {
			    		return AlbumPlugin.TooLargeErr;
			    	}
			    }
			}else{
				Log.e(tag, "AlbumActivity inputStream null");
				return AlbumPlugin.FormatErr;	
			}
		}catch (FileNotFoundException e) {
			Log.e(tag, "AlbumActivity getUriPathSilent exception1:"+e.toString());
			e.printStackTrace();
			return AlbumPlugin.FormatErr;
		}catch (IOException e) {
			Log.e(tag, "AlbumActivity getUriPathSilent exception2:"+e.toString());
			e.printStackTrace();
			return AlbumPlugin.FormatErr;
		}catch (Exception e) {
			Log.e(tag, "AlbumActivity getUriPathSilent exception3:"+e.toString());
			e.printStackTrace();
			return AlbumPlugin.FormatErr;
		}finally{
			 // Both streams are closed on every path, including the early returns inside the try.
			 Util.closeSilently(in);
		     Util.closeSilently(out);
		}
		// The copy's path is resolved through the same FilePathUtil lookup used when there is no
		// save folder.
		return FilePathUtil.getFilePathByUri(getApplicationContext(), tmp_uri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData){		
		Log.e(tag, "AlbumActivity onActivityResult:"+resultCode+"   requestCode:"+requestCode);
		// A cancelled pick, or any other request code, sends nothing to AlbumPlugin.
		if(resultCode == RESULT_OK && requestCode == 99){
			try {
				// Any exception here, such as resultData with no data URI, is only logged, and
				// AlbumPlugin then gets no callback.
				AlbumPlugin.OnSelectPhotoResult(getUriPathSilent(resultData.getData()));
			} catch (Exception e) {
				 Log.e("Exception","AlbumActivity onActivityResult:"+e);
			}

		}
		super.onActivityResult(requestCode, resultCode, resultData);
		AlbumActivity.this.finish();
	}
}
