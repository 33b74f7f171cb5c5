package com.fenvaro.coplayer.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item for the player: a file path (data) or a Uri, with the title shown over it and the
 * library id of the video.
 */
public class DataSource implements Parcelable {
    private String data;
    private Uri uri;
    private String title;
    private int id;

    public DataSource() {
    }

    public DataSource(String data) {
        this.data = data;
    }

    protected DataSource(Parcel in) {
        data = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        title = in.readString();
        id = in.readInt();
    }

    public String getData() {
        return data;
    }

    /** The file path; the same as getData. */
    public String getPath() {
        return data;
    }

    public Uri getUri() {
        return uri;
    }

    /** The Uri of a source opened by Uri rather than from the library; the same as getUri. */
    public Uri getUrl() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeParcelable(uri, flags);
        dest.writeString(title);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataSource> CREATOR = new Creator<DataSource>() {
        @Override
        public DataSource createFromParcel(Parcel in) {
            return new DataSource(in);
        }

        @Override
        public DataSource[] newArray(int size) {
            return new DataSource[size];
        }
    };
}
