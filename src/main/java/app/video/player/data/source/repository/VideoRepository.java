/*
 * Keeps the database's video, folder, private and recycle-bin tables in step with the files on
 * disk. Every change is queued through run on one shared single-thread executor, so jobs run in
 * the order they were asked for, and each job sees the rows that earlier jobs wrote. Jobs that
 * add, move or remove library videos end with updateFolders, which recounts the folders and drops
 * empty ones. folderFor recreates a folder when a video comes back to it. Library paths that are
 * moved or deleted go to the media scanner, so MediaStore follows the file system.
 */
package app.video.player.data.source.repository;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.sqlite.db.SimpleSQLiteQuery;

import app.video.player.data.executor.DatabaseExecutor;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderWithVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.RecycleBinEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * The video library: MediaStore's videos in the database, grouped in folders by their directory,
 * and what the user does with them. Lists come as LiveData that follow the database; each change
 * runs on the DatabaseExecutor and answers with a LiveData of its result (null when it failed).
 * Sort orders are "column asc|desc" over the table's columns, as the lists store them.
 * Private videos and the recycle bin keep their files in folders of the app's own storage.
 */
public class VideoRepository {
    private static final String TAG = "VideoRepository";
    /**
     * Volatile so that the unlocked first check in getInstance never sees a half-built repository.
     */
    private static volatile VideoRepository instance;

    private final Application application;
    private final MediaDatabase db;
    /**
     * Every job of this class goes through this one queue, including the progress saves that skip
     * run. A later job therefore always sees what an earlier job wrote.
     */
    private final Executor executor = new DatabaseExecutor().getExecutor();

    private VideoRepository(Application application) {
        this.application = application;
        this.db = MediaDatabase.getInstance(application);
    }

