/*
 * Tracks the Unity activity's soft keyboard height and notifies registered listeners when it
 * changes. Awake reads the display height once and installs a global layout listener on the root
 * view. Each layout pass takes the screen height minus the visible frame height and, if that
 * differs from the stored height, passes the old and new values to every listener in the shared
 * list. The lock flag is set while that loop runs, so register and unregister calls made then are
 * refused. OnDestroy removes the layout listener and lets Awake run again.
 */
package com.company.product;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.unity3d.player.UnityPlayer;

import java.util.LinkedList;

//用来协助监听获取当前软键盘高度的辅助类脚本
public class KeyboardHelper {
    private static LinkedList<IKeyboardHeightChange> list = new LinkedList<IKeyboardHeightChange>();

    //当前软键盘高度变化通知期间，不能注册或移除通知订阅，除此之外随意
    public static boolean lock = false;


    private static boolean isAwaked = false;
    public static void Awake(){
        // Repeated calls return here, so only one layout listener is added.
        if(isAwaked)
             return;
        // 获取 Unity Activity
        Activity unityActivity = UnityPlayer.currentActivity;

        // 获取根布局（用于监听布局变化）
        rootView = unityActivity.getWindow().getDecorView().getRootView();
        // 获取屏幕高度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        unityActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        Log.d("devlog", "当前屏幕总高度" + screenHeight);
        // 使用 ViewTreeObserver 监听键盘弹出
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        isAwaked = true;
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // 获取当前可见屏幕区域
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.bottom - r.top;
                // Example: a 2400 screen with a 1500 tall visible frame gives 900; a visible frame
                // taller than the screen clamps to 0.
                int keyboardHeight = Math.max(0,screenHeight-visibleHeight);
                if(_currentKeyboardHeight != keyboardHeight){
                    FireKeyboardEvent(_currentKeyboardHeight,keyboardHeight);
                    _currentKeyboardHeight =keyboardHeight;
                    Log.d("devlog", "当前键盘高度更新 " + _currentKeyboardHeight);
                }
            }
        });
    }
    public static void FireKeyboardEvent(int oldKeyboardHeight,int newKeyBoardHeight){
        lock = true;
        for(IKeyboardHeightChange keyboardHeightChange :list)
        {
            keyboardHeightChange.OnKeyboardHeightChangeCb(oldKeyboardHeight,newKeyBoardHeight);
        }
        lock = false;
    }

    public static boolean RegisterKeyboardListener(IKeyboardHeightChange listener){

        // While listeners are being notified, the list is left unchanged so the for-each loop over
        // the LinkedList does not hit a ConcurrentModificationException.
        if(lock)
            return false;
        else
        {
            list.add(listener);
            Log.d("devlog ", "RegisterKeyboardListener: ");
            return true;
        }
    }

    public static boolean UnRegisterKeyboardListener(IKeyboardHeightChange listener){
        if(lock)
            return false;
        else
        {
            list.remove(listener);
            Log.d("devlog ", "UnRegisterKeyboardListener: ");

            return true;

        }
    }


    private static int _currentKeyboardHeight = 0;
    // 根布局
    private static View rootView;
    // 屏幕总高度
    private static int screenHeight = 0;
    // Awake's layout listener, removed again by OnDestroy
    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public static void OnDestroy(){

        isAwaked = false;
        // rootView stays null if Awake never ran.
        if(rootView != null)
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

    }

}
