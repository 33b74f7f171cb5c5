/*
 * Immutable width-and-height pair compared by value and printed as width "x" height, for example
 * "1920x1080".
 */
package com.fenvaro.cfilters;

public final class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (!(obj instanceof Size)) {
            return false;
        } else {
            Size other = (Size) obj;
            return this.width == other.width && this.height == other.height;
        }
    }

    public int hashCode() {
        // Rotates width by 16 bits and XORs in height: Size(1, 2) gives 65536 ^ 2 = 65538, while
        // Size(2, 1) gives 131072 ^ 1 = 131073.
        return this.height ^ (this.width << 16 | this.width >>> 16);
    }

    public String toString() {
        return this.width + "x" + this.height;
    }
}
