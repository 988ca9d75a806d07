/*
 * Bridges a Unity game to the Xhs share SDK so it can post a note holding either one image or one
 * video. InitHelper stores the activity in a static field, and the other methods read it to get
 * the application context. RegisterXhsApp registers the app key. Each share builds an XhsNote,
 * installs a result callback, then calls shareNote. The callback reports the outcome back to Unity
 * by calling a method on the _ImmortalObjects game object.
 */
package com.tencent.tmgp.qqx5.xhsshare;

import android.util.Log;

import com.tencent.tmgp.qqx5.DGMMainActivity;
import com.unity3d.player.UnityPlayer;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean;

import java.util.ArrayList;
import java.util.List;

public class XhsShareHelper {
    /**
     * Shared by every method here. The share methods return early when it is null, but
     * RegisterXhsApp dereferences it without a check, so InitHelper must run before registration.
     */
    static DGMMainActivity m_activity;

    public static void InitHelper(DGMMainActivity activity) 
    {
        // activity.toString() is evaluated before the assignment, so a null activity throws here
        // and m_activity keeps its previous value.
        Log.d("qqx5", "XhsShareHelper.InitHelper activity" + activity.toString());
        m_activity = activity;
    }

    public static void RegisterXhsApp(String appId)
    {
        //小红书Log开关
        Log.d("XhsShareHelper", "RegisterXhsApp Start");
        Log.d("XhsShareHelper", "RegisterXhsApp appKey is ->" + appId);
        // Turns on SDK logging and has the SDK clear its cache after each completed share; the
        // config is handed to registerApp, so it covers the shares that follow.
        XhsShareGlobalConfig config = new XhsShareGlobalConfig();
        config.setEnableLog(true);
        config.setClearCacheWhenShareComplete(true);

        // Registration success or failure is only written to the log; nothing is sent to Unity, so
        // the game side gets no registration result.
        XhsShareRegisterCallback tempCallBack = new XhsShareRegisterCallback() {
            @Override
            public void onSuccess() {
                Log.d("XhsShareHelper", "XhsShareRegisterCallback.onSuccess: ");
            }

            @Override
            public void onError(int errCode, String errMsg, Exception ex) {
                assert (ex != null);
                Log.d("XhsShareHelper", "XhsShareRegisterCallback.onError: -->" + errMsg
                        + "Exception is -->" + ex);
            }
        };
        XhsShareSdk.registerApp(m_activity.getApplicationContext(), appId, config, tempCallBack);
        Log.d("XhsShareHelper", "RegisterXhsApp End");
    }

    /**
     * Wraps imagePath in a one-element image list, so a note carries exactly one picture.
     */
    public static void SharePhoto(String title, String content, String imagePath) 
    {
        if(m_activity == null)
        {
            Log.d("XhsShareHelper", "SharePhoto m_activity is null");
            return;
        }

        Log.d("XhsShareHelper", "SharePhoto Start ================================");
        XhsNote xhsNote = new XhsNote();
        xhsNote.setTitle(title);
        xhsNote.setContent(content);
        List<XhsImageResourceBean> imageInfos = new ArrayList<>();
        Log.d("XhsShareHelper", "SharePhoto photoUrl is ↓↓↓");
        Log.d("XhsShareHelper", imagePath);
        XhsImageResourceBean xhsImageResourceBean = XhsImageResourceBean.fromUrl(imagePath);
        imageInfos.add(xhsImageResourceBean);

        Log.d("XhsShareHelper", "SharePhoto xhsImageResourceBean.getNetworkUrl ↓↓↓");
        // The logged value comes from the bean that fromUrl built, so it shows how the SDK
        // interpreted imagePath.
        Log.d("XhsShareHelper", xhsImageResourceBean.getNetworkUrl());
        
        xhsNote.setImageInfo(new XhsImageInfo(imageInfos));
        // The SDK keeps one share callback, set here before shareNote so that this share's result
        // goes to the photo handler. A later SharePhoto or ShareVideo call replaces it.
        XhsShareCallback sharePhotoCallBack = GetSharePhotoCallBack();
        XhsShareSdk.setShareCallback(sharePhotoCallBack);
        Log.d("XhsShareHelper", "SharePhoto: Note Info is " + xhsNote.toString());
        XhsShareSdk.shareNote(m_activity.getApplicationContext(), xhsNote);

        Log.d("XhsShareHelper", "SharePhoto End ================================");
    }

    public static void ShareVideo(String title, String content, String thumbImageUrl, String videoUrl) 
    {
        //缩略图没有用到
        if(m_activity == null)
        {
            Log.d("XhsShareHelper", "ShareVideo m_activity is null");
            return;
        }
        Log.d("XhsShareHelper", "ShareVideo Start ================================");
        XhsNote xhsNote = new XhsNote();
        xhsNote.setTitle(title);
        xhsNote.setContent(content);
        Log.d("XhsShareHelper", "ShareVideo videoUrl is ↓↓↓");
        Log.d("XhsShareHelper", videoUrl);
        // A note gets a video instead of an image list; thumbImageUrl never reaches the note.
        xhsNote.setVideoInfo(new XhsVideoInfo(XhsVideoResourceBean.fromUrl(videoUrl)));

        // Installed before shareNote for the same reason as in SharePhoto, so the result reaches
        // OnXhsShareVideoCallBack.
        XhsShareCallback shareVideoCallBack = GetShareVideoCallBack();
        XhsShareSdk.setShareCallback(shareVideoCallBack);
        Log.d("XhsShareHelper", "ShareVideo: Note Info is " + xhsNote.toString());
        XhsShareSdk.shareNote(m_activity.getApplicationContext(), xhsNote);

        Log.d("XhsShareHelper", "ShareVideo End ================================");
    }


