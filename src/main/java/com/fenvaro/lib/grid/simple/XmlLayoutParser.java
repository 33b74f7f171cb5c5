/*
 * Reads layout XML with a pull parser into a list of GridLayoutConfig. Start tags build state:
 * layout opens a config, item opens a cell, and the coordinate, measure, clipShader and clipMode
 * tags fill the open cell. End tags add the cell to its config and the config to the list.
 * Attributes are read by position, not by name, so their order in the file matters. Spacing,
 * margin and item padding are scaled by px and rounded, while coordinates and measures are stored
 * unscaled.
 */
package com.fenvaro.lib.grid.simple;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlLayoutParser implements LayoutParser {
    @Override
    public List<GridLayoutConfig> parseLayouts(InputStream inputStream, float px) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        int eventType = parser.getEventType();
        List<GridLayoutConfig> layouts = null;
        GridLayoutConfig ps = null;
        GridCell child = null;
        // True between a clipShader start tag and its end tag, so coordinates nested in it go to
        // the clip list.
        boolean isClip = false;
        // 1 is END_DOCUMENT; the cases 0, 2 and 3 below are START_DOCUMENT, START_TAG and END_TAG.
        while (eventType != 1) {
            switch (eventType) {
                case 0: {
                    // The parser reports the document start first, so the list exists before any
                    // layout end tag.
                    layouts = new ArrayList<GridLayoutConfig>();
                }
                break;
                case 2: {
                    String name = parser.getName();
                    if (name.equals("layout")) {
                        ps = new GridLayoutConfig();
                        Integer.parseInt(parser.getAttributeValue(0));
                        ps.setSpacing(scaleToPixels(px, Float.parseFloat(parser.getAttributeValue(1))));
                        ps.setMargin(scaleToPixels(px, Float.parseFloat(parser.getAttributeValue(2))));
                    } else if (name.equals("item")) {
                        child = new GridCell();
                        float rotate = Float.parseFloat(parser.getAttributeValue(0));
                        child.setPadding(scaleToPixels(px, rotate));
                    } else if (name.equals("coordinate")) {
                        float x = Float.parseFloat(parser.getAttributeValue(0));
                        float y = Float.parseFloat(parser.getAttributeValue(1));
                        GridCoordinate csy = new GridCoordinate(x, y);
                        if (isClip) {
                            child.addClipCoordinate(csy);
                        } else {
                            child.addCoordinate(csy);
                        }
                    } else if (name.equals("measure")) {
                        float width = Float.parseFloat(parser.getAttributeValue(0));
                        float height = Float.parseFloat(parser.getAttributeValue(1));
                        child.setWidth(width);
                        child.setHeight(height);
                    } else if (name.equals("clipShader")) {
                        String shader = parser.getAttributeValue(0);
                        child.setClipShader(shader);
                        if ("polygon".equals(shader)) {
                            // Only a polygon shader has a second attribute, its side count.
                            child.setPolygonSides(Integer.parseInt(parser.getAttributeValue(1)));
                        }
                        isClip = true;
                    } else if (name.equals("clipMode")) {
                        if (parser.getAttributeValue(0).equals("inner")) {
                            child.setInnerClip(true);
                        }
                    }
                }
                break;
                case 3: {
                    String name = parser.getName();
                    if (name.equals("item")) {
                        ps.addCell(child);
                        child = null;
                    } else if (name.equals("layout")) {
                        layouts.add(ps);
                        ps = null;
                    } else if (name.equals("clipShader")) {
                        isClip = false;
                    }
                }
                break;
            }
            eventType = parser.next();
        }

        return layouts;
    }


    /**
     * Multiplies, then adds 0.5 before truncating, which rounds to nearest for non-negative
     * results; e.g. 4.3 at factor 2 gives 9.1, so 9.
     */
    public static int scaleToPixels(float px, float pt) {
        return (int) (pt * px + 0.5f);
    }
}
