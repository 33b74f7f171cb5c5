/*
 * Hosts the camera screen behind a runtime permission gate. onCreate keeps the screen on and
 * checks each required permission. It either requests the missing ones with code 1 or, when all
 * are held, sets the app context, initializes the data repository and shows the camera fragment.
 * The permission result picks a dialog for permanent or rationale-worthy denials, or sets
 * pendingRecheck; onResume consumes that flag or openedSettings and runs the check again. Between
 * onCreate and onDestroy the activity stays registered on the default EventBus, and it forwards
 * loaded gifts to PromotionUtils.
 */
package com.fenvaro.camera10.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import media.AppConstants;
import media.sync.DataRepository;
import b.j.a.LifecycleTracker;

import com.fenvaro.camera10.GotoSettingEvent;
import com.filter.hdcamera.prok.R;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.GiftLoadListener;
import net.fenvaro.android.xmlparser.PromotionUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraActivity extends AppCompatActivity implements GiftLoadListener {
    /**
     * Set when the app details screen is launched, so the next onResume runs the permission check
     * again and picks up changes the user made there.
     */
    private boolean openedSettings;
    /**
     * Set when a request came back with nothing denied; the next onResume then runs the check
     * again, finds every permission held and shows the camera fragment.
     */
    private boolean pendingRecheck;

    private void checkAndRequestPermissions() {
        String[] permissions = getRequiredPermissions();
        List<String> denied = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                denied.add(perm);
            }
        }
        // Only the missing permissions are requested, and the camera fragment waits until a later
        // check finds none missing.
        if (denied.size() > 0) {
            String[] toRequest = new String[denied.size()];
            denied.toArray(toRequest);
            ActivityCompat.requestPermissions(this, toRequest, 1);
        } else {
            AppConstants.appContext = getApplicationContext();
            DataRepository.getInstance().initAll();
            showCameraFragment();
        }
    }

    private void showCameraFragment() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fragment_container, CooCameraFragment.newInstance());
        // commitAllowingStateLoss lets the swap run from onResume or dialog callbacks even after
        // state was saved, accepting that the change may be lost on restore.
        trans.commitAllowingStateLoss();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The result of this launch is picked up through onResume, which sees openedSettings and
        // checks again.
        startActivityForResult(intent, 2);
        openedSettings = true;
    }

    private void showPermanentlyDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.hint_for_permission_grant);
        // Not cancelable, so the user has to choose: cancel finishes the activity and OK opens the
        // app details settings.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.create().show();
    }

    private void showRationaleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.hint_for_permission_grant);
        // OK asks again through checkAndRequestPermissions, which requests only what is still
        // missing; cancel finishes the activity.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkAndRequestPermissions();
            }
        });
        builder.create().show();
    }

    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.INTERNET};
    }

    @Override
    public void onGiftsLoaded(ArrayList<GiftEntity> gifts) {
        PromotionUtils.setGifts(gifts);
        PromotionUtils.refreshGifts(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keep the screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        openedSettings = false;
        pendingRecheck = false;
        checkAndRequestPermissions();
        PromotionUtils.loadGifts(this);

        // Pairs with the unregister in onDestroy; without this registration onGotoSetting receives
        // no events.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("CameraActivity", "onDestroy: ");
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGotoSetting(GotoSettingEvent event) {
        if (event.getCode() == 0) {
            Intent intent = new Intent();
            intent.setClass(this, SettingActivity.class);
            startActivity(intent);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleTracker.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            List<String> denied = new ArrayList<>();
            List<String> willBeUserReviewed = new ArrayList<>();
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // After a denial, a false rationale answer means the user chose not to be
                    // asked again, so those go to denied; the rest can still be asked again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        willBeUserReviewed.add(permissions[i]);
                    } else {
                        denied.add(permissions[i]);
                    }
                }
            }

            // Permanent denials take precedence: if both kinds occur, only the settings dialog is
            // shown.
            if (denied.size() > 0) {
                showPermanentlyDeniedDialog();
            } else if (willBeUserReviewed.size() > 0) {
                showRationaleDialog();
            } else {
                // Reached when every result is granted, or when grantResults is empty because the
                // request was interrupted; in both cases onResume runs the check again.
                pendingRecheck = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleTracker.onResume(this);
        // Both flags are cleared first, so each event that set them causes exactly one recheck.
        if (openedSettings || pendingRecheck) {
            openedSettings = false;
            pendingRecheck = false;
            checkAndRequestPermissions();
        }
    }
}
