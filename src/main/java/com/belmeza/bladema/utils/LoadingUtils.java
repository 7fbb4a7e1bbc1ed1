/*
 * Shows and hides one loading dialog from the ZLoading library, and builds two one-second vertical
 * slide animations for views.
 */
package com.belmeza.bladema.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.belmeza.bladema.R;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

/**
 * Only one dialog reference is held. showLoading first dismisses the dialog it replaces, so at
 * most one is on screen and closeLoading always reaches it.
 */
public class LoadingUtils {
    static ZLoadingDialog dialog;
    static TranslateAnimation mShowAction,mHiddenAction;

    /**
     * Starts one full view height above its place (Y from -1 to 0, relative to itself) and slides
     * down into it; each call makes a new animation and overwrites the static field.
     */
    public static TranslateAnimation ShowAction() {

        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0
                ,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0);

        mShowAction.setDuration(1000);
        return mShowAction;
    }

    /**
     * The reverse of ShowAction: slides from its place up by one full height.
     */
    public static TranslateAnimation HiddenAction() {

        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0
                ,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1);

        mHiddenAction.setDuration(1000);
        return mHiddenAction;
    }

    public static void showLoading(Context mContext,String text){
        closeLoading();
        dialog = new ZLoadingDialog(mContext);
        dialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE)//设置类型
                .setLoadingColor(mContext.getResources().getColor(R.color.colorPrimary))//颜色
                .setHintText(text)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(mContext.getResources().getColor(R.color.colorPrimary))  // 设置字体颜色
                .show();
    }
    public static void closeLoading(){
        // Any exception from dismiss is swallowed, and dialog is not reset to null, so later calls
        // dismiss the same dialog again.
        try {
            if (dialog!= null){
                dialog.dismiss();
            }
        }catch (Exception e){

        }
    }
}
