// Stand-in for the app's server (not the app's own code): the in-memory data the stub server
// answers from (members, tokens, codes, photos, chats, events, invitations...), for tests and
// local runs. Everything is guarded by synchronizing on the Store instance.
package com.bralevex.stub;

import com.fasterxml.jackson.databind.JsonNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store {

    /** An uploaded image: member photo (flag = avatar), couple photo (flag = main) or event image. */
    public static class Photo {
        public int id;
        public int ownerId;
        public byte[] bytes;
        public String contentType;
        public boolean flag;
    }

    /** A code the server "sent" by mail or SMS. type: registration, forgotpassword, couple. */
    public static class Sent {
        public final String to;
        public final String type;
        public final int code;

        Sent(String to, String type, int code) {
            this.to = to;
            this.type = type;
            this.code = code;
        }

        @Override
        public String toString() {
            return "Sent(" + to + ", " + type + ", " + code + ")";
        }
    }

    public static class Message {
        public int id;
        public int chatId;
        public int senderId;
        public String text;
        public long createdAt;
    }

    public static class Chat {
        public int id;
        public final List<Integer> members = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();
        public final Map<Integer, Integer> unread = new HashMap<>();
        public final Set<Integer> highlighted = new LinkedHashSet<>();
        public boolean active = true;
        public long createdAt;

        public long lastActivity() {
            return messages.isEmpty() ? createdAt : messages.get(messages.size() - 1).createdAt;
        }
    }

    /** A member's place on an event's guest list. status: 0 no answer, 1 will come, 2 not sure, 3 can't come. */
    public static class Invitation {
        public int memberId;
        public int status;
        public boolean updatedByHost;
        public boolean reset;
        public boolean highlighted = true;
        public Integer suggestedBy;
    }

    public static class Event {
        public int id;
        public int ownerId;
        public String title;
        public int capacity;
        public double lat;
        public double lon;
        public int beverages;
        public Photo photo;
        public String about;
        /** Epoch seconds. */
        public long date;
        public long createdAt;
        public long updatedAt;
        public final Map<Integer, Invitation> guests = new LinkedHashMap<>();
        /** Suggested member id -> id of the guest who suggested them. */
        public final Map<Integer, Integer> suggestions = new LinkedHashMap<>();
    }

    public static class CoupleInvite {
        /** What couple/check-invitation gives the invited member as "code"; the secret code goes by mail or SMS. */
        public int id;
        public int code;
        public int inviterId;
        /** Email or phone of the invited partner. */
        public String value;
        public String type;
    }

    public final Map<Integer, Member> members = new LinkedHashMap<>();
    /** Auth token -> member id, oldest first. */
    public final Map<String, Integer> tokens = new LinkedHashMap<>();
    /** Pending codes by "email:x" / "phone:x" key (see codeKey), with the purpose they were sent for. */
    public final Map<String, Sent> codes = new HashMap<>();
    public final List<Sent> outbox = new CopyOnWriteArrayList<>();
    public final Map<Integer, Photo> photos = new HashMap<>();
    public final Map<Integer, Chat> chats = new LinkedHashMap<>();
    /** Messages of each member's chat with the service (chat id -1 in the app). */
    public final Map<Integer, List<Message>> adminChats = new HashMap<>();
    public final Map<Integer, Event> events = new LinkedHashMap<>();
    public final List<CoupleInvite> coupleInvites = new ArrayList<>();
    /** What the app posted without the server acting on it further: contact-us, reports, invites, payments. */
    public final List<JsonNode> received = new CopyOnWriteArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private int seq = 1;

    public synchronized int nextId() {
        return seq++;
    }

    public synchronized Member addMember(String email, String phone, String password, String name) {
        Member m = new Member();
        m.id = nextId();
        m.email = email;
        m.phone = phone;
        m.password = password;
        m.name = name;
        members.put(m.id, m);
        return m;
    }

    /** Active or deleted member with this email (case-insensitive) or phone; active ones first. */
    public synchronized Member find(String email, String phone) {
        Member deleted = null;
        for (Member m : members.values()) {
            boolean hit = (email != null && m.email != null && m.email.equalsIgnoreCase(email.trim()))
                    || (phone != null && m.phone != null && m.phone.equals(phone.trim()));
            if (hit) {
                if (!m.deleted) return m;
                deleted = m;
            }
        }
        return deleted;
    }

    public synchronized Member active(int id) {
        Member m = members.get(id);
        return m == null || m.deleted ? null : m;
    }

    public synchronized String issueToken(int memberId) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        tokens.put(s.toString(), memberId);
        return s.toString();
    }

    /** The newest token issued to the member, or null. */
    public synchronized String tokenOf(int memberId) {
        String last = null;
        for (Map.Entry<String, Integer> e : tokens.entrySet()) {
            if (e.getValue() == memberId) last = e.getKey();
        }
        return last;
    }

    public synchronized Member byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : active(id);
    }

    public synchronized void revokeTokens(int memberId) {
        tokens.values().removeIf(v -> v == memberId);
    }

    /** Six digits, so the app's int code keeps them all. */
    public synchronized int newCode() {
        return 100000 + random.nextInt(900000);
    }

    public static String codeKey(String kind, String identity) {
        return kind + ":" + (identity == null ? "" : identity.trim().toLowerCase(Locale.US));
    }

    public synchronized Photo addPhoto(int ownerId, byte[] bytes, String contentType) {
        Photo p = new Photo();
        p.id = nextId();
        p.ownerId = ownerId;
        p.bytes = bytes;
        p.contentType = contentType != null ? contentType : "image/jpeg";
        photos.put(p.id, p);
        return p;
    }

    public synchronized Chat chatBetween(int a, int b) {
        for (Chat c : chats.values()) {
            if (c.members.contains(a) && c.members.contains(b)) return c;
        }
        return null;
    }

    public synchronized Chat newChat(int a, int b) {
        Chat c = new Chat();
        c.id = nextId();
        c.members.add(a);
        c.members.add(b);
        c.highlighted.add(a);
        c.highlighted.add(b);
        c.createdAt = System.currentTimeMillis();
        chats.put(c.id, c);
        return c;
    }

    public synchronized boolean matched(Member a, Member b) {
        return a != null && b != null && !a.deleted && !b.deleted
                && a.likes.contains(b.id) && b.likes.contains(a.id)
                && !a.blocked.contains(b.id) && !b.blocked.contains(a.id);
    }
}
