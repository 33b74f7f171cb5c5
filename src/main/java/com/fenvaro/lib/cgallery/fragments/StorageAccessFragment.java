/*
 * Lets subclasses get write access to a storage tree the user picks, then run a deferred action
 * once access is granted. requestRootAccess stores the action and opens the system folder picker
 * at the primary external storage root. onActivityResult keeps the grant across restarts, builds
 * the app's folder layout, saves the tree URI under "root_uri" and runs the action. The layout is
 * <external storage>/<CommonUtils.folderName>/.nomedia with .private and .recyclerBin inside it.
 * The paths that exist afterwards are published to CommonUtils.
 */
package com.fenvaro.lib.cgallery.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import java.io.File;

import app.gallery.PendingAction;
import app.gallery.R;

import app.util.CommonUtils;
import app.util.DocumentTreeUtils;

public abstract class StorageAccessFragment extends Fragment {

    /**
     * Set by requestRootAccess and run only after a successful grant.
     */
    private PendingAction pendingAction;
    private SharedPreferences preferences;

    private void runPendingAction() {
        if (pendingAction != null)
            pendingAction.run();
    }

    /**
     * Creates only the missing levels. A fresh setup goes through the picked tree with
     * DocumentFile, while an existing app folder gets its missing children through
     * DocumentTreeUtils. Returns without doing anything when the fragment is detached.
     */
    private void setupStorageFolders(Uri rootUri) {
        Context context;
        if ((context = getContext()) == null)
            return;
        String dirName = CommonUtils.folderName;
        File sdCard = Environment.getExternalStorageDirectory();
        File rootDir = new File(sdCard, dirName);
        if (!rootDir.exists()) {
            DocumentFile rootTree = DocumentFile.fromTreeUri(context, rootUri);
            if (rootTree != null && rootTree.exists()) {
                DocumentFile dir = rootTree.createDirectory(dirName);
                if (dir != null && dir.exists()) {
                    DocumentFile nomedia = dir.createDirectory(".nomedia");
                    if (nomedia != null && nomedia.exists()) {
                        nomedia.createDirectory(".private");
                        nomedia.createDirectory(".recyclerBin");
                    }
                }
            }
        } else {
            File nomedia = new File(sdCard, dirName + File.separator + ".nomedia");
            if (!nomedia.exists()) {
                DocumentTreeUtils.createDirectory(context, rootDir, ".nomedia");
                DocumentTreeUtils.createDirectory(context, nomedia, ".private");
                DocumentTreeUtils.createDirectory(context, nomedia, ".recyclerBin");
            } else {
                File mediaPrivate = new File(sdCard, dirName + "/.nomedia/.private");
                if (!mediaPrivate.exists()) {
                    DocumentTreeUtils.createDirectory(context, nomedia, ".private");
                }
                File recyclerBin = new File(sdCard, dirName + "/.nomedia/.recyclerBin");
                if (!recyclerBin.exists()) {
                    DocumentTreeUtils.createDirectory(context, nomedia, ".recyclerBin");
                }
            }
        }
        // The shared paths are set only for folders that exist on disk now; otherwise those
        // CommonUtils fields are left as they were.
        File mediaPrivate = new File(sdCard, dirName + "/.nomedia/.private");
        if (mediaPrivate.exists())
            CommonUtils.privateDirPath = mediaPrivate.getAbsolutePath();
        File recyclerBin = new File(sdCard, dirName + "/.nomedia/.recyclerBin");
        if (recyclerBin.exists()) {
            CommonUtils.recyclerBinPath = recyclerBin.getAbsolutePath();
        }
    }

    /**
     * Always returns true, whether or not a root URI is stored.
     */
    protected boolean releaseStoredRoot() {
        if (preferences != null) {
            String string = preferences.getString("root_uri", "");
            if (!TextUtils.isEmpty(string)) {
                DocumentFile rootUri = DocumentFile.fromTreeUri(getContext(), Uri.parse(string));
                if (rootUri != null) {
                    rootUri.canWrite();
                }
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Request code 1 matches the one used by requestRootAccess; results for other codes are
        // ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                Uri rootUri = resultData.getData();
                if (rootUri != null) {
                    Context context = getContext();
                    if (context != null) {
                        ContentResolver resolver = context.getContentResolver();
                        if (resolver != null) {
                            // A persistable grant keeps write access to the tree after the app
                            // restarts, until it is released.
                            resolver.takePersistableUriPermission(rootUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                    // Folders and CommonUtils paths are set up before the URI is saved and before
                    // the pending action runs.
                    setupStorageFolders(rootUri);
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("root_uri", rootUri.toString());
                        editor.apply();
                    }
                    runPendingAction();
                }
            } else {
                // A cancelled picker or a result without data shows a hint and does not run the
                // pending action.
                Toast.makeText(requireContext(), R.string.cgallery_hint_for_permission_grant, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void requestRootAccess(PendingAction action) {
        pendingAction = action;
        Intent request = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The initial location is the root of primary shared storage, the same area
        // setupStorageFolders builds under.
        request.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                DocumentsContract.buildRootUri("com.android.externalstorage.documents", "primary"));
        startActivityForResult(request, 1);
    }

}