    /**
     * Builds a new callback on each call. Results reach Unity as strings: "0" from onSuccess, and
     * from onError2 the newError code in decimal, such as "-5" for newError -5.
     */
    public static XhsShareCallback GetSharePhotoCallBack()
    {
            Log.d("XhsShareHelper", "XhsShareCallback create callback");
            XhsShareCallback myShareCallback = new XhsShareCallback() {
                @Override
                public void onSuccess(String sessionId) {
                    Log.d("XhsShareHelper", "Share Photo onSuccess");
                    // UnitySendMessage calls OnXhsSharePhotoCallBack on the _ImmortalObjects
                    // object with this string argument.
                    UnityPlayer.UnitySendMessage("_ImmortalObjects", "OnXhsSharePhotoCallBack", "0");
                }

                @Override
                public void onError(String sessionId, int errorId, String errorMessage, Throwable throwable) {
                    // This overload only logs, so Unity hears about failures only through
                    // onError2.
                    Log.d("XhsShareHelper", "Share Photo onError sessionId is -->" + sessionId
                            + "  ErrorId is --> " + errorId
                            + "errorMessage is --> " + errorMessage);

                }

                @Override
                public void onError2(String sessionId, int newError, int oldError, String msg, Throwable throwable) {
                    Log.d("XhsShareHelper", "Share Photo onError2 sessionId is -->" + sessionId
                            + "  newError is --> " + newError
                            + "errorMessage is --> " + msg);
                    // oldError and throwable are dropped; only newError crosses to Unity.
                    UnityPlayer.UnitySendMessage("_ImmortalObjects", "OnXhsSharePhotoCallBack", String.valueOf(newError));

                }
            };
        return myShareCallback;
    }

 	/**
 	 * Same protocol as GetSharePhotoCallBack, aimed at OnXhsShareVideoCallBack, so the game can
 	 * tell video results from photo results by method name.
 	 */
 	public static XhsShareCallback GetShareVideoCallBack()
 	{
            Log.d("XhsShareHelper", "XhsShareCallback create callback");
            XhsShareCallback myShareCallback = new XhsShareCallback() {
                @Override
                public void onSuccess(String sessionId) {
                    Log.d("XhsShareHelper", "Share Video onSuccess");
                    UnityPlayer.UnitySendMessage("_ImmortalObjects", "OnXhsShareVideoCallBack", "0");
                }

                @Override
                public void onError(String sessionId, int errorId, String errorMessage, Throwable throwable) {
                    Log.d("XhsShareHelper", "Share Video onError sessionId is -->" + sessionId
                            + "  ErrorId is --> " + errorId
                            + "errorMessage is --> " + errorMessage);

                }

                @Override
                public void onError2(String sessionId, int newError, int oldError, String msg, Throwable throwable) {
                    Log.d("XhsShareHelper", "Share Video onError2 sessionId is -->" + sessionId
                            + "  newError is --> " + newError
                            + "errorMessage is --> " + msg);
                    UnityPlayer.UnitySendMessage("_ImmortalObjects", "OnXhsShareVideoCallBack", String.valueOf(newError));

                }
            };
        return myShareCallback;           
    }
    /**
     * After this runs, share results have no callback until the next SharePhoto or ShareVideo
     * installs one.
     */
    public static void ClearShareCallBack()
    {
        XhsShareSdk.setShareCallback(null);
    }    
    
    /**
     * Logs a note's title and content, then the index and network URL of each image entry. Null
     * entries are skipped but still counted in the logged size.
     */
    public static void PrintShareDataInfo(XhsNote sharedata)
    {
        Log.d("XhsShareHelper", "XhsNote getTitle is -->" + sharedata.getTitle());
        Log.d("XhsShareHelper", "XhsNote getContent is -->" + sharedata.getContent());

        //imageInfo data
        XhsImageInfo imageInfo = sharedata.getImageInfo();
        // An empty list only logs a single line. getImageResourceList is read again on each loop
        // pass and for each entry.
        if (imageInfo.getImageResourceList().isEmpty())
        {
            Log.d("XhsShareHelper", "XhsNote getImageResourceList is null");
        }
        else
        {
            Log.d("XhsShareHelper", "XhsNote getImageResourceList size is -->" + imageInfo.getImageResourceList().size());
            for(int i = 0;i<imageInfo.getImageResourceList().size();i++)
            {
                XhsImageResourceBean resourceBean = imageInfo.getImageResourceList().get(i);
                if(resourceBean != null)
                {
                    Log.d("XhsShareHelper", "XhsNote getImageResourceList index is -->" + i +"  url is -->" + resourceBean.getNetworkUrl());
                }
            }
        }
    }
}
