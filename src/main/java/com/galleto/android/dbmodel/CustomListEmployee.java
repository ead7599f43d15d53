/*
 * Links an employee id to a custom list id together with the list's type, and every field can be
 * reset through its setter.
 */
package com.galleto.android.dbmodel;

public final class CustomListEmployee {
    private int employeeId;
    private int customListId;
    private int customListType;

    /**
     * The arguments run list id, employee id, type. Both ids are ints, so swapped arguments
     * compile and are stored in the wrong fields.
     */
    public CustomListEmployee(int customListId, int employeeId, int customListType) {
        this.employeeId = employeeId;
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

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public void setCustomListType(int customListType) {
        this.customListType = customListType;
    }
}