    /**
     * Double-checked locking: only the first call builds the repository, and the application
     * passed to any later call is not used.
     */
    public static VideoRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (VideoRepository.class) {
                if (instance == null) {
                    instance = new VideoRepository(application);
                }
            }
        }
        return instance;
    }

    /**
     * Queues the job and returns at once with an empty LiveData; postValue delivers the result to
     * observers on the main thread. Any exception, such as the IOException of a failed move or
     * delete, is logged and answered as null. Observers can therefore tell a refused change
     * (false) from a failed one (null).
     */
    private <T> LiveData<T> run(Callable<T> job) {
        MutableLiveData<T> result = new MutableLiveData<>();
        executor.execute(() -> {
            try {
                result.postValue(job.call());
            } catch (Exception e) {
                Log.w(TAG, e);
                result.postValue(null);
            }
        });
        return result;
    }

    /** Scans MediaStore's videos into the database; answers whether the library holds any. */
    public LiveData<Boolean> refresh() {
        return run(() -> {
            scan();
            // True when at least one video row exists after the scan, counting rows kept from
            // earlier scans.
            return !db.videoDao().getAll().isEmpty();
        });
    }

    /** Empties the video library and scans it again. */
    public LiveData<Boolean> reset() {
        return run(() -> {
            // All video rows go first, so the scan that follows finds none stored and inserts
            // every MediaStore video anew. Folder rows stay and are reused by path through
            // folderFor.
            db.videoDao().deleteAll(db.videoDao().getAll());
            scan();
            return true;
        });
    }

    private void scan() {
        // Indexed by path, so the scan inserts only videos it has not seen and afterwards checks
        // the old ones for removal.
        Map<String, VideoEntity> stored = new HashMap<>();
        for (VideoEntity video : db.videoDao().getAll()) {
            stored.put(video.getPath(), video);
        }
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};
        try (Cursor cursor = application.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
            // A null cursor ends the loop at once; the check for vanished files below still runs.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows without a path, videos already stored, and paths that are not a
                // regular file on disk.
                if (path == null || stored.containsKey(path) || !new File(path).isFile()) {
                    continue;
                }
                String name = new File(path).getName();
                // The extension is dropped only when the dot comes after the first character:
                // "clip.mp4" gives "clip", while ".hidden" stays ".hidden".
                String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
                // The video's own file is its thumbnail: the image loader draws a frame of it.
                VideoEntity video = new VideoEntity(cursor.getLong(1), cursor.getLong(2), cursor.getLong(3),
                        cursor.getInt(4), cursor.getInt(5), title, path, path, new File(path).getParent());
                // folderFor needs the folder path set in the constructor. It answers the existing
                // folder for that directory or inserts a new one.
                video.setFolderId(folderFor(video).getFolderId());
                db.videoDao().insert(video);
            }
        }
        // Stored videos whose file no longer exists are removed; a video still on disk stays even
        // if MediaStore has dropped it.
        List<VideoEntity> gone = new ArrayList<>();
        for (VideoEntity video : stored.values()) {
            if (!new File(video.getPath()).exists()) {
                gone.add(video);
            }
        }
        db.videoDao().deleteAll(gone);
        // Runs after all inserts and deletions, so counts and covers reflect the whole scan.
        updateFolders();
    }

    private FolderEntity folderFor(VideoEntity video) {
        FolderEntity folder = db.folderDao().getFolderByPath(video.getFolderPath());
        if (folder == null) {
            // A new folder starts with the first video's date and the directory's own name;
            // updateFolders later sets its count, cover and date.
            folder = new FolderEntity(video.getDateModified(), new File(video.getFolderPath()).getName(), video.getFolderPath());
            // insert answers the new row id, which is stored so that callers can read getFolderId
            // from the returned folder.
            folder.setFolderId(db.folderDao().insert(folder));
        }
        return folder;
    }

    /** Counts each folder's videos, takes the newest one's thumbnail as its cover, and drops empty folders. */
    private void updateFolders() {
        List<FolderEntity> empty = new ArrayList<>();
        for (FolderEntity folder : db.folderDao().getAllFolders()) {
            List<VideoEntity> videos = db.videoDao().getByFolderId(folder.getFolderId());
            if (videos.isEmpty()) {
                empty.add(folder);
                continue;
            }
            // For videos modified at 100 and 200, the count becomes 2 and the cover and date come
            // from the video modified at 200.
            VideoEntity newest = Collections.max(videos, (a, b) -> Long.compare(a.getDateModified(), b.getDateModified()));
            folder.setVideoCount(videos.size());
            folder.setFolderCover(newest.getThumbnail());
            folder.setDateModified(newest.getDateModified());
            db.folderDao().updateFolders(folder);
        }
        // Empty folders are collected during the loop and deleted together afterwards.
        db.folderDao().deleteFolders(empty);
    }

    private void scanFiles(String... paths) {
        // With no mime types and no callback, the scan runs in the background and nothing waits
        // for it.
        MediaScannerConnection.scanFile(application, paths, null, null);
    }

    private File appFolder(String name) {
        File folder = new File(application.getFilesDir(), name);
        // Creates the folder and any missing parents, so callers can write into it straight away.
        folder.mkdirs();
        return folder;
    }

    private static void delete(String path) throws IOException {
        File file = new File(path);
        // A missing file counts as deleted. Only an existing file that cannot be removed throws,
        // and run answers that with null.
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + path);
        }
    }

    /** Points the entity at its file's new place; a thumbnail that was the file follows it. */
    private static void moveTo(VideoEntity video, File file) {
        // Only a thumbnail that is the video file itself, as scan sets it, follows the file. A
        // saved thumbnail picture keeps its path.
        if (video.getPath().equals(video.getThumbnail())) {
            video.setThumbnail(file.getPath());
        }
        video.setVideoPath(file.getPath());
        // The title and folder id are not changed here.
        video.setFolderPath(file.getParent());
    }

    public LiveData<List<VideoEntity>> getVideos(String sort) {
        // The sort string is appended as given, for example "video_title asc", and must name a
        // column of the video table.
        return db.videoDao().observeVideos(new SimpleSQLiteQuery("SELECT * FROM video ORDER BY " + sort));
    }

    /** The videos of the folder with this id. */
    public LiveData<List<VideoEntity>> getVideosByKey(long folderId, String sort) {
        // The folder id is bound as a query argument; only the sort is placed in the text.
        return db.videoDao().observeVideos(new SimpleSQLiteQuery("SELECT * FROM video WHERE folder_id = ? ORDER BY " + sort,
                new Object[]{folderId}));
    }

    /** The videos whose title holds the query. */
    public LiveData<List<VideoEntity>> getOrderedVideos(String query, String sort) {
        // The query is wrapped in % on both sides, so it matches anywhere in the title. Any % or _
        // typed by the user also acts as a wildcard in LIKE.
        return db.videoDao().observeVideos(new SimpleSQLiteQuery("SELECT * FROM video WHERE video_title LIKE ? ORDER BY " + sort,
                new Object[]{"%" + query + "%"}));
    }

    /** Renames the video's file, keeping its extension, and the video to the name. */
    public LiveData<Boolean> queryVideo(VideoEntity video, String name) {
        return run(() -> {
            File from = new File(video.getPath());
            String oldName = from.getName();
            // The old extension is kept: renaming "clip.mp4" to "trip" gives "trip.mp4" in the
            // same directory, and a file without an extension gets none.
            File to = new File(from.getParent(), name + (oldName.lastIndexOf('.') > 0 ? oldName.substring(oldName.lastIndexOf('.')) : ""));
            // When the target already exists or the rename fails, this answers false and leaves
            // both the file and the row unchanged.
            if (to.exists() || !from.renameTo(to)) {
                return false;
            }
            VideoEntity renamed = new VideoEntity(video);
            renamed.setTitle(name);
            moveTo(renamed, to);
            db.videoDao().update(renamed);
            // The folder's newest video may be this one with a new thumbnail path, so the cover is
            // recomputed.
            updateFolders();
            // Both paths are scanned, so MediaStore drops the old entry and picks up the renamed
            // file.
            scanFiles(from.getPath(), to.getPath());
            return true;
        });
    }

    /** Deletes the videos and their files. */
    public LiveData<Boolean> checkVideoSet(List<VideoEntity> videos) {
        return run(() -> deleteVideos(videos));
    }

    private boolean deleteVideos(List<VideoEntity> videos) throws IOException {
        for (VideoEntity video : videos) {
            // The file goes before the row. If the delete throws, the loop stops: videos handled
            // before it stay deleted, this row remains, and run answers null.
            delete(video.getPath());
            db.videoDao().delete(video);
            scanFiles(video.getPath());
        }
        updateFolders();
        return true;
    }

    /**
     * Collects the rows of every listed folder into one list for deleting or recycling.
     */
    private List<VideoEntity> videosOf(List<FolderEntity> folders) {
        List<VideoEntity> videos = new ArrayList<>();
        for (FolderEntity folder : folders) {
            videos.addAll(db.videoDao().getByFolderId(folder.getFolderId()));
        }
        return videos;
    }

    public LiveData<List<FolderEntity>> sortFolders(String sort) {
        return db.folderDao().observeFolders(new SimpleSQLiteQuery("SELECT * FROM folder ORDER BY " + sort));
    }

    /** The folders in folderSort's order, each with its videos in videoSort's order. */
    public LiveData<List<FolderWithVideoEntity>> getFolders(String folderSort, String videoSort) {
        Comparator<VideoEntity> order = videoOrder(videoSort);
        // The mapping runs on each new emission of the folder list, so the video order is applied
        // again after every database change.
        return Transformations.map(db.folderDao().observeFoldersWithVideos(new SimpleSQLiteQuery("SELECT * FROM folder ORDER BY " + folderSort)),
                folders -> {
                    for (FolderWithVideoEntity folder : folders) {
                        // Sorts each folder's list in place; the folders keep the database order
                        // given by folderSort.
                        Collections.sort(folder.getVideos(), order);
                    }
                    return folders;
                });
    }

    private static Comparator<VideoEntity> videoOrder(String sort) {
        // "video_size desc" splits into "video_size" and "desc", which gives size order with the
        // direction reversed. Any second word other than desc, or none at all, means ascending.
        String[] parts = sort.trim().split("\\s+");
        int direction = parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? -1 : 1;
        switch (parts[0]) {
            case "video_title":
                return (a, b) -> direction * a.getTitle().compareTo(b.getTitle());
            case "video_size":
                return (a, b) -> direction * Long.compare(a.getSize(), b.getSize());
            case "video_duration":
                return (a, b) -> direction * Long.compare(a.getDuration(), b.getDuration());
            default:
                // Any column without its own case, such as date_modified, sorts by date modified.
                return (a, b) -> direction * Long.compare(a.getDateModified(), b.getDateModified());
        }
    }

    /**
     * Renames the folder's directory, and moves the folders inside it and all their videos along.
     */
    public LiveData<Boolean> queryFolder(FolderEntity folder, String name) {
        return run(() -> {
            File from = new File(folder.getFolderPath());
            File to = new File(from.getParentFile(), name);
            if (to.exists() || !from.renameTo(to)) {
                return false;
            }
            // The prefix match also finds "/x/Movies2" for "/x/Movies": only the folder and its subfolders move.
            for (FolderEntity moved : db.folderDao().getFoldersByPathPrefix(from.getPath())) {
                String oldPath = moved.getFolderPath();
                if (!oldPath.equals(from.getPath()) && !oldPath.startsWith(from.getPath() + File.separator)) {
                    continue;
                }
                // The part after the old folder path is kept: with a rename from /x/Movies to
                // /x/Films, /x/Movies/Kids becomes /x/Films/Kids.
                File movedTo = new File(to.getPath() + oldPath.substring(from.getPath().length()));
                // The folder row keeps its id, so its videos' folder_id stays valid and only their
                // paths change.
                db.folderDao().updateNameAndPath(moved.getFolderId(), movedTo.getName(), movedTo.getPath());
                for (VideoEntity video : db.videoDao().getByFolderId(moved.getFolderId())) {
                    String oldVideoPath = video.getPath();
                    moveTo(video, new File(movedTo, new File(oldVideoPath).getName()));
                    db.videoDao().update(video);
                    // Each video's old and new paths are both scanned so that MediaStore follows
                    // the move.
                    scanFiles(oldVideoPath, video.getPath());
                }
            }
            // Recomputes covers, because thumbnails that were the video files now carry the new
            // paths.
            updateFolders();
            return true;
        });
    }

    /** Deletes the folders' videos and their files. */
    public LiveData<Boolean> checkFolders(List<FolderEntity> folders) {
        return run(() -> deleteVideos(videosOf(folders)));
    }

    /** Moves the folders' videos to the recycle bin. */
    public LiveData<Boolean> checkFolderSet(List<FolderEntity> folders) {
        return run(() -> recycle(videosOf(folders)));
    }

    /** Saves the picture as a JPEG in the app's thumbnails folder; answers its path. */
    public LiveData<String> saveThumbnail(Bitmap bitmap) {
        return run(() -> {
            // The file is named from the current time in milliseconds.
            File file = new File(appFolder("thumbnails"), System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                // Compressed as JPEG at quality 90 of 100; the stream is closed before the path is
                // answered.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getPath();
        });
    }

    /**
     * Makes the video private (its file moves into the app's private folder and it leaves the
     * library), or a private video public again (its file goes back where it was).
     */
    public LiveData<Boolean> setVideoFlag(VideoEntity video, boolean isPrivate) {
        return run(() -> {
            if (isPrivate) {
                // The id prefix keeps two videos of the same file name apart in the one private
                // folder.
                File file = new File(appFolder("private"), video.getVideoId() + "_" + new File(video.getPath()).getName());
                // commons-io's moveFile throws when the target already exists or the move fails,
                // which ends the job before any row changes.
                FileUtils.moveFile(new File(video.getPath()), file);
                PrivateVideoEntity hidden = new PrivateVideoEntity(video);
                hidden.setPrivatePath(file.getPath());
                hidden.setPrivate(true);
                db.privateVideoDao().insert(hidden);
                // The private row is inserted before the library row is deleted, so the video
                // stays in one table if the insert fails.
                db.videoDao().delete(video);
            } else {
                // The file goes back to the path it had before it was hidden.
                FileUtils.moveFile(new File(video.getPrivatePath()), new File(video.getPath()));
                VideoEntity shown = new VideoEntity(video);
                shown.setPrivatePath(null);
                shown.setPrivate(false);
                // The old folder may have been dropped while it was empty, so folderFor finds or
                // recreates it.
                shown.setFolderId(folderFor(shown).getFolderId());
                db.videoDao().insert(shown);
                db.privateVideoDao().deleteById(video.getVideoId());
            }
            updateFolders();
            // One path serves both directions: it is gone after hiding and present again after
            // showing, and the scanner records either state.
            scanFiles(video.getPath());
            return true;
        });
    }

    public LiveData<List<PrivateVideoEntity>> getPrivateVideos(String sort) {
        // Same sort rule as the video lists, applied to the private table.
        return db.privateVideoDao().observeAll(new SimpleSQLiteQuery("SELECT * FROM private ORDER BY " + sort));
    }

    public LiveData<List<RecycleBinEntity>> getRecycleBinVideos() {
        // The recycle bin list comes in whatever order its DAO query defines; no sort is passed.
        return db.recycleBinDao().observeAll();
    }

    /** Moves the videos to the recycle bin. */
    public LiveData<Boolean> checkVideoSelection(List<VideoEntity> videos) {
        return run(() -> recycle(videos));
    }

    private boolean recycle(List<VideoEntity> videos) throws IOException {
        for (VideoEntity video : videos) {
            // The file is named with the video id and its name, as in the private folder.
            File file = new File(appFolder("recycle_bin"), video.getVideoId() + "_" + new File(video.getPath()).getName());
            FileUtils.moveFile(new File(video.getPath()), file);
            RecycleBinEntity binned = new RecycleBinEntity(video);
            binned.setRecycleBinPath(file.getPath());
            db.recycleBinDao().insert(binned);
            db.videoDao().delete(video);
            // The old library path is scanned so that MediaStore drops the video that left it.
            scanFiles(video.getPath());
        }
        updateFolders();
        return true;
    }

    /** Deletes private videos and their files. */
    public LiveData<Boolean> checkVideoItems(List<VideoEntity> videos) {
        return run(() -> {
            for (VideoEntity video : videos) {
                // The private file goes before the row. Folders are not recounted here, since
                // setVideoFlag already removed these videos from the video table.
                delete(video.getPrivatePath());
                db.privateVideoDao().deleteById(video.getVideoId());
            }
            return true;
        });
    }

    /** Puts the videos back where they were before they went to the recycle bin. */
    public LiveData<Boolean> restoreRecycleBinItems(List<RecycleBinEntity> items) {
        return run(() -> {
            for (RecycleBinEntity item : items) {
                // The file goes back to the path it had in the library.
                FileUtils.moveFile(new File(item.getRecycleBinPath()), new File(item.getPath()));
                VideoEntity video = new VideoEntity(item);
                video.setRecycleBinPath(null);
                // The folder may have been dropped while its videos were in the bin, so folderFor
                // finds or recreates it.
                video.setFolderId(folderFor(video).getFolderId());
                db.videoDao().insert(video);
                db.recycleBinDao().delete(item);
                scanFiles(item.getPath());
            }
            updateFolders();
            return true;
        });
    }

    /** Deletes recycle bin items and their files for good. */
    public LiveData<Boolean> deleteRecycleBinItems(List<RecycleBinEntity> items) {
        return run(() -> deleteForGood(items));
    }

    public LiveData<Boolean> clearRecycleBin() {
        return run(() -> {
            List<RecycleBinEntity> items = new ArrayList<>();
            // Only the id and the bin path are read, and these two are all that deleteForGood uses
            // from each item.
            try (Cursor cursor = db.query("SELECT video_id, recycle_bin_path FROM recycle_bin", null)) {
                while (cursor.moveToNext()) {
                    RecycleBinEntity item = new RecycleBinEntity();
                    item.setVideoId(cursor.getLong(0));
                    item.setRecycleBinPath(cursor.getString(1));
                    items.add(item);
                }
            }
            return deleteForGood(items);
        });
    }

    private boolean deleteForGood(List<RecycleBinEntity> items) throws IOException {
        for (RecycleBinEntity item : items) {
            delete(item.getRecycleBinPath());
            // The file is deleted before the row, so a file that cannot be deleted keeps its row
            // and stops the loop.
            db.recycleBinDao().delete(item);
        }
        return true;
    }

    /** Saves play progress of library videos. */
    public void removeVideos(VideoEntity... videos) {
        // Queued without a LiveData answer; it runs after any job already in the queue.
        executor.execute(() -> db.videoDao().update(videos));
    }

    /** Saves play progress of private videos. */
    public void removePrivateVideos(PrivateVideoEntity... videos) {
        executor.execute(() -> db.privateVideoDao().update(videos));
    }
}
