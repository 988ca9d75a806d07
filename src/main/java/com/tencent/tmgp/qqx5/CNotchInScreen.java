/*
 * Finds out once whether the screen has a cutout (notch) and how tall it is, then sends the result
 * to Unity as a message "hasNotch_height", for example "true_80". On API 28 and later, one brand
 * is checked through a system property and the status bar height, and every other brand goes
 * through getNotchParams, which reads the platform DisplayCutout insets after the decor view is
 * attached. On older versions the brand string selects a vendor-specific probe (reflection, a
 * system feature flag or a dimension resource), and unknown brands report false with height 0. The
 * result is kept in static fields, and isinit makes repeated calls do nothing.
 */
package com.tencent.tmgp.qqx5;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.List;

public class CNotchInScreen {
	public static final String PHONE_HUAWEI1 = "huawei";
	public static final String PHONE_XIAOMI= "xiaomi";
	public static final String PHONE_VIVO = "vivo";
	public static final String PHONE_OPPO = "oppo";
	
	public static final String PHONE_NOVA = "nova";
	public static final String PHONE_HUAWEI2 = "honor";

	public static final int PHONE_VIVO_NOTCH_MASK = 0x00000020;

	public static final int HEIGHT_ERROR = -1;
	/**
	 * Static and written by both the synchronous paths and the posted getNotchParams task, so its
	 * value depends on which path ran.
	 */
	private static boolean hasNotch = false;
	private static int notch_height = 0;
	private static boolean isinit=false;


