/*
 * Settings screen built on PreferenceFragmentCompat, with PreferenceStore as its data store.
 * onCreate loads the preference XML, then prunes it: the no-ads item when ads are off, the
 * recommend item without gifts, and each camera size list whose stored size string is absent.
 * Whole back or front groups go when both of their lists are removed, and the save folder item
 * goes under scoped storage. Size lists get display labels from buildSizeEntries, paired with
 * values from SizeUtils. Clicks are routed by key in onPreferenceTreeClick. The permission and
 * activity result callbacks, which share request code 1, keep the location switch in step with the
 * fine location grant.
 */
package com.fenvaro.camera10.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.camera10.utils.PreferenceStore;
import com.fenvaro.camera10.utils.SizeUtils;
import com.fenvaro.camera10.view.FolderPickerDialog;
import com.fenvaro.camera10.view.MessageDialog;
import com.fenvaro.camera10.view.PreferenceRecommend;
import com.fenvaro.camera10.view.ViewClickListener;
import com.fenvaro.lib.cameracompat.AspectRatio;
import com.fenvaro.lib.cameracompat.CameraStorage;
import com.filter.hdcamera.prok.R;

import net.fenvaro.android.xmlparser.AdsHelper;
import net.fenvaro.android.xmlparser.GiftActivity;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionUtils;
import net.fenvaro.android.xmlparser.PurchaseListener;
import net.fenvaro.android.xmlparser.ads.AdManager;
import net.fenvaro.android.xmlparser.view.GiftSwitchView;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Turns a comma-separated size string into list labels, one per size and in the same order; an
     * empty or null string yields the single default 1280 x 720 label. Sizes that AspectRatio
     * recognises get its label, and the others are reduced by gcd, so an unrecognised 1920x1080
     * becomes 1920x1080 (16:9).
     */
    private static String[] buildSizeEntries(String sizesString, Context context) {
        if (TextUtils.isEmpty(sizesString)) {
            return new String[]{"1280 x 720 (16:9)"};
        }
        String[] sizesStringArr = sizesString.split(",");
        String[] entries = new String[sizesStringArr.length];
        for (int i = 0; i < sizesStringArr.length; i++) {
            AspectRatio size = AspectRatio.parse(sizesStringArr[i]);
            if (size != null) {
                entries[i] = sizesStringArr[i] + "  (" + size.getLabel(context) + ")";
            } else {
                // Fall back to the reduced width:height ratio
                String[] w_h_Arr = sizesStringArr[i].split("x");
                // Each piece has to be WIDTHxHEIGHT with plain integers; otherwise
                // Integer.parseInt or the array index throws.
                int w = Integer.parseInt(w_h_Arr[0]);
                int h = Integer.parseInt(w_h_Arr[1]);
                int commonDivisor = gcd(w, h);
                entries[i] = sizesStringArr[i] + " (" + (w / commonDivisor) + ":" + (h / commonDivisor) + ")";
            }
        }
        return entries;
    }

    /**
     * Subtraction form of Euclid's algorithm: the larger value is replaced by the difference until
     * both are equal. For 1920 and 1080, a becomes 840, then b becomes 240, then a steps through
     * 600, 360 and 120, b becomes 120, and 120 is returned.
     */
    private static int gcd(int a, int b) {
        while (true) {
            int diff = a - b;
            if (diff == 0) {
                break;
            }
            if (a > b) {
                a = diff;
            } else {
                b -= a;
            }
        }
        return b;
    }

    /**
     * Set in onCreateRecyclerView and released in onDestroy.
     */
    private GiftSwitchView giftSwitchView;
    private PreferenceRecommend preferenceRecommend;

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container, so the lookups below search the
        // inflated layout beneath it.
        View view = inflater.inflate(R.layout.fragment_settings, container, true);
        RecyclerView listView = view.findViewById(R.id.list);
        listView.setLayoutManager(onCreateLayoutManager());

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbarFragmentSettings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComponentActivity activity = SettingsFragment.this.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        giftSwitchView = view.findViewById(R.id.iv_gift_cover);
        PromotionUtils.setupGiftSwitchView(getActivity(), giftSwitchView);

        // Any toolbar menu item opens GiftActivity; the item id is not checked.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(getContext(), GiftActivity.class));
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        // The data store is set before the XML is loaded, so the inflated preferences read and
        // write through PreferenceStore instead of the default shared preferences.
        getPreferenceManager().setPreferenceDataStore(preferenceStore);

        addPreferencesFromResource(R.xml.preference_setting);

        PreferenceGroup preferenceGroup = getPreferenceScreen();

        // onResume dereferences this field without a null check, so the key must exist in the preference
        // resource even when the preference is removed below.
        preferenceRecommend = (PreferenceRecommend) findPreference("pref_PreferenceRecommend_key");
        // Ad-free users lose the purchase item; removePreferenceRecursively finds it at any depth.
        if (AdsHelper.isAdFree(context))
            preferenceGroup.removePreferenceRecursively("pref_no_ad");
        if (!PromotionUtils.hasGifts(context)) {
            preferenceGroup.removePreferenceRecursively("pref_PreferenceRecommend_key");
        }

        Preference inputPreference = findPreference("pref_camera_location_key");
        if (inputPreference instanceof SwitchPreference) {
            SwitchPreference preference = (SwitchPreference) inputPreference;
            boolean locationIsOpened = preference.isChecked();
            boolean isPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // The switch shows on only if the stored value is on and fine location is still
            // granted; revoking the permission turns it off.
            if (!isPermissionGranted) {
                locationIsOpened = false;
            }
            preference.setChecked(locationIsOpened);
        }

        final ListPreference pictureSize = (ListPreference) findPreference("pref_photo_size_back");
        final ListPreference videoSize = (ListPreference) findPreference("pref_video_camera_size_back");
        final ListPreference pictureSizeCameraFront = (ListPreference) findPreference("pref_photo_camera_size_front");
        final ListPreference videoSizeCameraFront = (ListPreference) findPreference("pref_video_camera_size_front");

        // Each stored value is a comma-separated size list; null means none was recorded, and the
        // matching list is then hidden.
        String pictureBackSizeValue = preferenceStore.getString("pictureBackSizeValue", null);
        String videoSizesBackValue = preferenceStore.getString("videoBackSizesValue", null);
        String pictureSizeFrontValue = preferenceStore.getString("pictureFrontSizeValue", null);
        String videoSizesFrontValue = preferenceStore.getString("videoFrontSizesValue", null);

        // ListPreference pairs entries with entry values by index, so the labels from
        // buildSizeEntries and the values from SizeUtils.parseSizes must match in order and count.
        if (pictureSize == null || pictureBackSizeValue == null) {
            preferenceGroup.removePreferenceRecursively("pref_photo_size_back");
        } else {//if not null
            String[] pictureSizesArr = SizeUtils.parseSizes(pictureBackSizeValue);

            String[] entries = buildSizeEntries(pictureBackSizeValue, context);
            pictureSize.setEntries(entries);
            pictureSize.setEntryValues(pictureSizesArr);
        }

        if (videoSize == null || videoSizesBackValue == null) {
            preferenceGroup.removePreferenceRecursively("pref_video_camera_size_back");
        } else {//if not null
            String[] videoSizesArrToBack = SizeUtils.parseSizes(videoSizesBackValue);

            String[] entries = buildSizeEntries(videoSizesBackValue, context);
            videoSize.setEntries(entries);
            videoSize.setEntryValues(videoSizesArrToBack);
        }

        // The back section header is removed only when both back lists were removed, repeating the
        // two conditions above.
        if ((pictureSize == null || pictureBackSizeValue == null) &&
                (videoSize == null || videoSizesBackValue == null)) {
            preferenceGroup.removePreferenceRecursively("pref_picture_back");
        }

        if (pictureSizeCameraFront == null || pictureSizeFrontValue == null) {
            preferenceGroup.removePreferenceRecursively("pref_photo_camera_size_front");
            // Without a front photo size list, the mirror option is removed too.
            preferenceGroup.removePreferenceRecursively("pref_mirror");
        } else {//if not null
            String[] pictureSizesFrontArr = SizeUtils.parseSizes(pictureSizeFrontValue);

            String[] entries = buildSizeEntries(pictureSizeFrontValue, context);
            pictureSizeCameraFront.setEntries(entries);
            pictureSizeCameraFront.setEntryValues(pictureSizesFrontArr);
        }

        if (videoSizeCameraFront == null || videoSizesFrontValue == null) {
            preferenceGroup.removePreferenceRecursively("pref_video_camera_size_front");
        } else {//if not null
            String[] videoSizesFrontArr = SizeUtils.parseSizes(videoSizesFrontValue);

            String[] entries = buildSizeEntries(videoSizesFrontValue, context);
            videoSizeCameraFront.setEntries(entries);
            videoSizeCameraFront.setEntryValues(videoSizesFrontArr);
        }

        if ((pictureSizeCameraFront == null || pictureSizeFrontValue == null) &&
                (videoSizeCameraFront == null || videoSizesFrontValue == null)) {
            preferenceGroup.removePreferenceRecursively("category_camera_front");
        }

        // Without scoped storage the item shows the stored folder, defaulting to
        // CameraStorage.cameraDir; with scoped storage the item is removed.
        if (!CameraStorage.isScopedStorage) {
            String cameraDir = preferenceStore.getString("pref_picture_save", CameraStorage.cameraDir);
            Preference pictureSave = findPreference("pref_picture_save");
            if (pictureSave != null) {
                pictureSave.setSummary(cameraDir);
            }
        }else {
            preferenceGroup.removePreferenceRecursively("pref_picture_save");
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // A click the base class reports as handled returns false here and skips the key switch.
        if (super.onPreferenceTreeClick(preference))
            return false;
        String key = preference.getKey();
        switch (key) {
            case "pref_picture_save":
                if (CameraStorage.isScopedStorage) {
                    // Request code 2 comes back to onActivityResult, which keeps the read and
                    // write grant on the chosen tree.
                    CameraStorage.launchDirectoryPicker(this, 2);
                } else {
                    showPicturePathPicker(preference);
                }
                return true;
            // Opens GiftActivity, the same screen as the toolbar menu.
            case "pref_PreferenceRecommend_key": {
                Intent intent = new Intent(getActivity(), GiftActivity.class);
                startActivity(intent);
                return true;
            }
            case "pref_no_ad":
                purchaseNoAd();
                return true;
            case "pref_privacy_policy": {
                Intent intent = new Intent(getActivity(), PrivacyActivity.class);
                startActivity(intent);
                return true;
            }
            case "pref_score":
                PromotionUtils.rateApp(getActivity());
                return true;
            // When fine location is already held, or below M, no request is made and the click is
            // reported as unhandled.
            case "pref_camera_location_key":
                ComponentActivity activity = getActivity();
                if (activity != null) {
                    int locationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                    boolean isCameraPermissionGranted = locationPermission == PackageManager.PERMISSION_GRANTED;
                    // Asks for coarse and fine location with code 1 only when fine is missing on
                    // M or later; the permission result handler below sets the switch.
                    if (!isCameraPermissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Coarse and fine are requested together under code 1, the same code the
                        // settings return uses, so both callbacks update the same switch.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Left empty because onCreate adds the XML itself after installing the data store.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onDestroy() {
        // Releases the gift view set up in onCreateRecyclerView; the field is null when that view
        // was never created.
        super.onDestroy();
        if (giftSwitchView != null) {
            giftSwitchView.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge shows the new gift count only when it was not dismissed and the count is above
        // zero; otherwise it is hidden. Running on every resume refreshes it after returning from
        // GiftActivity.
        if (preferenceRecommend.getBadgeView() != null) {
            if (!PromotionUtils.isGiftBadgeDismissed() && PromotionUtils.getNewGiftCount() > 0) {
                preferenceRecommend.getBadgeView().setText(String.valueOf(PromotionUtils.getNewGiftCount()));
                preferenceRecommend.getBadgeView().setVisibility(View.VISIBLE);
            } else {
                preferenceRecommend.getBadgeView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stops at the first denied result: any denial unchecks the switch, and a denial the user
        // chose never to be asked about again also offers the app settings screen. When nothing is
        // denied, including an empty result, the switch is checked. The casts assume the location
        // key is a SwitchPreference in the XML.
        if (requestCode == 1) {
            Preference preference = findPreference("pref_camera_location_key");

            boolean isCameraGranted = true;
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        //has denied and never ask
                        ((SwitchPreference) preference).setChecked(false);
                        MessageDialog dialog = new MessageDialog(getActivity(), R.style.MyCustomDialog, getString(R.string.cancel), getString(R.string.hint), getString(R.string.permission),
                                getString(R.string.Apply), R.mipmap.ic_launcher, new ViewClickListener() {
                            @Override
                            public void onViewClicked(View view) {
                                // Only a click on negativeButton opens the app details screen, and
                                // the return arrives in onActivityResult with code 1.
                                if (view.getId() == R.id.negativeButton) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null);
                                    intent.setData(uri);
                                    SettingsFragment.this.startActivityForResult(intent, 1);
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        //has denied but need to rationale
                        ((SwitchPreference) preference).setChecked(false);
                    }
                    isCameraGranted = false;
                    break;
                }
            }
            if (isCameraGranted) {
                ((SwitchPreference) preference).setChecked(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // takeFlags keeps only the read and write grant bits the picker returned, the only flags
        // takePersistableUriPermission accepts.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    int takeFlags = data.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Context context = getContext();
                    // The grant is persisted only while the fragment still has a context.
                    if (context != null) {
                        context.getContentResolver().
                                takePersistableUriPermission(treeUri, takeFlags);
                    }
                }
            }

        } else if (requestCode == 1) {
            // Back from the app details screen, the switch is set from the current fine location
            // grant; below M it is always checked.
            Preference preference = findPreference("pref_camera_location_key");
            ComponentActivity activity = getActivity();
            if (activity != null) {
                int locationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                boolean isLocationPermissionGranted = locationPermission == PackageManager.PERMISSION_GRANTED;
                if (!isLocationPermissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((SwitchPreference) preference).setChecked(false);
                } else {
                    ((SwitchPreference) preference).setChecked(true);
                }
            }
        }
    }

    /**
     * Picks a folder on unscoped storage; the selection updates the summary, stores the path under
     * pref_picture_save and shows it in a toast.
     */
    private void showPicturePathPicker(Preference preference) {
        FolderPickerDialog dialog = new FolderPickerDialog(getActivity(), new FolderPickerDialog.FolderSelectListener() {
            @Override
            public void onFolderSelected(String path) {
                preference.setSummary(path);
                PreferenceStore.putString(getActivity(), "pref_picture_save", path);
                Toast.makeText(getActivity(), path, Toast.LENGTH_LONG).show();
            }
        });
        dialog.show();
    }

    public void purchaseNoAd() {
        AdManager adManager = AdManager.getInstance();
        adManager.purchaseRemoveAds(getActivity(), new PurchaseListener() {
            @Override
            public void onPurchaseSuccess() {
                // On success the item is removed from the screen root, so the purchase entry
                // disappears without reopening settings.
                getPreferenceScreen().removePreference(findPreference("pref_no_ad"));
            }
        });
    }

}
