/*
 * Runs the login screen under Robolectric with one stored account. It first checks that the raw
 * password column does not hold the plain password. It then types a wrong password and checks that
 * no screen opens and an alert appears, and finally types the right one and checks that the forms
 * screen opens with the account's company id.
 */
package com.galleto.formsxpress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.galleto.android.TestSupport;
import com.galleto.android.activity.R;
import com.galleto.android.db.AbttDBOpenHelper;
import com.galleto.formsxpress.database.UserAccountManager;
import com.galleto.formsxpress.databasemodel.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Vector;

/** A stored account logs in with its password, which the database does not hold as written. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void theRightPasswordOpensTheFormsAndTheStoredOneIsNotIt() {
		TestSupport.reset();
		UserAccount account = new UserAccount();
		account.setUserAccountId(3);
		account.setCompanyId(5);
		account.setLogin("ann");
		account.setPassword("pw1");
		Vector<UserAccount> accounts = new Vector<UserAccount>();
		accounts.add(account);
		// The account is stored through the manager rather than raw SQL, so any change it makes to
		// the password before writing is what the query below sees.
		UserAccountManager.getInstance(RuntimeEnvironment.getApplication()).addUserAccounts(accounts);
		Cursor c = AbttDBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).openDatabase()
				.rawQuery("SELECT password FROM UserAccount", null);
		c.moveToFirst();
		// This only shows that the plain text is absent, not how the stored value was produced.
		assertFalse(c.getString(0).contains("pw1"));
		c.close();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_edit)).setText("ann");
		((EditText) login.findViewById(R.id.password_edit)).setText("pw2");
		login.findViewById(R.id.login_button).performClick();
		// Both checks are needed: a failed login must start nothing and must still show the
		// failure message.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("Login failed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) login.findViewById(R.id.password_edit)).setText("pw1");
		login.findViewById(R.id.login_button).performClick();
		Intent forms = shadowOf(login).getNextStartedActivity();
		assertEquals(MainFormsXActivity.class.getName(), forms.getComponent().getClassName());
		// The 5 comes from the company id set on the account above; 0 is only the fallback used
		// when the extra is missing.
		assertEquals(5, forms.getIntExtra("companyId", 0));
	}
}
