package app.gallery.data;

/**
 * Where a list that was asked for holds a given item.
 */
public class PositionHolder {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
