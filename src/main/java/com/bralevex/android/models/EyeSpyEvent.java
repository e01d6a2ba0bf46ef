/*
 * Id and type pair, set once through the all-arguments constructor and compared by both values.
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
public class EyeSpyEvent {

    private int id;
    private int type;

}
