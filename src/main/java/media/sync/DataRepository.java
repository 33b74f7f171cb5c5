/*
 * Lazily created singleton that owns the Room media database, a MediaStore content observer and a
 * set of media modules, and routes media changes between them. Callers run init(Context) first to
 * get the resolver, database and preferences; initModules then wires the modules into task queues
 * and ActionDispatcher pipelines and starts the first MediaStore sync. The ready flag and
 * readyLock let getModule block until that wiring is done. Edit operations (enqueue, submit,
 * refresh, remove) become edit commands on the shared task queue. Copy and move operations do file
 * I/O and MediaStore writes on an RxJava io thread, then report through the scan manager or the
 * queue, while MediaObserver filters change notifications and falls back to a full rescan.
 */
package media.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import media.AppConstants;
import app.gallery.media.AlbumManager;
import app.gallery.media.MediaListCache;
import app.gallery.media.MediaSource;
import app.gallery.media.PendingMediaCache;
import app.gallery.media.TimeLineClassifier;
import app.util.CommonUtils;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.sync.AppMediaDatabase;
import com.fenvaro.lib.cgallery.datas.sync.MediaItemDao;
import com.fenvaro.lib.cgallery.datas.sync.MediaSynchronizer;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.collections4.sequence.DeleteCommand;
import org.apache.commons.collections4.sequence.InsertCommand;
import org.apache.commons.collections4.sequence.KeepCommand;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataRepository implements MediaScannerConnection.OnScanCompletedListener {
    /**
     * Single shared instance, created on the first getInstance call; the constructor is private.
     */
    private static DataRepository instance;

    /**
     * Set to true only as the last step of initModules and also the guard that makes its body run
     * once; volatile so getModule and MediaObserver can read it without holding readyLock.
     */
    private volatile boolean ready = false;
    /**
     * Monitor that getModule waits on and initModules notifies once every module field is
     * assigned.
     */
    private final Object readyLock = new Object();
    private ContentResolver resolver;
    private AppMediaDatabase database;
    private SharedPreferences prefs;
    /**
     * Weak references to lifecycles registered by callers; while any live one is RESUMED,
     * MediaObserver drops change notifications.
     */
    private List<WeakReference<Lifecycle>> lifecycleOwners;
    private MediaStoreSynchro scanManager;
    private MediaCommandVisitor mediaProvider;
    private MediaObserver observer;
    /**
     * Lookup table for getModule, keyed by each module's runtime class from getClass(), so a
     * lookup must name the exact concrete class.
     */
    private Map<Class<? extends MediaSource>, MediaSource> modules;
    private OldMediaClearer indexer;
    /**
     * Shared queue created in initModules; every enqueue, submit, refresh, remove and move method
     * writes to it, so they need initModules to have run.
     */
    private TaskQueue<List<MediaItem>> taskQueue;
    /**
     * Three fan-out listeners built in initModules: fullPipeline serves the first MediaStore scan,
     * syncPipeline and localPipeline the steady state after it.
     */
    private ActionDispatcher syncPipeline;
    private ActionDispatcher localPipeline;
    private ActionDispatcher fullPipeline;
    private MediaSource folderModule;
    private MediaSource tagModule;
    private MediaSource faceModule;
    private MediaSynchronizer syncer;
    /**
     * Reached only through fullPipeline, so it receives events only while the first full scan
     * runs.
     */
    private PendingMediaCache databaseModule;

    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Registers the MediaStore URI patterns whose codes onChange and onScanCompleted switch on: 0
     * is the external volume, 1 and 2 a single image or video row, 3 and 4 the image or video
     * collection.
     */
    private DataRepository() {
        uriMatcher.addURI("media", "/external", 0);
        uriMatcher.addURI("media", "/external/images/media/#", 1);
        uriMatcher.addURI("media", "/external/images/media", 3);
        uriMatcher.addURI("media", "/external/video/media/#", 2);
        uriMatcher.addURI("media", "/external/video/media", 4);

        lifecycleOwners = new ArrayList<>();
    }

    /**
     * Returns the shared instance; it holds no resolver, database or modules until init and
     * initModules have run.
     */
    public static DataRepository getInstance() {
        if (instance == null) {
            instance = new DataRepository();
        }
        return instance;
    }

    /**
     * Fills in resolver, database and preferences only where they are still null, so repeated
     * calls keep the first values. It must run before initModules, which reads all three.
     */
    public void init(Context context) {
        if (this.resolver == null) {
            resolver = context.getContentResolver();
        }

        if (database == null) {
            database = Room.databaseBuilder(context, AppMediaDatabase.class, "cgallery-db")
                    .build();
        }

        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Synchronized lazy entry point: initializes with the global app context on first use and
     * returns the DAO, or null only if the database is still unassigned. Modules are built only on
     * the call that finds no database; later calls just return the DAO.
     */
    public synchronized MediaItemDao initAll() {
        if (database == null) {
            init(AppConstants.appContext);
            initModules();
        }
        if (database != null) {
            return database.mediaItemDao();
        }
        return null;
    }

    /**
     * Same lazy setup as initAll, but it returns the Room database itself and is not synchronized.
     */
    public RoomDatabase startAll() {
        if (database == null) {
            init(AppConstants.appContext);
            initModules();
        }
        return database;
    }

    /**
     * Builds the modules, queues and pipelines once, guarded by ready, and requires init to have
     * set resolver, database and prefs. The task queue is started before any sync begins, and
     * ready is published last, so getModule callers wake only after every field below is assigned.
     */
    public void initModules() {
        if (!ready) {
            // Observer callbacks run on this dedicated background thread, not on the caller's
            // thread.
            HandlerThread handlerThread = new HandlerThread("data-repo");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            observer = new MediaObserver(handler);
            // notifyForDescendants is true, so per-row URIs under each collection also reach
            // onChange.
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
            resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);

            // Each module goes in under its own runtime class for getModule; syncer is stored the
            // same way because it is also a MediaSource.
            modules = new HashMap<>();
            folderModule = new MediaListCache();
            modules.put(folderModule.getClass(), folderModule);
            tagModule = new TimeLineClassifier();
            modules.put(tagModule.getClass(), tagModule);
            faceModule = new AlbumManager();
            modules.put(faceModule.getClass(), faceModule);
            syncer = new MediaSynchronizer(database.mediaItemDao(), prefs);
            modules.put(syncer.getClass(), syncer);

            scanManager = MediaStoreSynchro.getInstance();
            mediaProvider = new MediaCommandVisitor(resolver);

            // Shared queue visited by mediaProvider, syncer and the three modules; scanManager is
            // added as a further visitor before the queue starts.
            taskQueue = new TaskQueue<>(mediaProvider, syncer, folderModule, tagModule, faceModule);
            taskQueue.addVisitor(scanManager);
            taskQueue.start();
            databaseModule = new PendingMediaCache(database.mediaItemDao());

            // fullPipeline reuses the shared queue for notifyItem and fans out to every module
            // plus syncer and databaseModule. The other two pipelines use the constructor without
            // a queue, so each gets its own.
            fullPipeline = new ActionDispatcher(taskQueue, folderModule, tagModule, faceModule, syncer, databaseModule);
            syncPipeline = new ActionDispatcher(syncer);
            localPipeline = new ActionDispatcher(folderModule, tagModule, faceModule);

            // First run, when the database is not yet synchronized: scan results go through
            // fullPipeline so the database and every module fill from one scan. When that scan
            // finishes, the listeners switch to the steady-state chain in which scanManager
            // reports to syncer and syncer reports to the local modules.
            if (!syncer.isMediaSynchronized()) {
                scanManager.setListener(fullPipeline);
                MediaStoreSynchro.SyncCallback syncCallback = new MediaStoreSynchro.SyncCallback() {
                    @Override
                    public void onSyncFinished() {
                        scanManager.setListener(syncPipeline);
                        syncer.setSyncListener(localPipeline);
                    }
                };
                scanMedia(syncCallback);
            } else {
                scanManager.setListener(syncPipeline);
                syncer.setSyncListener(localPipeline);
                syncer.syncAll(new MediaSynchronizer.SyncCallback() {
                    @Override
                    public void onSyncComplete() {
                        scanMedia(null);
                    }
                });
            }

            // OldMediaClearer works on the DAO directly, not through any pipeline, and is started
            // before ready is published.
            indexer = new OldMediaClearer(database.mediaItemDao());
            indexer.start();

            // Publish readiness, then wake every thread blocked in getModule.
            ready = true;
            synchronized (readyLock) {
                readyLock.notifyAll();
            }
        }
    }

    /**
     * Adds the lifecycle at most once, comparing by identity against the live referents.
     */
    public void addLifecycleOwner(Lifecycle lifecycleOwner) {
        synchronized (lifecycleOwners) {
            boolean found = false;
            for (int i = 0; i < lifecycleOwners.size(); i++) {
                if (lifecycleOwner == lifecycleOwners.get(i).get()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                lifecycleOwners.add(new WeakReference<Lifecycle>(lifecycleOwner));
            }
        }
    }

    /**
     * Forwards the flag to mediaProvider's setRemoveExisting; does nothing before initModules has
     * created mediaProvider.
     */
    public void setScanning(boolean active) {
        if (mediaProvider != null) {
            mediaProvider.setRemoveExisting(active);
        }
    }

    /**
     * Removes the first entry whose referent is this exact lifecycle; a lifecycle that was never
     * added is ignored.
     */
    public void removeLifecycleOwner(Lifecycle lifecycleOwner) {
        synchronized (lifecycleOwners) {
            int foundIndex = -1;
            for (int i = 0; i < lifecycleOwners.size(); i++) {
                if (lifecycleOwner == lifecycleOwners.get(i).get()) {
                    foundIndex = i;
                    break;
                }
            }
            if (foundIndex != -1) {
                lifecycleOwners.remove(foundIndex);
            }
        }
    }

    /**
     * True as soon as one live referent is in RESUMED state; cleared references are skipped, not
     * removed.
     */
    private boolean hasResumedOwner() {
        synchronized (lifecycleOwners) {
            boolean hasResumedOwner = false;
            for (int i = 0; i < lifecycleOwners.size(); i++) {
                Lifecycle owner = lifecycleOwners.get(i).get();
                if (owner != null && owner.getCurrentState() == Lifecycle.State.RESUMED) {
                    hasResumedOwner = true;
                    break;
                }
            }
            return hasResumedOwner;
        }
    }

    /**
     * Starts a MediaStore sync through scanManager. Before initModules there is no scan manager,
     * so nothing is scanned and the callback, if any, runs at once on the caller's thread.
     */
    public void scanMedia(MediaStoreSynchro.SyncCallback callback) {
        if (scanManager != null) {
            scanManager.startSync(resolver, callback);
        } else {
            if (callback != null) {
                callback.onSyncFinished();
            }
        }
    }

    /**
     * A null or empty list enqueues nothing. One item goes through enqueue and several through a
     * single enqueueAll call, each wrapped in its own DeleteCommand that holds a one-element list.
     */
    public void enqueueItems(List<MediaItem> items) {
        if (items != null) {
            if (items.size() == 1) {
                DeleteCommand query = new DeleteCommand<>(Collections.singletonList(items.get(0)));
                taskQueue.enqueue(query);
            } else if (items.size() > 1) {
                List queries = new ArrayList<>();
                for (MediaItem item : items) {
                    queries.add(new DeleteCommand(Collections.singletonList(item)));
                }
                taskQueue.enqueueAll(queries);
            }
        }
    }

    /**
     * One ListRequest per item, each holding a one-element list; a null list fails on the loop.
     */
    public void submitItems(List<MediaItem> items) {
        for (MediaItem item : items) {
            ListRequest query = new ListRequest<>(Collections.singletonList(item));
            taskQueue.enqueue(query);
        }
    }

    /**
     * Array form of enqueueItems with the same null, single and batch handling.
     */
    public void enqueueItems(MediaItem... items) {
        if (items != null) {
            if (items.length == 1) {
                DeleteCommand query = new DeleteCommand<>(Collections.singletonList(items[0]));
                taskQueue.enqueue(query);
            } else if (items.length > 1) {
                List queries = new ArrayList<>();
                for (MediaItem item : items) {
                    queries.add(new DeleteCommand(Collections.singletonList(item)));
                }
                taskQueue.enqueueAll(queries);
            }
        }
    }

    /**
     * Array counterpart of submitItems, one ListRequest per element.
     */
    public void submitItems(MediaItem... items) {
        for (MediaItem item : items) {
            ListRequest query = new ListRequest<>(Collections.singletonList(item));
            taskQueue.enqueue(query);
        }
    }

    /**
     * Unlike the per-item methods, the whole list goes into one KeepCommand, so each visitor
     * receives it in a single visit.
     */
    public void refreshItems(List<MediaItem> items) {
        KeepCommand notifyItems = new KeepCommand<>(items);
        taskQueue.enqueue(notifyItems);
    }

    /**
     * One request per item. The varargs overload below does the same.
     */
    public void removeItems(List<MediaItem> items) {
        for (MediaItem item : items) {
            ItemVisitable visit = new ItemVisitable<>(Collections.singletonList(item));
            taskQueue.enqueue(visit);
        }
    }

    public void removeItems(MediaItem... items) {
        for (MediaItem item : items) {
            ItemVisitable visit = new ItemVisitable<>(Collections.singletonList(item));
            taskQueue.enqueue(visit);
        }
    }

    /**
     * Work runs on an RxJava io thread through observeOn, and the caller gets no result or
     * completion signal. onSubscribe and onError have empty bodies.
     */
    public void copyToAlbum(final AlbumItem album, final List<MediaItem> items) {
        Single.just(new Pair<>(album, items))
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<Pair<AlbumItem, List<MediaItem>>>() {

                    @Override
                    public void onSubscribe(Disposable b) {

                    }

                    @Override
                    public void onSuccess(Pair<AlbumItem, List<MediaItem>> pair) {
                        AlbumItem album = pair.first;
                        List<MediaItem> items = pair.second;

                        if (album != null && items != null) {
                            for (MediaItem item : items) {
                                // Items already in the target album are skipped.
                                if (item.getBucketId() == album.getBucketId()) {
                                    continue;
                                }
                                // The clone takes the album's bucket id and name, and its path is
                                // the album directory plus the last name segment of the display
                                // name. For example, album path Pictures/Trips and display name
                                // a.jpg give Pictures/Trips/a.jpg.
                                MediaItem newItem = item.clone();
                                newItem.setBucketId(album.getBucketId());
                                newItem.setBucketName(album.getBucketName());
                                String newPath = album.getPath() + File.separator + FilenameUtils.getName(newItem.getDisplayName());
                                newItem.setPath(newPath);

                                // The source file and its MediaStore row stay in place; only a new
                                // file and a new row are created.
                                File oldFile = new File(item.getPath());
                                File newFile = new File(newItem.getPath());
                                try {
                                    FileUtils.copyFile(oldFile, newFile);
                                    ContentValues values = newItem.toContentValues();
                                    // _ID and BUCKET_ID are removed so MediaStore assigns the new
                                    // row's values instead of receiving the source item's.
                                    values.remove(MediaStore.MediaColumns._ID);
                                    values.remove(MediaStore.MediaColumns.BUCKET_ID);
                                    Uri uri = resolver.insert(newItem.getContentUri(), values);
                                    // Only a successful insert sets the copy's id from the
                                    // returned URI and announces it to scanManager; a null URI
                                    // leaves the file copied but unannounced.
                                    if (uri != null) {
                                        newItem.setId((int) ContentUris.parseId(uri));
                                        scanManager.notifyItemAdded(newItem);
                                    }
                                } catch (IOException e) {
                                    // A failed copy is logged, and the loop continues with the
                                    // next item.
                                    Log.e("DataRepository", "Failed copy file(" + item.getPath() + ") 2  file(" + newPath + ")");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Wraps the array with Arrays.asList, a fixed-size view of the same array, and delegates.
     */
    public void copyToAlbum(final AlbumItem album, final MediaItem... items) {
        List<MediaItem> mediaItems = Arrays.asList(items);
        copyToAlbum(album, mediaItems);
    }

    /**
     * Copies into a folder named album under CommonUtils.picturesPath. There is no same-bucket
     * skip here, and the bucket id is unknown until MediaStore has indexed a copy.
     */
    public void copyToFolder(final String album, final MediaItem... items) {
        Single.just(new Pair<>(album, items))
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<Pair<String, MediaItem[]>>() {

                    @Override
                    public void onSubscribe(Disposable b) {

                    }

                    @Override
                    public void onSuccess(Pair<String, MediaItem[]> pair) {
                        String album = pair.first;
                        MediaItem[] items = pair.second;

                        if (album != null && items != null) {
                            List<MediaItem> result = new ArrayList<>();
                            for (MediaItem item : items) {
                                MediaItem newItem = item.clone();
                                newItem.setBucketName(album);
                                // For example, album Trips and display name a.jpg give
                                // picturesPath/Trips/a.jpg.
                                String newPath = CommonUtils.picturesPath + File.separator + album + File.separator + FilenameUtils.getName(newItem.getDisplayName());
                                newItem.setPath(newPath);

                                File oldFile = new File(item.getPath());
                                File newFile = new File(newItem.getPath());
                                try {
                                    FileUtils.copyFile(oldFile, newFile);
                                    ContentValues fileValues = newItem.toContentValues();
                                    fileValues.remove(MediaStore.MediaColumns._ID);
                                    fileValues.remove(MediaStore.MediaColumns.BUCKET_ID);
                                    Uri uri = resolver.insert(newItem.getContentUri(), fileValues);
                                    // Only copies that MediaStore accepted are collected in
                                    // result.
                                    if (uri != null) {
                                        newItem.setId((int) ContentUris.parseId(uri));
                                        result.add(newItem);
                                    }
                                } catch (IOException e) {
                                    Log.e("DataRepository", "Failed copy file(" + item.getPath() + ") 2  file(" + newPath + ")");
                                    Log.e("DataRepository", e.getMessage());
                                }
                            }

                            // All copies share one folder, so the bucket id read from the first
                            // inserted row is applied to every item before scanManager is
                            // notified. If the query returns no row or throws, none of them are
                            // notified.
                            if (result.size() > 0) {
                                MediaItem first = result.get(0);
                                Cursor cursor = null;
                                try {
                                    cursor = resolver.query(first.getUri(), new String[]{MediaStore.Files.FileColumns.BUCKET_ID}, null, null, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        int bucketId = cursor.getInt(0);
                                        for (MediaItem item : result) {
                                            item.setBucketId(bucketId);
                                            scanManager.notifyItemAdded(item);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("DataRepository", e.getMessage());
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Moves rather than copies: after the file move, the old MediaStore row is deleted by _ID and
     * a new row is inserted. The old and new items then go to the task queue together in one
     * PairVisitable, and same-bucket items are skipped as in copyToAlbum.
     */
    public void moveToAlbum(final AlbumItem album, final List<MediaItem> items) {
        Single.just(new Pair<>(album, items))
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<Pair<AlbumItem, List<MediaItem>>>() {

                    @Override
                    public void onSubscribe(Disposable b) {

                    }

                    @Override
                    public void onSuccess(Pair<AlbumItem, List<MediaItem>> pair) {
                        AlbumItem album = pair.first;
                        List<MediaItem> items = pair.second;
                        if (album != null && items != null) {
                            for (MediaItem item : items) {
                                if (item.getBucketId() == album.getBucketId()) {
                                    continue;
                                }

                                MediaItem newItem = item.clone();
                                newItem.setBucketId(album.getBucketId());
                                newItem.setBucketName(album.getBucketName());
                                String newPath = album.getPath() + File.separator + FilenameUtils.getName(newItem.getDisplayName());
                                newItem.setPath(newPath);

                                File oldFile = new File(item.getPath());
                                File newFile = new File(newItem.getPath());
                                try {
                                    FileUtils.moveFile(oldFile, newFile);
                                    int delCount = resolver.delete(item.getContentUri(), MediaStore.MediaColumns._ID + "=?", new String[]{String.valueOf(item.getId())});
                                    // Only -1 is logged; any other count, including 0, continues
                                    // to the insert.
                                    if (delCount == -1) {
                                        Log.e("DataRepository", "RemoteException 2 move2Album : " + item.getPath());
                                    }
                                    ContentValues values = newItem.toContentValues();
                                    values.remove(MediaStore.MediaColumns._ID);
                                    values.remove(MediaStore.MediaColumns.BUCKET_ID);
                                    Uri uri = resolver.insert(newItem.getContentUri(), values);
                                    // The old/new pair is queued only when the insert returned a
                                    // URI.
                                    if (uri != null) {
                                        newItem.setId((int) ContentUris.parseId(uri));
                                        PairVisitable visit = new PairVisitable<>(
                                                Collections.singletonList(item), Collections.singletonList(newItem));
                                        taskQueue.enqueue(visit);
                                    }
                                } catch (IOException e) {
                                    Log.e("DataRepository", "Failed copy file(" + item.getPath() + ") 2  file(" + newPath + ")");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Delegates to the list form through Arrays.asList.
     */
    public void moveToAlbum(final AlbumItem album, final MediaItem... items) {
        List<MediaItem> mediaItems = Arrays.asList(items);
        moveToAlbum(album, mediaItems);
    }

    /**
     * Folder counterpart of moveToAlbum with target picturesPath/album. Each moved item's bucket
     * id is read back from its own new row before its old/new pair is queued.
     */
    public void moveToFolder(final String album, final MediaItem... items) {
        Single.just(new Pair<>(album, items))
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<Pair<String, MediaItem[]>>() {

                    @Override
                    public void onSubscribe(Disposable b) {

                    }

                    @Override
                    public void onSuccess(Pair<String, MediaItem[]> pair) {
                        if (pair != null && pair.first != null && pair.second != null) {
                            String album = pair.first;
                            MediaItem[] items = pair.second;
                            for (MediaItem item : items) {
                                MediaItem newItem = item.clone();
                                newItem.setBucketName(album);
                                String newPath = CommonUtils.picturesPath + File.separator + album + File.separator + FilenameUtils.getName(newItem.getDisplayName());
                                newItem.setPath(newPath);
                                File oldFile = new File(item.getPath());
                                File newFile = new File(newItem.getPath());
                                try {
                                    FileUtils.moveFile(oldFile, newFile);
                                    int delCount = resolver.delete(item.getContentUri(), MediaStore.MediaColumns._ID + "=?", new String[]{String.valueOf(item.getId())});
                                    if (delCount == -1) {
                                        Log.e("DataRepository", "RemoteException 2 move2Album : " + item.getPath());
                                    }
                                    ContentValues fileValues = newItem.toContentValues();
                                    fileValues.remove(MediaStore.MediaColumns._ID);
                                    fileValues.remove(MediaStore.MediaColumns.BUCKET_ID);
                                    Uri uri = resolver.insert(newItem.getContentUri(), fileValues);
                                    if (uri != null) {
                                        newItem.setId((int) ContentUris.parseId(uri));
                                    }
                                    // The pair is queued only if this query finds the new row;
                                    // otherwise the file is moved and the old row deleted with no
                                    // queue event.
                                    Cursor cursor = null;
                                    try {
                                        cursor = resolver.query(newItem.getUri(), new String[]{MediaStore.Files.FileColumns.BUCKET_ID}, null, null, null);
                                        if (cursor != null && cursor.moveToFirst()) {
                                            int bucketId = cursor.getInt(0);
                                            newItem.setBucketId(bucketId);
                                            PairVisitable visit = new PairVisitable<>(
                                                    Collections.singletonList(item), Collections.singletonList(newItem));
                                            taskQueue.enqueue(visit);
                                        }
                                    } catch (Exception e) {
                                        Log.e("DataRepository", e.getMessage());
                                    } finally {
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                } catch (IOException e) {
                                    Log.e("DataRepository", "Failed copy file(" + item.getPath() + ") 2  file(" + newPath + ")");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Reports whether the URI can be opened for reading. The descriptor is opened and closed at
     * once, and a null descriptor or a FileNotFound, IO or IllegalState exception yields false.
     */
    private boolean canOpen(Uri uri) {
        try {
            AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r");
            if (afd == null) {
                return false;
            } else {
                afd.close();
                return true;
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (uri != null) {
            int match = uriMatcher.match(uri);
            switch (match) {
                case 1: // Single image
                    if (scanManager != null) {
                        scanManager.queueImageQuery(resolver, uri);
                    }
                    break;
            }
        }
    }

    /*
     * Blocks until initModules() has finished.
     */
    public final <T extends MediaSource> T getModule(Class<T> type) {
        // Once ready, the lock is skipped; otherwise the wait loops so a spurious wakeup rechecks
        // the flag. The lookup needs the exact class key: getModule(MediaListCache.class) returns
        // folderModule, while MediaSource.class finds no entry and returns null.
        if (!ready) {
            synchronized (readyLock) {
                try {
                    while (!ready) {
                        readyLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return type.cast(modules.get(type));
    }

    /**
     * Sends each listener callback to every source in constructor order; notifyItem instead queues
     * an InsertCommand on its task queue.
     */
    private static class ActionDispatcher implements SyncListener, app.gallery.core.data.media.SyncListener {
        private MediaSource[] sources;
        private TaskQueue<List<MediaItem>> taskQueue;

        /**
         * Shares an existing queue and does not start it; fullPipeline gets the shared queue
         * already started by initModules.
         */
        public ActionDispatcher(TaskQueue<List<MediaItem>> taskQueue, MediaSource... sources) {
            this.sources = sources;
            this.taskQueue = taskQueue;
        }

        /**
         * Creates and starts a private queue whose visitors are the same sources.
         */
        public ActionDispatcher(MediaSource... sources) {
            this.sources = sources;

            this.taskQueue = new TaskQueue<>(sources);
            this.taskQueue.start();
        }

        /**
         * initAll maps to reload on each source.
         */
        @Override
        public void initAll() {
            for (MediaSource source : this.sources) {
                source.reload();
            }
        }

        @Override
        public void startAll() {
            for (MediaSource source : this.sources) {
                source.start();
            }
        }

        @Override
        public void addItem(MediaItem item) {
            for (MediaSource source : this.sources) {
                source.add(item);
            }
        }

        @Override
        public void deleteItem(MediaItem item) {
            for (MediaSource source : this.sources) {
                source.remove(item);
            }
        }

        @Override
        public void updateItem(MediaItem item) {
            for (MediaSource source : this.sources) {
                source.update(item);
            }
        }

        /**
         * Leaves the sources alone; the item, in a one-element list, reaches the queue's visitors
         * through an InsertCommand.
         */
        @Override
        public void notifyItem(MediaItem item) {
            InsertCommand query = new InsertCommand<>(Collections.singletonList(item));
            taskQueue.enqueue(query);
        }
    }

    /**
     * Turns MediaStore change notifications into targeted queries or a full rescan. lastImageUri,
     * lastVideoUri and changeCount persist between calls on the handler thread.
     */
    private class MediaObserver extends ContentObserver {
        private Uri lastImageUri = null;
        private Uri lastVideoUri = null;
        private int changeCount = 0;

        MediaObserver(Handler handler) {
            super(handler);
        }

        /*
         * Changes caused by this observer itself are not reported.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Changes are dropped while any registered lifecycle is resumed, when the URI is null,
            // and before initModules completes.
            if (hasResumedOwner() || uri == null || !ready) {
                return;
            }

            int match = uriMatcher.match(uri);
            switch (match) {
                case 0:
                    // Only every second change of the whole volume triggers a rescan.
                    changeCount++;
                    // Starting from 0, the first volume change makes 1 and returns; the second
                    // makes 2, which wraps to 0 and falls through to the rescan.
                    changeCount %= 2;
                    if (changeCount != 0) {
                        return;
                    }
                    break;
                case 1: //Img
                    // A URI different from the last one is remembered and queried on its own. A
                    // repeat of the same URI counts as a possible deletion: if it can no longer be
                    // opened, break leads to a full rescan, and if it still opens the notification
                    // is dropped.
                    if (lastImageUri == null || !lastImageUri.equals(uri)) {
                        lastImageUri = uri;
                        scanManager.queueImageQuery(resolver, uri);
                        return;
                    } else if (!canOpen(uri)) {
                        // Image does not exist.
                    } else {
                        return;
                    }
                    break;
                // Same rule for the image collection URI. It shares lastImageUri with the
                // single-row case, so alternating row and collection URIs always count as new.
                case 3: //Img All
                    if (lastImageUri == null || !lastImageUri.equals(uri)) {
                        lastImageUri = uri;
                        scanManager.queueImageQuery(resolver, uri);
                        return;
                    } else if (!canOpen(uri)) {
                        // Image does not exist.
                    } else {
                        return;
                    }
                    break;
                // Video cases mirror the image ones, using lastVideoUri and video queries.
                case 2: //Vid
                    if (lastVideoUri == null || !lastVideoUri.equals(uri)) {
                        lastVideoUri = uri;
                        scanManager.queueVideoQuery(resolver, uri);
                        return;
                    } else if (!canOpen(uri)) {
                        // Video does not exist.
                    } else {
                        return;
                    }
                    break;
                case 4: //Vid All
                    if (lastVideoUri == null || !lastVideoUri.equals(uri)) {
                        lastVideoUri = uri;
                        scanManager.queueVideoQuery(resolver, uri);
                        return;
                    } else if (!canOpen(uri)) {
                        // Video does not exist.
                    } else {
                        return;
                    }
                    break;
                // URIs outside the registered patterns are ignored.
                default:
                    return;
            }
            // Reached by every second volume change, or by a repeated URI that can no longer be
            // opened.
            scanMedia(null);
        }
    }
}
