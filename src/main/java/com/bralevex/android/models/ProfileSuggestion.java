package com.bralevex.android.models;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Constructor order is id, title, name; swapping the two Strings still compiles.
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class ProfileSuggestion {
    private int id;
    private String title;
    private String name;

    // Printed under the name "Suggestion", not the class name
    @Override
    public String toString() {
        return "Suggestion(id=" + getId() + ", title=" + getTitle() + ", name=" + getName() + ")";
    }
}
