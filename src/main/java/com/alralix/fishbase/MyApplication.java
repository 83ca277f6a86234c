/*
 * Initializes the ThirdLogApi singleton with the application when the process starts, before any
 * activity.
 */
package com.alralix.fishbase;

import android.app.Application;

import com.dorratro.log.qw.ThirdLogApi;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
		ThirdLogApi.GetInstance().Init(this);
    }
}
