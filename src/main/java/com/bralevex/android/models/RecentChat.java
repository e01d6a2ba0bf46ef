/*
 * Chat entry built via its Lombok builder, read through generated getters, and compared and
 * printed field by field.
 */
package com.bralevex.android.models;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@EqualsAndHashCode
@ToString
public class RecentChat {
    private int id;
    private String title;
    private String avatar;
    private String email;
    private String phone;
}
