package com.galleto.android;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.galleto.android.db.AbttDBOpenHelper;
import com.galleto.android.db.ClockState;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Test helpers. The app keeps its Context, database helper and managers in static singletons;
 * Robolectric gives every test a fresh Application, so reset() drops those statics first.
 */
public final class TestSupport {

	private static List<String> appClasses;

	private TestSupport() {
	}

	/** Clears the app's static singletons and opens a fresh database the way the launcher does. */
	public static SQLiteDatabase reset() {
		try {
			for (String name : appClassNames()) {
				// Passing false skips static initializers, so scanning every app class does not
				// run their startup code.
				Class<?> c = Class.forName(name, false, TestSupport.class.getClassLoader());
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					Class<?> t = f.getType();
					// Only non-final statics are cleared: the class's own instance, any Context,
					// the database and its helper. Other statics keep their values across tests.
					if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (t == c || android.content.Context.class.isAssignableFrom(t)
							|| t == SQLiteDatabase.class || t == AbttDBOpenHelper.class)) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		android.content.Context app = RuntimeEnvironment.getApplication();
		// ClockState is rebuilt on the fresh Application, and the database name is stored before
		// the helper opens the file.
		ClockState.getInstance(app).setDBName("AbttDB.db");
		return AbttDBOpenHelper.getInstance(app, "AbttDB.db").openDatabase();
	}

	/** Inserts one row; pairs are column, value, column, value, ... Returns the row id. */
	public static long insert(SQLiteDatabase db, String table, Object... pairs) {
		ContentValues cv = new ContentValues();
		// pairs must have even length with String keys. An odd count throws
		// ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			String k = (String) pairs[i];
			if (v == null) cv.putNull(k);
			else if (v instanceof Integer) cv.put(k, (Integer) v);
			else if (v instanceof Long) cv.put(k, (Long) v);
			else if (v instanceof Double) cv.put(k, (Double) v);
			else if (v instanceof Boolean) cv.put(k, ((Boolean) v) ? 1 : 0);
			else cv.put(k, v.toString());
		}
		// A constraint failure throws SQLException here instead of returning -1.
		return db.insertOrThrow(table, null, cv);
	}

	/**
	 * The scan runs once per JVM. It needs target/classes relative to the working directory, so it
	 * must run from the project root after compiling.
	 */
	private static synchronized List<String> appClassNames() throws Exception {
		if (appClasses == null) {
			Path root = Paths.get("target", "classes");
			try (Stream<Path> s = Files.walk(root)) {
				appClasses = s.filter(p -> p.toString().endsWith(".class"))
						.map(p -> root.relativize(p).toString())
						.filter(n -> n.startsWith("com" + File.separator + "galleto"))
						.map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
						.filter(n -> !n.endsWith(".R") && !n.contains(".R$"))
						.collect(Collectors.toList());
			}
		}
		return appClasses;
	}
}
