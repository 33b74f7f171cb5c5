/*
 * Files media items into per-day and per-year lists and keeps one group entry per day for a
 * timeline view. The add, update and remove paths take the private lock and keep the id index, the
 * day and year multimaps and the day groups in step. Items are located by binary search with a
 * reversed comparator, so a lookup finds an item by its sort key, not by identity. A new day gets
 * its group before any item is filed under it, and a day that empties loses its group through one
 * helper.
 */
package app.gallery.media;

import android.util.Log;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.TimeLineGroupItem;
import com.fenvaro.lib.cgallery.datas.bean.TimeLineItem;

import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// Day and year lists are kept sorted in descending order; a negative binary search result
// gives the insertion point as Math.abs(index) - 1.
public class TimeLineClassifier extends ClassifierBase {
    /**
     * Monitor for every mutation of the fields below; the getters that return the maps and lists,
     * and the sort in onLoadFinished, run without it.
     */
    private final Object lock = new Object();
    protected ArrayListValuedHashMap<String, MediaItem> yearGroups = new ArrayListValuedHashMap<>();
    /**
     * Each day key gains its entry in dayGroupMap before the day's first item is filed, and
     * dropDayIfEmpty removes key and group together.
     */
    protected ArrayListValuedHashMap<String, MediaItem> dayGroups = new ArrayListValuedHashMap<>();
    protected List<TimeLineGroupItem> groups = new ArrayList<>();
    /**
     * Day key to its entry in groups, so a day's group is found without scanning the list.
     */
    private final ArrayMap<String, TimeLineGroupItem> dayGroupMap = new ArrayMap<>();
    /**
     * Latest copy of each item by id; updates look up the earlier copy here, since the new copy
     * may carry a different day, year or sort key.
     */
    private SparseArray<MediaItem> itemsById = new SparseArray<>();

