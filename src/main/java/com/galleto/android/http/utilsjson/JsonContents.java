/*
 * Holds a list of SystemTable rows, starting empty, that forms the Contents part of JsonResponse.
 */
package com.galleto.android.http.utilsjson;

import com.galleto.android.dbmodel.SystemTable;

import java.util.ArrayList;
import java.util.List;

public class JsonContents {
	public List<SystemTable> system = new ArrayList<SystemTable>();
	
	
}
