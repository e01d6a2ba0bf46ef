/*
 * Mutable pair of an int result and a name, created through builder() or by code in this package
 * and changeable afterward through setResult() and setName(). The builder defaults result to 0 and
 * name to null when they are not set. equals() and hashCode() use both fields, so changing either
 * after the object is stored in a hash-based collection makes it unfindable there.
 */
package com.bralevex.android.models;

/**
 * result and name
 */
public class CheckSubscription {
    /**
     * Package-private fields, so code in this package can read and write them without the
     * accessors.
     */
    int result;
    String name;

    CheckSubscription(final int result, final String name) {
        this.result = result;
        this.name = name;
    }

    public static CheckSubscription.CheckSubscriptionBuilder builder() {
        return new CheckSubscription.CheckSubscriptionBuilder();
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CheckSubscription;
    }

    public String getName() {
        return this.name;
    }

    public int getResult() {
        return this.result;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CheckSubscription)) return false;
        final CheckSubscription other = (CheckSubscription) o;
        if (!other.canEqual(this)) return false;
        if (this.getResult() != other.getResult()) return false;
        final String this$name = this.getName();
        final String other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name))
            return false;
        return true;
    }

    public void setResult(final int result) {
        this.result = result;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Example: result 1 with a null name gives (1*59+1)*59+43 = 3583.
        result = result * PRIME + this.getResult();
        final String $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        return result;
    }

    public String toString() {
        return "CheckSubscription(result=" + this.getResult() + ", name=" + this.getName() + ")";
    }

    public static class CheckSubscriptionBuilder {
        private int result;
        private String name;

        CheckSubscriptionBuilder() {
        }

        /**
         * Each call makes a new object from the builder's current values; the builder itself is
         * left unchanged.
         */
        public CheckSubscription build() {
            return new CheckSubscription(this.result, this.name);
        }

        public CheckSubscription.CheckSubscriptionBuilder name(final String name) {
            this.name = name;
            return this;
        }

        public CheckSubscription.CheckSubscriptionBuilder result(final int result) {
            this.result = result;
            return this;
        }

        public String toString() {
            return "CheckSubscription.CheckSubscriptionBuilder(result=" + this.result + ", name=" + this.name + ")";
        }
    }
}
