/*
 * Drives the app's video screens end to end under Robolectric against FakeMediaStore, with three
 * video files written into a temporary folder, and checks what the rows, menus, dialogs, toasts,
 * settings and files show afterwards. setUp empties the database, installs the fake store, writes
 * the files and clears the stored view, sort and PIN settings, so a test sees only the settings it
 * puts itself. A test starts a screen with start(), acts through menu(), more(), popup() and ok(),
 * and then polls with waitFor() or shows(). Polling is needed because loading, deleting and moving
 * finish off the main thread, while the main looper only advances when idle() runs it. The helpers
 * that find views, menus and started intents all read the shared activity field, so a test that
 * opens a second screen must put the first one back before checking it again.
 */
package com.fenvaro.video.ui.activity;

import static app.video.viewmodel.VideoLibraryTest.putVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.RecycleBinEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.fenvaro.video.trimmer.VideoTrimmerActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.fenvaro.video.ui.widget.player.PlayerController;
import com.filter.hdcamera.prok.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.mail.internet.MimeMessage;

import app.video.adapter.FolderAdapter;
import app.video.adapter.VideoListAdapter;
import app.video.list.SearchDialogFragment;
import app.video.util.SettingsStore;
import lib.media.player.receiver.group.ReceiverGroup;
import media.sync.FakeMediaStore;

