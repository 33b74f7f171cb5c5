/*
 * Pages the timeline as one flat list for the paging library, with each day's header directly
 * before that day's media. A fresh source rebuilds the list after the TimeLineClassifier module
 * changes.
 */
package app.gallery.data;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;

import app.gallery.media.TimeLineClassifier;

import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.TimeLineGroupItem;

import java.util.ArrayList;
import java.util.List;

import media.sync.DataRepository;

/**
 * The timeline (TimeLineClassifier): each day's header, newest day first, followed by that day's
 * media, newest first.
 */
public class FolderSources<T extends BaseItem> extends ModuleSource<T> {

    FolderSources() {
        super(DataRepository.getInstance().getModule(TimeLineClassifier.class));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<T> loadItems() {
        TimeLineClassifier timeline = (TimeLineClassifier) module;
        List<BaseItem> items = new ArrayList<>();
        for (TimeLineGroupItem group : timeline.getGroups()) {
            items.add(group);
            // Each group's day must have an entry in getDayGroups; a missing one gives null, and
            // addAll(null) throws.
            items.addAll(timeline.getDayGroups().get(group.getDay()));
        }
        // The cast is unchecked: headers and media share this list, so T must be a type that both
        // are, such as BaseItem.
        return (List<T>) items;
    }

    public static class FolderPageFactory<T extends BaseItem> extends DataSource.Factory<Integer, T> {
        @NonNull
        @Override
        public DataSource<Integer, T> create() {
            return new FolderSources<>();
        }
    }
}
