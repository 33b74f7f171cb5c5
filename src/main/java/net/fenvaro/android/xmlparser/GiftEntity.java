/*
 * An immutable gift record. The title is what the gift screen and the switching view display, and
 * the package name opens the gift's store page.
 */
package net.fenvaro.android.xmlparser;

/**
 * One gift: another app offered to the user.
 */
public class GiftEntity {
    private final String title;
    private final String packageName;

    public GiftEntity(String title, String packageName) {
        this.title = title;
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }
}
