/*
 * Stand-in for androidx.core.content.FileProvider (the androidx artifact is not served by the
 * registries this build reaches). Own code with only what the app uses: getUriForFile builds a
 * content Uri for the authority, and the provider serves the file behind such a Uri.
 * Uris have the form content://<authority>/root/<absolute path>, matching the root-path entry
 * of res/xml/provider_paths.xml.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

public class FileProvider extends ContentProvider {

	private static final String ROOT = "root";

	public static Uri getUriForFile(Context context, String authority, File file) {
		// Takes any file; androidx throws IllegalArgumentException for files outside its
		// configured roots.
		return new Uri.Builder().scheme("content").authority(authority)
				.encodedPath("/" + ROOT + Uri.encode(file.getAbsolutePath(), "/")).build();
	}

	private static File fileOf(Uri uri) {
		String path = uri.getPath();
		return new File(path.substring(ROOT.length() + 1));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = fileOf(uri);
		// Projection ignored; androidx returns only the columns asked for.
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		cursor.addRow(new Object[] { file.getName(), file.length() });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String name = fileOf(uri).getName();
		int dot = name.lastIndexOf('.');
		String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
		return type != null ? type : "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return fileOf(uri).delete() ? 1 : 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}
}
