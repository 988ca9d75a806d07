/*
 * Static bridge between a Unity scene and Android album features: picking a photo or video, and
 * saving a photo into the device gallery. Results go back through UnityPlayer.UnitySendMessage to
 * the object named in funString, with a method name and a string payload that is either a path or
 * a numeric error code. SelectPhoto and SelectPhotoSilent start AlbumActivity, and the pick
 * returns through OnSelectPhotoResult. For videos that method starts a VideoTrans compression
 * whose end arrives at CompressEnd. SelectPhoto writes selectType and CompressPath, which later
 * callbacks read, and copyFile reports failure through the shared exception_str.
 */
package com.h3d.videotrans;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * @ClassName    AlbumPlugin
 * @Description  相册插件
 */
public class AlbumPlugin {
	static public String tag = "------------------------";
	/**
	 * Read by AlbumActivity.onCreate: false lets the next created activity open the picker, which
	 * then sets it true.
	 */
	public static boolean isCreate = false;
    //消息回调到Unity
    public static String funString = "_ImmortalObjects";

    //保存图片到系统相册结果回调
    public static String OnSavePhotoResult = "OnSavePhotoResult";
    //选择相册媒体结果回调
    public static String OnSelectMediaResult = "OnSelectMediaResult";
    //选择相册图片结果回调
    public static String OnSelectPhotoResult = "OnSelectPhotoResult";
    //格式错误：没有选择图片、选择图片时格式出错、
    public static String FormatErr = "102";
    //文件太大
    public static String TooLargeErr = "111";

    //压缩后存放路径
    static public String CompressPath;
    //选择文件类型
    static public String selectType;
    //选择相册异常情况信息
    static public String exception_str = "";
	
	 /**
	  * Always picks images and passes savePath along, so AlbumActivity copies the pick into that
	  * folder. selectType and CompressPath keep whatever the last SelectPhoto call set.
	  */
	 public static void SelectPhotoSilent(String savePath)
	 {
		Log.e(tag,"openAndroid opentype:image/*");  
		Intent intent =new Intent(UnityPlayer.currentActivity.getApplicationContext(),AlbumActivity.class);
		intent.putExtra("opentype", "image/*");
		intent.putExtra("savepath", savePath);
		UnityPlayer.currentActivity.startActivity(intent);
		isCreate = false;
	 }

    /**
     * 打开相册的具体类型:
     *     图片、图片_存放路径、视频、视频_存放路径
     * */
	 public static void SelectPhoto(String type){
		 Log.e(tag,"openAndroid opentype:" + type);   
		 //传入路径类型
		if(type.startsWith("video/*") || type.startsWith("image/*")){
			String[] strings = type.split("_");
			// With no path part, CompressPath keeps its previous value.
			if(strings.length > 1){
				CompressPath = strings[1];
			}
			selectType = strings[0];
			type = strings[0];
		}else{
			 Log.e(tag,"SelectPhoto format Error");
		}

		Intent intent =new Intent(UnityPlayer.currentActivity.getApplicationContext(),AlbumActivity.class);
		intent.putExtra("opentype", type);
		UnityPlayer.currentActivity.startActivity(intent);
		isCreate = false;
	 }

