/*
 * Main menu screen of the app: its buttons open the management screens, and it shows whether the
 * socket connection obtained from App.getNettyInstance() is online. On start it sends an account
 * query, and the static handler chains the later queries: an INIT_DATA_ACCOUNT message sends the
 * unit query, INIT_DATA_UNIT sends the group query, and INIT_DATA_GROUP shows the menu and closes
 * the loading dialog. Update support reads a remote JSON version file. A newer versionCode
 * relabels the update button, and a user-started check can download the APK and open the installer
 * only if its package name and signatures match the installed app. The handler and other callers
 * reach the activity through the static INSTANCES.
 */
package com.belmeza.bladema.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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

public class MainActivity extends AppCompatActivity implements Constant, OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Filled by InitViewInject.creat in onCreate. Each field is null until then, so nothing may
     * touch these buttons before that call.
     */
    @ViewInject(R.id.btn_user_mag)
    Button btn_user_mag;
    @ViewInject(R.id.btn_unit_mag)
    Button btn_unit_mag;
    @ViewInject(R.id.btn_group_mag)
    Button btn_group_mag;
    @ViewInject(R.id.btn_device_mag)
    Button btn_device_mag;
    @ViewInject(R.id.btn_ser_dev_mag)
    Button btn_ser_dev_mag;
    @ViewInject(R.id.btn_oper_mag)
    Button btn_oper_mag;
    @ViewInject(R.id.btn_exit)
    Button btn_exit;
    @ViewInject(R.id.btn_onLine)
    Button btn_onLine;
    @ViewInject(R.id.btn_update)
    Button btn_update;

    /**
     * 应用内下载APK文件更新
     **/
    Button btn_Up;
    /**
     * Views of the update dialog. They are reassigned each time showUpdateDialog runs, so the
     * download callbacks act on the views of the most recently built dialog.
     */
    Button btn_no_Up;
    ProgressBar pro;
    TextView tv_content;

    /**
     * Set in onCreate and used by the static handler. Any message handled before onCreate runs
     * would dereference null.
     */
    public static MainActivity INSTANCES;
    /**
     * These values serve both as msg.arg1 codes for the handler and as the status kept in on_ff.
     */
    public static final int ON_LINE = 100010;
    public static final int OFF_LINE = 100011;

    /**
     * True for 2000 ms after the first back press. A second press inside that window exits the
     * process.
     */
    private boolean exiting = false;
    /**
     * Last status passed to setONLINE. It is 0 until the first call, and the online button acts
     * only when it equals OFF_LINE.
     */
    int on_ff;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view injection must run before initListener, which calls setOnClickListener on the
        // injected buttons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        INSTANCES = this;
        InitViewInject.creat(INSTANCES);

        initListener();
        // This loading dialog stays open until the handler gets LOGIN_S_HANDLER or
        // INIT_DATA_GROUP.
        LoadingUtils.showLoading(MainActivity.INSTANCES, Tools.getString(R.string.loading));
        // Starts the first step of the account, unit, group query chain that the handler
        // continues.
        App.getNettyInstance().startNetty(new AccountRequest().getQueryBuf());
        try {
            // The button is marked online as soon as the query is sent, before any reply arrives.
            INSTANCES.setONLINE(ON_LINE);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // A silent version check that only changes the update button's label and colour.
        checkButtonUpdate();
    }

    /**
     * The handler calls this only for INIT_DATA_GROUP, the last step of the start-up query chain.
     */
    private void initVisibility() {
        btn_user_mag.setVisibility(View.VISIBLE);
        btn_unit_mag.setVisibility(View.VISIBLE);
        btn_group_mag.setVisibility(View.VISIBLE);
        btn_device_mag.setVisibility(View.VISIBLE);
        btn_ser_dev_mag.setVisibility(View.VISIBLE);
        btn_oper_mag.setVisibility(View.VISIBLE);
        btn_exit.setVisibility(View.VISIBLE);
        btn_onLine.setVisibility(View.VISIBLE);
        btn_update.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        setListener(btn_user_mag);
        setListener(btn_unit_mag);
        setListener(btn_group_mag);
        setListener(btn_device_mag);
        setListener(btn_ser_dev_mag);
        setListener(btn_oper_mag);
        setListener(btn_update);
        setListener(btn_exit);
        setListener(btn_onLine);

        // Shows the installed version name after a "V", so a version name of 1.2 ends the label
        // with "V1.2".
        btn_update.setText(Tools.getString(R.string.Check_Updates) + "V" + Tools.getAppVersionName(INSTANCES));
    }

    void setListener(View view) {
        view.setOnClickListener(INSTANCES);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This check runs before the switch, so with no network every button is blocked, including
        // exit.
        if (!NetUtils.isConnected(INSTANCES)) {
            T.showShort(INSTANCES, Tools.getString(R.string.net_no));
            return;
        }
        switch (id) {
            case R.id.btn_user_mag://用户管理界面
                startActivity(new Intent(INSTANCES, UserMagActivity.class));
                break;
            case R.id.btn_unit_mag:
                startActivity(new Intent(INSTANCES, UnitMagActivity.class));
                break;
            case R.id.btn_group_mag:
                startActivity(new Intent(INSTANCES, GroupMagActivity.class));
                break;
            case R.id.btn_device_mag:
                startActivity(new Intent(INSTANCES, DeviceMagActivity.class));
                break;
            case R.id.btn_ser_dev_mag:
                startActivity(new Intent(INSTANCES, ServiceDeviceMagActivity.class));
                break;
            case R.id.btn_oper_mag://操作界面
                startActivity(new Intent(INSTANCES, OperateMagActivity.class));
                break;
            case R.id.btn_update:
                // PermissionUtils is passed request code 7, the same code that
                // onRequestPermissionsResult watches for.
                if (Build.VERSION.SDK_INT >= 23) {//安卓6.0及以上需要申请权限
                    PermissionUtils.requestPermission(INSTANCES, 7, new PermissionUtils.PermissionGrant() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            checkUpdate();
                        }
                    });
                } else {
                    checkUpdate();
                }

                break;
            case R.id.btn_onLine:
                // Acts only when the last status was offline. It closes the current connection and
                // leaves the loading dialog up for the handler to close.
                if (on_ff == OFF_LINE) {
                    LoadingUtils.showLoading(MainActivity.INSTANCES, Tools.getString(R.string.loading));
                    App.getNettyInstance().close();
                }
                break;
            case R.id.btn_exit:
                // Ends the whole process rather than just finishing the activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                break;
        }
    }

    /**
     * 检查应用更新
     */
    private void checkUpdate() {
        // Unlike checkButtonUpdate, this shows a loading dialog and, when a newer version exists,
        // the update dialog. The server reply must be JSON with versionCode, url, zhMsg and usMsg.
        Log.i("xxx", "checkUpdate()");
        OkGo.<String>get("http://updates.example/android/version_bladema_ty.txt")
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        Log.i("xxx", "onStart");
                        LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("xxx", "onSuccess");
                        LoadingUtils.closeLoading();
                        if (response.body() != null) {
                            try {
                                // A reply that is not valid JSON or lacks a field throws
                                // JSONException. That is only printed, so the loading dialog is
                                // already closed and nothing else happens.
                                JSONObject jsonObject = new JSONObject(response.body());
                                int code = jsonObject.getInt("versionCode");
                                String url = jsonObject.getString("url");
                                String zhMsg = jsonObject.getString("zhMsg");
                                String usMsg = jsonObject.getString("usMsg");
                                String msg = "";
                                // Locale.CHINESE and Locale.ENGLISH print as "zh" and "en". For
                                // any other language, such as "fr", msg stays empty and the dialog
                                // shows no text.
                                String lan = Locale.getDefault().getLanguage();
                                if (lan.equals(Locale.CHINESE.toString())) {
                                    msg = zhMsg;
                                } else if (lan.equals(Locale.ENGLISH.toString())) {
                                    msg = usMsg;
                                }
                                // Only a strictly larger code counts as newer. For example, remote
                                // 12 against installed 11 opens the dialog, while 11 against 11
                                // shows the current-version message.
                                if (code > Tools.getAppVersionCode(INSTANCES)) {
                                    //弹出更新提示框
                                    showUpdateDialog(url, msg);
                                } else {
                                    T.showShort(INSTANCES, Tools.getString(R.string.current_update));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.i("xxx", "onError");
                        LoadingUtils.closeLoading();
                    }
                });
    }

    /**
     * Needs two presses within 2000 ms to exit. A first press shows the system_exit text and arms
     * exiting, and the delayed task disarms it after that time.
     */
    public void onBackPressed() {
        if (exiting) {
            System.exit(0);
        } else {
            T.showShort(INSTANCES, Tools.getString(R.string.system_exit));
            exiting = true;
            new Handler().postDelayed(new Runnable() {// 需要借助handler，来延迟复原exiting，并且还需控制两次点击的时间间隔
                @Override
                public void run() {
                    exiting = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("MainActivity:", "onDestroy()");
        // Ends the process whenever this activity is destroyed, so no other screen can outlive the
        // main menu.
        System.exit(0);
    }


    /**
     * Stores the status and, for ON_LINE or OFF_LINE, writes the server name into the matching
     * string resource: white text for online, red for offline. Any other value is stored but
     * leaves the button unchanged.
     */
    public void setONLINE(int on_off) throws Exception {
        Log.e("setONLINE", "setONLINE");

        on_ff = on_off;
        if (on_off == ON_LINE) {
            btn_onLine.setText(String.format(Tools.getString(R.string.on_line), App.getNettyInstance().getServerName()));
            btn_onLine.setTextColor(getResources().getColor(R.color.white));
        } else if (on_off == OFF_LINE) {
            btn_onLine.setText(String.format(Tools.getString(R.string.off_line), App.getNettyInstance().getServerName()));
            btn_onLine.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * 用于响应netty 处理其接收消息
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                // Login success both marks the button online and closes the loading dialog opened
                // in onCreate or by the online button.
                case LOGIN_S_HANDLER://在线状态并关闭加载框
                    try {
                        INSTANCES.setONLINE(ON_LINE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LoadingUtils.closeLoading();
                    break;
                case ON_LINE://在线状态
                    try {
                        INSTANCES.setONLINE(ON_LINE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case OFF_LINE://离线状态
                    try {
                        INSTANCES.setONLINE(OFF_LINE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case INIT_DATA_GROUP:
                    INSTANCES.initVisibility();
                    LoadingUtils.closeLoading();
                    break;
                case INIT_DATA_ACCOUNT:
                    try {
                        // Blocks the handler's thread for 300 ms before sending the next query in
                        // the chain.
                        Thread.currentThread().sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The unit query is sent only after account data is reported, and the group
                    // query only after unit data, which keeps the three requests in order.
                    App.getNettyInstance().startNetty(new UnitRequest().getQueryBuf());
                    break;
                case INIT_DATA_UNIT:
                    try {
                        Thread.currentThread().sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    App.getNettyInstance().startNetty(new GroupRequest().getQueryBuf());
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 显示应用更新对话框
     */
    @SuppressLint({"InflateParams", "SdCardPath"})
    private void showUpdateDialog(final String url, String msg) {
        // Builds a new dialog on each call. Touching outside does not close it, so only the two
        // buttons end it.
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
        //取消更新，直接关闭对话框
        btn_no_Up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    // Cancelling every OkGo request also stops a download that is still running
                    // before the dialog closes.
                    OkGo.getInstance().cancelAll();
                    dialog.dismiss();
                }
            }
        });


        //开始更新
        btn_Up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    // Downloads the APK from the url in the version file. The update button stays
                    // hidden until the download fails or the file is rejected.
                    OkGo.<File>get(url)
                            .execute(new FileCallback() {
                                @Override
                                public void onStart(Request<File, ? extends Request> request) {
                                    super.onStart(request);
                                    btn_Up.setVisibility(View.GONE);
                                }

                                @Override
                                public void onSuccess(Response<File> response) {
                                    // The file is opened only after the package-name and signature
                                    // check. A rejected file brings back the button labelled
                                    // reUpdate so the user can try again.
                                    if (isSameSignedPackage(response.body())) {
                                        openFile(response.body());
                                    } else {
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
                                public void downloadProgress(Progress progress) {
                                    super.downloadProgress(progress);
                                    // Converts bytes to a whole percentage. For example, 2,500,000
                                    // of 10,000,000 bytes gives 0.25 × 100 = 25.
                                    pro.setProgress((int) ((progress.currentSize) / (double) progress.totalSize * 100));
                                }
                            });
                }
            }
        });
    }

    /**
     * 判断APK文件是否为本应用且签名一致
     *
     * @param file APK文件
     */
    private boolean isSameSignedPackage(File file) {
        // Accepts the APK only when the archive parses, declares this app's package name, and
        // carries a signature set equal to the installed one.
        if (file == null || !file.isFile()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            Signature[] own = installed.signatures.clone();
            Signature[] other = archive.signatures.clone();
            // Equal lengths plus containment both ways makes the two sets match. Installed [A]
            // against downloaded [A, B] fails on length, and [A] against [B] fails on containment.
            return own.length == other.length
                    && Arrays.asList(own).containsAll(Arrays.asList(other))
                    && Arrays.asList(other).containsAll(Arrays.asList(own));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开APK程序代码
     *
     * @param file APK文件
     */
    private void openFile(File file) {
        // FLAG_ACTIVITY_NEW_TASK lets the installer start as a separate task, since the process is
        // killed right after the launch.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            Log.i("xxx", "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string has to match a FileProvider declared in the manifest, or
            // getUriForFile throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(INSTANCES,
                    "com.belmeza.bladema.fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Log.i("xxx", "正常进行安装");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        INSTANCES.startActivity(intent);
        // Kills the process right after handing the APK to the installer.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 7 is the update permission request from onClick. checkUpdate runs once for each
            // granted entry in grantResults.
            case 7:
                if (grantResults != null) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            checkUpdate();
                        }
                    }
                }
                break;
        }
    }

    private void checkButtonUpdate() {
        // Reads the same version file as checkUpdate but uses versionName for the label. Failures
        // and bad JSON leave the label set in initListener.
        OkGo.<String>get("http://updates.example/android/version_bladema_ty.txt")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                int code = jsonObject.getInt("versionCode");
                                String name = jsonObject.getString("versionName");
                                if (code > Tools.getAppVersionCode(INSTANCES)) {
                                    // A newer remote code turns the label red and shows the remote
                                    // version name. Otherwise it restores the white label with the
                                    // installed version.
                                    btn_update.setText(Tools.getString(R.string.new_update) + "V" + name);
                                    btn_update.setTextColor(getResources().getColor(R.color.red));
                                } else {
                                    btn_update.setText(Tools.getString(R.string.Check_Updates) + "V" + Tools.getAppVersionName(INSTANCES));
                                    btn_update.setTextColor(getResources().getColor(R.color.white));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
