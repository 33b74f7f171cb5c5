/*
 * Acts as MediaStore's provider in Robolectric tests and carries the static helpers that tests
 * drive it with. Tests register it with install and add rows with put, which goes through the
 * ContentResolver into insert. They then start a fresh DataRepository, whose sync reads the rows
 * back through query. query, update and delete all work on one row map under the provider's lock.
 * The query and await helpers run database reads on one background thread and step the main looper
 * until a condition holds.
 */
package media.sync;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import media.AppConstants;

/**
 * MediaStore's image and video tables as the gallery and the video library use them: rows in
 * memory, in the order written or, with a sort asked, newest taken first, a bucket for each folder,
 * `_data LIKE ?` (also with ESCAPE '!') and `_id=?` selections, and a change notified for each
 * row written. A row whose _data is {@link #unreadable} can't be read, as a broken CursorWindow.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Static, so every test shares this one thread, and all database reads run one at a time in
     * submission order.
     */
    private static final ExecutorService DATABASE = Executors.newSingleThreadExecutor();
    /**
     * Keyed by each row's full Uri, table plus id, so images and videos share one map; insertion
     * order is the order of an unsorted query.
     */
    private final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
    /**
     * One counter for both tables, so ids are unique across images and videos: the first put gets
     * 1 and the next gets 2, whatever its table.
     */
    private int lastId;
    /**
     * The _data value of the row whose int columns throw; null means every row reads normally.
     */
    public String unreadable;

    public static FakeMediaStore install() {
        // Robolectric creates the provider, calls its onCreate and registers it for the MediaStore
        // authority, so the app's resolver calls reach it.
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A row for the photo or video at the path (its file is the caller's), taken at the time. */
    public static Uri put(String path, long dateTaken) {
        // The table is chosen by the .mp4 suffix alone; any other path is stored as a JPEG image.
        boolean video = path.endsWith(".mp4");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        values.put(MediaStore.MediaColumns.SIZE, 100);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
        // DATE_MODIFIED is in seconds and DATE_TAKEN in milliseconds, so a time taken at 1,500 ms
        // gives 1 s modified.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken / 1000);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** A new DataRepository started on this test's application as MyApp starts it. */
    public static DataRepository startRepository() throws Exception {
        // Clearing both static instance fields makes getInstance build new objects instead of
        // reusing those left by an earlier test.
        for (Class<?> singleton : new Class<?>[]{DataRepository.class, MediaStoreSynchro.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Set before getInstance, so the objects built below see this test's application.
        AppConstants.appContext = RuntimeEnvironment.getApplication();
        DataRepository repository = DataRepository.getInstance();
        repository.initAll();
        return repository;
    }

    /** A query of the gallery's database, which Room keeps off the main thread. */
    public static <T> T query(Callable<T> query) throws Exception {
        // Blocks until the task has run on DATABASE; an exception from the query comes back
        // wrapped in ExecutionException.
        return DATABASE.submit(query).get();
    }

    /** Runs the main looper until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 1000 passes with 10 ms sleeps, about ten seconds in all. Each pass first runs the
        // main looper's pending tasks, so posted notifications and LiveData updates take effect
        // before the check.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
    }

    /** The display names of media, bucket names of albums and days of the timeline's headers. */
    public static List<String> names(List<? extends BaseItem> items) {
        List<String> names = new ArrayList<>();
        // A null list counts as empty, so a LiveData without a value yet compares as no names
        // instead of failing.
        for (BaseItem item : items == null ? new ArrayList<BaseItem>() : items) {
            // AlbumItem is tested before MediaItem; any other BaseItem is taken as a timeline
            // header and gives its day.
            names.add(item instanceof AlbumItem ? ((AlbumItem) item).getBucketName()
                    : item instanceof MediaItem ? ((MediaItem) item).getDisplayName() : item.getDay());
        }
        return names;
    }

    @Override
    public synchronized Uri insert(Uri table, ContentValues values) {
        // An insert carrying an _id that already exists in this table returns that row's Uri and
        // changes nothing, with no notification.
        Integer id = values.getAsInteger(MediaStore.MediaColumns._ID);
        if (id != null && rows.containsKey(ContentUris.withAppendedId(table, id))) {
            return ContentUris.withAppendedId(table, id);
        }
        ContentValues row = new ContentValues(values);
        id = id == null ? ++lastId : id;
        // Keeps the counter at the largest id seen: with lastId 2, an explicit _id 7 means the
        // next automatic id is 8, not 3.
        lastId = Math.max(lastId, id);
        row.put(MediaStore.MediaColumns._ID, id);
        // The bucket comes from the parent folder, lower-cased before hashing, so folder paths
        // that differ only in case share a BUCKET_ID. The folder's last name, such as Camera,
        // becomes the album name.
        if (row.get(MediaStore.MediaColumns.BUCKET_ID) == null) {
            File folder = new File(row.getAsString(MediaStore.MediaColumns.DATA)).getParentFile();
            row.put(MediaStore.MediaColumns.BUCKET_ID, folder.getPath().toLowerCase(Locale.US).hashCode());
            row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder.getName());
        }
        Uri uri = ContentUris.withAppendedId(table, id);
        rows.put(uri, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<ContentValues> found = new ArrayList<>();
        for (Map.Entry<Uri, ContentValues> row : rows.entrySet()) {
            String data = row.getValue().getAsString(MediaStore.MediaColumns.DATA);
            // A row matches when its Uri is the one asked for or lies under it. A non-null
            // selection is read as a _data prefix from args[0]: with ESCAPE '!', a trailing % is
            // dropped and each !x becomes x, so /a/b!_c/% matches /a/b_c/…; otherwise every % is
            // removed.
            if ((row.getKey().equals(uri) || row.getKey().toString().startsWith(uri + "/"))
                    && (selection == null || data.startsWith(selection.contains("ESCAPE '!'")
                            ? args[0].replaceAll("%$", "").replaceAll("!(.)", "$1") : args[0].replace("%", "")))) {
                found.add(row.getValue());
            }
        }
        // The sort text is not read: any sort gives newest DATE_TAKEN first, with ties by higher
        // _id, so rows 3 and 4 taken at the same moment come as 4, then 3.
        if (sort != null) found.sort((a, b) -> a.getAsLong(MediaStore.MediaColumns.DATE_TAKEN).equals(b.getAsLong(MediaStore.MediaColumns.DATE_TAKEN))
                ? b.getAsInteger(MediaStore.MediaColumns._ID) - a.getAsInteger(MediaStore.MediaColumns._ID)
                : Long.compare(b.getAsLong(MediaStore.MediaColumns.DATE_TAKEN), a.getAsLong(MediaStore.MediaColumns.DATE_TAKEN)));
        MatrixCursor cursor = new MatrixCursor(projection) {
            @Override
            public int getInt(int column) {
                // Only getInt throws, and only when _data is in the projection and the current row
                // holds the unreadable path; other getters still read that row.
                if (unreadable != null && unreadable.equals(getString(getColumnIndex(MediaStore.MediaColumns.DATA)))) {
                    throw new IllegalStateException("Couldn't read row " + getPosition());
                }
                return super.getInt(column);
            }
        };
        for (ContentValues row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A projected column the row lacks comes out as null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Only an exact row Uri is updated; the selection is not read, and a table Uri updates
        // nothing.
        ContentValues row = rows.get(uri);
        if (row == null) {
            return 0;
        }
        // The given columns overwrite those in the row; the others keep their values.
        row.putAll(values);
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        // With a selection, args[0] is parsed as the id to append to the table Uri, whatever the
        // selection says, and a non-numeric value throws NumberFormatException; without one, the
        // Uri names the row.
        Uri row = selection == null ? uri : ContentUris.withAppendedId(uri, Long.parseLong(args[0]));
        if (rows.remove(row) == null) {
            return 0;
        }
        // A change is notified only when a row was actually removed.
        getContext().getContentResolver().notifyChange(row, null);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }
}
