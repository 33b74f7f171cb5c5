/*
 * Turns an xml resource into a PreferenceGroup tree, then hands it to filterPreferences, which
 * does nothing here and which subclasses override to prune entries. inflate walks the parser
 * events and keeps a stack of groups that are still open. Each start tag makes an element by tag
 * name and attaches it to the innermost open group. Each group end tag pops that stack, and the
 * last group popped becomes the result.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.fenvaro.lib.cameracompat.CameraCapabilities;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds the camera menu from an xml of nested PreferenceGroup, IconListPreference and
 * CameraPreference elements, each with a key attribute, then lets the camera drop what it does
 * not support.
 */
public class PreferenceLoader {

    private final BasePreferences preferences;
    private final Context context;

    public PreferenceLoader(BasePreferences preferences, Context context) {
        this.preferences = preferences;
        this.context = context;
    }

    public PreferenceGroup load(int xmlRes, CameraCapabilities capabilities) {
        PreferenceGroup group = inflate(xmlRes);
        filterPreferences(group, capabilities);
        return group;
    }

    /**
     * Called after loading; the camera overrides it to remove entries.
     */
    public void filterPreferences(PreferenceGroup group, CameraCapabilities capabilities) {
    }

    private PreferenceGroup inflate(int xmlRes) {
        ArrayList<PreferenceGroup> open = new ArrayList<>();
        PreferenceGroup root = null;
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
            // The loop reads the event the parser starts on before it advances, so the first start
            // tag is not skipped.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    // A null namespace reads the unprefixed attribute. An element without a key
                    // attribute gets a null key.
                    String key = parser.getAttributeValue(null, "key");
                    CameraPreference preference;
                    if ("PreferenceGroup".equals(parser.getName())) {
                        preference = new PreferenceGroup(preferences, key);
                    } else if ("IconListPreference".equals(parser.getName())) {
                        preference = new IconListPreference(preferences, key);
                    } else {
                        preference = new CameraPreference(preferences, key);
                    }
                    // An element that appears before any group is open is attached to nothing and
                    // is lost.
                    if (!open.isEmpty()) {
                        open.get(open.size() - 1).add(preference);
                    }
                    if (preference instanceof PreferenceGroup) {
                        open.add((PreferenceGroup) preference);
                    }
                } else if (type == XmlPullParser.END_TAG && "PreferenceGroup".equals(parser.getName())) {
                    // Nested groups close before the outer one, so the outermost group is popped
                    // last. For <PreferenceGroup key="a"><PreferenceGroup
                    // key="b"/></PreferenceGroup>, root is b first and then a. An xml with no
                    // group yields null.
                    root = open.remove(open.size() - 1);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Parser and IO failures are wrapped unchecked, so load declares no checked
            // exceptions.
            throw new IllegalStateException("Cannot read the camera menu", e);
        }
        return root;
    }
}
