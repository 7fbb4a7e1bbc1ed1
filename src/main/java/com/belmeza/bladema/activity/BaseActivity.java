/*
 * Base for screens that share a custom action bar layout. onCreate sends the user to LoginActivity
 * and ends the process when App.isActive is false. Otherwise it installs the titlebar layout,
 * inflates the subclass layout from getLayoutId, adds the activity to AppManager and then calls
 * init, so subclasses set up their views in init. The other methods find the title text and the
 * left or right button inside the custom bar view and change its text, image, visibility or click
 * handling.
 */
package com.belmeza.bladema.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmeza.bladema.App;
import com.belmeza.bladema.R;
import com.belmeza.bladema.utils.AppManager;

/**
 * 自定义Bar的主界面Activity基类
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Activity activity;

    public abstract void init();

    /**
     * Layout resource the subclass supplies; onCreate passes it to setContentView.
     */
    public abstract int getLayoutId();


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if(!App.isActive){
            Intent intent = new Intent();
            // 切换Activity
            intent.setClass(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            //结束当前的activity的生命周期
            this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // The custom bar is set up before super.onCreate and setContentView; getSupportActionBar
        // must not return null here, so the theme has to provide an action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        super.onCreate(savedInstanceState);
        setContentView(this.getLayoutId());
        // Keeps a reference to this screen for subclasses that need an Activity, such as inside
        // listeners.
        activity = this;
        AppManager.getAppManager().addActivity(this);  // 加入堆栈
        // Runs last, after the content view exists, so init can look up views in the layout.
        this.init();
    }

    @Override
    public void onBackPressed() {
        // Back presses go to AppManager.finishActivity instead of the default handling.
        AppManager.getAppManager().finishActivity();
    }

    @Override
    public void setTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        TextView titleTextView = (TextView) actionBar.getCustomView()
                .findViewById(R.id.titlebar_title);
        titleTextView.setText(title);
    }

    /**
     * 设置顶部左回退按钮是否显示
     *
     */
    public void setTitleLeftBackVisible(int visibility, boolean isBack) {
        Button back_Btn = (Button) getSupportActionBar().getCustomView()
                .findViewById(R.id.titlebar_left_menu);
        back_Btn.setVisibility(visibility);
        // The listener is set only when isBack is true; with false, the button keeps any listener
        // it already had.
        if (isBack) {
            back_Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through onBackPressed, so this button behaves the same as the system
                    // back key.
                    BaseActivity.this.onBackPressed();
                }
            });
        }

    }

    public void setTitleLeftBackImageResource(int resId) {
        Button back_Btn = (Button) getSupportActionBar()
                .getCustomView().findViewById(R.id.titlebar_left_menu);
        back_Btn.setBackgroundResource(resId);
    }

    public void setTitleRightMenuVisible(int visibility) {
        Button url_Btn = (Button) getSupportActionBar().getCustomView()
                .findViewById(R.id.titlebar_right_menu);
        url_Btn.setVisibility(visibility);
    }

    public void setTitleRightMenuImageResource(int resId) {
        Button url_Btn = (Button) getSupportActionBar().getCustomView()
                .findViewById(R.id.titlebar_right_menu);
        url_Btn.setBackgroundResource(resId);
    }

    public void setTitleRightMenuText(String text) {
        Button url_Btn = (Button) getSupportActionBar().getCustomView()
                .findViewById(R.id.titlebar_right_menu);
        url_Btn.setText(text);
    }

    /**
     * Replaces any earlier click listener on the right button.
     */
    public void setTitleRightMenuOnclick(View.OnClickListener onClickListener) {
        Button url_Btn = (Button) getSupportActionBar().getCustomView()
                .findViewById(R.id.titlebar_right_menu);
        url_Btn.setOnClickListener(onClickListener);
    }


}