    /**
     * 相册选择 结果回调
     *     成功：返回路径
     *     失败：返回错误码
     * */
    public static void OnSelectPhotoResult(String path) {
        // path is a file path or an error code from AlbumActivity. An .mp4 or .mov is refused with
        // FormatErr when the last selection asked for images; otherwise it is length-checked and
        // compressed, with results on OnSelectMediaResult. A .png or .jpg is passed on as is, and
        // TooLargeErr is forwarded. Anything else, including FormatErr itself and a .jpeg path, is
        // sent as FormatErr.
        Log.e(tag, "OnSelectPhotoResult_" + path);

        Log.e(tag, "selectType:" + selectType);
        // Lower-cased only to match the extension: the file itself is at the path as given.
        String tempPath = path.toLowerCase();
        if (tempPath.endsWith(".mp4") || tempPath.endsWith(".mov")){
            if(selectType != null && selectType.equals("image/*")){
                UnityPlayer.UnitySendMessage(funString, OnSelectMediaResult, FormatErr);
                return;
            }
            // Each video selection gets its own VideoTrans. InitLib runs before the length query
            // and the compression, and CompressEnd calls ReleaseLib on the VideoTrans it receives.
            VideoTrans videoTrans = new VideoTrans();
            videoTrans.InitLib();
            VideoTransConfig config = new VideoTransConfig();
            config.mSourcePath = path;
            config.mTargetPath = CompressPath;
            config.mQuality = VideoTransConfig.CompressQuality.Quality_low;
            Log.e(tag, "beforeGetLenght");
            int length = videoTrans.QueryFileLength(path);
            Log.e(tag,"QueryFileLength" + length);
            // The length is divided by 1000 and compared to 30, which the log calls seconds. For
            // example, 30999 gives 30 and is compressed, while 31000 gives 31 and sends code
            // "100".
            if((length / 1000) > 30){
                Log.e(tag,"leght more than 30s");
                UnityPlayer.UnitySendMessage(funString, OnSelectMediaResult, "100");
            }else{
                Log.e(tag,"start commpress");
                // A return of 0 tells Unity that compression has started ("1" on
                // StartAndEndCommpress), and the outcome arrives later at CompressEnd. Any other
                // return sends code "101".
                if(videoTrans.CompressVideo(config) == 0){
                    //开始转码
                    UnityPlayer.UnitySendMessage(funString, "StartAndEndCommpress", "1");
                }else{
                    //开始转码失败
                    UnityPlayer.UnitySendMessage(funString, OnSelectMediaResult, "101");
                }
                Log.e(tag,"end commpress");
            }
        }else if(tempPath.endsWith(".png") || tempPath.endsWith(".jpg")) {
        	//选取图片成功
            UnityPlayer.UnitySendMessage(funString, OnSelectPhotoResult, path);
        }else if(tempPath.equals(TooLargeErr)){
        	//文件过大 返回错误码
        	UnityPlayer.UnitySendMessage(funString, OnSelectPhotoResult, tempPath);
        }else {
        	//格式不对 返回错误码
            UnityPlayer.UnitySendMessage(funString, OnSelectPhotoResult, FormatErr);
        }
    }

    /**
     * 视频压缩后回调
     */
    public static void CompressEnd(VideoTrans video){
        // Sends "2" on StartAndEndCommpress first. Then it sends either "targetPath:width_height",
        // for example "/data/out.mp4:1280_720", or "101". The library is released only after both
        // messages.
        Log.e(tag, "CompressEnd");
        UnityPlayer.UnitySendMessage(funString, "StartAndEndCommpress", "2");
        if(video.mResult){
            Log.e(tag, "video.mResult success" + video.mConfig.mTargetPath);
            UnityPlayer.UnitySendMessage(funString, OnSelectMediaResult, video.mConfig.mTargetPath + ":" + video.mWidth + "_" + video.mHeight);
        }else{
            Log.e(tag, "video.mResult fail");
            UnityPlayer.UnitySendMessage(funString, OnSelectMediaResult, "101");
        }
        video.ReleaseLib();
    }


    /**
     * 照片保存到相册（本地化）
     *     成功：返回"0"
     *     失败："file don't exist " + filepath
     *     失败：异常信息
     * */
    public static void CopyPhotoToPhotoAlbum(String filepath) {
	    Log.e(tag, "CopyPhotoToPhotoAlbum_" + filepath);
	    // The destination is DCIM/Camera under the external storage root. mkdir creates only that
	    // last folder level.
	    String path = Environment.getExternalStorageDirectory().getPath();
	    File file = new File(path +"/DCIM/Camera");
	    if(!file.exists())
		{
	    	file.mkdir(); 
		}
	    File existFile = new File(filepath);
	    // When the file is missing, the name without its last extension is tried. For example,
	    // "/x/pic.png.tmp" falls back to "/x/pic.png"; a path with no dot is reported missing. The
	    // destination name still comes from the original filepath.
	    if (!existFile.exists()) {
	    	String  tempPath = filepath.lastIndexOf('.') < 0 ? filepath : filepath.substring(0, filepath.lastIndexOf('.'));
	    	existFile = new File(tempPath);
		    if (!existFile.exists()) {
		    	Log.e(tag, "保存失败");
		    	UnityPlayer.UnitySendMessage(funString, OnSavePhotoResult, "file don't exist " + tempPath);
			} else {
				// The destination name is built by RecombinationName from the part of the original
				// filepath starting at its last '/', even when the fallback source is copied.
				copyFile(tempPath,path +"/DCIM/Camera"+ RecombinationName(filepath.substring(filepath.lastIndexOf("/"))));
			}
		}else {
			copyFile(filepath,path +"/DCIM/Camera"+ RecombinationName(filepath.substring(filepath.lastIndexOf("/"))));
		}
	}

