/*
 * Request body carrying one search string, set at construction and read only through its getter.
 */
package com.bralevex.android.network.retrofit.dto;

public class SearchMembersRequest {

	private String search;

	public SearchMembersRequest(String search) {
		this.search = search;
	}

	public String getSearch() {
		return search;
	}

}
