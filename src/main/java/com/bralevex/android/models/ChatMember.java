/*
 * Chat participant that cannot be changed after creation: the constructor is package-private and
 * there are no setters, so outside code builds one through builder(). The builder collects id,
 * title and avatar URL in any order and passes them to the constructor in build(); fields left
 * unset arrive as 0 or null. equals() and hashCode() cover all three fields.
 */
package com.bralevex.android.models;

/**
 * Represents a single member of a chat
 */
public class ChatMember {
    private int id;
    private String title;
    private String avatarUrl;

    /**
     * Package-private, so code outside this package must use the builder.
     */
    ChatMember(final int id, final String title, final String avatarUrl) {
        this.id = id;
        this.title = title;
        this.avatarUrl = avatarUrl;
    }

    public static ChatMember.ChatMemberBuilder builder() {
        return new ChatMember.ChatMemberBuilder();
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ChatMember;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ChatMember)) return false;
        final ChatMember other = (ChatMember) o;
        if (!other.canEqual(this)) return false;
        if (this.getId() != other.getId()) return false;
        final String this$title = this.getTitle();
        final String other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title))
            return false;
        final String this$avatarUrl = this.getAvatarUrl();
        final String other$avatarUrl = other.getAvatarUrl();
        if (this$avatarUrl == null ? other$avatarUrl != null : !this$avatarUrl.equals(other$avatarUrl))
            return false;
        return true;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The int id is added directly instead of being hashed; a null title or avatar URL adds
        // 43.
        result = result * PRIME + this.getId();
        final String $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        final String $avatarUrl = this.getAvatarUrl();
        result = result * PRIME + ($avatarUrl == null ? 43 : $avatarUrl.hashCode());
        return result;
    }

    public String toString() {
        return "ChatMember(id=" + this.getId() + ", title=" + this.getTitle() + ", avatarUrl=" + this.getAvatarUrl() + ")";
    }

    /**
     * Each setter returns the same builder for chaining; build() can be called repeatedly and
     * yields a new ChatMember holding the current values each time.
     */
    public static class ChatMemberBuilder {
        private int id;
        private String title;
        private String avatarUrl;

        ChatMemberBuilder() {
        }

        public ChatMember.ChatMemberBuilder avatarUrl(final String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public ChatMember build() {
            return new ChatMember(this.id, this.title, this.avatarUrl);
        }

        public ChatMember.ChatMemberBuilder id(final int id) {
            this.id = id;
            return this;
        }

        public ChatMember.ChatMemberBuilder title(final String title) {
            this.title = title;
            return this;
        }

        public String toString() {
            return "ChatMember.ChatMemberBuilder(id=" + this.id + ", title=" + this.title + ", avatarUrl=" + this.avatarUrl + ")";
        }
    }
}
