/*
 * Serializable value holding a couple's id, title and image list, all fixed by the constructor
 * with no setters. The list is kept as the reference passed in, so the caller's later changes show
 * through getCoupleImageList(). Java serialization succeeds only if that list object is
 * serializable too. equals() and hashCode() compare the list element by element, in order.
 */
package com.bralevex.android.models;

import java.io.Serializable;
import java.util.List;

/**
 * Contains information about the couple
 */
public class Couple implements Serializable {
    private int id;
    private String title;
    private List<CoupleImage> coupleImageList;

    public Couple(int id, String title, List<CoupleImage> coupleImageList) {
        this.id = id;
        this.title = title;
        this.coupleImageList = coupleImageList;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof Couple;
    }

    public List<CoupleImage> getCoupleImageList() {
        return this.coupleImageList;
    }

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Couple)) return false;
        final Couple other = (Couple) o;
        if (!other.canEqual(this)) return false;
        // Ids are compared first; two couples with the same id but different titles or image lists
        // are still unequal.
        if (this.getId() != other.getId()) return false;
        final String this$title = this.getTitle();
        final String other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title))
            return false;
        final List<CoupleImage> this$coupleImageList = this.getCoupleImageList();
        final List<CoupleImage> other$coupleImageList = other.getCoupleImageList();
        if (this$coupleImageList == null ? other$coupleImageList != null : !this$coupleImageList.equals(other$coupleImageList))
            return false;
        return true;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getId();
        final String $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        final List<CoupleImage> $coupleImageList = this.getCoupleImageList();
        // A null list adds 43; a present list adds its content-based hash, so reordering the
        // images changes the result.
        result = result * PRIME + ($coupleImageList == null ? 43 : $coupleImageList.hashCode());
        return result;
    }

    public String toString() {
        return "Couple(id=" + this.getId() + ", title=" + this.getTitle() + ", coupleImageList=" + this.getCoupleImageList() + ")";
    }
}
