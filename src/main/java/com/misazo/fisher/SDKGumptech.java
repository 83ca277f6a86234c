/*
 * Host Activity that implements ISdkBase by logging each call through QWLog and forwarding it to
 * the ThirdPay singleton, with goName, methodName and data passed along unchanged. onCreate
 * switches debug output off for GameSDK and QWLog from one flag.
 */
package com.misazo.fisher;

import android.os.Bundle;

import com.evvodor.game.sdk.GameSDK;
import com.dorratro.log.qw.ThirdLogApi;
import com.qw.pay.ISdkBase;
import com.qw.pay.ThirdPay;
import com.alralix.fishbase.MainActivityBase;
import com.alralix.fishbase.QWLog;

import org.json.JSONException;

public class SDKGumptech extends MainActivityBase implements ISdkBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Setting this to true turns on SDK debug mode, QWLog output and SDK debug logging
        // together; enableDebugLogging reads QWLog.showLog so the two loggers stay in step.
        boolean showLog = false;
        GameSDK.getSettings().setDebug(showLog);
        QWLog.showLog = showLog;
        GameSDK.getSettings().enableDebugLogging(QWLog.showLog);
    }

    @Override
    public void InitSdk(String goName, String methodName, String data) throws JSONException {
        QWLog.e("InitSdk",data);
        ThirdPay.GetInstance().InitSdk(goName, methodName, data);
    }

    @Override
    public void Login(String goName, String methodName, String data) throws JSONException{
        QWLog.e("Login",data);
        ThirdPay.GetInstance().Login(goName, methodName, data);
    }



    @Override
    public void Pay(String goName, String methodName, String data) throws JSONException{
        QWLog.e("Pay",data);
        ThirdPay.GetInstance().Pay(goName, methodName, data);
    }

    @Override
    public void Exit() {
        QWLog.e("Exit");
        ThirdPay.GetInstance().Exit();
    }

    @Override
    public boolean HaveLogin(){
        QWLog.e("HaveLogin");
        return ThirdPay.GetInstance().HaveLogin();
    }

    @Override
    public boolean HaveExit(){
        QWLog.e("HaveExit");
        return ThirdPay.GetInstance().HaveExit();
    }

    @Override
    public void LoginOut(){
        QWLog.e("LoginOut");
        ThirdPay.GetInstance().LoginOut();
    }

    @Override
    public  void ChangeUser(String goName, String methodName, String data) throws JSONException {
        // Switches users by storing the new goName and methodName on ThirdPay and then logging
        // out; data is only logged.
        QWLog.e("ChangeUser",goName,methodName,data);
        ThirdPay.GetInstance().setGoName(goName);
        ThirdPay.GetInstance().setMethodName(methodName);
        ThirdPay.GetInstance().LoginOut();
    }

    @Override
    public  void UploadUserInfo(String json) throws JSONException {
        QWLog.e("UploadUserInfo",json);
        // User info is not sent to GameSDK; it is written unchanged as a ThirdLogApi event named
        // "UploadUserInfo".
        ThirdLogApi.GetInstance().WriteEvent("UploadUserInfo",json);
    }
}
