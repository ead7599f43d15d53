/*
 * Describes one cost code from the sync server: its ids, code, name, sort order, active flag, and
 * whether equipment or units are tracked against it. Every field is final and set once in the
 * constructor, and only getters are offered, so an instance does not change after it is built.
 */
package com.galleto.android.dbmodel;

import com.google.gson.annotations.SerializedName;

public final class CostCode {

    /**
     * Fixed negative ids exposed as public constants for callers.
     */
    public static final int CLOCK_IN_CODE = -1;
    public static final int CLOCK_OUT_CODE = -2;

    @SerializedName("activityId")
    private final int costCodeId;
    @SerializedName("parentActivityId")
    private final int parentId;
    @SerializedName("companyId")
    private final int companyId;
    @SerializedName("activityCode")
    private final String code;
    @SerializedName("activityName")
    private final String name;
    @SerializedName("activitySortOrder")
    private final short sortOrder;
    private final short active;
    /**
     * The JSON keys useEquipment and usePiecerate fill trackEquipment and trackUnits; active has
     * no annotation and uses its own name.
     */
    @SerializedName("useEquipment")
    private final short trackEquipment;
    @SerializedName("usePiecerate")
    private final short trackUnits;

    public CostCode(int costCodeId, int parentId, int companyId, String code, String name,
                    short sortOrder, short active, short trackEquipment, short trackUnits) {
        this.costCodeId = costCodeId;
        this.parentId = parentId;
        this.companyId = companyId;
        this.code = code;
        this.name = name;
        this.sortOrder = sortOrder;
        this.active = active;
        this.trackEquipment = trackEquipment;
        this.trackUnits = trackUnits;
    }

    public int getCostCodeId() {
        return costCodeId;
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

    public short getTrackEquipment() {
        return trackEquipment;
    }

    public short getTrackUnits() {
        return trackUnits;
    }
}
