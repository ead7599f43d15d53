package com.galleto.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app under Robolectric the way Android does: the activity comes from the manifest's
 * MAIN/LAUNCHER intent filter, and every screen the app then starts by itself is followed. Prints
 * the visible texts of the screen it reaches and saves it as target/app-screen.png.
 * Not part of the test run (the name matches no surefire pattern); run it with
 *   mvn -B test -Dtest=AppLauncher [-Dapp.data=DIR]
 * DIR is a copy of the app's data folder (databases/AbttDB.db, shared_prefs/ with the preferences file);
 * without it the app starts as a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String data = System.getProperty("app.data", "");
		if (data.length() > 0) {
			if (!new File(data).isDirectory())
				throw new IllegalArgumentException("app.data is not a folder: " + data);
			// The data is copied before the launcher activity is built, so the app's first open of
			// AbttDB.db and its preferences already sees it.
			copyDir(new File(data, "databases"), app.getDatabasePath("AbttDB.db").getParentFile());
			copyDir(new File(data, "shared_prefs"), new File(app.getDataDir(), "shared_prefs"));
		}

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first matching activity is taken; if the manifest declares none, get(0) throws
		// IndexOutOfBoundsException.
		ActivityInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
		intent.setClassName(launcher.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity activity = start(intent);
		// At most 10 follow-up screens are walked, so screens that keep starting one another
		// cannot loop forever.
		for (int i = 0; i < 10; i++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			// An intent without a component cannot be turned into a class here, so it ends the
			// walk.
			if (next == null || next.getComponent() == null)
				break;
			activity = start(next);
		}
		// Runs work still posted to the main looper so the printed texts and screenshot show the
		// settled screen.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(root);
		// createBitmap throws if the decor view was never laid out and has a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "app-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			TextView t = (TextView) view;
			// The hint is used when the text is empty, so blank input fields still print their
			// label.
			CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (text != null && text.length() > 0)
				System.out.println("  " + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				printTexts(group.getChildAt(i));
		}
	}

	private static void copyDir(File from, File to) throws Exception {
		File[] files = from.listFiles();
		// listFiles returns null when the folder is missing, so an absent databases or
		// shared_prefs folder is skipped.
		if (files == null)
			return;
		to.mkdirs();
		// Only direct children are copied; for a subfolder Files.copy creates an empty folder
		// without its contents.
		for (File f : files)
			Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
