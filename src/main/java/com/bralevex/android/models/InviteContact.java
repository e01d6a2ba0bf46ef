/*
 * Name and phone pair for a contact, set once and compared by both fields.
 */
package com.bralevex.android.models;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class InviteContact {
    private String name;
    private String phone;
}
