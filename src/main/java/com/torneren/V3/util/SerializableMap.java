/*
 * Serializable wrapper that holds a string-keyed map behind a getter and setter.
 */
package com.torneren.V3.util;

import java.io.Serializable;
import java.util.Map;

public class SerializableMap<T> implements Serializable{
	private Map<String, T> map;

	public Map<String, T> getMap() {
		return map;
	}

	public void setMap(Map<String, T> map) {
		this.map = map;
	}
}
