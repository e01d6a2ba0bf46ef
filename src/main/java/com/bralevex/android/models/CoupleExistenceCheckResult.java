/*
 * Answer to whether the user belongs to a couple, with an optional couple name, fixed at
 * construction. Nothing ties the two together: a name can be present while coupled is false, or
 * missing while it is true. equals() and hashCode() cover both fields.
 */
package com.bralevex.android.models;

/**
 * Whether the user is coupled and the name of the person/couple if so
 */
public class CoupleExistenceCheckResult {
    private boolean coupled;
    private String coupleName;

    public CoupleExistenceCheckResult(boolean coupled, String coupleName) {
        this.coupled = coupled;
        this.coupleName = coupleName;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CoupleExistenceCheckResult;
    }

    public String getCoupleName() {
        return this.coupleName;
    }

    public boolean isCoupled() {
        return this.coupled;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CoupleExistenceCheckResult)) return false;
        final CoupleExistenceCheckResult other = (CoupleExistenceCheckResult) o;
        if (!other.canEqual(this)) return false;
        if (this.isCoupled() != other.isCoupled()) return false;
        final String this$coupleName = this.getCoupleName();
        final String other$coupleName = other.getCoupleName();
        if (this$coupleName == null ? other$coupleName != null : !this$coupleName.equals(other$coupleName))
            return false;
        return true;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // true adds 79 and false adds 97. Example: not coupled with a null name gives
        // (1*59+97)*59+43 = 9247.
        result = result * PRIME + (this.isCoupled() ? 79 : 97);
        final String $coupleName = this.getCoupleName();
        result = result * PRIME + ($coupleName == null ? 43 : $coupleName.hashCode());
        return result;
    }

    public String toString() {
        return "CoupleExistenceCheckResult(isCoupled=" + this.isCoupled() + ", coupleName=" + this.getCoupleName() + ")";
    }
}
