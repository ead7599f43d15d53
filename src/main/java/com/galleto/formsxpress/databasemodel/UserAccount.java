/*
 * A plain data holder for one user account, with one private field and one getter/setter pair per
 * stored value. Setters copy what they are given without any check or conversion. The creation
 * timestamp is split into six separate int fields instead of one date value. Ids, flags and the
 * name and password texts are independent of each other, so nothing keeps them consistent.
 */
package com.galleto.formsxpress.databasemodel;

/**
 * Provides a UserAccount object.
 * The UserAccount table stores the accounts that can log in to the forms screens; the fields
 * map directly to its columns.
 */
public class UserAccount {
	/**
	 * Int fields start at 0 on a new object, so an id that was never set reads back as 0, the same
	 * as an id set to 0.
	 */
	private int userAccountId;
	private int companyId;
	/**
	 * The six createdDate fields have no range checks; a month of 13 or a day of 0 is stored as
	 * given, and a full date only exists when all six are read together.
	 */
	private int createdDateYear;
	private int createdDateMonth;
	private int createdDateDay;
	private int createdDateHour;
	private int createdDateMinutes;
	private int createdDateSeconds;
	/**
	 * String fields start as null, and their getters return null until a setter has run.
	 */
	private String firstName;
	private String middleName;
	private String lastName;
	private String login;
	private String password;
	private String passwordHint;
	/**
	 * The status, superUser and userType fields take any int, and this class defines no allowed
	 * values for them.
	 */
	private int status;
	private int superUser;
	private int userType;
	private int groupId;

	public int getUserAccountId() {
		return userAccountId;
	}

	public void setUserAccountId(int userAccountId) {
		this.userAccountId = userAccountId;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getCreatedDateYear() {
		return createdDateYear;
	}

	public void setCreatedDateYear(int createdDateYear) {
		this.createdDateYear = createdDateYear;
	}

	public int getCreatedDateMonth() {
		return createdDateMonth;
	}

	public void setCreatedDateMonth(int createdDateMonth) {
		this.createdDateMonth = createdDateMonth;
	}

	public int getCreatedDateDay() {
		return createdDateDay;
	}

	public void setCreatedDateDay(int createdDateDay) {
		this.createdDateDay = createdDateDay;
	}

	public int getCreatedDateHour() {
		return createdDateHour;
	}

	public void setCreatedDateHour(int createdDateHour) {
		this.createdDateHour = createdDateHour;
	}

	public int getCreatedDateMinutes() {
		return createdDateMinutes;
	}

	public void setCreatedDateMinutes(int createdDateMinutes) {
		this.createdDateMinutes = createdDateMinutes;
	}

	public int getCreatedDateSeconds() {
		return createdDateSeconds;
	}

	public void setCreatedDateSeconds(int createdDateSeconds) {
		this.createdDateSeconds = createdDateSeconds;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordHint() {
		return passwordHint;
	}

	public void setPasswordHint(String passwordHint) {
		this.passwordHint = passwordHint;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSuperUser() {
		return superUser;
	}

	public void setSuperUser(int superUser) {
		this.superUser = superUser;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
