/*
 * A key/value pair fixed at construction with no setters. The value is an untyped Object, so
 * readers must cast it to the type they expect.
 */
package com.daldalia.klinsurance.tools;

/**
 * 一个键值对：请求的表单参数，或跳转时的 Intent 参数
 */
public class HaitaoProperty {
	private String key;
	private Object value;

	public HaitaoProperty(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