    /**
     * Refiles an item already known by id; for an unknown id nothing changes here, though
     * super.updateMedia still runs first, outside the lock. The old copy is found in its old day
     * and year lists by its own sort key and removed, then the new copy goes in at its search
     * position in its new day and year lists, unless an equal item is already there.
     */
    @Override
    public void updateMedia(MediaItem item) {
        super.updateMedia(item);
        synchronized (lock) {
            MediaItem oldItem = itemsById.get(item.getId());
            if (oldItem != null) {
                // Removal from the old day list must come before the search below, so that when
                // the day is unchanged the insertion point is computed without the old copy.
                List<MediaItem> oldDayItem = dayGroups.get(oldItem.getDay());
                int oldItemIndex = Collections.binarySearch(oldDayItem, oldItem, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {

                        return o2.compareTo(o1);
                    }
                });
                if (oldItemIndex >= 0) {
                    oldDayItem.remove(oldItemIndex);
                    // If the old copy was the day's last item, the day and its group go here; the
                    // next call recreates a group when the new copy falls on that same day.
                    dropDayIfEmpty(oldItem.getDay());
                }
                addDayGroupIfMissing(item);
                List<MediaItem> dayItem = dayGroups.get(item.getDay());
                int index = Collections.binarySearch(dayItem, item, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {

                        return o2.compareTo(o1);
                    }
                });
                // Year lists follow the same remove-then-search order.
                List<MediaItem> oldYearItems = yearGroups.get(oldItem.getYear());
                int oldIndex = Collections.binarySearch(oldYearItems, oldItem, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {

                        return o2.compareTo(o1);
                    }
                });
                if (oldIndex >= 0) {
                    oldYearItems.remove(oldIndex);
                }
                List<MediaItem> yearItems = yearGroups.get(item.getYear());
                int yearIndex = Collections.binarySearch(yearItems, item, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {

                        return o2.compareTo(o1);
                    }
                });
                // A non-negative result means an equal item is already filed and nothing is
                // inserted. Example: a result of -3 inserts at index 2.
                try {
                    if (index < 0) {
                        dayItem.add(Math.abs(index) - 1, item);
                    }
                    if (yearIndex < 0) {
                        yearItems.add(Math.abs(yearIndex) - 1, item);
                    }
                } catch (IndexOutOfBoundsException e) {
                    // The exception is only printed; the id index update and notification below
                    // still run.
                    e.printStackTrace();
                }
                itemsById.remove(item.getId());
                itemsById.put(item.getId(), item);

                notifyDataChanged();
            }
        }
    }

    /**
     * Files an item while holding both this object's monitor and lock.
     */
    @Override
    protected synchronized void addMedia(MediaItem item, boolean refreshing) {
        synchronized (lock) {
            // A known id is treated as a replacement: the old copy leaves its day and year lists,
            // an emptied day loses its group, and the id is forgotten before the new copy is
            // filed.
            MediaItem oldItem = itemsById.get(item.getId());
            if (oldItem != null) {
                List<MediaItem> oldGroup = dayGroups.get(oldItem.getDay());
                int index = Collections.binarySearch(oldGroup, oldItem, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        return o2.compareTo(o1);
                    }
                });
                if (index >= 0) {
                    oldGroup.remove(index);
                }
                dropDayIfEmpty(oldItem.getDay());
                List<MediaItem> yearItems = yearGroups.get(oldItem.getYear());
                int yearIndex = Collections.binarySearch(yearItems, oldItem, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {

                        return o2.compareTo(o1);
                    }
                });
                if (yearIndex >= 0) {
                    yearItems.remove(yearIndex);
                }
                itemsById.remove(oldItem.getId());
            }
            // The group is created even when the refresh-while-loading case below files nothing
            // else.
            addDayGroupIfMissing(item);
            // Outside a refresh the item is passed to put() without a search. During a refresh it is
            // placed by search, so an item that compares equal to a filed one is skipped.
            if (!refreshing) {
                // put appends to the end of the lists, so they stay in descending order only if
                // items arrive already in that order.
                itemsById.put(item.getId(), item);
                dayGroups.put(item.getDay(), item);
                yearGroups.put(item.getYear(), item);
            } else {
                // While isLoading() is true, a refresh adds only the day group created above.
                if (!isLoading()) {
                    List<MediaItem> day = dayGroups.get(item.getDay());
                    if (day != null) {
                        int dayIndex = Collections.binarySearch(day, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                        if (dayIndex < 0) {
                            // The id is indexed only when the day insertion happens, so a skipped
                            // equal item stays unindexed; the year list is handled on its own
                            // below.
                            itemsById.put(item.getId(), item);
                            day.add(Math.abs(dayIndex) - 1, item);
                        }
                    } else {
                        itemsById.put(item.getId(), item);
                        dayGroups.put(item.getDay(), item);
                    }

                    List<MediaItem> year = yearGroups.get(item.getYear());
                    if (year != null) {
                        int yearIndex = Collections.binarySearch(year, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                        if (yearIndex < 0) {
                            year.add(Math.abs(yearIndex) - 1, item);
                        }
                    } else {
                        yearGroups.put(item.getYear(), item);
                    }
                }
            }
        }
    }

    /**
     * Empties every structure at once under the lock and sends no notification.
     */
    @Override
    protected void clearAll() {
        synchronized (lock) {
            yearGroups.clear();
            dayGroups.clear();
            groups.clear();
            dayGroupMap.clear();
            itemsById.clear();
        }
    }

    /**
     * Removes an item by searching for the passed item's own day, year and sort key, so the
     * argument must carry the same values as the filed copy; the id index is not used to find it.
     * The id entry is dropped only when the day list holds a match, and listeners are notified
     * once if anything changed.
     */
    @Override
    public void removeMedia(MediaItem item) {
        String day = item.getDay();
        boolean change = false;
        synchronized (lock) {
            List<MediaItem> dayItems = dayGroups.get(day);
            if (dayItems != null && !dayItems.isEmpty()) {
                int dayItemsIndex = Collections.binarySearch(dayItems, item, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        return o2.compareTo(o1);
                    }
                });
                if (dayItemsIndex >= 0) {
                    try {
                        itemsById.remove(item.getId());
                        dayItems.remove(dayItemsIndex);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e("TimeLineClassifier", e.getMessage());
                        removeMedia(item);
                    }
                    change = true;
                }
            }
            List<MediaItem> yearItems = yearGroups.get(item.getYear());
            if (yearItems != null && !yearItems.isEmpty()) {
                int yearItemsIndex = Collections.binarySearch(yearItems, item, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        return o2.compareTo(o1);
                    }
                });
                if (yearItemsIndex >= 0) {
                    try {
                        yearItems.remove(yearItemsIndex);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e("TimeLineClassifier", e.getMessage());
                        removeMedia(item);
                    }
                    change = true;
                }
            }
            // An empty day list that still has a group removes the day and its group, and counts
            // as a change.
            if (dayItems != null && dayItems.isEmpty() && dayGroupMap.containsKey(day)) {
                dropDayIfEmpty(day);
                change = true;
            }
            if (change) {
                notifyDataChanged();
            }
        }
    }

    /**
     * Each item takes the lock on its own and may notify on its own, so listeners can be called
     * once per removed item.
     */
    @Override
    public void removeAll(List<MediaItem> items) {
        for (MediaItem item : items) {
            removeMedia(item);
        }
    }

    /**
     * Restores descending order of the whole group list after a load, without taking lock.
     */
    @Override
    protected void onLoadFinished() {
        Collections.sort(groups, new Comparator<TimeLineGroupItem>() {
            @Override
            public int compare(TimeLineGroupItem o1, TimeLineGroupItem o2) {
                return o2.compareTo(o1);
            }
        });
    }

    /**
     * Batch form of updateMedia: unknown ids are skipped, super.updateMedia is not called, and
     * listeners are notified once at the end, even when no item was known.
     */
    @Override
    public void updateAll(List<MediaItem> items) {
        synchronized (lock) {
            for (MediaItem item : items) {
                MediaItem oldItem = itemsById.get(item.getId());
                if (oldItem == null) {
                    continue;
                }
                List<MediaItem> dayItem = dayGroups.get(oldItem.getDay());
                if (dayItem != null) {
                    int index = Collections.binarySearch(dayItem, oldItem, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    // The new copy enters a day list only when the old copy was found in its old
                    // one; the year lists are processed below either way.
                    if (index >= 0) {
                        dayItem.remove(index);
                        dropDayIfEmpty(oldItem.getDay());
                        addDayGroupIfMissing(item);
                        dayItem = dayGroups.get(item.getDay());
                        index = Collections.binarySearch(dayItem, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {

                                return o2.compareTo(o1);
                            }
                        });
                        if (index < 0) {
                            dayItem.add(Math.abs(index) - 1, item);
                        }
                    }
                }
                List<MediaItem> yearItems = yearGroups.get(oldItem.getYear());
                if (yearItems != null) {
                    int yearIndex = Collections.binarySearch(yearItems, oldItem, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {

                            return o2.compareTo(o1);
                        }
                    });
                    // Same rule for years: if the old copy is not found, the new one is not
                    // inserted.
                    if (yearIndex >= 0) {
                        yearItems.remove(yearIndex);
                        yearItems = yearGroups.get(item.getYear());
                        yearIndex = Collections.binarySearch(yearItems, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {

                                return o2.compareTo(o1);
                            }
                        });
                        if (yearIndex < 0) {
                            yearItems.add(Math.abs(yearIndex) - 1, item);
                        }
                    }
                }
                // The id index moves to the new copy for every known item, whether or not either
                // list matched.
                itemsById.remove(item.getId());
                itemsById.put(item.getId(), item);
            }

            notifyDataChanged();
        }
    }


    /**
     * Returns the live map itself, read without taking lock.
     */
    public ArrayListValuedHashMap<String, MediaItem> getDayGroups() {
        return dayGroups;
    }

    /**
     * Counts distinct day keys; this can exceed getGroupCount when two days' groups compare equal
     * and only one is kept in groups.
     */
    public int getDayCount() {
        synchronized (lock) {
            return dayGroups.keySet().size();
        }
    }

    public int getGroupCount() {
        synchronized (lock) {
            return groups.size();
        }
    }

    public List<TimeLineGroupItem> getGroups() {
        return groups;
    }

    // Caller holds lock.
    private void dropDayIfEmpty(String day) {
        // Removes the day key when its list is empty and, if the day has a group, takes that group
        // out of both dayGroupMap and groups.
        if (dayGroups.get(day).isEmpty()) {
            dayGroups.remove(day);
            TimeLineGroupItem group = dayGroupMap.remove(day);
            if (group != null) {
                groups.remove(group);
            }
        }
    }

    // Caller holds lock.
    private void addDayGroupIfMissing(MediaItem item) {
        // Builds a day's group from the first item filed for that day, copying its taken, added
        // and modified dates, and inserts it at its descending search position in groups.
        if (!dayGroupMap.containsKey(item.getDay())) {
            TimeLineGroupItem group = new TimeLineGroupItem(item);
            group.setDateTaken(item.getDateTaken());
            group.setDateAdded(item.getDateAdded());
            group.setDateModified(item.getDateModified());
            int sortIndex = Collections.binarySearch(groups, group, new Comparator<TimeLineItem>() {
                @Override
                public int compare(TimeLineItem o1, TimeLineItem o2) {
                    return o2.compareTo(o1);
                }
            });
            // A group that compares equal to one already in groups is not added to the list but is
            // still recorded in dayGroupMap for its day.
            if (sortIndex < 0) {
                groups.add(Math.abs(sortIndex) - 1, group);
            }
            dayGroupMap.put(item.getDay(), group);
        }
    }
}