/**
 * The video lists as a user meets them, from VideoMainActivity on a phone, with three videos in
 * MediaStore (Movies/Beach, Movies/Alps, Camera/Cat): the folder and search lists and the private
 * videos behind their PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {
    /**
     * Files written under this folder are removed after each test, so no file survives into the
     * next one.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This store keeps its values across tests in the same process, which is why setUp resets the
     * keys it uses.
     */
    private final SettingsStore settings = SettingsStore.getInstance(app);
    private File beach;
    private File alps;
    private File cat;
    /**
     * Set by start() and reassigned by a test that returns to an earlier screen; the list, menu,
     * row and started-intent helpers all act on it.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clearing runs on another thread and get() blocks until it is done, so every test begins
        // on empty tables, including the recycle bin that the tablet tests fill.
        Executors.newSingleThreadExecutor().submit(() -> MediaDatabase.getInstance(app).clearAllTables()).get();
        FakeMediaStore.install();
        // The order the three files are written in matters: with no sort stored, the tests expect
        // Alps, Cat, Beach, and Movies holds two videos while Camera holds one.
        beach = putVideo(folder.getRoot(), "Movies/Beach.mp4", 300, 100, 5000);
        alps = putVideo(folder.getRoot(), "Movies/Alps.mp4", 100, 300, 9000);
        cat = putVideo(folder.getRoot(), "Camera/Cat.mp4", 200, 200, 1000);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // the settings outlive each test; null removes the key
        for (String key : new String[]{"is_video", "video_is_list", "folder_is_list", "video_sort", "folder_sort", "pin_code"}) {
            settings.put(key, null);
        }
    }

    @After
    public void tearDown() {
        // The player controller is a singleton that outlives the activity, so its queue and media
        // player are released here, or the next test would start with them.
        PlayerController.getInstance(app).release();
    }

    private void start(Class<? extends Activity> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and its first layout before
        // idle() lets the posted work run.
        activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
    }

    private void idle() {
        // Advances the paused main looper's clock by 20 ms and runs the tasks due by then, which
        // is what lets delayed UI work such as list updates happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Gives up after 300 rounds; each round moves the looper 20 ms and sleeps 10 ms of wall
        // time, so work on other threads gets about 3 s to finish before the named check fails.
        for (int i = 0; i < 300; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail(what);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    private List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        // Reads only the children the RecyclerView has laid out, which covers every item while the
        // list is short enough to fit on screen.
        for (int i = 0; i < list().getChildCount(); i++) {
            texts.add(((TextView) list().getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private void shows(String... titles) throws InterruptedException {
        // Compares the whole ordered title list, so extra, missing or reordered rows all keep it
        // waiting until it fails.
        waitFor(Arrays.toString(titles) + " shown", () -> list() != null && texts(R.id.tv_title).equals(Arrays.asList(titles)));
    }

    private void menu(int id) {
        // Runs the activity's own menu handling for the item id, whether or not that item is
        // visible.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private View row(int index) {
        return list().getChildAt(index);
    }

    @Test
    public void startShowsTheFoldersAndSwitchesToAllVideosAndBack() throws Exception {
        // Stored before the start so the folders come in name order, Camera before Movies.
        settings.put("folder_sort", "folder_name asc");
        start(VideoMainActivity.class, null);
        shows("Camera", "Movies");
        assertEquals(Arrays.asList("1 video", "2 videos"), texts(R.id.tv_num));
        // a phone offers no recycle bin
        assertFalse(optionsMenu().findItem(R.id.action_recycle_bin).isVisible());

        // On the folder list this item switches to all videos, and it saves the choice in is_video
        // so a fresh start reopens on the video list.
        menu(R.id.action_folder);
        shows("Alps", "Cat", "Beach");
        assertTrue(settings.getBoolean("is_video", false));
        // A second start of the same activity shows that the choice was read back from settings,
        // not kept in memory.
        start(VideoMainActivity.class, null);
        shows("Alps", "Cat", "Beach");

        menu(R.id.action_folder);
        shows("Camera", "Movies");
        assertFalse(settings.getBoolean("is_video", true));
    }

    private void assertSpans(int spans) {
        // The grid keeps the same layout manager in both modes, and list mode is simply one span.
        assertEquals(spans, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        // view type 0 is the list row, 1 the grid cell
        assertEquals(spans == 1 ? 0 : 1, list().getAdapter().getItemViewType(0));
    }

    @Test
    public void aPhoneStartsInGridAndTheFirstTapOnListOrGridSwitches() throws Exception {
        settings.put("folder_sort", "folder_name asc");
        start(VideoMainActivity.class, null);
        shows("Camera", "Movies");
        assertSpans(2);
        // The folder and video lists keep separate list/grid flags, folder_is_list and
        // video_is_list, as the later video-list switch shows.
        menu(R.id.action_view_list);
        assertSpans(1);
        assertTrue(settings.getBoolean("folder_is_list", false));
        menu(R.id.action_view_grid);
        assertSpans(2);

        menu(R.id.action_folder);
        shows("Alps", "Cat", "Beach");
        assertSpans(2);
        menu(R.id.action_view_list);
        assertSpans(1);
        assertTrue(settings.getBoolean("video_is_list", false));
    }

    @Test
    public void eachSortOrdersTheListAndAgainReversesIt() throws Exception {
        settings.put("is_video", true);
        start(VideoMainActivity.class, null);
        shows("Alps", "Cat", "Beach");
        // With no sort stored, the list comes in date order; the first title tap here gives
        // descending titles and the second tap reverses them to ascending.
        menu(R.id.action_sort_by_title);
        shows("Cat", "Beach", "Alps");
        menu(R.id.action_sort_by_title);
        shows("Alps", "Beach", "Cat");
        // Each new sort key starts a fresh order, which the next steps trace through size,
        // duration and date.
        menu(R.id.action_sort_by_size);
        shows("Beach", "Cat", "Alps");
        menu(R.id.action_sort_by_duration);
        shows("Alps", "Beach", "Cat");
        menu(R.id.action_sort_by_date);
        shows("Alps", "Cat", "Beach");
        // The last sort chosen is saved as its column and direction; date ends up descending,
        // matching the order the list opened in.
        assertEquals("date_modified desc", settings.getString("video_sort", ""));

        menu(R.id.action_folder);
        // Sorting by count puts Movies, with two videos, ahead of Camera, with one.
        menu(R.id.action_sort_by_num);
        shows("Movies", "Camera");
        menu(R.id.action_sort_by_title);
        shows("Movies", "Camera");
        // Only the second title tap brings Camera first, and folder_name asc is what gets stored.
        menu(R.id.action_sort_by_title);
        shows("Camera", "Movies");
        assertEquals("folder_name asc", settings.getString("folder_sort", ""));
    }

    private void popup(int id) {
        // The latest popup's content is a ListView whose adapter items are MenuItems, so an item
        // is found by its id rather than by its position.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) {
                // A null view with the item's position is enough for the list's item click
                // listener to run.
                items.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        fail("no popup item " + id);
    }

    /** The options menu as the screen and its list prepare it. */
    private Menu optionsMenu() {
        // A fresh MenuBuilder run through create and prepare shows the visibility that
        // onPrepareOptionsMenu leaves, which a plain inflate would not apply.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private Intent started(Class<?> cls) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call checks
        // the next screen in the order the screens were started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void searchListsTheVideosFoundWithoutTheFolderAndPrivateItems() throws Exception {
        settings.put("is_video", true);
        start(VideoMainActivity.class, null);
        // The search menu item shows SearchDialogFragment; its view is reached by tag and filled
        // in directly, as a user would type.
        menu(R.id.action_search);
        View search = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(SearchDialogFragment.TAG).getView();
        ((TextView) search.findViewById(R.id.et_search)).setText("ea");
        search.findViewById(R.id.iv_search).performClick();
        Intent intent = started(FolderDetailsActivity.class);
        assertEquals("ea", intent.getStringExtra("query"));

        // The intent from the search is reused, so the results screen gets the same query extra
        // and uses it as its title.
        start(FolderDetailsActivity.class, intent);
        shows("Beach");
        assertEquals("ea", activity.getTitle().toString());
        Menu menu = optionsMenu();
        // A search result list hides encrypting, the folder switch and a second search, while a
        // folder's own list keeps encrypting, as the next test shows.
        assertFalse(menu.findItem(R.id.action_encrypt_video).isVisible());
        assertFalse(menu.findItem(R.id.action_folder).isVisible());
        assertFalse(menu.findItem(R.id.action_search).isVisible());
    }

    @Test
    public void aFolderOpensWithItsVideosOrPlaysThemAll() throws Exception {
        settings.put("folder_sort", "folder_name asc");
        start(VideoMainActivity.class, null);
        shows("Camera", "Movies");
        // Row 1 is Movies under name order, and its more button opens a popup whose Play all item
        // is picked by id.
        row(1).findViewById(R.id.iv_more).performClick();
        popup(R.id.action_play_all);
        // The player screen opens once the folder's videos are queued, so the test waits for the
        // started intent rather than asserting right away.
        waitFor("play all", () -> shadowOf(activity).peekNextStartedActivity() != null);
        started(VideoPlayActivity.class);
        // Play all queues the folder's videos as the list shows them, here Alps then Beach.
        assertEquals(Arrays.asList(alps.getPath(), beach.getPath()), paths(PlayerController.getInstance(app).getPlaylist()));

        // A plain tap on the same row opens the folder instead, passing its name in folder_name.
        row(1).performClick();
        Intent intent = started(FolderDetailsActivity.class);
        assertEquals("Movies", intent.getStringExtra("folder_name"));
        start(FolderDetailsActivity.class, intent);
        shows("Alps", "Beach");
        assertEquals("Movies", activity.getTitle().toString());
        Menu menu = optionsMenu();
        assertTrue(menu.findItem(R.id.action_encrypt_video).isVisible());
        assertFalse(menu.findItem(R.id.action_folder).isVisible());
    }

    private static List<String> paths(List<VideoEntity> videos) {
        List<String> paths = new ArrayList<>();
        for (VideoEntity video : videos) {
            paths.add(video.getPath());
        }
        return paths;
    }

    private void more(int index, int item) {
        row(index).findViewById(R.id.iv_more).performClick();
        popup(item);
    }

    private AlertDialog dialog() {
        // Robolectric's latest dialog is whichever the last action opened, the rename, details,
        // delete or encrypt dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void ok() {
        // Clicks the positive button and then lets the main looper run the work the click posted.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aTapHandsTheListToThePlayerAndTheMenuSharesOrCutsAVideo() throws Exception {
        settings.put("is_video", true);
        settings.put("video_sort", "video_title asc");
        start(VideoMainActivity.class, null);
        shows("Alps", "Beach", "Cat");
        // Tapping Beach, row 1 under ascending titles, hands the whole list to the controller with
        // index 1, not just the tapped video.
        row(1).performClick();
        started(VideoPlayActivity.class);
        assertEquals(Arrays.asList(alps.getPath(), beach.getPath(), cat.getPath()), paths(PlayerController.getInstance(app).getVideoList()));
        assertEquals(1, PlayerController.getInstance(app).getCurrentIndex());

        more(0, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The app starts a chooser whose EXTRA_INTENT is the real ACTION_SEND intent, so the test
        // unwraps it.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider, whose path ends with the file's
        // own path.
        assertEquals("com.filter.hdcamera.prok.video_fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(alps.getPath()));

        more(0, R.id.action_cut);
        assertEquals(Uri.fromFile(alps), started(VideoTrimmerActivity.class).getData());
    }

    @Test
    public void theMenuRenamesDeletesAndShowsDetailsWithTheDurationInAnyTimeZone() throws Exception {
        settings.put("is_video", true);
        settings.put("video_sort", "video_title asc");
        start(VideoMainActivity.class, null);
        shows("Alps", "Beach", "Cat");
        // Row 0 is Alps; it becomes Glacier.mp4 in the same folder and moves last under ascending
        // titles.
        more(0, R.id.action_rename);
        ((TextView) dialog().findViewById(R.id.et_rename)).setText("Glacier");
        ok();
        shows("Beach", "Cat", "Glacier");
        assertTrue(new File(alps.getParent(), "Glacier.mp4").exists());

        TimeZone zone = TimeZone.getDefault();
        // Kolkata is five and a half hours off UTC, so a duration formatted through a wall-clock
        // time in the default zone would not read 00:05; finally restores the zone for the tests
        // that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            more(0, R.id.action_details);
            assertEquals("00:05", ((TextView) dialog().findViewById(R.id.tv_details_duration)).getText().toString());
            assertEquals(beach.getParent(), ((TextView) dialog().findViewById(R.id.tv_details_location)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }

        // After the rename the rows are Beach, Cat, Glacier, so row 1 deletes Cat, and its file
        // goes with it.
        more(1, R.id.action_delete);
        ok();
        shows("Beach", "Glacier");
        assertFalse(cat.exists());
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void movingAVideoToPrivateAsksForAPinFirst() throws Exception {
        settings.put("is_video", true);
        settings.put("video_sort", "video_title asc");
        start(VideoMainActivity.class, null);
        shows("Alps", "Beach", "Cat");
        // With no pin_code stored, confirming does not move Alps; it opens the private screen
        // carrying the video so that a PIN can be set first.
        more(0, R.id.action_encrypt);
        ok();
        VideoEntity video = started(PrivateVideosActivity.class).getParcelableExtra("video");
        assertEquals(alps.getPath(), video.getPath());

        // Once a PIN exists the same action moves Beach at once: it leaves the list and its file
        // leaves its folder.
        settings.put("pin_code", "1234");
        more(1, R.id.action_encrypt);
        ok();
        shows("Alps", "Cat");
        assertFalse(beach.exists());
        assertEquals(app.getString(R.string.encrypt_success), ShadowToast.getTextOfLatestToast());
    }

    private List<View> views(View view, List<View> found) {
        // Depth-first walk that adds the view itself and then every descendant, in child order.
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private ActionBarContextView actionMode() {
        // The action mode bar is an ActionBarContextView somewhere under the decor view; its title
        // is the selected count over the total.
        for (View view : views(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof ActionBarContextView) {
                return (ActionBarContextView) view;
            }
        }
        throw new AssertionError("no action mode");
    }

    private void actionItem(int id) {
        for (View view : views(actionMode(), new ArrayList<>())) {
            // The action mode's buttons are ActionMenuItemViews, matched by the id of the menu
            // item behind each one.
            if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
                view.performClick();
                idle();
                return;
            }
        }
        fail("no action item " + id);
    }

    @Test
    public void selectAllDeletesEveryVideo() throws Exception {
        settings.put("is_video", true);
        start(VideoMainActivity.class, null);
        shows("Alps", "Cat", "Beach");
        menu(R.id.action_select);
        assertEquals("0/3", actionMode().getTitle().toString());
        actionItem(R.id.action_select_all);
        assertEquals("3/3", actionMode().getTitle().toString());
        // Delete in the action mode acts on all selected videos, and ok() confirms the dialog it
        // raises.
        actionItem(R.id.action_delete);
        ok();
        // The empty layout appears only after the last deletion has reached the list, which
        // happens off the main thread.
        waitFor("empty list", () -> activity.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertFalse(alps.exists() || beach.exists() || cat.exists());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletDeleteCanMoveToTheRecycleBin() throws Exception {
        settings.put("is_video", true);
        settings.put("video_sort", "video_title asc");
        start(VideoMainActivity.class, null);
        shows("Alps", "Beach", "Cat");
        more(0, R.id.action_delete);
        // On an sw600dp screen the delete dialog has a recycle-bin checkbox; ticked, the file is
        // moved rather than removed.
        dialog().findViewById(R.id.ctv_recycle_bin).performClick();
        ok();
        shows("Beach", "Cat");
        assertEquals(app.getString(R.string.moved_to_recycle_bin), ShadowToast.getTextOfLatestToast());
        assertFalse(alps.exists());
        AtomicReference<List<RecycleBinEntity>> bin = new AtomicReference<>();
        // observeForever needs no lifecycle owner; every emission of the table's rows is put into
        // bin, and the waitFor below polls it.
        MediaDatabase.getInstance(app).recycleBinDao().observeAll().observeForever(bin::set);
        waitFor("video in the bin", () -> bin.get() != null && bin.get().size() == 1);
        assertTrue(new File(bin.get().get(0).getRecycleBinPath()).exists());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void theRecycleBinRecoversDeletesForGoodAndEmpties() throws Exception {
        settings.put("is_video", true);
        settings.put("video_sort", "video_title asc");
        start(VideoMainActivity.class, null);
        shows("Alps", "Beach", "Cat");
        menu(R.id.action_select);
        actionItem(R.id.action_select_all);
        actionItem(R.id.action_delete);
        dialog().findViewById(R.id.ctv_recycle_bin).performClick();
        ok();
        waitFor("empty library", () -> activity.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        // Kept so the test can come back to the main screen after working in the recycle bin.
        Activity main = activity;
        menu(R.id.action_recycle_bin);
        // The intent the main screen started is passed on to start(), so the bin screen gets
        // exactly what the menu sent.
        start(RecycleBinActivity.class, started(RecycleBinActivity.class));
        shows("Beach", "Alps", "Cat");
        // Every bin file sits in one folder, found from the first item's path, so counting the
        // files in that folder checks the deletions.
        File bin = new File(((RecycleBinEntity) ((VideoListAdapter) list().getAdapter()).getItem(0)).getRecycleBinPath()).getParentFile();

        // The bin lists Beach, Alps, Cat, so row 1 selects Alps, and recovering it brings the
        // original file back.
        row(1).performClick();
        menu(R.id.action_recover);
        shows("Beach", "Cat");
        assertTrue(alps.exists());
        // the rows take one tap in 300 ms
        Thread.sleep(300);
        row(0).performClick();
        menu(R.id.action_delete_forever);
        ok();
        shows("Cat");
        // Of the three moved files, Alps was recovered and Beach deleted for good, so one remains:
        // Cat's.
        assertEquals(1, bin.list().length);
        menu(R.id.action_empty);
        ok();
        waitFor("empty bin", () -> activity.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, bin.list().length);

        // The main screen, which was never destroyed, now lists only the recovered Alps.
        activity = main;
        shows("Alps");
    }

    @Test
    public void deletingTheFolderPlayingPlaysTheVideoLeftOnce() throws Exception {
        settings.put("folder_sort", "folder_name asc");
        start(VideoMainActivity.class, null);
        shows("Camera", "Movies");
        FolderAdapter folders = (FolderAdapter) list().getAdapter();
        // Movies' videos are queued first and Camera's after them, which gives the Alps, Beach,
        // Cat queue described below.
        List<VideoEntity> queue = new ArrayList<>(folders.getFolder(1).getVideos());
        queue.addAll(folders.getFolder(0).getVideos());
        for (VideoEntity video : queue) {
            // ShadowMediaPlayer can only prepare data sources that were registered, so each queued
            // path is given 5000 ms of media.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        // playing Alps of Alps, Beach, Cat on the player screen
        PlayerController player = PlayerController.getInstance(app);
        player.setVideoList(queue);
        player.setCurrentIndex(0);
        player.setAutoPlay(true);
        player.setOnEventListener(new ReceiverGroup());
        List<String> played = new ArrayList<>();
        // Records every data source the controller's values announce, so the test can see exactly
        // which videos were loaded after the deletion.
        player.getController().getValues().registerListener(new ReceiverGroup.OnValueChangeListener() {
            @Override
            public void onValueChanged(String key, Object value) {
                played.add(((com.fenvaro.coplayer.entity.DataSource) value).getData());
            }

            @Override
            public String[] keys() {
                return new String[]{"data_source"};
            }
        });

        // Row 1 is Movies; deleting it drops Alps, which is playing, and Beach from the queue,
        // leaving Cat.
        more(1, R.id.action_delete);
        ok();
        waitFor("Movies out of the queue", () -> player.getVideoList().size() == 1);
        // Cat is loaded exactly once, and the index moves to 0, where Cat now sits.
        assertEquals(Arrays.asList(cat.getPath()), played);
        assertEquals(0, player.getCurrentIndex());
    }

    private void pin(String pin) {
        ((TextView) activity.findViewById(R.id.et_pin)).setText(pin);
        activity.findViewById(R.id.btn_pin).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private Fragment shown() {
        // The private list and the mail form are fragments in fl_container; null there means the
        // screen is still asking for the PIN.
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void privateVideosSitBehindANewPinWithItsAddressThenBehindThatPin() throws Exception {
        settings.put("folder_sort", "folder_name asc");
        start(VideoMainActivity.class, null);
        shows("Camera", "Movies");
        VideoEntity video = ((FolderAdapter) list().getAdapter()).getFolder(1).getVideos().get(0);
        assertEquals(alps.getPath(), video.getPath());

        start(PrivateVideosActivity.class, new Intent(app, PrivateVideosActivity.class).putExtra("video", video));
        assertEquals(app.getString(R.string.set_pin), ((TextView) activity.findViewById(R.id.tv_pin_hint)).getText().toString());
        // Two digits are not taken as a PIN, so no fragment appears.
        pin("12");
        assertNull(shown());
        // A four-digit PIN is accepted and shown back, then an address typed twice is confirmed to
        // finish setup.
        pin("1234");
        assertEquals("PIN: 1234", ((TextView) activity.findViewById(R.id.tv_pin)).getText().toString());
        type(R.id.et_mail, "me@example.com");
        type(R.id.et_confirm_mail, "me@example.com");
        activity.findViewById(R.id.btn_confirm).performClick();
        shows("Alps");
        // Confirming stores the PIN and the address, moves the video that came in the intent and
        // lists it.
        assertEquals("1234", settings.getString("pin_code", ""));
        assertEquals("me@example.com", settings.getString("pin_email", ""));
        assertFalse(alps.exists());

        // Started without a video, the screen only asks for the stored PIN.
        start(PrivateVideosActivity.class, null);
        assertEquals(app.getString(R.string.enter_pin), ((TextView) activity.findViewById(R.id.tv_pin_hint)).getText().toString());
        // A wrong PIN raises a toast and leaves the list hidden.
        pin("4321");
        assertEquals(app.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertNull(shown());
        pin("1234");
        shows("Alps");
    }

    @Test
    public void aForgottenPinIsMailedToTheRegisteredAddressOnly() throws Exception {
        // frames only as the test's clock runs: the sending spinner would otherwise animate for ever
        ShadowChoreographer.setPaused(true);
        // GreenMail's test SMTP server runs inside the test with authentication off, so the app's
        // mail arrives there and can be read back.
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        try {
            settings.put("pin_code", "1234");
            settings.put("pin_email", "me@example.com");
            // Cleared so that no earlier send is on record when the test starts.
            settings.put("last_send_time", null);
            start(PrivateVideosActivity.class, null);
            activity.findViewById(R.id.tv_forgot_pin).performClick();
            idle();
            type(R.id.et_mail, "you@example.com");
            activity.findViewById(R.id.btn_confirm).performClick();
            // An address that differs from pin_email is refused with an error on the field, and no
            // mail is sent.
            assertEquals(app.getString(R.string.email_not_match), ((TextInputLayout) activity.findViewById(R.id.ti_email)).getError().toString());

            type(R.id.et_mail, "me@example.com");
            activity.findViewById(R.id.btn_confirm).performClick();
            // The confirmation AlertDialog appears only after sending ends, so it marks that the
            // message has reached the server.
            waitFor("mail sent", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            MimeMessage[] messages = mail.getReceivedMessages();
            assertEquals(1, messages.length);
            assertEquals("me@example.com", messages[0].getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(messages[0]).contains("1234"));
            // Dismissing the confirmation returns to the PIN prompt, and the time of the send is
            // now stored.
            ok();
            assertNull(shown());
            assertTrue(settings.getLong("last_send_time", 0) > 0);
        } finally {
            mail.stop();
        }
    }
}