	/**
	 * Needs a Context for resource and class-loader lookups; getNotchParams also needs
	 * DGMMainActivity.Instance to be set.
	 */
	public static void initnotch(Context context) {

		
		// Set before detection starts, so even a call that sends nothing to Unity blocks every
		// later attempt.
		if ( isinit )
			return;
		isinit=true;
		
		// Lower-casing the brand lets it match the lower-case constants with equals.
		String brand = Build.BRAND.toLowerCase();
		int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.P) {
			if (isXiaomi(brand)){
				hasNotch = hasNotchInMi();
				if ( hasNotch )
					notch_height = getStatusBarHeight( context );
			    UnityPlayer.UnitySendMessage("_ImmortalObjects", "setNotchParam",
			    		hasNotch + "_" + notch_height);
			    Log.e("TAG", "xiaomi hasNotch Build.VERSION_CODES.P: " + hasNotch + " notch_height :" + notch_height );
			}else{
				// On this path Unity is told only from inside the posted task, and only when a
				// cutout rectangle exists; with no cutout, no message is sent at all.
				getNotchParams();
			}
		} else {
			if (isHuawei(brand)) {
				  hasNotch = hasNotchInScreen( context );
				  if ( hasNotch )
					  notch_height = getNotchSize( context );
					   // Only the height assignment belongs to the if above; this log line runs in
					   // either case.
					   Log.e("TAG", "huawei hasNotch: " + hasNotch + " notch_height :" + notch_height );
			} else if (isXiaomi(brand)) {
				hasNotch = hasNotchInMi();
				if ( hasNotch )
					notch_height = GetHightInMi( context);	
				Log.e("TAG", "xiaomi hasNotch: " + hasNotch + " notch_height :" + notch_height );
			}else if(isVivo(brand)){
				hasNotch = isVivoFeatureSupport( PHONE_VIVO_NOTCH_MASK , context);
				if ( hasNotch )
					notch_height =  getStatusBarHeight( context );
			}else if(isOppo(brand)){
				hasNotch = hasNotchInScreenOPPO( context);	
				if ( hasNotch )
					notch_height =  getStatusBarHeight( context );
			}
			Log.e( "TAG" , " brand : " + brand +"hasNotch: " + hasNotch + " notch_height :" + notch_height);
			 // Sent for every brand on this path, so an unknown brand reports "false_0".
			 UnityPlayer.UnitySendMessage("_ImmortalObjects", "setNotchParam",
			    		hasNotch + "_" + notch_height);
		}
		Log.e( "TAG" , " version : " + version +"hasNotch: " + hasNotch + " notch_height :" + notch_height);
	}

	private static boolean isHuawei(String brand) {
		return brand.equals(PHONE_HUAWEI1) || brand.equals(PHONE_HUAWEI2) || brand.equals(PHONE_NOVA);
	}

	private static boolean isXiaomi(String brand) {
		return brand.equals(PHONE_XIAOMI);
	}
	private static boolean isVivo(String brand) {
		return brand.equals(PHONE_VIVO);
	}
	private static boolean isOppo(String brand) {
		return brand.equals(PHONE_OPPO);
	}

	// 判断小米手机是否有刘海屏
	private static boolean hasNotchInMi() {
		try {
			int state = SystemProperties.getInt("ro.miui.notch", 0);
			if (state == 1)
				return true;
		} catch (Exception e) {
			Log.e("TAG", "hasNotchInMi Exception: " + e.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * Looks up a dimension resource by name in the "android" package; if it is not found,
	 * resourceId is 0 and the height stays 0.
	 */
	private static int GetHightInMi(Context context) {
		int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
		int result = 0;
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		Log.e("TAG", " GetHightInMi  result ===:" + result );
		return result;
	}

	/**
	 * Used as the notch height on brands that expose no notch size; returns 0 if the dimension
	 * resource is missing.
	 */
	private static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		Log.e("TAG", " appo getStatusBarHeight  result ===:" + result );
		return result ;
	}
	//判断vivo检测是否有刘海屏
	private static boolean isVivoFeatureSupport(int value , Context context) {
		try {
			ClassLoader cl = context.getClassLoader();
			Class FtFeature = cl.loadClass("android.util.FtFeature");
			Method get = FtFeature.getMethod("isFeatureSupport", int.class);
			boolean hasFunction = (Boolean) get.invoke(FtFeature, value);
			Log.e("TAG", "isVivoFeatureSupport: " + hasFunction );
			return hasFunction;
		} catch (Exception e) {
			Log.e("TAG", "isVivoFeatureSupport Exception: " + e.getMessage());
			return false;
		}
	}
	
	//判断OPPO手机是否有刘海
	private static boolean hasNotchInScreenOPPO(Context context) {

		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");	
	}

	// 用于判断是否存在刘海屏
	private static boolean hasNotchInScreen(Context context) {
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			ret = (Boolean) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("TAG", "hasNotchInScreen ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("TAG", "hasNotchInScreen NoSuchMethodException");
		} catch (Exception e) {
			Log.e("TAG", "hasNotchInScreen Exception");
		} catch (Throwable e) {
		}
		return ret;
	}

	// 用于获取刘海尺寸：width、height，int[0]值为刘海宽度 int[1]值为刘海高度。
	private static int getNotchSize(Context context) {
		int[] ret = new int[] { 0, 0 };
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[]) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("TAG", "getNotchSize ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("TAG", "getNotchSize NoSuchMethodException");
		} catch (Exception e) {
			Log.e("TAG", "getNotchSize Exception");
		} catch (Throwable e) {
		}
		// If reflection fails, ret keeps its default {0, 0}, so the height returned is 0.
		if (ret.length >= 2) {
			return ret[1];
		}
		return 0;
	}
	//android p 获取刘海屏 
	private static void getNotchParams() {
		final View decorView = DGMMainActivity.Instance.getWindow().getDecorView();
		Log.e("TAG", "getNotchParams1");
        decorView.post(new Runnable() {
            @Override
            public void run() {
              WindowInsets windowInsets = decorView.getRootWindowInsets();
              if (windowInsets == null) {
            	  Log.e("TAG", "rootWindowInsets为空了");
                return;
              }
              Log.e("TAG", "getNotchParams2");

              DisplayCutout displayCutout = windowInsets.getDisplayCutout();
              if (displayCutout != null) {
            	  Log.e("TAG", "getNotchParams3");

                List<Rect> rects = displayCutout.getBoundingRects();
                if (rects == null || rects.size() == 0) {
                  Log.e("TAG", "不是刘海屏");
                } else {
                	  Log.e("TAG", "getNotchParams4");
                	  hasNotch = true;
                	  int leftOrRightHeight  = Math.max(displayCutout.getSafeInsetLeft(),  displayCutout.getSafeInsetRight() );
                 	  Log.e("TAG", "getNotchParams5");
                	  int topOrBottomHeight  = Math.max(displayCutout.getSafeInsetTop(),  displayCutout.getSafeInsetBottom() );
                      Log.e("TAG", "getNotchParams6");

                      // The largest safe inset on any side is used, so it works in either
                      // orientation; for example top 80 and the other sides 0 gives 80, while
                      // landscape left 90 gives 90.
                      notch_height = Math.max( leftOrRightHeight ,  topOrBottomHeight);
                	
                  Log.e("TAG", "刘海屏数量:"+ rects.size() );
                  for (Rect rect : rects) {
                    Log.e("TAG", "刘海屏区域：" + rect);
                  }
                  Log.e("TAG", "getNotchParams7");
                  UnityPlayer.UnitySendMessage("_ImmortalObjects", "setNotchParam",
          		    	hasNotch + "_" + notch_height);
                  Log.e("TAG", "getNotchParams8");
                }
              } else {
                Log.e("TAG", "getNotchParams9");
              }
            }
          });
	}
}
