// Stand-in for the com.ab UI framework's AbRequestParams (the framework is not available): the parts
// of a multipart/form-data request.
package com.ab.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbRequestParams {

	Map<String, File> fileParams = new LinkedHashMap<String, File>();

	/** Adds a file part named name. */
	public void put(String name, File file) {
		fileParams.put(name, file);
	}
}
