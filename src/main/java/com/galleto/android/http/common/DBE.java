/*
 * String constants used as keys: preference names, field names and user messages for server
 * replies, database kind codes, and the table and column names of abouttimecompany, abouttimeuser
 * and clock. Each String-backed enum overrides toString to return its stored text, so
 * DBE.clock.clockId.toString() yields "clockId". In each table enum, the first constant carries
 * the table's own name. ServerTypes pairs each constant with an int code instead of text.
 */
package com.galleto.android.http.common;

// DBE is an enum class, a collection of db table names and names of columns in tables.

public class DBE {


    /**
     * Preference keys whose text matches the constant name.
     */
    public enum SharedPrefs {
        HTTP_SERVER_NAME("HTTP_SERVER_NAME"),
        HTTP_PASSWORD("HTTP_PASSWORD"),
        ;

        private final String name;

        private SharedPrefs(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }



	/**
	 * Holds two kinds of text. Most entries are short keys such as "Tables" or "Contents", but
	 * UserInactive, UserNotApproved and NewUser hold whole sentences meant for the user. toString
	 * returns either kind unchanged.
	 */
	public enum ResultCodes {

		Command("Command"),
		Response("Response"),
		Status("Status"),
		Contents("Contents"),
		Success("Success"),
		Failed("Failed"),
		ErrorCode("ErrorCode"),

		ServerConnectionExists("ServerConnectionExists"),
		UserRecordExists("UserRecordExists"),
		GlobalPublicKey("GlobalPublicKey"),
		UserPublicKey("UserPublicKey"),
        UserCredentials("UserCredentials"),

		UserInactive("A record exists for this user, but is not active. Please contact office staff with user name and Device Id."),
        UserNotApproved("A record exists for this user, but user is not \"Approved\" to access system. Please contact office staff with user name and Device ID."),
        NewUser("A record has just been created for this user, but is not ACTIVE. To 'Activate' please contact office staff with user name and Device Id."),

        Tables("Tables"),
        ServerKey("ServerKey"),
        /**
         * This is one of the few entries whose text differs from the constant name
         * ("DbConnInfoJson"), so name() and toString() give different results here.
         */
        DbConnectionInfoJson("DbConnInfoJson"),
        Json("Json"),
        Version("Version"),
        Columns("Columns"),
        KeyMap("KeyMap");

		private final String name;

		// Constructors
		private ResultCodes(String name) {
			this.name = name;
		}

		// Present the name when asked as string.
		public String toString() {
			return name;
		}
   }



    /**
     * Database kind codes 0 to 4. The accessor is private, so only code inside this enum can read
     * dbType.
     */
    public enum ServerTypes {
         HSQLDB_TYPE(0),
		 CACHE_TYPE(1),
		 HSQLDB_SERVER_TYPE(2),
		 MS_SQLSERVER_TYPE(3),
		 MY_SQL_TYPE(4)  ;

        private final int dbType;

        private ServerTypes(int dbType) {
            this.dbType = dbType;
        }

        private int getDbType() {
            return dbType;
        }
    }

	// table abouttimecompany
	public enum abouttimecompany {
		/**
		 * The constant that shares the enum's name gives the table name; the constants after it
		 * give column names.
		 */
		abouttimecompany("abouttimecompany"),
		primaryId("primaryId"),
		companyId("companyId"),
		companyName("companyName"),
		seed("seed"),
		serverName("serverName"),
		publicKey("publicKey"),
		privateKey("privateKey"),
		dbServer("dbServer"),
		dbName("dbName"),
		dbUserName("dbUserName"),
		dbPassword("dbPassword"),
		dbPort("dbPort"),
		isActive("isActive"),
		;
		private final String name;

		// Constructors
		private abouttimecompany(String name) {this.name = name;}
		// Present the name when asked as string.
		public String toString() {return name;}
	}
	// table abouttimeuser
	public enum abouttimeuser {
		/**
		 * UserCrewManagerHttp uses this table name as the key of the user part of the credentials
		 * JSON. It uses the column constants below as the field keys inside that part.
		 */
		abouttimeuser("abouttimeuser"),
		primaryId("primaryId"),
		companyId("companyId"),
		userName("userName"),
		userPassword("userPassword"),
		deviceId("deviceId"),
		phoneNumber("phoneNumber"),
		publicKey("publicKey"),
		privateKey("privateKey"),
		mobileType("mobileType"),
		appVersion("appVersion"),
		mobileDbVersion("mobileDbVersion"),
		/**
		 * userActive and userApproved are separate columns, which matches the separate
		 * UserInactive and UserNotApproved messages in ResultCodes.
		 */
		userActive("userActive"),
		userApproved("userApproved"),
		lastLogin("lastLogin"),
		hackCount("hackCount"),
		;
		private final String name;

		// Constructors
		private abouttimeuser(String name) {this.name = name;}
		// Present the name when asked as string.
		public String toString() {return name;}
	}
	// table clock
	public enum clock {
		/**
		 * Labels the clock part of the credentials JSON; palmClockName, crewName, clockId,
		 * batteryStatus and appVersion are the keys filled in there.
		 */
		clock("clock"),
		palmClockName("palmClockName"),
		crewName("crewName"),
		lastChecked("lastChecked"),
		batteryStatus("batteryStatus"),
		clockId("clockId"),
		/**
		 * This is the clock's own active flag, distinct from abouttimeuser.userActive.
		 */
		active("active"),
		gpsEnabled("gpsEnabled"),
		appVersion("appVersion"),
		formsXPressEnabled("formsXPressEnabled")

		;

		private final String name;

		// Constructors
		private clock(String name) {this.name = name;}
		// Present the name when asked as string.
		public String toString() {return name;}
	}
}
