/*
 * An immutable pair of a promoted app's display name and package name. The exit dialog lists the
 * name and opens the store page for the package.
 */
package net.fenvaro.android.xmlparser;

/**
 * One promoted app of the app list.
 */
public class AppInfo {
    private final String name;
    private final String packageName;

    public AppInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
