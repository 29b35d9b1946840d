package app.ui;

import java.awt.Image;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Value;

/**
 * An entry of IconListCellRenderer's list: its icon and its info.
 */
@Value
public class IconEntry {
    Image icon;
    Info info;

    /**
     * The entry's name and badge: none without a marker, else one of two by whether it is set.
     */
    @Value
    public static class Info {
        String name;
        @Getter(AccessLevel.NONE)
        boolean marker;
        boolean markerSet;

        public boolean hasMarker() {
            return marker;
        }
    }
}
