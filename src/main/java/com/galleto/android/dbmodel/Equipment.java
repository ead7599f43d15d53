/*
 * Holds one equipment record: its id, parent id, company id, code, name, sort order and active
 * value. All of these are public fields that the getters return unchanged. The full constructor
 * copies each argument as given, without null checks. The no-arg constructor leaves the numbers at
 * 0 and the strings null.
 */
package com.galleto.android.dbmodel;

public final class Equipment {
    
    public int equipmentId;
    public int parentId;
    public int companyId;
    public String code;
    public String name;
    public short sortOrder;
    /**
     * Kept as a raw short and returned as is by getActive. No boolean conversion is done in this
     * class.
     */
    public short active;

    public Equipment(int equipmentId, int parentId, int companyId, String code, String name,
            short sortOrder, short active) {
        super();
        this.equipmentId = equipmentId;
        this.parentId = parentId;
        this.companyId = companyId;
        this.code = code;
        this.name = name;
        this.sortOrder = sortOrder;
        this.active = active;
    }

    public Equipment() {
        super();
    }

    public int getEquipmentId() {
        return equipmentId;
    }

    public int getParentId() {
        return parentId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public short getSortOrder() {
        return sortOrder;
    }

    public short getActive() {
        return active;
    }
}
