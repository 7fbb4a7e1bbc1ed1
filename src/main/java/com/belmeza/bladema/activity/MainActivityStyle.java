/*
 * Runs the main screen: it checks App.isActive, builds the six-item circle menu, opens a Netty
 * connection with an account query and shows the connection state on btn_onLine. The static
 * handler drives start-up: INIT_DATA_ACCOUNT sends the unit query, INIT_DATA_UNIT sends the group
 * query, and INIT_DATA_GROUP reveals the menu and buttons and closes the loading overlay. The
 * handler and the callbacks reach the activity through the static INSTANCES field, which onCreate
 * sets. Update checks fetch a JSON version file with OkGo: checkButtonUpdate only labels
 * tv_update, while checkUpdate, reached from menu item 5, can open a dialog that downloads an APK,
 * compares its signatures with the installed package and starts the installer.
 */
package com.belmeza.bladema.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmeza.bladema.App;
import com.belmeza.bladema.R;
import com.belmeza.bladema.request.AccountRequest;
import com.belmeza.bladema.request.GroupRequest;
import com.belmeza.bladema.request.UnitRequest;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.InitViewInject;
import com.belmeza.bladema.utils.LoadingUtils;
import com.belmeza.bladema.utils.NetUtils;
import com.belmeza.bladema.utils.PermissionUtils;
import com.belmeza.bladema.utils.T;
import com.belmeza.bladema.utils.Tools;
import com.belmeza.bladema.utils.ViewInject;
import com.belmeza.bladema.view.CircleMenuLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityStyle extends AppCompatActivity implements Constant, OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, CircleMenuLayout.OnMenuItemClickListener {

    /**
     * Static reference to the live activity, set in onCreate; the static handler and the anonymous
     * callbacks dereference it, so messages must not arrive before onCreate has run.
     */
    public static MainActivityStyle INSTANCES = null;

    @ViewInject(R.id.btn_onLine)
    Button btn_onLine;

    @ViewInject(R.id.btn_exit)
    Button btn_exit;

    @ViewInject(R.id.btn_refresh)
    Button btn_refresh;

    @ViewInject(R.id.id_menulayout)
    CircleMenuLayout mCircleMenuLayout;

    @ViewInject(R.id.tv_guide)
    TextView tv_guide;

    @ViewInject(R.id.tv_update)
    TextView tv_update;

    /**
     * Views of the update dialog, assigned each time showUpdateDialog inflates it and read by its
     * download callbacks.
     */
    Button btn_Up, btn_no_Up;
    ProgressBar pro;
    TextView tv_content;

    /**
     * Both values are sent to the handler as msg.arg1 and stored in on_ff.
     */
    public static final int ON_LINE = 100010;
    public static final int OFF_LINE = 100011;

    /**
     * Menu labels, in the order that itemClick's pos cases follow: 0 user, 1 unit, 2 group, 3
     * device, 4 service device, 5 update check.
     */
    private String[] mItemTexts = new String[]{
            Tools.getString(R.string.user_management), Tools.getString(R.string.unit_management),
            Tools.getString(R.string.group_management), Tools.getString(R.string.device_management),
            Tools.getString(R.string.service_device_management), Tools.getString(R.string.Check_Updates)
    };
    /**
     * Selector drawables paired by index with mItemTexts; both arrays hold six entries and must
     * stay aligned.
     */
    private int[] mItemImgs = new int[]{
            R.drawable.bg_mag_account_selector, R.drawable.bg_mag_unit_selector,
            R.drawable.bg_mag_group_selector, R.drawable.bg_mag_device_selector,
            R.drawable.bg_mag_serverdevice_selector, R.drawable.bg_mag_update_selector,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When App.isActive is false, the activity starts LoginActivity in a new task, finishes,
        // and kills the current process id.
        if (!App.isActive) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        setContentView(R.layout.activity_main_style);
        getSupportActionBar().hide();

        // INSTANCES must be set before InitViewInject and initListener, because both bind views or
        // listeners through it.
        INSTANCES = this;
        InitViewInject.creat(INSTANCES);
        initListener();
        // Any leftover overlay is closed first; the new one stays up until the handler gets
        // LOGIN_S_HANDLER or INIT_DATA_GROUP.
        LoadingUtils.closeLoading();
        LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
        // The account query opens the chain that the handler continues with the unit and group
        // queries.
        App.getNettyInstance().startNetty(new AccountRequest().getQueryBuf());
        try {
            // The button shows the online label at once, before any connection result; setONLINE
            // declares Exception, hence the catch.
            INSTANCES.setONLINE(ON_LINE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fills tv_update in the background, with no dialog and no loading overlay.
        checkButtonUpdate();

    }

    /**
     * Called from the handler on INIT_DATA_GROUP: fades in the exit and online buttons, shows the
     * menu and, 4000 ms later, stops the looping shake on tv_guide and hides it.
     */
    private void initVisibility() {
        btn_exit.startAnimation(LoadingUtils.ShowAction());
        btn_onLine.startAnimation(LoadingUtils.ShowAction());
        mCircleMenuLayout.setVisibility(View.VISIBLE);
        btn_exit.setVisibility(View.VISIBLE);
        btn_onLine.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_guide.clearAnimation();
                tv_guide.setVisibility(View.GONE);
            }
        }, 4000);
    }

    private void initListener() {
        mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);

        mCircleMenuLayout.setOnMenuItemClickListener(INSTANCES);
        setListener(btn_exit);
        setListener(btn_onLine);
        setListener(btn_refresh);

        // The guide text starts its endless tada one second after setup; initVisibility cancels it
        // once the group data has arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator mObjectAnimator = taDa(tv_guide);
                mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mObjectAnimator.start();
            }
        }, 1000);

    }

    void setListener(View view) {
        view.setOnClickListener(INSTANCES);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // While NetUtils reports no connection, every button, the exit button included, only shows
        // a toast.
        if (!NetUtils.isConnected(INSTANCES)) {
            T.showShort(INSTANCES, Tools.getString(R.string.net_no));
        } else {
            switch (id) {
                case R.id.btn_refresh:
                    LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
                    // The account query is sent from a new thread, so restarting the query chain
                    // does not block the click handler.
                    new Thread() {
                        public void run() {
                            super.run();
                            App.getNettyInstance().startNetty(new AccountRequest().getQueryBuf());
                        }
                    }.start();
                    break;
                case R.id.btn_exit:
                    // Exit ends the whole process rather than finishing only this activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    break;
                case R.id.btn_onLine:
                    // The button acts only while offline, by closing the current connection;
                    // while online a tap does nothing.
                    if (on_ff == OFF_LINE) {
                        LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
                        App.getNettyInstance().close();
                    }
                    break;
            }
        }
    }

    /**
     * Full update check: shows the overlay in onStart and closes it on success or error, reads
     * versionCode, url and the two messages, and opens showUpdateDialog only when the remote code
     * exceeds the installed one.
     */
    private void checkUpdate() {
        OkGo.<String>get("http://www.updates.example/android/version.txt")//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LoadingUtils.closeLoading();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                int code = jsonObject.getInt("versionCode");
                                String url = jsonObject.getString("url");
                                String zhMsg = jsonObject.getString("zhMsg");
                                String usMsg = jsonObject.getString("usMsg");

                                // getLanguage gives only the language part, so both zh_CN and
                                // zh_TW pick zhMsg; any language other than zh or en leaves msg as
                                // the empty string.
                                String locale = Locale.getDefault().getLanguage();

                                String msg = "";
                                if (locale.equals(Locale.CHINESE.toString())) {
                                    msg = zhMsg;
                                } else if (locale.equals(Locale.ENGLISH.toString())) {
                                    msg = usMsg;
                                }

                                // Example: a remote versionCode of 12 against an installed 11
                                // opens the dialog; 11 or lower only shows the up-to-date toast.
                                if (code > Tools.getAppVersionCode(INSTANCES)) {
                                    showUpdateDialog(url, msg);
                                } else {
                                    T.showShort(INSTANCES, Tools.getString(R.string.current_update));
                                }
                            } catch (JSONException e) {
                                // A malformed body or a missing key is only logged; the overlay
                                // was already closed above, so no message appears.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LoadingUtils.closeLoading();
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
                    }
                });
    }

    /**
     * Double-back guard: set by the first back press and cleared 2000 ms later.
     */
    private boolean exiting = false;

    @Override
    public void onBackPressed() {
        // A second press within two seconds ends the process; a first press only shows a toast and
        // arms the flag.
        if (exiting) {
            System.exit(0);
        } else {
            T.showShort(INSTANCES, Tools.getString(R.string.system_exit));
            exiting = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exiting = false;
                }
            }, 2000);
        }
    }

    protected void onDestroy() {
        // Destroying this screen also ends the process through System.exit.
        super.onDestroy();
        Log.e("MainActivity:", "onDestroy()");
        System.exit(0);
    }

    /**
     * Last state passed to setONLINE, ON_LINE or OFF_LINE; onClick reads it to decide whether a
     * tap on btn_onLine does anything.
     */
    int on_ff;

    /**
     * Stores the state and relabels btn_onLine with the server name from the Netty instance, in
     * white when online and red when offline; any other value updates on_ff but leaves the button
     * unchanged.
     */
    public void setONLINE(int on_off) throws Exception {
        Log.e("setONLINE", "setONLINE");
        this.on_ff = on_off;
        if (on_off == MainActivityStyle.ON_LINE) {
            btn_onLine.setText((String.format(Tools.getString(R.string.on_line), App.getNettyInstance().getServerName())));
            btn_onLine.setTextColor(getResources().getColor(R.color.white));
        } else if (on_off == MainActivityStyle.OFF_LINE) {
            btn_onLine.setText(String.format(Tools.getString(R.string.off_line),App.getNettyInstance().getServerName()));
            btn_onLine.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Builds a centred dialog, which outside touches do not close, showing msg. The no button
     * cancels OkGo requests and dismisses it; the update button downloads url with progress and
     * installs the file only if isSignedAsInstalledApp accepts it. The update button hides during
     * the download and comes back labelled for a retry after a failure.
     */
    @SuppressLint({"InflateParams", "SdCardPath"})
    @SuppressWarnings("deprecation")
    private void showUpdateDialog(final String url, String msg) {
        final Dialog dialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
        btn_no_Up = view.findViewById(R.id.btn_no);
        btn_Up = view.findViewById(R.id.btn_update);
        pro = view.findViewById(R.id.pro);
        tv_content = view.findViewById(R.id.tv_content);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        dialog.show();

        tv_content.setText(msg);

        btn_no_Up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    // cancelAll also stops an APK download still in progress before the dialog
                    // closes.
                    OkGo.getInstance().cancelAll();
                    dialog.dismiss();
                }
            }
        });

        btn_Up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    OkGo.<File>get(url).execute(new FileCallback() {
                        @Override
                        public void onSuccess(Response<File> response) {
                            File apk = response.body();
                            // A missing file or one that fails the signature check is deleted and
                            // handled like a failed download.
                            if (apk != null && isSignedAsInstalledApp(apk)) {
                                openFile(apk);
                            } else {
                                if (apk != null) {
                                    apk.delete();
                                }
                                btn_Up.setVisibility(View.VISIBLE);
                                btn_Up.setText(Tools.getString(R.string.reUpdate));
                                T.showShort(INSTANCES, Tools.getString(R.string.update_fail));
                            }
                        }

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            btn_Up.setVisibility(View.VISIBLE);
                            btn_Up.setText(Tools.getString(R.string.reUpdate));
                            T.showShort(INSTANCES, Tools.getString(R.string.update_fail));
                        }

                        @Override
                        public void onStart(Request<File, ? extends Request> request) {
                            super.onStart(request);
                            btn_Up.setVisibility(View.GONE);
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                            // Percent from byte counts, computed in double before the cast:
                            // 5,242,880 of 10,485,760 bytes gives 50.
                            pro.setProgress((int) ((double) progress.currentSize / progress.totalSize * 100));
                        }
                    });
                }
            }
        });
    }

    /**
     * True only when the archive parses, names this app's package, carries at least one signature,
     * and its signature array equals the installed one element by element, in the same order and
     * count. A failed lookup of the installed package returns false.
     */
    private boolean isSignedAsInstalledApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //自动安装 apk 程序
    private void openFile(File file) {
        Log.i("xxx", "打开APK程序代码");

        // Hands the APK to the system installer: from API 24 through a FileProvider content URI
        // with read permission granted, below that through a plain file URI.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
            Log.i("xxx", "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared for this app, and the file must lie
            // under one of its configured paths.
            Uri contentUri = FileProvider.getUriForFile(INSTANCES, "com.belmeza.bladema.fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Log.i("xxx", "正常进行安装");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        // The process is killed right after the installer is started.
        INSTANCES.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 7 is the one itemClick passes to PermissionUtils; checkUpdate runs once for
        // each granted entry, so two granted permissions in one result start two checks.
        if (requestCode == 7 && grantResults != null) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    checkUpdate();
                }
            }
        }
    }

    /**
     * Reads the same version file as checkUpdate. Example: remote versionCode 12 with versionName
     * 1.2 over an installed 11 shows the new-version text followed by V1.2 in red; otherwise it
     * shows the installed version name in white.
     */
    private void checkButtonUpdate() {
        OkGo.<String>get("http://www.updates.example/android/version.txt")//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                int code = jsonObject.getInt("versionCode");
                                String name = jsonObject.getString("versionName");

                                if (code > Tools.getAppVersionCode(INSTANCES)) {
                                    tv_update.setText(Tools.getString(R.string.new_version) + "V" + name);
                                    tv_update.setTextColor(getResources().getColor(R.color.red));
                                } else {
                                    tv_update.setText(Tools.getString(R.string.current_version) + "V" + Tools.getAppVersionName(INSTANCES));
                                    tv_update.setTextColor(getResources().getColor(R.color.white));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void itemClick(View view, int pos) {
        // Positions follow mItemTexts; while offline, every tap is refused with a toast.
        if (!NetUtils.isConnected(INSTANCES)) {
            T.showShort(INSTANCES, Tools.getString(R.string.net_no));
        } else {
            Intent intent;
            switch (pos) {
                case 0:
                    intent = new Intent(INSTANCES, UserMagActivity.class);
                    startActivity(intent);

                    break;
                case 1:
                    intent = new Intent(INSTANCES, UnitMagActivity.class);
                    startActivity(intent);

                    break;
                case 2:
                    intent = new Intent(INSTANCES, GroupMagActivity.class);
                    startActivity(intent);

                    break;
                case 3: {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            Intent intent = new Intent(INSTANCES, DeviceMagActivity.class);
                            startActivity(intent);
                        }
                    }.start();
                }
                break;
                case 4: {
                    intent = new Intent(INSTANCES, ServiceDeviceMagActivity.class);
                    startActivity(intent);
                }
                break;
                case 5: {
                    // From API 23 the check waits for PermissionUtils with request code 7; older
                    // versions check straight away.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.requestPermission(INSTANCES, 7, new PermissionUtils.PermissionGrant() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                checkUpdate();
                            }
                        });
                    } else {
                        checkUpdate();
                    }
                }
                break;
            }
        }
    }

    /**
     * The menu centre has no action.
     */
    @Override
    public void itemCenterClick(View view) {
    }

    /**
     * Uses shake factor 1, which gives a rotation swing of ±3 degrees.
     */
    public static ObjectAnimator taDa(View target) {
        return taDa(target, 1f);
    }

    /**
     * 晃动
     */
    public static ObjectAnimator taDa(View target, float shakeFactor) {

        // Over 1000 ms the view shrinks to 90% by the first tenth, holds it to 20%, grows to 110%
        // from 30% to 90%, then returns to 100%.
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );

        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );

        // Rotation alternates sign every tenth after a double negative start; with factor 2 the
        // swing is ±6 degrees, and it ends back at 0.
        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f * shakeFactor),
                Keyframe.ofFloat(.2f, -3f * shakeFactor),
                Keyframe.ofFloat(.3f, 3f * shakeFactor),
                Keyframe.ofFloat(.4f, -3f * shakeFactor),
                Keyframe.ofFloat(.5f, 3f * shakeFactor),
                Keyframe.ofFloat(.6f, -3f * shakeFactor),
                Keyframe.ofFloat(.7f, 3f * shakeFactor),
                Keyframe.ofFloat(.8f, -3f * shakeFactor),
                Keyframe.ofFloat(.9f, 3f * shakeFactor),
                Keyframe.ofFloat(1f, 0f)
        );

        // All three holders share one 1000 ms duration; callers set the repeat count, as
        // initListener does.
        return ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleX, pvhScaleY, pvhRotate).setDuration(1000);
    }

    /**
     * Created when the class loads, so it binds to the looper of the thread that first loads this
     * class. It reads the message kind from arg1, and every case goes through INSTANCES.
     */
    public static Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case ON_LINE:
                    try {
                        INSTANCES.setONLINE(MainActivityStyle.ON_LINE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case OFF_LINE:
                    try {
                        INSTANCES.setONLINE(MainActivityStyle.OFF_LINE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // A successful login marks the button online and closes the overlay without
                // revealing the menu.
                case LOGIN_S_HANDLER:
                    try {
                        INSTANCES.setONLINE(MainActivityStyle.ON_LINE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LoadingUtils.closeLoading();
                    break;

                case INIT_DATA_GROUP:
                    INSTANCES.initVisibility();
                    LoadingUtils.closeLoading();
                    break;

                // Each data step waits 300 ms on the handler's thread before sending the next
                // query: account data leads to the unit query.
                case INIT_DATA_ACCOUNT:
                    try {
                        Thread.currentThread().sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    App.getNettyInstance().startNetty(new UnitRequest().getQueryBuf());
                    break;
                // After unit data the group query is sent; INIT_DATA_GROUP then reveals the menu.
                case INIT_DATA_UNIT:
                    try {
                        Thread.currentThread().sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    App.getNettyInstance().startNetty(new GroupRequest().getQueryBuf());
                    break;
            }
        }
    };
}
