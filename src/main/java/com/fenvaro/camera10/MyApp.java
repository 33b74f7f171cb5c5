/*
 * Application class that supplies fixed configuration values to its base class and starts shared
 * services at launch: size setup for off-screen rendering, the media data repository when storage
 * reading is already granted, and device utilities.
 */
package com.fenvaro.camera10;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import media.AppConstants;
import media.sync.DataRepository;
import b.c.c.a.MediaModule;
import b.c.e.DeviceUtils;

import com.fenvaro.cfilters.OffScreenRender;
import com.google.ads.consent.DebugGeography;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class MyApp extends AbstractApplication {


    @Override
    public int getAppType() {
        return 0;
    }

    @Override
    public String[] getTestDeviceIds() {
        return new String[0];
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }


    @Override
    public DebugGeography getDebugGeography() {
        return null;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MyApp", "onCreate: ");
        OffScreenRender.initSizeAsync();
        // The repository is set up here only when read access already exists; otherwise
        // CameraActivity does it once its permission check passes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            AppConstants.appContext = MyApp.this.getApplicationContext();
            DataRepository.getInstance().initAll();
        }
        DeviceUtils.init(getApplicationContext(), MediaModule.class.getName());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed while the base context is attached, before code from
        // secondary dex files is loaded.
        androidx.multidex.MultiDex.install(this);
    }
}
