/*
 * Sends logging callbacks to Google Analytics through one Tracker. Init builds the tracker from
 * the global_tracker XML resource. OnPaySuccess sends an "Action"/"Recharge" event labelled with
 * the item name, and a "Register" custom action sends an "Action"/"Register" event. Every other
 * callback and action is ignored. Init must run first, because both senders use mTracker.
 */
package com.dorratro.log;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.happy.fisher.R;
import com.dorratro.log.qw.LogWrite;
import com.qw.pay.PayParamDefine;
import com.alralix.fishbase.QWLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAnalyticsLog  extends LogWrite
{

    public GoogleAnalyticsLog()
    {

    }

    private GoogleAnalytics mAnalytics;
    /**
     * Null until Init runs; every hit this class sends goes through it.
     */
    private Tracker mTracker;

    @Override
    public void Init(Context context)throws JSONException
    {
         QWLog.e("GoogleAnalyticsLog Init");
        mAnalytics = GoogleAnalytics.getInstance(context);
        mTracker = mAnalytics.newTracker(R.xml.global_tracker);
    }


    @Override
    public void OnLogin(String data)throws JSONException
    {


    }

    @Override
    public void OnLoginOut(String data) throws JSONException
    {


    }

    @Override
    public void OnPayStart(String data) throws JSONException
    {


    }


    @Override
    public void OnPayFail(String data) throws JSONException
    {


    }

    @Override
    public void OnPayCancel(String data) throws JSONException
    {


    }


    @Override
    public void OnPaySuccess(String data) throws JSONException
    {

         QWLog.e(data);

        JSONObject jsonObject=new JSONObject(data);
        String itemName=jsonObject.getString(PayParamDefine.ITEM_NAME);
        // A missing key throws JSONException and a non-numeric amount throws
        // NumberFormatException, so no hit is sent.
        int amount=Integer.parseInt(jsonObject.getString(PayParamDefine.AMOUNT));

        // The cast to long below drops the fraction. Amount "1999" gives 19.99 and an event value
        // of 19, while "50" gives 0.5 and a value of 0.
        float f =amount/100f;

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Recharge")
                .setLabel(itemName)
                .setValue((long)f)
                .build());

    }

    @Override
    public void OnBindPhone(String data) throws JSONException
    {


    }

    @Override
    public void WriteSelfDefineEvent(String action, String data)
    {
         QWLog.e("GoogleAnalyticsLog");
        QWLog.e(action,data);
        // Switching on a null action throws NullPointerException. "UploadUserInfo" and unknown
        // actions are only logged.
        switch (action)
        {

            case "UploadUserInfo":


                break;
            case "Register":
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Register")
                        .build());
                break;
            default:

                break;
        }


    }






}
