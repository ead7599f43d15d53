/*
 * Holds one employee record: identity, contact, payroll and classification details, plus
 * permission values. Objects are filled either by Gson from JSON or by one of two long
 * constructors. Gson puts the JSON permission keys into the public int fields marked with
 * @SerializedName. The constructors set the private boolean and int permission fields that the
 * can… and is… accessors read. Nothing in this class copies values between those two groups. The
 * constructors turn null strings into empty strings, and the name methods build display labels
 * from last, first and middle name, worker class and employee code.
 */
package com.galleto.android.dbmodel;

import com.google.gson.annotations.SerializedName;

public class Employee {

    /**
     * Package-private, unlike the other fields, so classes in the same package can read or write
     * it directly as well as through getEmployeeId.
     */
    @SerializedName("employeeId")
    int employeeId;
    /**
     * The JSON key is employeeCode while the field and its getter use empCode. The empty-string
     * defaults here and below hold for objects made by the no-arg constructor, including Gson's,
     * when a key is absent from the JSON.
     */
    @SerializedName("employeeCode")
    private String empCode = "";
    @SerializedName("firstName")
    private String firstName = "";
    @SerializedName("middleName")
    private String middleName = "";
    @SerializedName("lastName")
    private String lastName = "";
    @SerializedName("pin")
    private String pin = "";
    @SerializedName("address")
    private String address = "";
    @SerializedName("city")
    private String city = "";
    @SerializedName("state")
    private String state = "";
    @SerializedName("zip")
    private String zip = "";
    @SerializedName("country")
    private String country = "";
    @SerializedName("phone")
    private String phone = "";
    @SerializedName("cell")
    private String cell = "";
    /**
     * Filled from the JSON key status. It is a separate field from the boolean isManager, which
     * only the long constructors set and which isManager() returns.
     */
    @SerializedName("status")
    public int managerJson;
    /**
     * These public int fields take the permission values as they arrive in JSON under the keys
     * shown. The can…() accessors read the private booleans further down, not these ints.
     */
    @SerializedName("selectCostCodes")
    public int setCostCodesJson;
    @SerializedName("selectJob")
    public int setJobsJson;
    @SerializedName("addJobs")
    public int addJobsJson;
    @SerializedName("addEmployees")
    public int addEmployeesJson;
    @SerializedName("allocateCostCodes")
    public int allocateTimeJson;
    @SerializedName("editTime")
    public int editTimeJson;
    /**
     * Has no annotation, so Gson uses the field name itself as the JSON key. getLanguageVal
     * returns it.
     */
    private short languageValue;
    @SerializedName("clockInOthers")
    public int clockInOthersJson;
    @SerializedName("viewTimestamps")
    public int viewTimestampsJson;
    @SerializedName("ignoreTimeRestrictions")
    public int ignoreRestrictionsJson;
    @SerializedName("equipmentOperator")
    public int trackEquipmentJson;
    @SerializedName("canAddNote")
    public int addFieldNotesJson;
    /**
     * Like languageValue, this field is keyed by its own name in JSON. The constructors replace a
     * null argument with an empty string.
     */
    private String barcodeScannerId = "";
    @SerializedName("signInAfterClockIn")
    public int signOffJson;
    /**
     * Neither long constructor sets this field. It is filled only by setCompanyId or by Gson under
     * the key companyId, and otherwise stays 0.
     */
    private int companyId;
    /**
     * Receives the JSON value timeTrackingType. The transient field below is a different field and
     * is not filled from this one.
     */
    @SerializedName("timeTrackingType")
    public int timeTrackingTypeJson;

    /**
     * Marked transient, so Gson neither reads nor writes it. It is set only through
     * setTimeTrackingType, which both long constructors call.
     */
    private transient int timeTrackingType;

    @SerializedName("formsXpressPriv")
    public int formsXPressJson;

    public Employee() {
        super();
    }

