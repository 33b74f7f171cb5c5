/*
 * Hosts the main gallery fragment and the activity-wide plumbing around it. onCreate sets up
 * storage, registers the lifecycle with DataRepository and, on a fresh start, adds the fragment
 * under the tag "main". A camera launch can also go straight on to the viewer. Fragments register
 * BackPressHandlers here through FragmentCallbacks. Results from returning through an activity
 * transition are passed to the "main" fragment. onDestroy undoes the DataRepository registration.
 */
package com.fenvaro.lib.cgallery.activitys;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenvaro.lib.cgallery.fragments.BackPressHandler;
import com.fenvaro.lib.cgallery.fragments.FragmentCallbacks;
import com.fenvaro.lib.cgallery.fragments.FragmentHost;
import com.fenvaro.lib.cgallery.fragments.GalleryMainFragment;

import java.util.ArrayList;
import java.util.List;

import app.gallery.R;
import app.util.CommonUtils;
import media.sync.DataRepository;

/**
 * The gallery: GalleryMainFragment with the launch intent ("intent-package-action"), whose action
 * sets its mode. For "cgallery.intent.action.Camera2Detail" (GalleryLauncher) it also opens the
 * viewer on the album "args-album" at the item "args-current-id". Back presses go to the screens'
 * handlers, newest first, until one takes it.
 */
public class CGalleryActivity extends AppCompatActivity implements FragmentCallbacks {
    private final List<BackPressHandler> backPressHandlers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.initStorage(this, null);
        // the gallery's own MediaStore writes don't come back as changes while it is in front
        DataRepository.getInstance().addLifecycleOwner(getLifecycle());
        setContentView(R.layout.cgallery_activity_main);
        // Runs only on a fresh start. After recreation the fragment manager restores "main"
        // itself, and the viewer is not launched a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cgallery_main_fragment_container, newMainFragment(), "main").commit();
            if ("cgallery.intent.action.Camera2Detail".equals(getIntent().getAction())) {
                Bundle args = new Bundle();
                // CGalleryDetailActivity treats only 4, 5 and 6 as its special lists, so 3 leads
                // it to load the album "args-album", or all media when there is no album.
                args.putInt("args-detail-action", 3);
                // Copying the launch extras passes "args-album" and "args-current-id" on to the
                // viewer.
                args.putAll(getIntent().getExtras());
                args.putParcelable("intent-package-action", getIntent());
                startActivity(new Intent(this, CGalleryDetailActivity.class).putExtra("args", args));
            }
        }
    }

    /**
     * Subclasses can override this to supply another main fragment. It must stay a fragment that
     * can be found under the tag "main".
     */
    protected Fragment newMainFragment() {
        Fragment fragment = new GalleryMainFragment();
        Bundle args = new Bundle();
        args.putParcelable("intent-package-action", getIntent());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void addBackPressHandler(BackPressHandler backPressHandler) {
        backPressHandlers.add(backPressHandler);
    }

    @Override
    public void removeBackPressHandler(BackPressHandler backPressHandler) {
        backPressHandlers.remove(backPressHandler);
    }

    @Override
    public void onBackPressed() {
        // The copy lets a handler add or remove itself inside handleBackPress without breaking the
        // loop with ConcurrentModificationException.
        List<BackPressHandler> handlers = new ArrayList<>(backPressHandlers);
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if (handlers.get(i).handleBackPress()) {
                return;
            }
        }
        // No handler took the press, so the default back behaviour runs.
        super.onBackPressed();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // onActivityReenter runs when a child activity started with a shared element transition
        // returns, such as the viewer with "key-result-shared". The result goes to the main
        // fragment only if it implements FragmentHost.
        Fragment main = getSupportFragmentManager().findFragmentByTag("main");
        if (main instanceof FragmentHost) {
            ((FragmentHost) main).onFragmentResult(resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addLifecycleOwner call in onCreate, so the repository does not keep a
        // lifecycle that has ended.
        DataRepository.getInstance().removeLifecycleOwner(getLifecycle());
        super.onDestroy();
    }
}