    /**
     * 异步复制文件路径：+通知相册更新
     */
	public static void copyFile(String oldPath, String newPath) {
		// The copy runs on an AsyncTask background thread. When it succeeds, a media-scanner
		// broadcast asks the gallery to index the new file. onPostExecute then sends "0" on
		// OnSavePhotoResult for a result of 1, or exception_str otherwise.
		new AsyncTask<String, Void, Integer>() {
			@Override
			protected void onPreExecute() {
				Log.e(tag, "start AsyncTask :onPreExecute");
			}
			protected Integer doInBackground(String...strings) {
				int i = 0;
				try {
					String oldPath = strings[0];
					String newPath = strings[1];
					File oldfile = new File(oldPath);
					FileInputStream inStream = null;
					if (oldfile.exists()) {
						inStream = new FileInputStream(oldPath);
						try (FileOutputStream fs = new FileOutputStream(newPath)) {
							byte[] buffer = new byte[1444];
							while ((i = inStream.read(buffer)) != -1) {
								fs.write(buffer, 0, i);
							}
						} finally {
							// try-with-resources closes the output first, then this finally closes
							// the input, even when a read or write throws.
							inStream.close();
						}
						UnityPlayer.currentActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(newPath))));
						return 1;
					}
				} catch (Exception e) {
					//异常显示
					exception_str = e.toString();
					// exception_str is a static shared by all calls; onPostExecute reads it on the
					// main thread once this task has finished.
					e.printStackTrace();
					return -1;
				}
				return 1;
			}
			
			protected void onPostExecute(Integer i) {
				if(i == 1)
				{
					Log.e(tag, "保存成功");
				    UnityPlayer.UnitySendMessage(funString, OnSavePhotoResult,"0");
				}else {
					Log.e(tag, "保存失败");
				    UnityPlayer.UnitySendMessage(funString, OnSavePhotoResult,exception_str);
				}
				super.onPostExecute(i);
			}
		}.execute(oldPath, newPath);
	}

    /**
     * 重组文件名：文件名+“_”+后缀
     */
    private static String RecombinationName(String oldPath){
        // Every dot in the last segment becomes '_', and then the last '_' turns back into '.', so
        // only the final extension stays. For example, "/a.b.png" becomes "a_b_png" and then
        // "/a_b.png". A name with no dot but an underscore is also split there: "/my_pic" becomes
        // "/my.pic".
        String name = oldPath.substring(oldPath.lastIndexOf("/") + 1);
        String path = oldPath.substring(0, oldPath.lastIndexOf("/") + 1);
        name = name.replaceAll("\\.", "_");

        StringBuilder sb = new StringBuilder(name);
        int index = name.lastIndexOf("_");
        if (index >= 0) {
            sb.replace(index, index + 1, ".");
        }
        Log.e(tag, path + sb.toString());
        return path + sb.toString();
    }

    /**
     * 仅仅适用于高版本安卓 Android Q 分区存储
     */
    public static void CopyPhotoToPhotoAlbumWithMediaStore(String filepath){
    	// On Android 10 (Q) and above the image is written through MediaStore; older versions fall
    	// back to the direct file copy. The entry's MIME type is fixed as image/jpeg whatever the
    	// source format.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            try {
				ContentValues values = new ContentValues();
            // 文件名
            values.put(MediaStore.Images.Media.DISPLAY_NAME,RecombinationName(filepath.substring(filepath.lastIndexOf("/"))));
            // 保存的类型
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);

            // 保存的位置
            Context context = UnityPlayer.currentActivity;
            // The row is inserted first to get a writable URI. If the source then turns out to be
            // missing, the row is deleted so no empty entry is left in the gallery.
            Uri collection = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream outputStream = context.getContentResolver().openOutputStream(collection);

            File file = new File(filepath);
	        if (!file.exists()) {
	            String tempPath = filepath.lastIndexOf('.') < 0 ? filepath : filepath.substring(0, filepath.lastIndexOf('.'));
	            file = new File(tempPath);
	            if (!file.exists()) {
	                //保存失败
	                outputStream.close();
	                context.getContentResolver().delete(collection, null, null);
	                UnityPlayer.UnitySendMessage(funString, OnSavePhotoResult,"file don't exist " + tempPath);
	                return;
	            }
	            // From here the copy reads the fallback file, while the display name was already
	            // set from the original filepath.
	            filepath = tempPath;
	        }
            // Unlike copyFile, this copy runs on the calling thread, and "0" is sent only after
            // both streams are closed.
            FileInputStream fileInputStream = new FileInputStream(filepath);
            try {
                byte[] buffer = new byte[1444];

                int len = 0;
                while ((len = fileInputStream.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, len);
                }
            } finally {
                fileInputStream.close();
                outputStream.close();
            }
            //保存成功
            UnityPlayer.UnitySendMessage(funString, OnSavePhotoResult,"0");
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a failed insert or stream open, is reported by sending
				// the exception text on OnSavePhotoResult.
				UnityPlayer.UnitySendMessage(funString, OnSavePhotoResult,e.toString());
			}
        }else {
        	CopyPhotoToPhotoAlbum(filepath);
        }
    }
}