    /**
     * Both constructors assign this field the argument as passed, without the null-to-empty
     * replacement used for the other strings, so it can be null after construction.
     */
    public String rfidValue = "";
    /**
     * Builds an employee without email, division, payroll or classification data; those fields
     * keep their empty-string or 0 defaults. Null strings become empty strings, except rfidValue.
     * The boolean flags go into the private can… fields, not the public …Json ints, and companyId
     * stays 0.
     */
    public Employee(int employeeId, String empCode, String firstName, String middleName, String lastName,
                    String pin, String address, String city, String state, String zip, String country,
                    String phone, String cell, boolean manager, boolean setCostCodes, boolean setJobs,
                    boolean addJobs, boolean addEmployees, boolean allocateTime, boolean editTime, short languageValue,
                    boolean clockInOthers, boolean viewTimestamps, boolean ignoreRestrictions, boolean trackEquipment,
                    boolean addFieldNotes, String barcodeScannerId, boolean signOff, int timeTrackingType, boolean handleFormsXPress,
                    int customList1Priv, int customList2Priv, int customList3Priv, int ignoreTimeRounding,
                    int facialRecognitionPriv, String rfidValue, int showapproval, int isRecover,
                    int isRapidEntry, int DefaultCustList1,  int DefaultCustList2, int DefaultCustList3, int isDeleteRecords) {
        super();
        this.employeeId = employeeId;
        this.empCode = empCode != null ? empCode : "";
        this.firstName = firstName != null ? firstName : "";
        this.middleName = middleName != null ? middleName : "";
        this.lastName = lastName != null ? lastName : "";
        this.pin = pin != null ? pin : "";
        this.address = address != null ? address : "";
        this.city = city != null ? city : "";
        this.state = state != null ? state : "";
        this.zip = zip != null ? zip : "";
        this.country = country != null ? country : "";
        this.phone = phone != null ? phone : "";
        this.cell = cell != null ? cell : "";
        this.isManager = manager;
        this.canSetCostCodes = setCostCodes;
        this.canSetJobs = setJobs;
        this.canAddJobs = addJobs;
        this.canAddEmployees = addEmployees;
        this.canAllocateTime = allocateTime;
        this.canEditTime = editTime;
        this.languageValue = languageValue;
        this.canClockInOthers = clockInOthers;
        this.canViewTimestamps = viewTimestamps;
        this.canIgnoreRestrictions = ignoreRestrictions;
        this.canTrackEquipment = trackEquipment;
        this.canAddFieldNotes = addFieldNotes;
        this.barcodeScannerId = barcodeScannerId != null ? barcodeScannerId : "";
        this.canSignOff = signOff;
        // Goes through the setter rather than assigning the field directly, the same route the
        // longer constructor takes.
        this.setTimeTrackingType(timeTrackingType);
        this.handleFormsXPress = handleFormsXPress;
        this.customList1Priv = customList1Priv;
        this.customList2Priv = customList2Priv;
        this.customList3Priv = customList3Priv;
        this.ignoreTimeRounding = ignoreTimeRounding;
        this.facialRecognitionPriv = facialRecognitionPriv;
        this.rfidValue = rfidValue;
        this.showapproval = showapproval;
        this.isRecover = isRecover;
        this.isRapidEntry = isRapidEntry;
        this.defaultCustList1 = DefaultCustList1;
        this.defaultCustList2 = DefaultCustList2;
        this.defaultCustList3 = DefaultCustList3;
        this.isDeleteRecords = isDeleteRecords;
    }

    private String email = "";
    /**
     * The JSON key companyDatabase fills the division field, which getDivision and setDivision
     * expose.
     */
    @SerializedName("companyDatabase")
    private String division = "";

