/*
 * Hosts SettingsFragment under a white status and navigation bar with dark system icons. It also
 * handles request code 0 results that carry a picture Uri: it converts that Uri to a file path
 * with getPathFromUri and stores the path as the picture save location in PreferenceStore.
 */
package com.fenvaro.camera10.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.fenvaro.camera10.utils.PreferenceStore;
import com.filter.hdcamera.prok.R;

public class SettingActivity extends AppCompatActivity {

    /**
     * Content Uris are resolved by querying the MediaStore DATA column and reading the first row,
     * and file Uris return their path. Any other scheme, a null cursor, an empty result or any
     * exception yields null. The cursor is closed in finally on every path.
     */
    public static String getPathFromUri(Context context, Uri uri){
        String filePath = null;

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;

            try {
                ContentResolver contentResolver =context.getContentResolver();
                cursor = contentResolver.query(uri, projection, null, null, null);
                if (null == cursor) {
                    return null;
                }
                // getColumnIndexOrThrow throws when the provider lacks the DATA column, and the
                // catch below turns that into a null result.
                int colunm_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(colunm_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK ) {
            Uri filePathUri = data.getData();
            Log.d("SettingActivity", "File Uri: " + filePathUri.toString());
            String path = getPathFromUri(SettingActivity.this,filePathUri);
            // The path is stored even when the conversion returned null.
            PreferenceStore.putString(SettingActivity.this,"pref_picture_save",path);
            Log.d("SettingActivity", "File Path: " + path);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(Color.WHITE);
            window.setStatusBarColor(Color.WHITE);
            // Translucent status is added here and cleared below, leaving an opaque white bar that
            // the window draws through FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //set status text dark
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        SettingsFragment settingsFragment = new SettingsFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, settingsFragment);
        // replace runs on every onCreate, so a fresh fragment is swapped in after each recreation
        // as well.
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
