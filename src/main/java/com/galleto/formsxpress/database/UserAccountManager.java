/*
 * Stores and looks up user accounts in the UserAccount table through one shared instance created
 * on first request. The table never receives a password as given: addUserAccounts replaces it with
 * a PBKDF2 hex hash salted with the login. findUserAccountByLogin hashes the supplied password the
 * same way and matches login and hash together. Both public operations open the inherited
 * connection around their database work and close it afterwards. They don't catch SQLiteException,
 * so such failures reach the caller.
 */
package com.galleto.formsxpress.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galleto.android.db.ManagerParent;
import com.galleto.formsxpress.databasemodel.UserAccount;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UserAccountManager extends ManagerParent {

    /**
     * Created lazily; the Context passed on the first getInstance call is the one kept.
     */
    private static UserAccountManager instance = null;

    protected static final String KEY_ID = "userAccountId";
    protected static final String KEY_COMPANY_ID = "companyId";
    protected static final String KEY_DATE_YEAR = "createdDateYear";
    protected static final String KEY_DATE_MONTH = "createdDateMonth";
    protected static final String KEY_DATE_DAY = "createdDateDay";
    protected static final String KEY_DATE_HOUR = "createdDateHour";
    protected static final String KEY_DATE_MINUTES = "createdDateMinutes";
    protected static final String KEY_DATE_SECONDS = "createdDateSeconds";
    protected static final String KEY_FIRST_NAME = "firstName";
    protected static final String KEY_MIDDLE_NAME = "middleName";
    protected static final String KEY_LAST_NAME = "lastName";
    protected static final String KEY_LOGIN = "login";
    protected static final String KEY_PASSWORD = "password";
    protected static final String KEY_PASSWORD_HINT = "passwordHint";
    protected static final String KEY_STATUS = "status";
    protected static final String KEY_SUPER_USER = "superUser";
    protected static final String KEY_USER_TYPE = "userType";
    protected static final String KEY_GROUP_ID = "groupId";

    private UserAccountManager(Context ctx) {
        super(ctx);
    }

    public static UserAccountManager getInstance(Context context) {
        if(instance == null) {
            synchronized (UserAccountManager.class) {
                // Checked again inside the lock so that concurrent first callers create only one
                // manager.
                if(instance == null)
                    instance = new UserAccountManager(context);
            }
        }
        return instance;
    }

    /**
     * Returns the account whose login and stored hash both match, or null when none does. The
     * returned object's password field holds the stored hash, not the password passed in.
     */
    public UserAccount findUserAccountByLogin(String login, String password) {
        open();

        // The query is distinct and only its first row is read. String.valueOf turns a null login
        // into the text "null", so a null login matches only an account whose login is literally
        // that text.
        Cursor c = myDataBase.query(true,
                "UserAccount",
                null,
                KEY_LOGIN + "=? AND " + KEY_PASSWORD + "=?",
                new String[] { String.valueOf(login), hashPassword(login, password) },
                null,
                null,
                null,
                null);

        if(c.getCount() != 0) {
            if(c.moveToFirst()) {
                UserAccount result = new UserAccount();
                result.setUserAccountId(c.getInt(c.getColumnIndex(KEY_ID)));
                result.setCompanyId(c.getInt(c.getColumnIndex(KEY_COMPANY_ID)));
                result.setCreatedDateYear(c.getInt(c.getColumnIndex(KEY_DATE_YEAR)));
                result.setCreatedDateMonth(c.getInt(c.getColumnIndex(KEY_DATE_MONTH)));
                result.setCreatedDateDay(c.getInt(c.getColumnIndex(KEY_DATE_DAY)));
                result.setCreatedDateHour(c.getInt(c.getColumnIndex(KEY_DATE_HOUR)));
                result.setCreatedDateMinutes(c.getInt(c.getColumnIndex(KEY_DATE_MINUTES)));
                result.setCreatedDateSeconds(c.getInt(c.getColumnIndex(KEY_DATE_SECONDS)));
                result.setFirstName(c.getString(c.getColumnIndex(KEY_FIRST_NAME)));
                result.setMiddleName(c.getString(c.getColumnIndex(KEY_MIDDLE_NAME)));
                result.setLastName(c.getString(c.getColumnIndex(KEY_LAST_NAME)));
                result.setLogin(c.getString(c.getColumnIndex(KEY_LOGIN)));
                result.setPassword(c.getString(c.getColumnIndex(KEY_PASSWORD)));
                result.setPasswordHint(c.getString(c.getColumnIndex(KEY_PASSWORD_HINT)));
                result.setStatus(c.getInt(c.getColumnIndex(KEY_STATUS)));
                result.setSuperUser(c.getInt(c.getColumnIndex(KEY_SUPER_USER)));
                result.setUserType(c.getInt(c.getColumnIndex(KEY_USER_TYPE)));
                result.setGroupId(c.getInt(c.getColumnIndex(KEY_GROUP_ID)));

                // Cursor and connection are closed by hand on each return path because no finally
                // block covers them.
                c.close();

                close();

                return result;
            }
        }
        c.close();

        close();

        return null;
    }

    /**
     * The password column holds this PBKDF2 hash (hex), salted with the login, never the password
     * itself.
     */
    private static String hashPassword(String login, String password) {
        // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key gives 32 bytes. The salt is
        // the UTF-8 bytes of the column name, a colon and the login; for example, login "alice"
        // gives salt "login:alice". Equal passwords under different logins therefore hash
        // differently. A null password is hashed as the text "null".
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
                    String.valueOf(password).toCharArray(), (KEY_LOGIN + ":" + login).getBytes(StandardCharsets.UTF_8),
                    10000, 256)).getEncoded();
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two lowercase hex digits, and a negative byte such as -1 gives
                // "ff", so 32 bytes always yield a 64-character string.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Raised when the algorithm is unavailable; it is unchecked, so it propagates out of
            // both the lookup and the insert.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each account is written in its own open/insert/close with no shared transaction, so accounts
     * stored before a failure stay stored. An empty vector does nothing.
     */
    public void addUserAccounts(Vector<UserAccount> userAccounts) {
        for(int i = 0; i < userAccounts.size(); i++) {
            ContentValues cv = new ContentValues();
            UserAccount userAccount = userAccounts.elementAt(i);

            cv.put(KEY_ID, userAccount.getUserAccountId());
            cv.put(KEY_COMPANY_ID, userAccount.getCompanyId());
            cv.put(KEY_DATE_DAY, userAccount.getCreatedDateDay());
            cv.put(KEY_DATE_HOUR, userAccount.getCreatedDateHour());
            cv.put(KEY_DATE_MINUTES, userAccount.getCreatedDateMinutes());
            cv.put(KEY_DATE_MONTH, userAccount.getCreatedDateMonth());
            cv.put(KEY_DATE_SECONDS, userAccount.getCreatedDateSeconds());
            cv.put(KEY_DATE_YEAR, userAccount.getCreatedDateYear());
            cv.put(KEY_FIRST_NAME, userAccount.getFirstName());
            cv.put(KEY_GROUP_ID, userAccount.getGroupId());
            cv.put(KEY_LAST_NAME, userAccount.getLastName());
            cv.put(KEY_LOGIN, userAccount.getLogin());
            cv.put(KEY_MIDDLE_NAME, userAccount.getMiddleName());
            // The hash is made with the account's own login, so a later findUserAccountByLogin
            // with the same login and plain password produces the identical string.
            cv.put(KEY_PASSWORD, hashPassword(userAccount.getLogin(), userAccount.getPassword()));
            cv.put(KEY_PASSWORD_HINT, userAccount.getPasswordHint());
            cv.put(KEY_STATUS, userAccount.getStatus());
            cv.put(KEY_SUPER_USER, userAccount.getSuperUser());
            cv.put(KEY_USER_TYPE, userAccount.getUserType());

            open();

            myDataBase.insert("UserAccount", null, cv);

            close();
        }
    }

}
