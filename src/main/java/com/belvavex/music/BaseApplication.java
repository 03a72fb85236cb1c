package com.belvavex.music;

import android.app.Application;

import com.belvavex.music.data.DataManager;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DataManager.init(this);
    }
}
