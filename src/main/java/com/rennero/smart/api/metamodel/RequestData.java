package com.rennero.smart.api.metamodel;

import java.util.List;
import java.util.Map;

/** The posted JSON object: header fields and lists of rows. */
public class RequestData {

	private final Map<String, Object> data;

	public RequestData(Map<String, Object> data) {
		this.data = data;
	}

	public Map<String, Object> getData() {
		return data;
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getList(String name) {
		// Null when the key is absent; a value that is not a list fails here with
		// ClassCastException.
		return (List<Map<String, Object>>) data.get(name);
	}
}
