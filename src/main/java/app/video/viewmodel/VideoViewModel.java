/*
 * Exposes video, folder, private-video and recycle-bin data from the VideoRepository singleton to
 * the UI. Queries that can be re-run are trigger MutableLiveData fields fed through
 * Transformations.switchMap: a setter posts new parameters, and the LiveData returned by the
 * matching getter switches to the repository's new source. switchMap subscribes only while its
 * result is observed, so the getter's LiveData must be observed for a setter to take effect. The
 * other methods forward to the repository and return its LiveData for that call. Instances come
 * from the nested Factory, because the constructor is private.
 */
package app.video.viewmodel;

import androidx.collection.LongSparseArray;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;

import app.video.player.data.source.repository.VideoRepository;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderWithVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.RecycleBinEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoViewModel extends AndroidViewModel {

    private VideoRepository repository;
    private final MutableLiveData<Void> refreshTrigger;
    private final LiveData<Boolean> videoExistence;
    private final MutableLiveData<String> videoSortTrigger;
    private final LiveData<List<VideoEntity>> sortedVideos;
    private final MutableLiveData<LongSparseArray<String>> videoKeyTrigger;
    private final LiveData<List<VideoEntity>> videosByKey;
    private final MutableLiveData<Map<String, VideoEntity>> videoEntityTrigger;
    private final MutableLiveData<List<VideoEntity>> videoListTrigger;
    private final MutableLiveData<Map<String, String>> sortPairTrigger;
    private final LiveData<List<VideoEntity>> orderedVideos;
    private final MutableLiveData<String> folderSortTrigger;
    private final MutableLiveData<Map<String, String>> folderPairTrigger;
    private final LiveData<List<FolderWithVideoEntity>> folders;
    private final MutableLiveData<Map<String, FolderEntity>> folderEntityTrigger;
    private final MutableLiveData<List<FolderEntity>> folderListTrigger;
    private final MutableLiveData<Bitmap> thumbnailTrigger;
    private final LiveData<String> thumbnailPath;
    private final MutableLiveData<Void> resetTrigger;
    private final MutableLiveData<Map<VideoEntity, Boolean>> videoSelectionTrigger;
    private final MutableLiveData<String> privateVideoKeyTrigger;
    private final LiveData<List<PrivateVideoEntity>> privateVideos;
    private final MutableLiveData<List<VideoEntity>> videoMoveTrigger;


    private VideoViewModel(Application application) {
        super(application);
        repository = VideoRepository.getInstance(application);
        refreshTrigger = new MutableLiveData<>();
        // setValue dispatches even for a null value, so each refresh() call runs
        // repository.refresh() again.
        videoExistence = Transformations.switchMap(refreshTrigger, input -> repository.refresh());

        videoSortTrigger = new MutableLiveData<>();
        // A null or empty sort falls back to "date_modified DESC", an ordering string handed to
        // the repository as is.
        sortedVideos = Transformations.switchMap(videoSortTrigger, sort -> {
            if (TextUtils.isEmpty(sort)) {
                sort = "date_modified DESC";
            }
            return repository.getVideos(sort);
        });

        videoKeyTrigger = new MutableLiveData<>();
        videosByKey = Transformations.switchMap(videoKeyTrigger, input -> {
            // These defaults hold only for an empty array. setVideoKey always supplies exactly one
            // entry.
            long type = 0;
            String query = "";
            // only the last entry of the sparse array is used
            for (int i = 0; i < input.size(); i++) {
                type = input.keyAt(i);
                query = input.valueAt(i);
            }
            return repository.getVideosByKey(type, query);
        });

        // the map triggers below carry a single entry; the last one wins
        videoEntityTrigger = new MutableLiveData<>();
        Transformations.switchMap(videoEntityTrigger, input -> {
            VideoEntity videoEntity = null;
            String key = null;
            for (Map.Entry<String, VideoEntity> pair :
                    input.entrySet()) {
                key = pair.getKey();
                videoEntity = pair.getValue();
            }
            return repository.queryVideo(videoEntity, key);
        });

        videoListTrigger = new MutableLiveData<>();
        Transformations.switchMap(videoListTrigger, input -> repository.checkVideoSet(input));

        sortPairTrigger = new MutableLiveData<>();
        // The key becomes type and the value becomes sort. setSortPair("a", "b") therefore calls
        // getOrderedVideos("a", "b"), and an empty "b" falls back to the default order.
        orderedVideos = Transformations.switchMap(sortPairTrigger, input -> {
            String type = null;
            String sort = null;
            for (Map.Entry<String, String> pair :
                    input.entrySet()) {
                type = pair.getKey();
                sort = pair.getValue();
            }
            if (TextUtils.isEmpty(sort)) {
                sort = "date_modified DESC";
            }
            return repository.getOrderedVideos(type, sort);
        });

        folderSortTrigger = new MutableLiveData<>();
        Transformations.switchMap(folderSortTrigger, sort -> {
            if (TextUtils.isEmpty(sort)) {
                sort = "date_modified DESC";
            }
            return repository.sortFolders(sort);
        });

        folderPairTrigger = new MutableLiveData<>();
        // The key is the folder sort and the value is the video sort, so setFolderPair(sort,
        // order) uses sort for folders and order for videos. Each one defaults on its own when
        // empty.
        folders = Transformations.switchMap(folderPairTrigger, input -> {
            String folderSort = null;
            String videoSort = null;
            for (Map.Entry<String, String> pair :
                    input.entrySet()) {
                folderSort = pair.getKey();
                videoSort = pair.getValue();
            }
            if (TextUtils.isEmpty(folderSort)) {
                folderSort = "date_modified DESC";
            }
            if (TextUtils.isEmpty(videoSort)) {
                videoSort = "date_modified DESC";
            }

            return repository.getFolders(folderSort, videoSort);
        });

        folderEntityTrigger = new MutableLiveData<>();
        Transformations.switchMap(folderEntityTrigger, input -> {
            FolderEntity folderEntity = null;
            String sort = null;
            for (Map.Entry<String, FolderEntity> pair :
                    input.entrySet()) {
                sort = pair.getKey();
                folderEntity = pair.getValue();
            }
            return repository.queryFolder(folderEntity, sort);
        });

        folderListTrigger = new MutableLiveData<>();
        Transformations.switchMap(folderListTrigger, input -> repository.checkFolders(input));

        thumbnailTrigger = new MutableLiveData<>();
        // Each bitmap posted through setThumbnail is handed to the repository to save, and
        // getThumbnailPath emits the string that the repository's LiveData produces.
        thumbnailPath = Transformations.switchMap(thumbnailTrigger, input -> repository.saveThumbnail(input));

        resetTrigger = new MutableLiveData<>();
        Transformations.switchMap(resetTrigger, input -> repository.reset());

        videoSelectionTrigger = new MutableLiveData<>();
        Transformations.switchMap(videoSelectionTrigger, input -> {
            boolean selection = false;
            VideoEntity videoEntity = null;
            for (Map.Entry<VideoEntity, Boolean> pair :
                    input.entrySet()) {
                videoEntity = pair.getKey();
                selection = pair.getValue();
            }
            return repository.setVideoFlag(videoEntity, selection);
        });

        privateVideoKeyTrigger = new MutableLiveData<>();
        // Re-queries the private videos each time setPrivateVideoKey posts a key.
        privateVideos = Transformations.switchMap(privateVideoKeyTrigger, input -> repository.getPrivateVideos(input));

        videoMoveTrigger = new MutableLiveData<>();
        Transformations.switchMap(videoMoveTrigger, input -> repository.checkVideoSelection(input));

    }
    public void refresh() {
        // The value is ignored; only the emission matters.
        refreshTrigger.setValue(null);
    }

    public LiveData<Boolean> getVideoExistence() {
        return videoExistence;
    }

    public void setVideoSortOrder(String sort) {
        videoSortTrigger.setValue(sort);
    }

    public LiveData<List<VideoEntity>> getSortedVideos() {
        return sortedVideos;
    }

    /**
     * Wraps the pair in a one-entry LongSparseArray, so videosByKey reads exactly this type and query.
     */
    public void setVideoKey(long type, String query) {
        // A new array on every call means each setValue emits a distinct object.
        LongSparseArray<String> sparseArray = new LongSparseArray<>(1);
        sparseArray.put(type, query);
        videoKeyTrigger.setValue(sparseArray);
    }

    public LiveData<List<VideoEntity>> getVideosByKey() {
        return videosByKey;
    }

    /**
     * Wraps one video in a list and returns the repository's LiveData for that call directly,
     * without a trigger.
     */
    public LiveData<Boolean> checkVideo(VideoEntity video) {
        List<VideoEntity> videos = new ArrayList<>(1);
        videos.add(video);
        return checkVideoItems(videos);
    }

    /**
     * Calls the repository directly, so every call returns its own LiveData.
     */
    public LiveData<Boolean> queryVideo(VideoEntity video, String order) {
        return repository.queryVideo(video, order);
    }

    public LiveData<List<VideoEntity>> getFolderVideos(long type, String query) {
        // Reads the same repository query as videosByKey, but returns a separate LiveData for each
        // call instead of switching the shared one.
        return repository.getVideosByKey(type, query);
    }

    public LiveData<Boolean> renameFolder(FolderEntity folder, String sorted) {
        // Forwards to repository.queryFolder with the folder and the sort string unchanged.
        return repository.queryFolder(folder, sorted);
    }

    /**
     * Same single-item wrapping as checkVideo, but the list goes to checkVideoSet.
     */
    public LiveData<Boolean> isVideoListed(VideoEntity video) {
        List<VideoEntity> videos = new ArrayList<>(1);
        videos.add(video);
        return checkVideoSet(videos);
    }

    public LiveData<Boolean> setVideoFlag(VideoEntity video, boolean isSelected) {
        // Returns the repository's LiveData for this single call.
        return repository.setVideoFlag(video, isSelected);
    }

    public void setThumbnail(Bitmap thumbnail) {
        thumbnailTrigger.setValue(thumbnail);
    }

    public void setSortPair(String videoSort, String folderSort) {
        // The first argument is stored as the key and the second as the value. A fresh map per
        // call makes every setValue emit.
        Map<String, String> map = new HashMap<>(1);
        map.put(videoSort, folderSort);
        sortPairTrigger.setValue(map);
    }

    public LiveData<List<VideoEntity>> getOrderedVideos() {
        return orderedVideos;
    }

    public void setFolderPair(String sort, String order) {
        // sort becomes the key, read as the folder sort, and order becomes the value, read as the
        // video sort.
        Map<String, String> map = new HashMap<>(1);
        map.put(sort, order);
        folderPairTrigger.setValue(map);
    }

    public LiveData<List<FolderWithVideoEntity>> getFolders() {
        return folders;
    }

    public LiveData<Boolean> checkVideoItems(List<VideoEntity> videos) {
        return repository.checkVideoItems(videos);
    }

    public LiveData<Boolean> checkVideoSet(List<VideoEntity> videos) {
        return repository.checkVideoSet(videos);
    }

    public void setPrivateVideoKey(String key) {
        privateVideoKeyTrigger.setValue(key);
    }

    public LiveData<List<PrivateVideoEntity>> getPrivateVideos() {
        return privateVideos;
    }

    public LiveData<List<RecycleBinEntity>> getRecycleBinVideos() {
        return repository.getRecycleBinVideos();
    }

    public LiveData<Boolean> checkFolders(List<FolderEntity> videoFolders) {
        return repository.checkFolders(videoFolders);
    }

    public LiveData<Boolean> checkFolderSet(List<FolderEntity> videoFolders) {
        return repository.checkFolderSet(videoFolders);
    }

    public LiveData<Boolean> checkVideoSelection(List<VideoEntity> videos) {
        return repository.checkVideoSelection(videos);
    }

    public LiveData<String> getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * The three recycle bin calls ask the repository and hand back the LiveData it returns for
     * that call: true once done, null if it failed.
     */
    public LiveData<Boolean> restoreRecycleBinItems(List<RecycleBinEntity> items) {
        return repository.restoreRecycleBinItems(items);
    }

    public LiveData<Boolean> deleteRecycleBinItems(List<RecycleBinEntity> items) {
        return repository.deleteRecycleBinItems(items);
    }

    public LiveData<Boolean> clearRecycleBin() {
        return repository.clearRecycleBin();
    }

    public void removePrivateVideos(PrivateVideoEntity... videos) {
        // Passes the varargs array to the repository and returns nothing, so callers get no
        // completion signal from this method.
        repository.removePrivateVideos(videos);
    }

    public void removeVideos(VideoEntity... videos) {
        // Same pattern as removePrivateVideos, for regular videos.
        repository.removeVideos(videos);
    }

    /**
     * Builds VideoViewModel through its private constructor, which the nested class can reach.
     * modelClass is not examined, so this factory should be used only to request VideoViewModel.
     */
    public static class Factory extends ViewModelProvider.AndroidViewModelFactory {
        private Application application;

        public Factory(Application application) {
            super(application);
            this.application = application;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new VideoViewModel(application);
        }
    }

}