    private String department = "";
    private String emergencyContact = "";
    private String emergencyPhone = "";
    private String relationship = "";
    private String hireDate = "";
    /**
     * Stored and returned as given. Nothing in this class rounds or checks the sign of these
     * values.
     */
    private double wage = 0D;
    private double perDiem = 0D;
    private String occupation = "";
    private String payGroup = "";
    private String unionCode = "";
    private String wcState = "";
    private String craftCode = "";
    private String workerClass = "";
    /**
     * Permission flags read by isManager() and the can… methods. They have no annotation, so Gson
     * fills them only if the JSON uses these exact field names; otherwise they stay false unless a
     * long constructor or setTrackEquipment/setFormsXPress sets them.
     */
    private boolean isManager;
    private boolean canSetCostCodes;
    private boolean canSetJobs;
    private boolean canAddJobs;
    private boolean canAddEmployees;
    private boolean canAllocateTime;
    private boolean canEditTime;
    private boolean canClockInOthers;
    private boolean canViewTimestamps;
    private boolean canIgnoreRestrictions;
    private boolean canTrackEquipment;
    private boolean canAddFieldNotes;
    private boolean canSignOff;
    private boolean handleFormsXPress;
    /**
     * Kept as raw ints and returned unchanged by their getters. Only isRecover, isRapidEntry and
     * isDeleteRecords are turned into booleans, by comparing with 1.
     */
    private int customList1Priv;
    private int customList2Priv;
    private int customList3Priv;
    private int ignoreTimeRounding;
    private int facialRecognitionPriv;
    public int showapproval;
    /**
     * Held as ints but exposed as booleans that are true only for the value 1. For example, 2 or
     * -1 reads as false.
     */
    private int isRecover;
    private int isRapidEntry;
    private int defaultCustList1;
    private int defaultCustList2;
    private int defaultCustList3;
    private int isDeleteRecords;



    /**
     * Does what the shorter constructor does and also sets email, division, department, emergency
     * contact, relationship, hire date, wage, per diem and the payroll classification strings.
     * Every string argument except rfidValue is turned from null into an empty string, while wage
     * and perDiem are stored as given.
     */
    public Employee(int employeeId, String empCode, String firstName, String middleName, String lastName,
                    String pin, String address, String city, String state, String zip, String country,
                    String phone, String cell, boolean manager, boolean setCostCodes, boolean setJobs,
                    boolean addJobs, boolean addEmployees, boolean allocateTime, boolean editTime, short languageValue,
                    boolean clockInOthers, boolean viewTimestamps, boolean ignoreRestrictions, boolean trackEquipment,
                    boolean addFieldNotes, String barcodeScannerId, boolean signOff, int timeTrackingType, boolean handleFormsXPress,
                    String email, String division, String department, String emergencyContact,
                    String emergencyPhone, String relationship, String hireDate, double wage, double perDiem,
                    String occupation, String payGroup, String unionCode, String wcState, String craftCode, String workerClass, int customList1Priv ,int customList2Priv,
                    int customList3Priv, int ignoreTimeRounding, int facialRecognitionPriv, String rfidValue, int showapproval, int isRecover,
                    int isRapidEntry, int DefaultCustList1, int DefaultCustList2, int DefaultCustList3, int isDeleteRecords) {
        super();

        this.employeeId = employeeId;
        this.empCode = empCode != null ? empCode : "";
        this.firstName = firstName != null ? firstName : "";
        this.middleName = middleName != null ? middleName : "";
        this.lastName = lastName != null ? lastName : "";
        this.pin = pin != null ? pin : "";
        this.address = address != null ? address : "";
        this.city = city != null ? city : "";
        this.state = state != null ? state : "";
        this.zip = zip != null ? zip : "";
        this.country = country != null ? country : "";
        this.phone = phone != null ? phone : "";
        this.cell = cell != null ? cell : "";
        this.isManager = manager;
        this.canSetCostCodes = setCostCodes;
        this.canSetJobs = setJobs;
        this.canAddJobs = addJobs;
        this.canAddEmployees = addEmployees;
        this.canAllocateTime = allocateTime;
        this.canEditTime = editTime;
        this.languageValue = languageValue;
        this.canClockInOthers = clockInOthers;
        this.canViewTimestamps = viewTimestamps;
        this.canIgnoreRestrictions = ignoreRestrictions;
        this.canTrackEquipment = trackEquipment;
        this.canAddFieldNotes = addFieldNotes;
        this.barcodeScannerId = barcodeScannerId != null ? barcodeScannerId : "";
        this.canSignOff = signOff;
        this.setTimeTrackingType(timeTrackingType);
        this.handleFormsXPress = handleFormsXPress;
        this.email = email != null ? email : "";
        this.division = division != null ? division : "";
        this.department = department != null ? department : "";
        this.emergencyContact = emergencyContact != null ? emergencyContact : "";
        this.emergencyPhone = emergencyPhone != null ? emergencyPhone : "";
        this.relationship = relationship != null ? relationship : "";
        this.hireDate = hireDate != null ? hireDate : "";
        this.wage = wage;
        this.perDiem = perDiem;
        this.occupation = occupation != null ? occupation : "";
        this.payGroup = payGroup != null ? payGroup : "";
        this.unionCode = unionCode != null ? unionCode : "";
        this.wcState = wcState != null ? wcState : "";
        this.craftCode = craftCode != null ? craftCode : "";
        this.workerClass = workerClass != null ? workerClass : "";
        this.customList1Priv = customList1Priv;
        this.customList2Priv = customList2Priv;
        this.customList3Priv = customList3Priv;
        this.ignoreTimeRounding = ignoreTimeRounding;
        this.facialRecognitionPriv = facialRecognitionPriv;
        this.rfidValue = rfidValue;
        this.showapproval = showapproval;
        this.isRecover = isRecover;
        this.isRapidEntry = isRapidEntry;
        this.defaultCustList1 = DefaultCustList1;
        this.defaultCustList2 = DefaultCustList2;
        this.defaultCustList3 = DefaultCustList3;
        this.isDeleteRecords = isDeleteRecords;

    }

