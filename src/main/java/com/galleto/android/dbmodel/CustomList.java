/*
 * Holds a custom list with its id, owning company, list type and name. The company and type are
 * final, while the id can be replaced through setCustomListId.
 */
package com.galleto.android.dbmodel;

public final class CustomList {
    private final int companyId;
    private int customListId;
    private final int customListType;
    private String customName;

    /**
     * The arguments run id, company, type, name.
     */
    public CustomList(int customListId, int companyId, int customListType, String
            customName) {
        this.companyId = companyId;
        this.customListId = customListId;
        this.customListType = customListType;
        this.customName = customName;
    }

    public void setCustomListId(int customListID) {
        customListId = customListID;
    }

    public int getCustomListId() {
        return customListId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getCustomListType() {
        return customListType;
    }

    public String getName() {
        return customName;
    }
}
