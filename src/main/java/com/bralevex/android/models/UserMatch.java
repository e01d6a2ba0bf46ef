/*
 * Match entry built via its Lombok builder and read through generated getters; the highlighted and
 * verified flags take part in equality and toString.
 */
package com.bralevex.android.models;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@EqualsAndHashCode
@ToString
public class UserMatch {
    private int id;
    private String name;
    private List<String> avatarUrls;
    private boolean highlighted;
    private boolean verified;
}
