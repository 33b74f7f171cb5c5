package app.video.viewmodel;

import a.e.d_2;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.t;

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

/**
 * Each result is recomputed from a trigger field. A setter pushes a value into the trigger, and
 * the LiveData built over that trigger in the constructor asks the repository again.
 */
public class VideoViewModel extends AndroidViewModel {

    private VideoRepository repository;
    private final t<Void> refreshTrigger;
    private final LiveData<Boolean> videoExistence;
    private final t<String> videoSortTrigger;
    private final LiveData<List<VideoEntity>> sortedVideos;
    private final t<d_2<String>> videoKeyTrigger;
    private final LiveData<List<VideoEntity>> videosByKey;
    private final t<Map<String, VideoEntity>> videoEntityTrigger;
    private final t<List<VideoEntity>> videoListTrigger;
    private final t<Map<String, String>> sortPairTrigger;
    private final LiveData<List<VideoEntity>> orderedVideos;
    private final t<String> folderSortTrigger;
    private final t<Map<String, String>> folderPairTrigger;
    private final LiveData<List<FolderWithVideoEntity>> folders;
    private final t<Map<String, FolderEntity>> folderEntityTrigger;
    private final t<List<FolderEntity>> folderListTrigger;
    private final t<Bitmap> thumbnailTrigger;
    private final LiveData<String> thumbnailPath;
    private final t<Void> resetTrigger;
    private final t<Map<VideoEntity, Boolean>> videoSelectionTrigger;
    private final t<String> privateVideoKeyTrigger;
    private final LiveData<List<PrivateVideoEntity>> privateVideos;
    private final t<List<VideoEntity>> videoMoveTrigger;
    private final t<List<RecycleBinEntity>> recycleBinRestoreTrigger;
    private final t<List<RecycleBinEntity>> recycleBinDeleteTrigger;
    private final t<Void> clearRecycleBinTrigger;


