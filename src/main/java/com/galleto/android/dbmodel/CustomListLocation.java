/*
 * Links a location id to a custom list id together with the list's type, and every field can be
 * reset through its setter.
 */
package com.galleto.android.dbmodel;

public final class CustomListLocation {
    private int locationId;
    private int customListId;
    private int customListType;

    /**
     * The arguments run list id, location id, type. Both ids are ints, so swapped arguments
     * compile and are stored in the wrong fields.
     */
    public CustomListLocation(int customListId, int locationId, int customListType) {
        this.locationId = locationId;
        this.customListId = customListId;
        this.customListType = customListType;
    }

    public void setCustomListId(int customListId) {
        this.customListId = customListId;
    }

    public int getCustomListId() {
        return customListId;
    }

    public int getCustomListType() {
        return customListType;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setCustomListType(int customListType) {
        this.customListType = customListType;
    }
}
