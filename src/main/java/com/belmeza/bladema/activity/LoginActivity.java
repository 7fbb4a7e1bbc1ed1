/*
 * The activity takes a username and password, lets the user pick a server from resource arrays,
 * and starts a Netty TCP client that sends a login request from a background thread. Results
 * arrive through the static handler as one of three message codes. Success saves the credentials
 * according to the checkbox preferences and opens MainActivityStyle, failure shows the error text,
 * and redirection either switches to the single offered address or refills the spinner with the
 * offered servers. The handler reaches the screen only through INSTANCES and the static view
 * fields, so onCreate must have run before any message is handled.
 */
package com.belmeza.bladema.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.belmeza.bladema.App;
import com.belmeza.bladema.R;
import com.belmeza.bladema.client.NettyClientBootstrap;
import com.belmeza.bladema.request.LoginRequest;
import com.belmeza.bladema.response.LoginResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.InitViewInject;
import com.belmeza.bladema.utils.LoadingUtils;
import com.belmeza.bladema.utils.NetUtils;
import com.belmeza.bladema.utils.SPUtils;
import com.belmeza.bladema.utils.T;
import com.belmeza.bladema.utils.Tools;
import com.belmeza.bladema.utils.ViewInject;

/**
 * Login
 */
public class LoginActivity extends AppCompatActivity implements Constant, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Set in onCreate; the static handler and changeView use it as the Context, and it is
     * registered as every listener.
     */
    public static LoginActivity INSTANCES;
    /**
     * Set when the spinner is refilled with redirected servers and cleared on success; login()
     * reads it to pick between restarting the existing client and starting a new one.
     */
    static boolean isRLogin = false;//判断是否是重定向登录的
    /**
     * The currently chosen server, filled from index 0 in initSpinnerData and replaced on each
     * spinner selection.
     */
    String serverName;
    String ip;
    String url;
    int port;
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_S_HANDLER:
                    // The username is always stored, but the password is kept only if "remember"
                    // or "auto login" is on, because auto login in initData needs the stored
                    // password.
                    SPUtils.put(INSTANCES, SP_USER, username);
                    if ((boolean) SPUtils.get(INSTANCES, SP_RE_PWD, false)
                            || (boolean) SPUtils.get(INSTANCES, SP_AUTO_LOGIN, false)) {
                        SPUtils.put(INSTANCES, SP_PWD, password);
                    } else {
                        SPUtils.put(INSTANCES, SP_PWD, "");
                    }
                    NettyClientBootstrap.isRestart = true;
                    isRLogin = false;
                    T.showShort(INSTANCES, Tools.getString(R.string.login_suc));
                    // The user type is copied from the static success payload into App before the
                    // main screen opens.
                    App.userType = LoginResponse.LoginSuccessful.userType;
                    Log.i("userType", "userType:" + App.userType);
                    LoadingUtils.closeLoading();
                    App.isActive = true;
                    Intent intent = new Intent(INSTANCES, MainActivityStyle.class);
                    INSTANCES.startActivity(intent);
                    // Finishing removes the login screen, so Back from the main screen does not
                    // return here.
                    INSTANCES.finish();
                    break;
                case LOGIN_F_HANDLER:
                    NettyClientBootstrap.isRestart = false;
                    LoadingUtils.closeLoading();
                    T.showShort(INSTANCES, LoginResponse.LoginFailure.errorInfo + " ");
                    break;
                case LOGIN_R_HANDLER:
                    // With exactly one offered address, the new host and port are written to App
                    // and the Netty client, and the current connection is closed; the loading
                    // dialog is left open in this branch.
                    if (LoginResponse.LoginRedirection.addArray.size() == 1) {
                        NettyClientBootstrap.isRestart = true;
                        App.TCP_IP = LoginResponse.LoginRedirection.addArray.get(0).getIp();
                        App.TCP_PORT = LoginResponse.LoginRedirection.addArray.get(0).getPort();
                        App.getNettyInstance().setHost(LoginResponse.LoginRedirection.addArray.get(0).getIp());
                        App.getNettyInstance().setPort(LoginResponse.LoginRedirection.addArray.get(0).getPort());
                        App.getNettyInstance().close();
                    } else {
                        T.showShort(INSTANCES, Tools.getString(R.string.chose_server));
                        int l = LoginResponse.LoginRedirection.addArray.size();
                        String[] serverNamesTempStrings = new String[l];
                        String[] ipTempStrings = new String[l];
                        int[] portTempStrings = new int[l];
                        String[] urlTempStrings = new String[l];
                        // Each offered IP is matched against the resource IP list to find its
                        // display name and URL; an unmatched IP leaves both null, and if several
                        // match, the last one wins. For example, if offered[1] equals ips[2], then
                        // slot 1 gets serverNames[2] and urls[2].
                        for (int i = 0; i < l; i++) {
                            ipTempStrings[i] = LoginResponse.LoginRedirection.addArray.get(i).getIp();
                            portTempStrings[i] = LoginResponse.LoginRedirection.addArray.get(i).getPort();
                            for (int j = 0; j < ips.length; j++) {
                                if (ipTempStrings[i].equals(ips[j])) {
                                    serverNamesTempStrings[i] = serverNames[j];
                                    urlTempStrings[i] = urls[j];
                                }
                            }
                        }
                        // The Temp arrays now hold the offered servers, so spinner position i and
                        // index i in these arrays refer to the same address.
                        serverNamesTemp = serverNamesTempStrings;
                        ipsTemp = ipTempStrings;
                        urlsTemp = urlTempStrings;
                        portsTemp = portTempStrings;
                        adapter = new ArrayAdapter<String>(INSTANCES, android.R.layout.simple_spinner_item, serverNamesTemp);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        spinner.setSelection(0);//默认选中
                        isRLogin = true;
                        LoadingUtils.closeLoading();
                        // The credential fields are hidden so that only the server choice remains,
                        // and the exit button now reads Back.
                        changeView(false);
                    }
                    break;
            }
        }
    };

    @ViewInject(R.id.edit_username)
    EditText edit_username;
    @ViewInject(R.id.edit_password)
    EditText edit_password;
    @ViewInject(R.id.btn_login)
    Button btn_login;
    @ViewInject(R.id.cb_re_psd)
    CheckBox cb_re_psd;
    @ViewInject(R.id.cb_auto_login)
    CheckBox cb_auto_login;
    /**
     * These views are static so that the static handler and changeView can reach them without an
     * instance.
     */
    @ViewInject(R.id.spinner)
    static Spinner spinner;
    @ViewInject(R.id.btn_exit)
    static Button btn_exit;
    @ViewInject(R.id.liner_username)
    static LinearLayout liner_username;
    @ViewInject(R.id.liner_password)
    static LinearLayout liner_password;
    @ViewInject(R.id.relative_ck)
    static RelativeLayout relative_ck;
    /**
     * The plain arrays hold the full resource lists, and the Temp arrays hold whatever currently
     * backs the spinner; all four Temp arrays must stay index-aligned.
     */
    static String[] serverNames, ips, urls, serverNamesTemp, ipsTemp, urlsTemp;
    static int[] ports, portsTemp;
    static ArrayAdapter<String> adapter;
    static String username;
    static String password;

    /**
     * Passing true shows the credential fields and labels the button Exit; passing false hides
     * them and labels it Back. onClick later reads that label to decide what the button does.
     */
    private static void changeView(boolean b) {
        if (b) {
            liner_username.setVisibility(View.VISIBLE);
            liner_password.setVisibility(View.VISIBLE);
            relative_ck.setVisibility(View.VISIBLE);
            btn_exit.setText(Tools.getString(R.string.exit));
        } else {
            liner_username.setVisibility(View.GONE);
            liner_password.setVisibility(View.GONE);
            relative_ck.setVisibility(View.GONE);
            btn_exit.setText(Tools.getString(R.string.back));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();//取消标题栏
        // This must come before view injection, initData and initListener, since all of them use
        // INSTANCES.
        INSTANCES = this;
        InitViewInject.creat(INSTANCES);
        initData();
        initListener();
    }

    private void initListener() {
        setListener(btn_login);
        setListener(btn_exit);
        cb_auto_login.setOnCheckedChangeListener(INSTANCES);
        cb_re_psd.setOnCheckedChangeListener(INSTANCES);
        spinner.setOnItemSelectedListener(INSTANCES);
    }

    void setListener(View view) {
        view.setOnClickListener(INSTANCES);
    }

    /**
     * The spinner data is loaded first so that ip and port are set before an auto login runs. That
     * auto login calls login() directly and skips the connectivity check done in onClick.
     */
    private void initData() {
        initSpinnerData();
        edit_username.setText((String) SPUtils.get(INSTANCES, SP_USER, ""));
        if ((boolean) SPUtils.get(INSTANCES, SP_RE_PWD, false)) {
            edit_password.setText((String) SPUtils.get(INSTANCES, SP_PWD, ""));
            cb_re_psd.setChecked(true);
        }

        if ((boolean) SPUtils.get(INSTANCES, SP_AUTO_LOGIN, false)) {
            edit_password.setText((String) SPUtils.get(INSTANCES, SP_PWD, ""));
            cb_auto_login.setChecked(true);
            login();
        }
    }

    /**
     * The four resource arrays must be non-empty and of equal length, because index 0 is used as
     * the default before any selection callback arrives.
     */
    private void initSpinnerData() {
        serverNames = getResources().getStringArray(R.array.serverName);
        ips = getResources().getStringArray(R.array.ip);
        urls = getResources().getStringArray(R.array.url);
        ports = getResources().getIntArray(R.array.port);


        // At first the Temp arrays are the same array objects as the full lists.
        serverNamesTemp = serverNames;
        ipsTemp = ips;
        urlsTemp = urls;
        portsTemp = ports;

        serverName = serverNamesTemp[0];
        ip = ipsTemp[0];
        url = urlsTemp[0];
        port = portsTemp[0];
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, serverNamesTemp);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The connectivity check happens only on this button path.
                if (!NetUtils.isConnected(INSTANCES)) {
                    T.showShort(INSTANCES, Tools.getString(R.string.net_no));
                } else {
                    login();
                }
                break;
            case R.id.btn_exit:
                // The action depends on the button's current label: Exit ends the process, and
                // Back restores the credential view. Going back does not clear isRLogin, so the
                // next login still takes the redirect path.
                if (btn_exit.getText().toString().trim().equals(Tools.getString(R.string.exit))) {
                    System.exit(0);
                } else if (btn_exit.getText().toString().trim().equals(Tools.getString(R.string.back))) {
                    changeView(true);
                }
                break;

        }
    }

    /**
     * Both fields are trimmed, and an empty username or password shows a toast and stops.
     * Otherwise the credentials go into App, where the request thread reads them.
     */
    private void login() {
        username = edit_username.getText().toString().trim();
        password = edit_password.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            T.showShort(INSTANCES, Tools.getString(R.string.username_null));
        } else if (TextUtils.isEmpty(password)) {
            T.showShort(INSTANCES, Tools.getString(R.string.password_null));
        } else {
            LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.login_ing));
            App.name = username;
            App.pwd = password;
            // On the redirect path, the existing client gets the chosen host and port and is
            // closed; no thread is started and no LoginRequest is built here.
            if (isRLogin) {
                NettyClientBootstrap.isRestart = true;
                App.TCP_PORT = port;
                App.TCP_IP = ip;
                App.getNettyInstance().setHost(ip);
                App.getNettyInstance().setPort(port);
                App.getNettyInstance().close();//断开重新登录
            } else {
                // The connect-and-send steps run off the UI thread: the client is started, then
                // the request bytes built from App.name, App.pwd and App.loginType are passed to
                // startNetty.
                new Thread(new Runnable() {
                    public void run() {
                        App.TCP_PORT = port;
                        App.TCP_IP = ip;
                        App.getNettyInstance().setHost(ip);
                        App.getNettyInstance().setPort(port);
                        App.getNettyInstance().start();
                        App.getNettyInstance().startNetty(new LoginRequest(App.name, App.pwd, App.loginType).getBuf());

                    }
                }).start();
                Log.i("login", "login");
            }
        }
    }

    /**
     * Each checkbox just mirrors its state into preferences, which initData reads on the next
     * launch and the success branch of the handler consults.
     */
    public void onCheckedChanged(CompoundButton
                                         buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_re_psd:
                if (isChecked) {
                    SPUtils.put(INSTANCES, SP_RE_PWD, true);
                } else {
                    SPUtils.put(INSTANCES, SP_RE_PWD, false);
                }
                break;
            case R.id.cb_auto_login:
                if (isChecked) {
                    SPUtils.put(INSTANCES, SP_AUTO_LOGIN, true);
                } else {
                    SPUtils.put(INSTANCES, SP_AUTO_LOGIN, false);
                }
                break;
        }
    }

    //下拉列表
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the Temp arrays, so after a redirection it selects from the offered
        // servers rather than the full resource list.
        serverName = serverNamesTemp[position];
        ip = ipsTemp[position];
        url = urlsTemp[position];
        port = portsTemp[position];
    }

    /**
     * With nothing selected, the previous server choice stays in effect.
     */
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