    /**
     * Stores the argument unchanged, without the null-to-empty conversion the constructors apply.
     * The other setters in this class behave the same way.
     */
    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * Reads the same field as canTrackEquipment(), so either accessor gives the same answer.
     */
    public boolean isTrackEquipment() {
        return canTrackEquipment;
    }

    public void setTrackEquipment(boolean trackEquipment) {
        this.canTrackEquipment = trackEquipment;
    }

    /**
     * The flag is stored in handleFormsXPress. This is not formsXPressJson, which Gson fills from
     * formsXpressPriv.
     */
    public boolean isFormsXPress() {
        return handleFormsXPress;
    }

    public void setFormsXPress(boolean handleFormsXPress) {
        this.handleFormsXPress = handleFormsXPress;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public String getEmpCode() {
        return empCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Builds "last, first", then appends the middle name and " - code" only when each is non-null
     * and non-empty. For example, Smith, Ann, an empty middle name and code 42 give "Smith, Ann -
     * 42"; with middle name B the result is "Smith, Ann B - 42".
     */
    public String getFullNameWithLastNameFirst() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getLastName());
        buffer.append(", " + getFirstName());
        // The null test uses the field and the length test uses the getter; both read middleName.
        if ((middleName != null) && (getMiddleName().length() > 0))
            buffer.append(" " + getMiddleName());
        if ((getEmpCode() != null) && (getEmpCode().length() > 0))
            buffer.append(" - " + getEmpCode());
        return buffer.toString();
    }

