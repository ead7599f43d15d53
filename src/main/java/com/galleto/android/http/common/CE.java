/*
 * Numeric codes shared between this client and its server. Commands identifies the request being
 * posted, and Tables identifies data tables grouped into ranges. Each constant carries a fixed
 * int, which is available as getValue or as decimal text through toStrng; UserCrewManagerHttp uses
 * the text form as the command argument.
 */
package com.galleto.android.http.common;

public class CE { //ConstantsEnum
	
	/**
	 * Request codes. The number, not the ordinal, is what callers pass on, so the constants can be
	 * reordered, but changing a number changes the code that gets sent.
	 */
	public enum Commands {
		//user related things:
		TEST_SERVER_CONNECTION(10),
        VALIDATE_EXISTING_CREW(14),
        GET_CLOCKID_FOR_CREW_NAME(15),                // returns gps_enabled and clockid for crewName.
        CREATE_NEW_CREW(16),
        CHANGE_PASSWORD_FOR_CREW(17),
		
		// keys
		GET_GLOBAL_PUBLIC_KEY(20),
		GET_USER_PUBLIC_KEY(30),
		
		/**
		 * Sits apart at 999, well outside the 10 to 30 range used above.
		 */
		DEAD_REQUEST(999);

        private final int value;

        private Commands(int value) {
	        this.value = value;
        }

        public int getValue() {
	        return value;
        }

        /**
         * Returns the number as text, e.g. GET_CLOCKID_FOR_CREW_NAME gives "15". toString is not
         * overridden, so it still returns the constant's name.
         */
        public String toStrng() {
            String someString   = String.valueOf(value);
            return someString;
        }
	}

    /**
     * Codes come in bands: 301-311 for form tables and 401-416 before the 599 marker, then 601-612
     * before the 799 marker.
     */
    public enum Tables {
        // Form Express:
        FORM_CHOICELISTS(301),
        FORM_CHOICELIST_ITEMS(302),
        FORM_TABLE_COLUMNS(303),
        FORM_TABLE_DEFAULT_ROWS(304),
        FORM_TABLE_TEMPLATES(305),
        FORM_TEMPLATES(306),
        FORM_TEMPLATE_ITEMS(307),
        FORM_TABLE_INSTANCES(308),
        FORM_TABLE_INSTANCE_ROWS(309),
        FORM_INSTANCES(310),
        FORM_INSTANCE_ITEMS(311),

		SYSTEM(401),
        COMPANY(402),
        EMPLOYEE_MOBILE(403),
        EMPLOYEE_ACTIVITY(404),
        JOB(405),
        ACTIVITY(406),
        JOB_EMPLOYEE(407),
        JOB_ACTIVITY(408),
        FEEDBACK_QUESTIONS(409),
        EQUIPMENT(410),
        CUSTOM_LIST(411),
        CUSTOM_LIST_EMPLOYEE(412),
        CUSTOM_LIST_LOCATION(413),
        EMPLOYEE_TOUCH_CENTER(414),
        EMPLOYEE_GET_MUG(415),
        EMPLOYEE_GET_BIOMETRIC(416),
		    
		/**
		 * This is a boundary marker, not a table; it closes the 4xx group.
		 */
		END_OF_SERVER_TO_MOBILE(599),

        // mobile to server tables
		TIME_RECORDS(601),
        TIMESHEET(602),
        TIMESHEET_DETAILS(603),
        FIELDNOTES(604),
        PER_DIEM(605),
        FEEDBACK(606),
        JOB_PHOTOS(607),
		ASSETS_JOB(608),
		ASSETS_EMP(609),
		ASSETS_USAGE(610),
        AUDIT_DATA(611),
        SIGNATURE_FILE(612),

		
		END_OF_MOBILE_TO_SERVER(799);


        private final int value;

        private Tables(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Works the same way as Commands.toStrng, e.g. TIMESHEET gives "602".
         */
        public String toStrng() {
            String someString   = String.valueOf(value);
            return someString;
        }
	}





}
