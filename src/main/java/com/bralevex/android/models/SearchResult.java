/*
 * Search hit built via its Lombok builder; the generated getters, equality and toString cover the
 * id, the name and the avatar URL list.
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
public class SearchResult {
    private int id;
    private String name;
    private List<String> avatarUrls;
}
