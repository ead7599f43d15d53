/*
 * Maps field names used by the sync server to the column names of local tables, with one enum per
 * table. Each constant carries a server name and a local name, and the constant called tableName
 * carries the server and local names of the table itself. convertEnumToMap turns an enum into a
 * server-to-local lookup, so a caller can rename the keys of incoming data to local columns. The
 * enums share no state and need no call order.
 */
package com.galleto.android.db;

import java.util.HashMap;
import java.util.Map;

public class TableEnums {
    /**
     * Equals the name of the tableName constant in every enum here, so Enum.valueOf with this
     * string returns the table-name entry; for example, JobTableEnum.valueOf(TABLE_NAME) gives the
     * pair job/job.
     */
    public static final String TABLE_NAME = "tableName"; //NON-NLS

    /**
     * Job table, with server keys on the left and local columns on the right. Most names stay the
     * same, but jobId becomes _id, description becomes notes and jobSortOrder becomes sort_order.
     */
    public enum JobTableEnum {
        tableName("job", "job"),
        jobId("jobId", "_id"),
        parentId("parentJobId", "parent_id"),
        companyId("companyId", "company_id"),
        jobCode("jobCode", "code"),
        jobName("jobName", "name"),
        address("address", "address"),
        city("city", "city"),
        state("state", "state"),
        zip("zip", "zip"),
        country("country", "country"),
        notes("description", "notes"),
        minInTime("minInTIme", "minInTime"),
        minOutTime("minOutTime", "minOutTime"),
        earliest_in_hour("earliest_in_hour", "earliest_in_hour"),
        earliest_in_minutes("earliest_in_minutes", "earliest_in_minutes"),
        latest_out_hour("latest_out_hour", "latest_out_hour"),
        latest_out_minutes("latest_out_minutes", "latest_out_minutes"),
        roundTimeToNearest("roundTimeToNearest", "round_minutes"),
        sort_order("jobSortOrder", "sort_order"),
        active("active", "active");

        private final String serverName;
        private final String localName;

        private JobTableEnum(String serverName, String localName) {
            this.serverName = serverName;
            this.localName = localName;
        }

        /**
         * Package-private, so only classes in this package can read the raw names.
         */
        String serverColName() {
            return serverName;
        }

        String localColName() {
            return localName;
        }

        /**
         * Builds a new HashMap on each call, keyed by server name, with the tableName pair
         * included, so this map holds 21 entries such as jobId to _id. If two constants shared a
         * server name, the later one in declaration order would win; here every server name
         * differs.
         */
        public static Map<String, String> convertEnumToMap() {
            Map<String, String> result = new HashMap<String, String>();
            for (JobTableEnum jte : JobTableEnum.values()) {
                result.put(jte.serverName, jte.localName);
            }

            return result;
        }
    }

    /**
     * Link between employees and cost codes: the server table employeeactivity is stored locally
     * as employee_cost_code, and activityId becomes cost_code_id.
     */
    public enum EmpActivityEnum {
        tableName("employeeactivity", "employee_cost_code"),
        employeeId("employeeId", "employee_id"),
        activityId("activityId", "cost_code_id");

        private final String serverName;
        private final String localName;

        private EmpActivityEnum(String serverName, String localName) {
            this.serverName = serverName;
            this.localName = localName;
        }

        String serverColName() {
            return serverName;
        }

        String localColName() {
            return localName;
        }

        /**
         * Gives a three-entry map, for example employeeId to employee_id.
         */
        public static Map<String, String> convertEnumToMap() {
            Map<String, String> result = new HashMap<String, String>();
            for (EmpActivityEnum eae : EmpActivityEnum.values()) {
                result.put(eae.serverName, eae.localName);
            }

            return result;
        }
    }

    /**
     * Employee table with 49 constants. Several permissions are renamed locally, for instance
     * status to manager, allocateCostCodes to allocate_time and companyDatabase to division.
     */
    public enum EmpMngr {
        tableName("employee", "employee"),
        employeeId("employeeId", "_id"),
        employeeCode("employeeCode", "empCode"),
        firstName("firstName", "first_name"),
        middleName("middleName", "middle_name"),
        lastName("lastName", "last_name"),
        pin("pin", "pin"),
        address("address", "address"),
        city("city", "city"),
        state("state", "state"),
        zip("zip", "zip"),
        country("country", "country"),
        phone("phone", "phone"),
        cell("cell", "cell"),
        status("status", "manager"),
        selectCostCodes("selectCostCodes", "set_cost_codes"),
        selectJob("selectJob", "set_jobs"),
        addJobs("addJobs", "add_jobs"),
        allocateCostCodes("allocateCostCodes", "allocate_time"),
        addEmployees("addEmployees", "add_employees"),
        editTime("editTime", "edit_times"),
        languageValue("languageValue", "language_val"),
        clockInOthers("clockInOthers", "clockInOthers"),
        viewTimestamps("viewTimestamps", "viewTimestamps"),
        ignoreTimeRestrictions("ignoreTimeRestrictions", "ignoreRestrictions"),
        equipmentOperator("equipmentOperator", "trackEquipment"),
        canAddNote("canAddNote", "addFieldNotes"),
        badgeScannerId("badgeScannerId", "barcodeScannerId"),
        signInAfterClockIn("signInAfterClockIn", "signOff"),
        formsXpressPriv("formsXpressPriv", "formsXPress"),
        timeTrackingType("timeTrackingType", "timeTrackingType"),
        email("email", "email"),
        companyDatabase("companyDatabase", "division"),
        department("department", "department"),
        emergencyContact("emergencyContact", "emergencyContact"),
        emergencyPhone("emergencyPhone", "emergencyPhone"),
        relationship("relationship", "relationship"),
        hireDate("hireDate", "hireDate"),
        wage("wage", "wage"),
        perDiem("perDiem", "perDiem"),
        occupation("occupation", "occupation"),
        payGroup("payGroup", "payGroup"),
        unionCode("unionCode", "unionCode"),
        wcState("wcState", "wcState"),
        craftCode("craftCode", "craftCode"),
        workerClass("workerClass", "workerClass"),
        customList1Priv("customList1Priv", "customList1Priv"),
        customList2Priv("customList2Priv", "customList2Priv"),
        customList3Priv("customList3Priv", "customList3Priv");

        private final String serverName;
        private final String localName;

        private EmpMngr(String serverName, String localName) {
            this.serverName = serverName;
            this.localName = localName;
        }

        String serverColName() {
            return serverName;
        }

        String localColName() {
            return localName;
        }

        /**
         * Works the same way as the job map: one entry per constant, from server name to local
         * name, with no defined iteration order.
         */
        public static Map<String, String> convertEnumToMap() {
            Map<String, String> result = new HashMap<String, String>();
            for (EmpMngr empMngr : EmpMngr.values()) {
                result.put(empMngr.serverName, empMngr.localName);
            }

            return result;
        }
    }
}