    /**
     * Private, so instances come only from Factory, which passes its Application in.
     */
    private VideoViewModel(Application application) {
        super(application);
        repository = VideoRepository.getInstance(application);
        refreshTrigger = new t<>();
        // The trigger is fed null by refresh, so the payload is ignored and only the emission
        // counts.
        videoExistence = Transformations.a(refreshTrigger, input -> repository.refresh());

        videoSortTrigger = new t<>();
        sortedVideos = Transformations.a(videoSortTrigger, sort -> {
            // A null or empty sort falls back to "date_modified DESC", so the repository always
            // receives a column-and-direction string.
            if (TextUtils.isEmpty(sort)) {
                sort = "date_modified DESC";
            }
            return repository.getVideos(sort);
        });

        videoKeyTrigger = new t<>();
        videosByKey = Transformations.a(videoKeyTrigger, input -> {
            // These defaults, type 0 and an empty query, are what reach getVideosByKey if the
            // array has no entries.
            long type = 0;
            String query = "";
            // only the last entry of the sparse array is used
            for (int i = 0; i < input.b(); i++) {
                type = input.a(i);
                query = input.c(i);
            }
            return repository.getVideosByKey(type, query);
        });

        // the map triggers below carry a single entry; the last one wins
        videoEntityTrigger = new t<>();
        Transformations.a(videoEntityTrigger, input -> {
            VideoEntity videoEntity = null;
            String key = null;
            for (Map.Entry<String, VideoEntity> pair :
                    input.entrySet()) {
                key = pair.getKey();
                videoEntity = pair.getValue();
            }
            return repository.queryVideo(videoEntity, key);
        });

        videoListTrigger = new t<>();
        Transformations.a(videoListTrigger, input -> repository.checkVideoSet(input));

        sortPairTrigger = new t<>();
        // The key of the map built by setSortPair is read as type and its value as the sort order.
        orderedVideos = Transformations.a(sortPairTrigger, input -> {
            String type = null;
            String sort = null;
            for (Map.Entry<String, String> pair :
                    input.entrySet()) {
                type = pair.getKey();
                sort = pair.getValue();
            }
            // Only the sort gets the default. A null or empty type is passed on unchanged.
            if (TextUtils.isEmpty(sort)) {
                sort = "date_modified DESC";
            }
            return repository.getOrderedVideos(type, sort);
        });

        folderSortTrigger = new t<>();
        Transformations.a(folderSortTrigger, sort -> {
            if (TextUtils.isEmpty(sort)) {
                sort = "date_modified DESC";
            }
            return repository.sortFolders(sort);
        });

        folderPairTrigger = new t<>();
        // The key is the folder order and the value is the order of videos inside each folder.
        // Each one falls back to the default on its own.
        folders = Transformations.a(folderPairTrigger, input -> {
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

        folderEntityTrigger = new t<>();
        Transformations.a(folderEntityTrigger, input -> {
            FolderEntity folderEntity = null;
            String sort = null;
            for (Map.Entry<String, FolderEntity> pair :
                    input.entrySet()) {
                sort = pair.getKey();
                folderEntity = pair.getValue();
            }
            return repository.queryFolder(folderEntity, sort);
        });

        folderListTrigger = new t<>();
        Transformations.a(folderListTrigger, input -> repository.checkFolders(input));

        thumbnailTrigger = new t<>();
        thumbnailPath = Transformations.a(thumbnailTrigger, input -> repository.saveThumbnail(input));

        resetTrigger = new t<>();
        Transformations.a(resetTrigger, input -> repository.reset());

        videoSelectionTrigger = new t<>();
        Transformations.a(videoSelectionTrigger, input -> {
            boolean selection = false;
            VideoEntity videoEntity = null;
            for (Map.Entry<VideoEntity, Boolean> pair :
                    input.entrySet()) {
                videoEntity = pair.getKey();
                selection = pair.getValue();
            }
            return repository.setVideoFlag(videoEntity, selection);
        });

        privateVideoKeyTrigger = new t<>();
        privateVideos = Transformations.a(privateVideoKeyTrigger, input -> repository.getPrivateVideos(input));

        videoMoveTrigger = new t<>();
        Transformations.a(videoMoveTrigger, input -> repository.checkVideoSelection(input));

        recycleBinRestoreTrigger = new t<>();
        Transformations.a(recycleBinRestoreTrigger, input -> repository.restoreRecycleBinItems(input));

        recycleBinDeleteTrigger = new t<>();
        Transformations.a(recycleBinDeleteTrigger, input -> repository.deleteRecycleBinItems(input));

        clearRecycleBinTrigger = new t<>();
        Transformations.a(clearRecycleBinTrigger, input -> repository.clearRecycleBin());

    }
    public void refresh() {
        refreshTrigger.b(null);
    }

    public LiveData<Boolean> getVideoExistence() {
        return videoExistence;
    }

    public void setVideoSortOrder(String sort) {
        videoSortTrigger.b(sort);
    }

    public LiveData<List<VideoEntity>> getSortedVideos() {
        return sortedVideos;
    }

    /**
     * Wraps the pair in a one-entry d_2, so videosByKey reads exactly this type and query.
     */
    public void setVideoKey(long type, String query) {
        d_2<String> sparseArray = new d_2<>(1);
        sparseArray.c(type, query);
        videoKeyTrigger.b(sparseArray);
    }

    public LiveData<List<VideoEntity>> getVideosByKey() {
        return videosByKey;
    }

    /**
     * This single-item wrapper goes to checkVideoItems, while isVideoListed below goes to
     * checkVideoSet. They call two different repository checks.
     */
    public LiveData<Boolean> checkVideo(VideoEntity video) {
        List<VideoEntity> videos = new ArrayList<>(1);
        videos.add(video);
        return checkVideoItems(videos);
    }

    /**
     * Unlike the setters, this and the following query methods call the repository directly and
     * return its LiveData on each call, not one of the shared trigger-backed fields.
     */
    public LiveData<Boolean> queryVideo(VideoEntity video, String order) {
        return repository.queryVideo(video, order);
    }

    public LiveData<List<VideoEntity>> getVideosFor(long type, String query) {
        return repository.getVideosByKey(type, query);
    }

    public LiveData<Boolean> queryFolder(FolderEntity folder, String sorted) {
        return repository.queryFolder(folder, sorted);
    }

    public LiveData<Boolean> isVideoListed(VideoEntity video) {
        List<VideoEntity> videos = new ArrayList<>(1);
        videos.add(video);
        return checkVideoSet(videos);
    }

    public LiveData<Boolean> setVideoFlag(VideoEntity video, boolean isSelected) {
        return repository.setVideoFlag(video, isSelected);
    }

    public void setThumbnail(Bitmap thumbnail) {
        thumbnailTrigger.b(thumbnail);
    }

    /**
     * Whatever the parameter names say, videoSort becomes the key read as type and folderSort the
     * value read as sort. Each call replaces the whole map, so only one pair is ever in effect.
     */
    public void setSortPair(String videoSort, String folderSort) {
        Map<String, String> map = new HashMap<>(1);
        map.put(videoSort, folderSort);
        sortPairTrigger.b(map);
    }

    public LiveData<List<VideoEntity>> getOrderedVideos() {
        return orderedVideos;
    }

    /**
     * sort becomes the folder order and order the per-folder video order. A null or empty value in
     * either slot becomes "date_modified DESC".
     */
    public void setFolderPair(String sort, String order) {
        Map<String, String> map = new HashMap<>(1);
        map.put(sort, order);
        folderPairTrigger.b(map);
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
        privateVideoKeyTrigger.b(key);
    }

    public LiveData<List<PrivateVideoEntity>> getPrivateVideos() {
        return privateVideos;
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
     * The varargs reach the repository as one array. Calling with no arguments passes an empty
     * array.
     */
    public void removePrivateVideos(PrivateVideoEntity... videos) {
        repository.removePrivateVideos(videos);
    }

    public void removeVideos(VideoEntity... videos) {
        repository.removeVideos(videos);
    }

    /**
     * create ignores modelClass and always builds a VideoViewModel. The cast is unchecked, so a
     * mismatched class shows up as a ClassCastException where the caller uses the result, not
     * here.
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