    /**
     * Same layout as getFullNameWithLastNameFirst, but the worker class goes between the names and
     * the code when it is non-empty. For example, Smith, Ann, worker class A and code 42 give
     * "Smith, Ann (WC:A) - 42".
     */
    public String getFullNameWithLastNameFirstAddWc() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getLastName());
        buffer.append(", " + getFirstName());
        if ((middleName != null) && (getMiddleName().length() > 0))
            buffer.append(" " + getMiddleName());
        if ((getWorkerClass() != null) && (getWorkerClass().length() > 0))
            buffer.append(" (WC:" + getWorkerClass() + ")");
        if ((getEmpCode() != null) && (getEmpCode().length() > 0))

            buffer.append(" - " + getEmpCode());

        return buffer.toString();
    }

    /**
     * Puts the first name first, then ", last", then the middle name after the last name. For
     * example, Ann, Smith, middle name B and code 42 give "Ann, Smith B - 42".
     */
    public String getFullNameWithFirstLast() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getFirstName());
        buffer.append(", " + getLastName());
        if ((middleName != null) && (getMiddleName().length() > 0))
            buffer.append(" " + getMiddleName());
        if ((getEmpCode() != null) && (getEmpCode().length() > 0))
            buffer.append(" - " + getEmpCode());
        return buffer.toString();
    }

    public String getPin() {
        return pin;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public String getCell() {
        return cell;
    }

    public boolean isManager() {
        return isManager;
    }

    public boolean canSetCostCodes() {
        return canSetCostCodes;
    }

    public boolean canSetJobs() {
        return canSetJobs;
    }

    public boolean canAddJobs() {
        return canAddJobs;
    }

    public boolean canAddEmployees() {
        return canAddEmployees;
    }

    public boolean canAllocateTime() {
        return canAllocateTime;
    }

    public boolean canEditTime() {
        return canEditTime;
    }

    /**
     * Returns the short set by a long constructor or by Gson under the key languageValue.
     */
    public short getLanguageVal() {
        return languageValue;
    }

    public boolean canClockInOthers() {
        return canClockInOthers;
    }

    public boolean canViewTimestamps() {
        return canViewTimestamps;
    }

    public boolean canIgnoreTimeRestrictions() {
        return canIgnoreRestrictions;
    }

    public boolean canTrackEquipment() {
        return canTrackEquipment;
    }

    public boolean canAddFieldNotes() {
        return canAddFieldNotes;
    }

    public String getBarcodeScannerId() {
        return barcodeScannerId;
    }

    /**
     * Returns the boolean canSignOff set by the constructors. The JSON key signInAfterClockIn goes
     * to signOffJson instead.
     */
    public boolean getSignOff() {
        return canSignOff;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Chooses the short pattern only when both first and middle name are empty. For example, Smith
     * with code 42 and no other names gives "Smith - 42". If either name is present, all four
     * slots are filled, so Smith, Ann with an empty middle name gives "Smith, Ann  - 42", because
     * the empty middle-name slot still leaves its surrounding spaces.
     */
    @Override
    public String toString() {
        String pattern = firstName.length() == 0 && middleName.length() == 0 ? "%s - %s"
                : "%s, %s %s - %s";
        // Declared as Object[] so String.format takes it as the varargs array itself, with each
        // element filling one %s. Its length, two or four, matches the pattern chosen above.
        Object[] args = firstName.length() == 0 && middleName.length() == 0 ? new String[] {
                lastName, getEmpCode() } : new String[] { lastName, firstName, middleName,
                getEmpCode() };
        return String.format(pattern, args);
    }

    public void setTimeTrackingType(int timeTrackingType) {
        this.timeTrackingType = timeTrackingType;
    }

    /**
     * Despite the is- prefix, this returns an int: the transient field set by setTimeTrackingType,
     * not timeTrackingTypeJson. After Gson parsing alone it is therefore 0.
     */
    public int isTimeTrackingType() {
        return timeTrackingType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Holds whatever arrived under companyDatabase in JSON, or what a constructor or setDivision
     * stored.
     */
    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmergencyContact() {
        return emergencyContact;
    }

    public void setEmergencyContact(String emergencyContact) {
        this.emergencyContact = emergencyContact;
    }

    public String getEmergencyPhone() {
        return emergencyPhone;
    }

    public void setEmergencyPhone(String emergencyPhone) {
        this.emergencyPhone = emergencyPhone;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getHireDate() {
        return hireDate;
    }

    public void setHireDate(String hireDate) {
        this.hireDate = hireDate;
    }

    public double getWage() {
        return wage;
    }

    public void setWage(double wage) {
        this.wage = wage;
    }

    public double getPerDiem() {
        return perDiem;
    }

    public void setPerDiem(double perDiem) {
        this.perDiem = perDiem;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getPayGroup() {
        return payGroup;
    }

    public void setPayGroup(String payGroup) {
        this.payGroup = payGroup;
    }

    public String getUnionCode() {
        return unionCode;
    }

    public void setUnionCode(String unionCode) {
        this.unionCode = unionCode;
    }

    public String getWcState() {
        return wcState;
    }

    public void setWcState(String wcState) {
        this.wcState = wcState;
    }

    public String getCraftCode() {
        return craftCode;
    }

    public void setCraftCode(String craftCode) {
        this.craftCode = craftCode;
    }

    public String getWorkerClass() {
        return workerClass;
    }

    public void setWorkerClass(String workerClass) {
        this.workerClass = workerClass;
    }

    /**
     * Returned as the raw int. This class does not limit the range of these values.
     */
    public int getCustomList1Priv() {
        return customList1Priv;
    }

    public void setCustomList1Priv(int customList1Priv) {
        this.customList1Priv = customList1Priv;
    }

    public int getCustomList2Priv() {
        return customList2Priv;
    }

    public void setCustomList2Priv(int customList2Priv) {
        this.customList2Priv = customList2Priv;
    }

    public int getCustomList3Priv() {
        return customList3Priv;
    }

    public void setCustomList3Priv(int customList3Priv) {
        this.customList3Priv = customList3Priv;
    }

    public int getIgnoreTimeRounding() {
        return ignoreTimeRounding;
    }

    public void setIgnoreTimeRounding(int ignoreTimeRounding) {
        this.ignoreTimeRounding = ignoreTimeRounding;
    }

    public int getFacialRecognitionPriv() {
        return facialRecognitionPriv;
    }

    public void setFacialRecognitionPriv(int facialRecognitionPriv) {
        this.facialRecognitionPriv = facialRecognitionPriv;
    }

    /**
     * Stores the raw int. isRecover() reports true only when the stored value equals 1.
     */
    public void setIsRecover(int isRecover) {
        this.isRecover = isRecover;
    }

    /**
     * Converts the stored int to a boolean by equality with 1, so any other value, including 0,
     * gives false.
     */
    public boolean isRecover() {
        return (this.isRecover == 1);
    }

    public void setIsRapidEntry(int isRapidEntry) {
        this.isRapidEntry = isRapidEntry;
    }

    public boolean isRapidEntry() {
        return (this.isRapidEntry == 1);
    }

    /**
     * Stores and returns the raw int passed in, with no check that it refers to an existing list
     * entry.
     */
    public void setDefaultCustList1(int DefaultCustList1) {
        this.defaultCustList1 = DefaultCustList1;
    }

    public int getDefaultCustList1() {
        return this.defaultCustList1;
    }

    public void setDefaultCustList2(int DefaultCustList2) {
        this.defaultCustList2 = DefaultCustList2;
    }

    public int getDefaultCustList2() {
        return this.defaultCustList2;
    }

    public void setDefaultCustList3(int DefaultCustList3) {
        this.defaultCustList3 = DefaultCustList3;
    }

    public int getDefaultCustList3() {
        return this.defaultCustList3;
    }

    /**
     * Stores the raw int. isDeleteRecords() treats only 1 as true.
     */
    public void setdeleteRecords(int isDeleteRecords) {
        this.isDeleteRecords = isDeleteRecords;
    }

    public boolean isDeleteRecords() {
        return (this.isDeleteRecords == 1);
    }
}
