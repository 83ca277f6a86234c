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

        boolean showLog = false;
        GameSDK.getSettings().setDebug(showLog);
        QWLog.showLog = showLog;
        GameSDK.getSettings().enableDebugLogging(QWLog.showLog);
    }

    @Override
    public void InitSdk(String appParam, String channelParam, String extraParam) throws JSONException {
        QWLog.e("InitSdk",extraParam);
        ThirdPay.GetInstance().InitSdk( appParam, channelParam, extraParam);
    }

    @Override
    public void Login(String appParam, String channelParam, String extraParam) throws JSONException{
        QWLog.e("Login",extraParam);
        ThirdPay.GetInstance().Login( appParam, channelParam, extraParam);
    }



    @Override
    public void Pay(String appParam, String channelParam, String extraParam) throws JSONException{
        QWLog.e("Pay",extraParam);
        ThirdPay.GetInstance().Pay( appParam, channelParam, extraParam);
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
    public  void ChangeUser(String gameObjName, String methodName, String chlParam) throws JSONException {
        QWLog.e("ChangeUser",gameObjName,methodName,chlParam);
        ThirdPay.GetInstance().setGoName(gameObjName);
        ThirdPay.GetInstance().setMethodName(methodName);
        ThirdPay.GetInstance().LoginOut();
    }

    @Override
    public  void UploadUserInfo(String intParam) throws JSONException {
        QWLog.e("UploadUserInfo",intParam);
        ThirdLogApi.GetInstance().WriteEvent("UploadUserInfo",intParam);
    }
}
