/*
 * Guest entry created only through its with-prefixed builder and never changed afterwards;
 * equality and hashing cover every field, including the avatar URL list.
 */
package com.bralevex.android.models;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@Builder(setterPrefix = "with")
@ToString()
public class EventGuest {

	private int id;
	private String name;
	private String suggestedName;
	private List<String> avatarUrls;
	private boolean highlighted;
	private int invitationStatus;
	private boolean alreadySuggested;
	private boolean reset;

}
