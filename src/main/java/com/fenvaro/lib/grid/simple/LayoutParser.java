/*
 * Turns a layout description stream into GridLayoutConfig objects, scaling sizes by the given px
 * factor.
 */
package com.fenvaro.lib.grid.simple;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public interface LayoutParser {
    public List<GridLayoutConfig> parseLayouts(InputStream inputStream, float px) throws IOException, XmlPullParserException;
}
