/*
 * Suggestion value that can be created only through the two factories below, because the
 * constructor is private.
 */
package com.bralevex.android.models;

import java.util.List;

import lombok.Getter;

@Getter
public class Suggestion {
	private boolean valid;
	private String title;
	private List<String> names;
	private String subtitle;
	private List<String> avatarUrls;
	private int count;

	private Suggestion() {
	}

	/**
	 * Marks the result valid and stores the given lists exactly as passed, without copying them.
	 */
	public static Suggestion of(String title, List<String> names, String subtitle, List<String> avatarUrls, int count) {
		Suggestion suggestion = new Suggestion();
		suggestion.valid = true;
		suggestion.title = title;
		suggestion.names = names;
		suggestion.subtitle = subtitle;
		suggestion.avatarUrls = avatarUrls;
		suggestion.count = count;
		return suggestion;
	}

	/**
	 * Leaves valid false, the strings and lists null, and count zero.
	 */
	public static Suggestion empty() {
		return new Suggestion();
	}
}
