/*
 * Shows a dialog that browses from the external storage root and returns either a folder or a file
 * to a FolderSelectListener. The constructor stores the filter suffixes, then builds the views and
 * loads the root listing. Tapping a directory sets currentPath and reloads the list, and
 * long-pressing a file marks it in the adapter. loadFiles and the inner adapter share the file
 * list, the marked position and currentPath, and getView reads currentPath to label the parent
 * entry. With no filters, OK reports currentPath; with filters, it reports the long-pressed file,
 * or null when none is marked.
 */
package com.fenvaro.camera10.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.filter.hdcamera.prok.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderPickerDialog extends Dialog {
    /**
     * Starting folder of the browser and the only folder listed without a parent entry; isRootPath
     * compares paths to it as exact strings.
     */
    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().toString();
    /**
     * Null means folder mode, where only directories are listed; otherwise it holds file-name
     * suffixes, or "*" first to admit every file.
     */
    private String[] filters;
    /**
     * Folder now listed; it is set only through setCurrentPath, so the title always shows it.
     */
    private String currentPath;
    private FolderAdapter adapter;
    private ListView folderList;
    private TextView titleView;
    private FolderSelectListener listener;
    private Button okButton;
    private Button cancelButton;

    /**
     * Called when OK is pressed; in file mode the path is null if no file was long-pressed.
     */
    public interface FolderSelectListener {
        void onFolderSelected(String path);
    }

    public FolderPickerDialog(Context context, FolderSelectListener listener,
                              String... filter) {
        super(context);
        this.listener = listener;
        // This runs before initView, so the first listing made there sees the filters. An empty
        // filter array also becomes null, which selects folder mode.
        this.filters = filter == null || filter.length == 0 ? null : filter;
        this.initView();
    }

    private void initView() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.select_dialog_folder);
        titleView = (TextView) this.findViewById(R.id.title_tv);
        folderList = (ListView) this.findViewById(R.id.folder_lv);
        okButton = (Button) this.findViewById(R.id.ok_btn);
        // confirmSelection already dismisses when a listener is set; this dismiss also closes the
        // dialog when no listener was given.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmSelection();
                dismiss();
            }
        });
        okButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        cancelButton = (Button) this.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // Must come after the title view is found, since setCurrentPath writes the path into it.
        this.setCurrentPath(ROOT_DIR);

        // Created before loadFiles, which hands its result to the adapter.
        this.adapter = new FolderAdapter();
        this.loadFiles();
        folderList.setAdapter(adapter);
        folderList
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Only files can be marked. Returning true consumes the press, while
                        // returning false for directories and the root entry leaves it unhandled.
                        // The marked index is what confirmSelection reads in file mode.
                        if (!isRootPath(adapter.getItem(position)
                                .getAbsolutePath())) {

                            // this is not root, check whether it is a directory
                            if (!adapter.getItem(position).isDirectory()) {
                                // this is a file, change the background color
                                adapter.setSelectedPosition(position);
                                return true;
                            }
                        }
                        return false;
                    }

                });

        // Tapping a directory, including the parent entry at index 0, opens it if it can be
        // listed. Tapping a file does nothing.
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // check whether it is a directory
                if (adapter.getItem(position).isDirectory()
                        && adapter.getItem(position).listFiles() != null) {
                    // listFiles is checked first so folders that cannot be read are never entered;
                    // loadFiles then rebuilds the list and clears the mark.
                    setCurrentPath(adapter.getItem(position).getAbsolutePath());
                    loadFiles();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * check whether current path is root directory
     *
     * @param currentPath current path
     * @return true: root directory; false: not root directory
     */
    private boolean isRootPath(String currentPath) {
        return ROOT_DIR.equals(currentPath);
    }

    private void loadFiles() {

        List<File> files = new ArrayList<File>();
        // listFiles returns null when the path cannot be listed. The method then returns early
        // and the adapter keeps the previous listing.
        File[] fileArr = new File(currentPath).listFiles();

        if (fileArr == null) {
            // the directory cannot be listed
            return;
        }

        for (File file : fileArr) {
            if (file.isDirectory()) {
                files.add(file);
            } else if (filters != null && filters.length > 0) {
                // A leading "*" admits every file. Otherwise the suffixes are checked in turn and
                // the first match adds the file once.
                if (!"*".equals(filters[0])) {
                    for (int i = 0; i < filters.length; i++) {
                        // Example with filters {".jpg", ".png"}: "/x/a.png" fails the first
                        // suffix, matches the second and is added; "/x/a.txt" matches neither and
                        // is left out. endsWith is case-sensitive, so "a.PNG" does not match
                        // ".png".
                        if (file.getAbsolutePath().endsWith(filters[i])) {
                            files.add(file);
                            break;
                        }
                    }
                } else {
                    files.add(file);
                }
            }
            // without filters only directories are listed
        }
        // sort the files
        Collections.sort(files, new Comparator<File>() {

            // Directories sort before files, and within each group names sort ascending, ignoring
            // case, since negating f2-to-f1 gives the sign of f1-to-f2. Example: for "b" and "A",
            // "a".compareTo("b") is negative, the negation is positive, so "b" goes after "A".
            public int compare(File f1, File f2) {
                if (f1.isDirectory() && f2.isFile()) {
                    return -1;
                } else if (f1.isFile() && f2.isDirectory()) {
                    return 1;
                } else {
                    return -f2.getName().toLowerCase()
                            .compareTo(f1.getName().toLowerCase());
                }
            }
        });

        // check whether is root path
        if (!isRootPath(currentPath)) {
            // add an entry for the parent directory
            files.add(0, new File(currentPath).getParentFile());
        }

        // The parent is inserted after the sort so it stays at index 0, which getView labels "../"
        // and a tap uses to go up.
        adapter.setFiles(files);
        // Clears any mark from the previous folder; setSelectedPosition also calls
        // notifyDataSetChanged, so the list redraws with the new files.
        adapter.setSelectedPosition(-1);
    }

    private void setCurrentPath(String path) {
        currentPath = path;
        titleView.setText(path);
    }

    /**
     * confirm selection
     */
    private void confirmSelection() {
        // With no listener nothing is reported, and only the OK handler closes the dialog.
        if (this.listener != null) {
            if (this.filters == null) {
                listener.onFolderSelected(currentPath);
            } else {
                // getItem returns null for -1 or any out-of-range index, so an unmarked list
                // reports null instead of throwing.
                File file = adapter.getItem(adapter.getSelectedPosition());
                listener.onFolderSelected(file == null ? null : file
                        .getAbsolutePath());
            }
            this.dismiss();
        }

    }

    /**
     * Adapter over the current listing; it holds the long-pressed index, which getView paints
     * blue.
     */
    private class FolderAdapter extends BaseAdapter {

        /**
         * selected position, only use for filter
         */
        private int selectedPosition = -1;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Every call redraws the list so the highlight moves at once.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            this.notifyDataSetChanged();
        }

        /**
         * Null until the first successful loadFiles; getCount treats null as an empty list.
         */
        public List<File> files;

        public void setFiles(List<File> files) {
            this.files = files;
        }

        @Override
        public int getCount() {
            if (files == null)
                return 0;
            return files.size();
        }

        @Override
        public File getItem(int position) {
            if (position >= this.getCount() || position < 0) {
                return null;
            }
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows are reused through the ViewHolder tag, so the child views are looked
            // up only once for each row view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_folder_list, null);
                viewHolder.icon = (ImageView) convertView
                        .findViewById(R.id.icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Files and directories get different icons.
            viewHolder.icon
                    .setBackgroundResource(
                            this.getItem(position).isFile() ? R.drawable.setting_ic_file_false :
                                    R.drawable.setting_ic_file);

            // Row 0 shows "../" only outside the root, where loadFiles has put the parent there;
            // at the root, row 0 is an ordinary entry and shows its name.
            viewHolder.name
                    .setText(isRootPath(currentPath) || position != 0 ? (this
                            .getItem(position).getName()) : "../");

            convertView.setBackgroundColor(position == this.selectedPosition ? Color.BLUE :
                    Color.TRANSPARENT);
            return convertView;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView name;
        }

    }

}
