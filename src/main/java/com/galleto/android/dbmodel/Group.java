package com.galleto.android.dbmodel;

/**
 * A manager's group of employees. Maps directly to ManagerGroup table columns; the members are
 * kept in the GroupEmployee table.
 */
public final class Group {
    private int id;
    private int managerId;
    private String name;

    /**
     * Leaves id 0 and name null; with no setter for id, a group built this way keeps id 0.
     */
    public Group() {
        super();
    }

    public Group(int id, int managerId, String name) {
        this.id = id;
        this.managerId = managerId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getManagerId() {
        return managerId;
    }

    public void setManagerId(int managerId) {
        this.managerId = managerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gives null while no name has been set.
     */
    @Override
    public String toString() {
        // Returns the group name, so a list shows the name directly.
        return name;
    }
}
