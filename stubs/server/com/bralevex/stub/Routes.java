// Stand-in for the app's server (the real one is not available), for tests and local runs: the
// REST routes the app calls (network/retrofit/RetrofitApiIface) and the JSON they answer, shaped
// after the app's dto classes, computed from the in-memory Store.
package com.bralevex.stub;

import com.bralevex.stub.StubServer.Fail;
import com.bralevex.stub.StubServer.Part;
import com.bralevex.stub.StubServer.Req;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's REST calls from the in-memory Store and returns JSON built with Jackson.
 * register() pairs each method and path with a handler; each "{}" in a path becomes a capture
 * group, and routes are tried in the order they were added. dispatch() first checks the path, so a
 * known path with the wrong method gives 405 and an unknown one gives 404. It then decodes the
 * captured parameters, looks up the caller by token (401 on routes that need login) and runs the
 * handler while holding the Store lock. The handler's return value becomes the data, and errors
 * are thrown as Fail with an HTTP status. Handlers change Member and Store state, and most changes
 * also push socket events through server.emitTo, such as counters.update after a like, match,
 * invitation or couple change.
 */
class Routes {

    static final String EMPTY_IMAGE = "empty_image.png";
    private static final String SERVICE_NAME = "Bralevex";
    private static final long DAY = 24L * 3600 * 1000;
    /** Products payment/google accepts, with their length in days (ids as UpgradeActivity queries them). */
    private static final Map<String, Integer> PLANS = new HashMap<>();
    private static final List<String> PLAN_ORDER = Arrays.asList(
            "bralevex_black_monthly", "bralevex_black_half_yearly", "bralevex_black_annually");

    static {
        PLANS.put("bralevex_black_monthly", 30);
        PLANS.put("bralevex_black_half_yearly", 182);
        PLANS.put("bralevex_black_annually", 365);
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, Pattern pattern, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final StubServer server;
    private final Store s;
    private final ObjectMapper M;
    private final List<Route> routes = new ArrayList<>();

    Routes(StubServer server) {
        this.server = server;
        this.s = server.store;
        this.M = server.mapper;
        register();
    }

    private void on(String method, String path, boolean auth, Handler h) {
        routes.add(new Route(method, Pattern.compile(path.replace("{}", "([^/]+)")), auth, h));
    }

    /** Runs the matching route under the store lock; its return value becomes the envelope's data. */
    Object dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            for (int i = 1; i <= m.groupCount(); i++) r.params.add(StubServer.decode(m.group(i)));
            synchronized (s) {
                r.me = s.byToken(r.token);
                if (route.auth && r.me == null) {
                    throw new Fail(401, r.token == null ? "Authentication required" : "Invalid or expired auth token");
                }
                return route.handler.handle(r);
            }
        }
        throw pathKnown ? new Fail(405, "Method not allowed") : new Fail(404, "Not found");
    }

    private void register() {
        final boolean open = false;
        final boolean auth = true;

        // ---- login, registration, restore ----
        on("POST", "login", open, r -> login(s.find(required(r.str("email"), "Email"), null), r.str("password")));
        on("POST", "auth/phone/login", open, r -> login(s.find(null, required(r.str("phone"), "Phone")), r.str("password")));
        on("POST", "facebook-login", open, r -> facebookLogin(r));
        on("POST", "logout", auth, r -> {
            s.tokens.remove(r.token);
            return null;
        });
        on("POST", "manage/code_generate", open, r -> generateCode("email", r.str("email"), r.str("type")));
        on("POST", "auth/phone/code_generate", open, r -> generateCode("phone", r.str("phone"), r.str("type")));
        on("POST", "manage/code_validate", open, r -> {
            checkCode("email", r.str("email"), r.integer("code"));
            return null;
        });
        on("POST", "auth/phone/code_validate", open, r -> {
            checkCode("phone", r.str("phone"), r.integer("code"));
            return null;
        });
        on("POST", "manage/code_finish", open, r -> finishCode("email", r.str("email"), r));
        on("POST", "auth/phone/code_finish", open, r -> finishCode("phone", r.str("phone"), r));
        on("POST", "manage/check_if_was_deleted", open, r -> checkIfDeleted(r));
        on("POST", "manage/restore_member", open, r -> restore(r));
        on("POST", "member/change-password", auth, r -> changePassword(r));
        on("POST", "member/delete", auth, r -> {
            deleteMember(r.me);
            return null;
        });

        // ---- own profile ----
        on("GET", "member", auth, r -> o("profile", profile(r.me, r.me), "poke_available", r.me.premium(),
                "profileIsFilled", r.me.filled, "canMakePurchases", r.me.canMakePurchases,
                "hasConflictingSubscriptions", conflicting(r.me)));
        on("POST", "member", auth, r -> updateProfile(r));
        on("GET", "members", auth, r -> profiles(r.me, r.me));
        on("GET", "members/{}", auth, r -> {
            Member t = found(r.me, r.param(0));
            r.me.newMatches.remove(t.id);
            return profiles(t, r.me);
        });
        on("POST", "member/photo", auth, r -> o("image", image(addPhoto(r, r.me.photos), "is_avatar")));
        on("DELETE", "member/photo/{}", auth, r -> {
            removePhoto(r.me.photos, r.param(0));
            return null;
        });
        on("POST", "member/avatar/{}", auth, r -> {
            flagPhoto(r.me.photos, r.param(0));
            return null;
        });
        on("POST", "member/location", auth, r -> {
            r.me.lat = number(r, "lat");
            r.me.lon = number(r, "lon");
            return null;
        });
        on("GET", "member-features", auth, r -> features(r.me));
        on("POST", "payment/google", auth, r -> payment(r));
        on("GET", "settings", auth, r -> settings(r.me));
        on("POST", "settings", auth, r -> changeSettings(r));
        on("POST", "settings/only-verified", auth, r -> {
            r.me.showOnlyVerified = !r.me.showOnlyVerified;
            return null;
        });
        on("POST", "android-push/subscribe", auth, r -> {
            r.me.deviceToken = required(r.str("device_token"), "device_token");
            return null;
        });
        on("DELETE", "android-push/subscribe", auth, r -> {
            r.me.deviceToken = null;
            return null;
        });
        on("POST", "manage/contact-us", open, r -> {
            required(r.str("message"), "Message");
            record("contact-us", r);
            return null;
        });
        on("POST", "report/user", auth, r -> {
            Member t = found(r.me, intRequired(r, "reported_id"));
            record("report-user", r);
            if (r.bool("block")) block(r.me, t);
            return null;
        });
        on("POST", "report/event", auth, r -> {
            if (!s.events.containsKey(intRequired(r, "reported_id"))) throw new Fail(404, "Event not found");
            record("report-event", r);
            return null;
        });
        on("POST", "invite-friend/phone", auth, r -> inviteFriends(r, "invite-phone"));
        on("POST", "invite-friend/phone-anonymous", auth, r -> inviteFriends(r, "invite-phone-anonymous"));
        on("POST", "invite-friend/email", auth, r -> {
            required(r.str("email"), "Email");
            record("invite-email", r);
            return null;
        });

        // ---- browsing and matches ----
        on("GET", "browse", auth, r -> browse(r.me));
        on("POST", "browse/like/{}", auth, r -> likeRoute(r, false));
        on("POST", "poke/{}", auth, r -> likeRoute(r, true));
        on("POST", "browse/dislike/{}", auth, r -> {
            Member t = likeable(r.me, r.param(0));
            r.me.dislikes.add(t.id);
            r.me.likes.remove(t.id);
            return null;
        });
        on("POST", "browse/rewind", auth, r -> {
            premiumOnly(r.me, "Rewind");
            int id = intRequired(r, "id");
            r.me.likes.remove(id);
            r.me.dislikes.remove(id);
            r.me.pokes.remove(id);
            return null;
        });
        on("POST", "browse/drop-dislikes", auth, r -> {
            r.me.dislikes.clear();
            return null;
        });
        on("GET", "my-matches", auth, r -> o("matches", matchList(r.me, false)));
        on("GET", "my-matches/unverified", auth, r -> o("matches", matchList(r.me, true)));
        on("GET", "my-matches/count", auth, r -> o("count", matchesOf(r.me).size()));
        on("GET", "spy-eye", auth, r -> {
            premiumOnly(r.me, "Eye spy");
            return o("spy_eye", spyEyeList(r.me));
        });
        on("GET", "spy-eye/count", auth, r -> o("count", spyEye(r.me).size()));
        on("GET", "member-counters", auth, r -> o("counters", counters(r.me)));
        on("POST", "members/verify", auth, r -> {
            if (!r.me.verified) throw new Fail(403, "Only verified members can verify");
            for (int id : r.ints("ids")) {
                Member t = found(r.me, id);
                if (!s.matched(r.me, t)) throw new Fail(403, "You can verify only your matches");
                r.me.verifiedIds.add(t.id);
                t.verified = true;
            }
            return null;
        });
        on("POST", "search-members", auth, r -> search(r));
        on("POST", "member/{}/un-match", auth, r -> {
            unmatch(r.me, found(r.me, r.param(0)), "true".equals(r.q("show")));
            return null;
        });
        on("POST", "member/{}/block", auth, r -> {
            block(r.me, found(r.me, r.param(0)));
            return null;
        });
        on("GET", "members/{}/chat", auth, r -> o("chat_id", chatId(r.me, found(r.me, r.param(0)))));

        // ---- couple ----
        on("GET", "couple/check-invitation", auth, r -> checkInvitation(r.me));
        on("GET", "couple/check/{}", auth, r -> {
            Member t = s.find(r.params.get(0), r.params.get(0));
            boolean exists = t != null && !t.deleted;
            return o("has_couple", exists && t.partnerId != null, "name", exists ? t.name : null);
        });
        on("POST", "couple/code_create", auth, r -> createCoupleCode(r));
        on("POST", "couple/code_validate", auth, r -> acceptCouple(r));
        on("POST", "couple/decline", auth, r -> {
            Integer code = r.integer("code");
            Store.CoupleInvite inv = invitationFor(r.me, code, true);
            if (inv == null) throw new Fail(422, "No such couple invitation");
            s.coupleInvites.remove(inv);
            return null;
        });
        on("DELETE", "couple", auth, r -> {
            if (partner(r.me) == null) throw new Fail(422, "You are not in a couple");
            breakCouple(r.me);
            return null;
        });
        on("GET", "couple/check-subscriptions", auth, r -> checkSubscriptions(r.me));
        on("POST", "create-member-and-set-couple", auth, r -> createPartner(r));
        on("POST", "couple/photo", auth, r -> {
            if (partner(r.me) == null) throw new Fail(422, "You are not in a couple");
            addPhoto(r, r.me.coupleImages);
            return null;
        });
        on("DELETE", "couple/photo/{}", auth, r -> {
            removePhoto(r.me.coupleImages, r.param(0));
            return null;
        });
        on("POST", "couple/photo/{}/set-main", auth, r -> {
            flagPhoto(r.me.coupleImages, r.param(0));
            return null;
        });
        on("GET", "get-members-interlocutors", auth, r -> interlocutors(r.me));

        // ---- chat ----
        on("GET", "chat", auth, r -> chats(r.me));
        on("GET", "chat/unread-count", auth, r -> {
            int n = 0;
            for (Store.Chat c : s.chats.values()) {
                if (c.members.contains(r.me.id)) n += c.unread.getOrDefault(r.me.id, 0);
            }
            return o("count", n);
        });
        on("GET", "chat/{}", auth, r -> o("messages", page(messagesOf(r), null, null, 25)));
        on("GET", "chat/{}/chat-messages", auth, r ->
                o("messages", page(messagesOf(r), r.q("direction"), r.q("date"), r.qInt("limit", 25))));
        on("GET", "admin-chat", auth, r -> o("messages", page(adminChat(r.me), r.q("direction"), r.q("date"), r.qInt("limit", 25))));
        on("POST", "chat/{}", auth, r -> sendMessage(r));
        on("GET", "chat/{}/chat-members", auth, r -> chatMembers(r));
        on("POST", "chat/{}/drop-unread", auth, r -> {
            if (r.param(0) != -1) {
                Store.Chat c = chatFor(r);
                c.unread.put(r.me.id, 0);
                c.highlighted.remove(r.me.id);
            }
            return null;
        });
        on("DELETE", "chat/{}", auth, r -> {
            Store.Chat c = chatFor(r);
            s.chats.remove(c.id);
            for (int id : c.members) {
                if (id != r.me.id) server.emitTo(id, "chat.deleted", c.id);
            }
            return null;
        });
        on("POST", "chat/{}/un-match", auth, r -> {
            Store.Chat c = chatFor(r);
            for (int id : new ArrayList<>(c.members)) {
                if (id != r.me.id && s.members.get(id) != null) unmatch(r.me, s.members.get(id), "true".equals(r.q("show")));
            }
            return null;
        });

        // ---- events and invitations (literal paths before event/{}) ----
        on("POST", "event", auth, r -> {
            Store.Event e = new Store.Event();
            e.id = s.nextId();
            e.ownerId = r.me.id;
            e.createdAt = System.currentTimeMillis();
            fillEvent(e, r);
            s.events.put(e.id, e);
            return o("event", eventJson(e, r.me));
        });
        on("GET", "event", auth, r -> o("events", hostedEvents(r.me, false, 0, Integer.MAX_VALUE)));
        on("GET", "event/past", auth, r -> o("events", hostedEvents(r.me, true, r.qInt("offset", 0), r.qInt("limit", 25))));
        on("GET", "event/{}", auth, r -> {
            Store.Event e = eventFor(r, false);
            Store.Invitation inv = e.guests.get(r.me.id);
            if (inv != null) inv.highlighted = false;
            return o("event", eventJson(e, r.me));
        });
        on("POST", "event/{}", auth, r -> editEvent(r));
        on("DELETE", "event/{}", auth, r -> {
            Store.Event e = eventFor(r, true);
            s.events.remove(e.id);
            for (int id : e.guests.keySet()) pushCounters(s.active(id));
            return null;
        });
        on("GET", "event/{}/participants-list", auth, r -> o("members", guests(eventFor(r, false), 1, 2)));
        on("GET", "event/{}/invited-list", auth, r -> o("members", guests(eventFor(r, false), 0)));
        on("GET", "event/{}/guests", auth, r -> o("members", guests(eventFor(r, false), 0, 1, 2, 3)));
        on("GET", "event/{}/suggested-list", auth, r -> o("members", suggested(eventFor(r, true))));
        on("GET", "event/{}/members-for-invite", auth, r -> o("members", candidates(eventFor(r, true), r.me)));
        on("GET", "event/{}/members-for-suggest", auth, r -> o("members", candidates(eventFor(r, false), r.me)));
        on("POST", "event/{}/invite", auth, r -> {
            Store.Event e = eventFor(r, true);
            for (int id : r.ints("ids")) invite(e, found(r.me, id), null);
            return null;
        });
        on("POST", "event/{}/suggest", auth, r -> {
            Store.Event e = eventFor(r, false);
            if (isHost(e, r.me)) throw new Fail(403, "The host invites, guests suggest");
            for (int id : r.ints("ids")) {
                Member m = found(r.me, id);
                if (!e.guests.containsKey(m.id) && !isHost(e, m)) e.suggestions.put(m.id, r.me.id);
            }
            pushCounters(s.active(e.ownerId));
            return null;
        });
        on("POST", "event/{}/accept/{}", auth, r -> {
            Store.Event e = eventFor(r, true);
            Integer by = e.suggestions.remove(r.param(1));
            if (by == null) throw new Fail(404, "No such suggestion");
            invite(e, found(r.me, r.param(1)), by);
            return null;
        });
        on("POST", "event/{}/decline/{}", auth, r -> {
            Store.Event e = eventFor(r, true);
            if (e.suggestions.remove(r.param(1)) == null) throw new Fail(404, "No such suggestion");
            pushCounters(r.me);
            return null;
        });
        on("POST", "event-reset/accept", auth, r -> {
            resetGuest(r).reset = false;
            return null;
        });
        on("POST", "event-reset/decline", auth, r -> {
            Store.Invitation inv = resetGuest(r);
            s.events.get(intRequired(r, "event_id")).guests.remove(inv.memberId);
            pushCounters(s.active(inv.memberId));
            return null;
        });
        on("GET", "invitation/pending", auth, r -> o("pending", invitations(r.me, false, 0, Integer.MAX_VALUE, 0)));
        on("GET", "invitation/accepted", auth, r -> o("accepted", invitations(r.me, false, 0, Integer.MAX_VALUE, 1, 2, 3)));
        on("GET", "invitation/accepted-past", auth, r ->
                o("accepted", invitations(r.me, true, r.qInt("offset", 0), r.qInt("limit", 25), 1, 2)));
        on("POST", "invitation/{}/set-status", auth, r -> answerInvitation(r));
        on("POST", "invitation/{}/change-status", auth, r -> answerInvitation(r));
    }

    // ================= auth and registration =================

    private ObjectNode loginData(Member m) {
        return o("authToken", s.issueToken(m.id), "profile", profile(m, m), "profileIsFilled", m.filled);
    }

    private Object login(Member m, String password) {
        if (m == null || m.deleted || m.password == null || !m.password.equals(password)) {
            throw new Fail(422, "Invalid email/phone or password");
        }
        if (m.disabled) throw new Fail(403, "This account is disabled");
        return loginData(m);
    }

    private Object facebookLogin(Req r) {
        String token = required(r.str("facebookToken"), "facebookToken");
        Member m = null;
        for (Member x : s.members.values()) {
            if (!x.deleted && token.equals(x.facebookToken)) m = x;
        }
        if (m == null) {
            m = s.addMember(null, null, null, null);
            m.facebookToken = token;
        }
        if (m.disabled) throw new Fail(403, "This account is disabled");
        return loginData(m);
    }

    private Member byIdentity(String kind, String identity) {
        return "email".equals(kind) ? s.find(identity, null) : s.find(null, identity);
    }

    private Object generateCode(String kind, String identity, String type) {
        required(identity, kind);
        Member m = byIdentity(kind, identity);
        boolean active = m != null && !m.deleted;
        if ("forgotpassword".equals(type)) {
            if (!active) throw new Fail(422, "No account with this " + kind);
        } else if ("registration".equals(type)) {
            if (active) throw new Fail(422, "This " + kind + " is already registered");
        } else {
            throw new Fail(422, "Unknown code type");
        }
        Store.Sent sent = new Store.Sent(identity.trim(), type, s.newCode());
        s.codes.put(Store.codeKey(kind, identity), sent);
        s.outbox.add(sent);
        return null;
    }

    private Store.Sent checkCode(String kind, String identity, Integer code) {
        Store.Sent sent = s.codes.get(Store.codeKey(kind, identity));
        if (sent == null || code == null || sent.code != code) throw new Fail(422, "Wrong code");
        return sent;
    }

    private Object finishCode(String kind, String identity, Req r) {
        Store.Sent sent = checkCode(kind, identity, r.integer("code"));
        String password = required(r.str("password"), "Password");
        Member m = byIdentity(kind, identity);
        if ("forgotpassword".equals(sent.type)) {
            if (m == null || m.deleted) throw new Fail(422, "No account with this " + kind);
            m.password = password;
        } else {
            if (m != null && !m.deleted) throw new Fail(422, "This " + kind + " is already registered");
            m = "email".equals(kind) ? s.addMember(identity.trim(), null, password, null)
                    : s.addMember(null, identity.trim(), password, null);
        }
        s.codes.remove(Store.codeKey(kind, identity));
        return loginData(m);
    }

    private Object checkIfDeleted(Req r) {
        String email = r.str("email");
        String phone = r.str("phone");
        String fb = r.str("facebookToken");
        Member hit = null;
        for (Member m : s.members.values()) {
            boolean same = (email != null && email.trim().equalsIgnoreCase(m.email))
                    || (phone != null && phone.trim().equals(m.phone))
                    || (fb != null && fb.equals(m.facebookToken));
            if (same && !m.deleted) return o("account", null);
            if (same) hit = m;
        }
        return o("account", hit == null ? null : o("id", hit.id));
    }

    private Object restore(Req r) {
        Member m = s.members.get(intRequired(r, "id"));
        if (m == null || !m.deleted) throw new Fail(422, "There is no deleted account to restore");
        if (!r.bool("fb_auth")) {
            String identity = required(r.str("identity"), "identity");
            String kind = identity.contains("@") ? "email" : "phone";
            if (!identity.trim().equalsIgnoreCase("email".equals(kind) ? m.email : m.phone)) {
                throw new Fail(422, "This account belongs to another " + kind);
            }
            checkCode(kind, identity, r.integer("code"));
            s.codes.remove(Store.codeKey(kind, identity));
            if (r.str("new_password") != null) m.password = r.str("new_password");
        }
        m.deleted = false;
        return o("authToken", s.issueToken(m.id));
    }

    private Object changePassword(Req r) {
        String old = r.str("old_password");
        String fresh = required(r.str("new_password"), "New password");
        String repeat = r.str("repeat_password");
        if (old == null || !old.equals(r.me.password)) throw new Fail(422, "Wrong current password");
        if (repeat != null && !repeat.equals(fresh)) throw new Fail(422, "Passwords do not match");
        r.me.password = fresh;
        return null;
    }

    private void deleteMember(Member me) {
        if (partner(me) != null) breakCouple(me);
        me.deleted = true;
        s.revokeTokens(me.id);
        for (Store.Chat c : s.chats.values()) {
            if (!c.members.contains(me.id)) continue;
            c.active = false;
            for (int id : c.members) {
                if (id != me.id) server.emitTo(id, "chat.reload");
            }
        }
    }

    // ================= profile =================

    private Object updateProfile(Req r) {
        Member me = r.me;
        JsonNode j = r.json();
        if (has(j, "name")) me.name = j.get("name").asText();
        if (has(j, "birthdate")) {
            String day = j.get("birthdate").asText();
            if (Member.parseDay(day) == null) throw new Fail(422, "birthdate must be yyyy-MM-dd");
            me.birthdate = day.substring(0, 10);
        }
        if (has(j, "sex")) me.sex = j.get("sex").asInt();
        if (has(j, "lifestyle")) me.lifestyle = j.get("lifestyle").asInt();
        if (has(j, "about_me")) me.about = j.get("about_me").asText();
        if (has(j, "interests")) me.interests = r.ints("interests");
        if (has(j, "couple_description")) {
            me.coupleDescription = j.get("couple_description").asText();
            Member p = partner(me);
            if (p != null) p.coupleDescription = me.coupleDescription;
        }
        me.filled = me.name != null && !me.name.trim().isEmpty() && me.birthdate != null && me.sex > 0;
        return null;
    }

    private Store.Photo addPhoto(Req r, List<Store.Photo> into) {
        Part p = r.part("photo");
        if (p == null || p.data.length == 0) throw new Fail(422, "No photo was sent");
        Store.Photo photo = s.addPhoto(r.me.id, p.data, p.contentType);
        photo.flag = true;
        for (Store.Photo x : into) {
            if (x.flag) photo.flag = false;
        }
        into.add(photo);
        return photo;
    }

    private Store.Photo photoIn(List<Store.Photo> list, int id) {
        for (Store.Photo p : list) {
            if (p.id == id) return p;
        }
        throw new Fail(404, "Image not found");
    }

    private void removePhoto(List<Store.Photo> list, int id) {
        Store.Photo p = photoIn(list, id);
        list.remove(p);
        s.photos.remove(p.id);
        if (p.flag && !list.isEmpty()) list.get(0).flag = true;
    }

    private void flagPhoto(List<Store.Photo> list, int id) {
        Store.Photo p = photoIn(list, id);
        for (Store.Photo x : list) x.flag = x == p;
    }

    private Object payment(Req r) {
        String product = r.str("product_id");
        Integer days = product == null ? null : PLANS.get(product);
        if (days == null) throw new Fail(422, "Unknown product");
        required(r.str("receipt_data"), "receipt_data");
        record("payment", r);
        r.me.plan = product;
        r.me.planExpiresAt = System.currentTimeMillis() + days * DAY;
        r.me.trialAvailable = false;
        server.emitTo(r.me.id, "premium.add");
        return null;
    }

    private Object changeSettings(Req r) {
        Member me = r.me;
        JsonNode j = r.json();
        if (has(j, "distance")) me.distance = j.get("distance").asInt();
        if (has(j, "min_age_limit")) me.minAgeLimit = j.get("min_age_limit").asInt();
        if (has(j, "max_age_limit")) me.maxAgeLimit = j.get("max_age_limit").asInt();
        if (has(j, "all_range")) me.allAgeRange = j.get("all_range").asBoolean();
        if (has(j, "interests")) me.settingsInterests = r.ints("interests");
        if (has(j, "metrics")) me.metrics = j.get("metrics").asText();
        if (has(j, "show_only_verified")) me.showOnlyVerified = j.get("show_only_verified").asBoolean();
        return null;
    }

    /**
     * Each invitation is an SMS: a number holding anything but digits (after one leading "+") cannot
     * be sent to (400); one of the wrong length fails validation, named by its index (422).
     */
    private Object inviteFriends(Req r, String kind) {
        JsonNode list = r.json().get("invitations");
        if (list == null || !list.isArray() || list.size() == 0) throw new Fail(422, "No invitations");
        ObjectNode fields = M.createObjectNode();
        for (int i = 0; i < list.size(); i++) {
            String phone = list.get(i).path("phone").asText("");
            if (!phone.matches("\\+?[0-9]*")) throw new Fail(400, "The phone number is not valid");
            int digits = phone.replace("+", "").length();
            if (digits < 10 || digits > 15) {
                fields.putArray("invitations." + i + ".phone").add("The phone must have 10 to 15 digits");
            }
        }
        if (fields.size() > 0) {
            Fail f = new Fail(422, "The given data was invalid.");
            f.fields = fields;
            throw f;
        }
        record(kind, r);
        return null;
    }

    private void record(String kind, Req r) {
        s.received.add(o("kind", kind, "member", r.me == null ? null : r.me.id, "body", r.json()));
    }

    // ================= browsing and matches =================

    private Object browse(Member me) {
        if (!me.filled) throw new Fail(403, "Please complete your profile first");
        ArrayNode list = arr();
        for (Member m : s.members.values()) {
            if (browsable(me, m)) list.add(profile(m, me));
        }
        return o("browsing", list, "drop_dislikes", list.size() == 0 && !me.dislikes.isEmpty(),
                "last_chunk", false, "poke_available", me.premium());
    }

    private boolean browsable(Member me, Member m) {
        if (m.id == me.id || m.deleted || m.disabled || !m.filled || Objects.equals(me.partnerId, m.id)) return false;
        if (me.likes.contains(m.id) || me.dislikes.contains(m.id) || me.hidden.contains(m.id)
                || me.blocked.contains(m.id) || m.blocked.contains(me.id)) return false;
        if (me.showOnlyVerified && !m.verified) return false;
        Integer age = m.age();
        if (!me.allAgeRange && age != null && (age < me.minAgeLimit || age > me.maxAgeLimit)) return false;
        Double d = distance(me, m);
        return d == null || d <= me.distance;
    }

    private Member likeable(Member me, int id) {
        Member t = found(me, id);
        if (t.id == me.id || Objects.equals(me.partnerId, t.id)) throw new Fail(403, "You cannot like yourself or your partner");
        return t;
    }

    private Object likeRoute(Req r, boolean poke) {
        Member t = likeable(r.me, r.param(0));
        if (poke) premiumOnly(r.me, "Poke");
        int chat = like(r.me, t, poke);
        if (chat == 0) return M.createObjectNode();
        return o("my_name", r.me.name, "my_avatars", avatars(r.me), "my_match_name", t.name,
                "my_match_avatars", avatars(t), "chat_id", chat);
    }

    /** Records the like; on a like both ways makes (or reopens) the chat and tells both. Returns the chat id or 0. */
    int like(Member me, Member t, boolean poke) {
        me.likes.add(t.id);
        me.dislikes.remove(t.id);
        me.hidden.remove(t.id);
        if (poke) me.pokes.add(t.id);
        if (!s.matched(me, t)) {
            pushCounters(t);
            return 0;
        }
        Store.Chat c = s.chatBetween(me.id, t.id);
        if (c == null) c = s.newChat(me.id, t.id);
        c.active = true;
        me.newMatches.add(t.id);
        t.newMatches.add(me.id);
        for (Member x : Arrays.asList(me, t)) {
            server.emitTo(x.id, "match.new", o("count", 1));
            server.emitTo(x.id, "chat.created", chatJson(c, x));
            pushCounters(x);
        }
        return c.id;
    }

    private void unmatch(Member me, Member other, boolean show) {
        me.likes.remove(other.id);
        other.likes.remove(me.id);
        me.pokes.remove(other.id);
        other.pokes.remove(me.id);
        me.newMatches.remove(other.id);
        other.newMatches.remove(me.id);
        if (!show) me.hidden.add(other.id);
        Store.Chat c = s.chatBetween(me.id, other.id);
        if (c != null) c.active = false;
        for (Member x : Arrays.asList(me, other)) {
            server.emitTo(x.id, "chat.reload");
            pushCounters(x);
        }
    }

    private void block(Member me, Member other) {
        me.blocked.add(other.id);
        unmatch(me, other, false);
    }

    private List<Member> matchesOf(Member me) {
        List<Member> out = new ArrayList<>();
        for (int id : me.likes) {
            Member m = s.active(id);
            if (s.matched(me, m)) out.add(m);
        }
        Collections.reverse(out);
        return out;
    }

    private ArrayNode matchList(Member me, boolean onlyUnverified) {
        ArrayNode list = arr();
        for (Member m : matchesOf(me)) {
            if (onlyUnverified && me.verifiedIds.contains(m.id)) continue;
            list.add(o("id", m.id, "name", m.name, "avatars", avatars(m), "is_highlighted", me.newMatches.contains(m.id),
                    "verified", me.verifiedIds.contains(m.id)));
        }
        return list;
    }

    /** Members who like this one and got no answer yet. */
    private List<Member> spyEye(Member me) {
        List<Member> out = new ArrayList<>();
        for (Member m : s.members.values()) {
            if (m.id != me.id && !m.deleted && m.likes.contains(me.id) && !me.likes.contains(m.id)
                    && !me.dislikes.contains(m.id) && !me.blocked.contains(m.id) && !m.blocked.contains(me.id)) {
                out.add(m);
            }
        }
        return out;
    }

    private ArrayNode spyEyeList(Member me) {
        ArrayNode list = arr();
        for (Member m : spyEye(me)) {
            list.add(o("id", m.id, "name", m.name, "avatars", avatars(m), "is_highlighted", m.pokes.contains(me.id),
                    "verified", m.verified));
        }
        return list;
    }

    private Object search(Req r) {
        String q = r.str("search");
        q = q == null ? "" : q.trim().toLowerCase(Locale.US);
        Matcher byId = Pattern.compile("id(\\d+)").matcher(q);
        List<Member> hits = new ArrayList<>();
        for (Member m : s.members.values()) {
            if (m.id == r.me.id || m.deleted || m.blocked.contains(r.me.id) || r.me.blocked.contains(m.id)) continue;
            boolean hit = byId.matches() ? String.valueOf(m.id).equals(byId.group(1))
                    : !q.isEmpty() && m.name != null && m.name.toLowerCase(Locale.US).contains(q);
            if (hit) hits.add(m);
        }
        ArrayNode list = arr();
        int offset = Math.max(0, r.qInt("offset", 0));
        int limit = r.qInt("limit", 10);
        for (int i = offset; i < hits.size() && list.size() < limit; i++) {
            Member m = hits.get(i);
            list.add(o("id", m.id, "name", m.name, "avatars", avatars(m)));
        }
        return o("search", list);
    }

    ObjectNode counters(Member m) {
        int events = 0;
        int invitations = 0;
        int updated = 0;
        long now = nowSecs();
        for (Store.Event e : s.events.values()) {
            if (e.date < now) continue;
            if (isHost(e, m)) events += e.suggestions.size();
            Store.Invitation inv = e.guests.get(m.id);
            if (inv != null && inv.status == 0) invitations++;
            if (inv != null && inv.updatedByHost) updated++;
        }
        int matches = 0;
        for (int id : m.newMatches) {
            if (s.matched(m, s.active(id))) matches++;
        }
        return o("events", events, "event_invitations", invitations, "matches", matches,
                "spy_eye", spyEye(m).size(), "updated_events", updated);
    }

    private void pushCounters(Member m) {
        if (m != null && !m.deleted) server.emitTo(m.id, "counters.update", counters(m));
    }

    // ================= couple =================

    private Member partner(Member m) {
        return m == null || m.partnerId == null ? null : s.active(m.partnerId);
    }

    void joinCouple(Member a, Member b) {
        if (a == null || b == null || a.id == b.id) throw new Fail(422, "Both members are needed");
        if (partner(a) != null || partner(b) != null) throw new Fail(422, "Already in a couple");
        a.partnerId = b.id;
        b.partnerId = a.id;
        List<Store.Photo> shared = new ArrayList<>(a.coupleImages);
        shared.addAll(b.coupleImages);
        a.coupleImages = shared;
        b.coupleImages = shared;
        String description = a.coupleDescription != null ? a.coupleDescription : b.coupleDescription;
        a.coupleDescription = description;
        b.coupleDescription = description;
        s.coupleInvites.removeIf(inv -> inv.inviterId == a.id || inv.inviterId == b.id);
        pushCounters(a);
        pushCounters(b);
    }

    private void breakCouple(Member m) {
        Member p = s.members.get(m.partnerId);
        m.partnerId = null;
        m.coupleImages = new ArrayList<>(m.coupleImages);
        if (p != null) {
            p.partnerId = null;
            p.coupleImages = new ArrayList<>(p.coupleImages);
            pushCounters(p);
        }
    }

    private boolean addressedTo(Store.CoupleInvite inv, Member m) {
        return inv.value != null && (inv.value.trim().equalsIgnoreCase(m.email) || inv.value.trim().equals(m.phone));
    }

    /** The invitation to this member, by the id check-invitation gave out (or by its secret code if allowed). */
    private Store.CoupleInvite invitationFor(Member me, Integer code, boolean idToo) {
        for (Store.CoupleInvite inv : s.coupleInvites) {
            if (addressedTo(inv, me) && code != null && (inv.code == code || (idToo && inv.id == code))) return inv;
        }
        return null;
    }

    private Object checkInvitation(Member me) {
        for (Store.CoupleInvite inv : s.coupleInvites) {
            Member inviter = s.active(inv.inviterId);
            if (inviter != null && addressedTo(inv, me) && partner(me) == null) {
                return o("inviter", profile(inviter, me), "code", inv.id);
            }
        }
        return o("inviter", null, "code", null);
    }

    private Object createCoupleCode(Req r) {
        String value = required(r.str("value"), "value");
        String type = r.str("type");
        if (!"email".equals(type) && !"phone".equals(type)) throw new Fail(422, "type must be email or phone");
        if (value.trim().equalsIgnoreCase(r.me.email) || value.trim().equals(r.me.phone)) {
            throw new Fail(422, "You cannot invite yourself");
        }
        if (partner(r.me) != null) throw new Fail(422, "You are already in a couple");
        Member t = "email".equals(type) ? s.find(value, null) : s.find(null, value);
        if (t != null && !t.deleted && partner(t) != null) throw new Fail(422, "This member is already in a couple");
        s.coupleInvites.removeIf(inv -> inv.inviterId == r.me.id);
        Store.CoupleInvite inv = new Store.CoupleInvite();
        inv.id = s.nextId();
        inv.code = s.newCode();
        inv.inviterId = r.me.id;
        inv.value = value.trim();
        inv.type = type;
        s.coupleInvites.add(inv);
        s.outbox.add(new Store.Sent(inv.value, "couple", inv.code));
        return null;
    }

    /** The app shows its couple_500 text for a failed couple code, so a wrong one answers 500. */
    private Object acceptCouple(Req r) {
        Store.CoupleInvite inv = invitationFor(r.me, r.integer("code"), true);
        Member inviter = inv == null ? null : s.active(inv.inviterId);
        if (inviter == null) throw new Fail(500, "Wrong couple code");
        s.coupleInvites.remove(inv);
        joinCouple(inviter, r.me);
        return null;
    }

    private Object createPartner(Req r) {
        Part data = r.part("profile_data");
        if (data == null) throw new Fail(422, "profile_data is missing");
        JsonNode j;
        try {
            j = M.readTree(data.data);
        } catch (IOException e) {
            throw new Fail(400, "profile_data is not JSON");
        }
        String email = has(j, "email") ? j.get("email").asText().trim() : null;
        String phone = has(j, "phone") ? j.get("phone").asText().trim() : null;
        int code = has(j, "code") ? j.get("code").asInt(-1) : -1;
        // The code is the registration code the partner got by mail or SMS (manage/code_generate).
        Store.Sent sent = s.codes.get(email != null ? Store.codeKey("email", email) : Store.codeKey("phone", phone));
        if (sent == null || sent.code != code || !"registration".equals(sent.type)) throw new Fail(500, "Wrong couple code");
        Member existing = s.find(email, phone);
        if (existing != null && !existing.deleted) throw new Fail(422, "This partner already has an account");
        Member m = s.addMember(email, phone, null, has(j, "name") ? j.get("name").asText() : null);
        m.sex = j.path("sex").asInt();
        m.lifestyle = j.path("lifestyle").asInt();
        if (has(j, "birthdate") && Member.parseDay(j.get("birthdate").asText()) != null) {
            m.birthdate = j.get("birthdate").asText().substring(0, 10);
        }
        m.about = has(j, "about_me") ? j.get("about_me").asText() : null;
        m.coupleDescription = has(j, "couple_description") ? j.get("couple_description").asText() : null;
        for (JsonNode x : j.path("interests")) m.interests.add(x.asInt());
        Part photo = r.part("photo");
        if (photo != null && photo.data.length > 0) {
            Store.Photo p = s.addPhoto(m.id, photo.data, photo.contentType);
            p.flag = true;
            m.photos.add(p);
        }
        m.filled = m.name != null && m.birthdate != null && m.sex > 0;
        s.codes.remove(email != null ? Store.codeKey("email", email) : Store.codeKey("phone", phone));
        joinCouple(r.me, m);
        return null;
    }

    private Object checkSubscriptions(Member me) {
        Member p = partner(me);
        if (p == null) throw new Fail(422, "You are not in a couple");
        int mine = priority(me);
        int theirs = priority(p);
        return o("current_member", subscription(me), "couple_member", subscription(p),
                "priority_member_id", theirs > mine ? p.id : me.id);
    }

    private int priority(Member m) {
        return m.premium() ? PLAN_ORDER.indexOf(m.plan) + 1 : 0;
    }

    private ObjectNode subscription(Member m) {
        return o("id", m.id, "name", m.name, "subscription", m.premium() ? m.plan : "", "priotity", priority(m));
    }

    private boolean conflicting(Member me) {
        Member p = partner(me);
        return p != null && me.premium() && p.premium();
    }

    private Object interlocutors(Member me) {
        ArrayNode list = arr();
        Set<Integer> seen = new LinkedHashSet<>();
        for (Store.Chat c : s.chats.values()) {
            if (!c.members.contains(me.id)) continue;
            for (int id : c.members) {
                Member m = s.active(id);
                if (id != me.id && m != null && seen.add(id)) {
                    list.add(o("id", m.id, "title", m.name, "avatar", url(m.avatar(), "l"), "email", m.email, "phone", m.phone));
                }
            }
        }
        return o("interlocutors", list);
    }

    // ================= chat =================

    private Store.Chat chatFor(Req r) {
        Store.Chat c = s.chats.get(r.param(0));
        if (c == null || !c.members.contains(r.me.id)) throw new Fail(404, "Chat not found");
        return c;
    }

    private List<Store.Message> adminChat(Member me) {
        List<Store.Message> list = s.adminChats.get(me.id);
        if (list == null) {
            list = new ArrayList<>();
            s.adminChats.put(me.id, list);
        }
        return list;
    }

    private List<Store.Message> messagesOf(Req r) {
        return r.param(0) == -1 ? adminChat(r.me) : chatFor(r).messages;
    }

    private Object chats(Member me) {
        List<Store.Chat> mine = new ArrayList<>();
        for (Store.Chat c : s.chats.values()) {
            if (c.members.contains(me.id)) mine.add(c);
        }
        mine.sort(Comparator.comparingLong(Store.Chat::lastActivity).reversed());
        ArrayNode active = arr();
        ArrayNode inactive = arr();
        for (Store.Chat c : mine) (c.active ? active : inactive).add(chatJson(c, me));
        return o("chats", o("active_chats", active, "inactive_chats", inactive));
    }

    ObjectNode chatJson(Store.Chat c, Member viewer) {
        List<String> names = new ArrayList<>();
        List<String> images = new ArrayList<>();
        for (int id : c.members) {
            Member m = s.members.get(id);
            if (id != viewer.id && m != null) {
                names.add(m.name == null ? "" : m.name);
                images.add(url(m.avatar(), "l"));
            }
        }
        Store.Message last = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
        return o("id", c.id, "title", String.join(" & ", names), "lastMessage", last == null ? "" : last.text,
                "lastMessageDate", gmt(c.lastActivity()), "image_url", images, "read_only", !c.active,
                "count_new_messages", c.unread.getOrDefault(viewer.id, 0), "highlight_chat", c.highlighted.contains(viewer.id));
    }

    private ObjectNode messageJson(Store.Message msg) {
        Member sender = s.members.get(msg.senderId);
        return o("id", msg.id, "sender_id", msg.senderId, "chat_id", msg.chatId, "message", msg.text,
                "created_at", gmt(msg.createdAt), "updated_at", gmt(msg.createdAt),
                "sender_image", url(sender == null ? null : sender.avatar(), "l"),
                "sender_name", sender == null ? SERVICE_NAME : sender.name);
    }

    /**
     * Newest first, as the app reverses the list for display. "old" gives messages before date,
     * "new" those after it (whole seconds, as the app sends them); no date gives the latest.
     */
    private ArrayNode page(List<Store.Message> all, String direction, String date, int limit) {
        long anchor = date == null ? -1 : parseGmt(date) / 1000;
        boolean newer = "new".equals(direction);
        List<Store.Message> picked = new ArrayList<>();
        if (newer && anchor >= 0) {
            for (Store.Message m : all) {
                if (m.createdAt / 1000 > anchor && picked.size() < limit) picked.add(m);
            }
            Collections.reverse(picked);
        } else {
            for (int i = all.size() - 1; i >= 0 && picked.size() < limit; i--) {
                Store.Message m = all.get(i);
                if (anchor < 0 || m.createdAt / 1000 < anchor) picked.add(m);
            }
        }
        ArrayNode out = arr();
        for (Store.Message m : picked) out.add(messageJson(m));
        return out;
    }

    private Object sendMessage(Req r) {
        String text = required(r.str("message"), "Message");
        Store.Message msg = new Store.Message();
        msg.id = s.nextId();
        msg.senderId = r.me.id;
        msg.text = text;
        msg.createdAt = System.currentTimeMillis();
        if (r.param(0) == -1) {
            msg.chatId = -1;
            adminChat(r.me).add(msg);
            return o("message", messageJson(msg));
        }
        Store.Chat c = chatFor(r);
        if (!c.active) throw new Fail(403, "This chat is read only");
        msg.chatId = c.id;
        c.messages.add(msg);
        ObjectNode json = messageJson(msg);
        for (int id : c.members) {
            if (id == r.me.id) continue;
            c.unread.put(id, c.unread.getOrDefault(id, 0) + 1);
            server.emitTo(id, "chat.message.new", o("message", json));
        }
        return o("message", json);
    }

    private Object chatMembers(Req r) {
        ArrayNode list = arr();
        if (r.param(0) == -1) {
            list.add(o("id", 0, "title", SERVICE_NAME, "avatar", url(null, "l")));
        } else {
            // The other members: ChatActivity counts the viewer itself on top of this list.
            for (int id : chatFor(r).members) {
                Member m = s.members.get(id);
                if (m != null && id != r.me.id) list.add(o("id", m.id, "title", m.name, "avatar", url(m.avatar(), "l")));
            }
        }
        return o("chat_members", list);
    }

    /** A typing notice from a socket: handed on to the other members of that chat as (userId, chatId). */
    void typing(Integer memberId, Object data, String event) {
        synchronized (s) {
            if (memberId == null || data == null) return;
            int chatId;
            try {
                chatId = data instanceof Number ? ((Number) data).intValue() : Integer.parseInt(data.toString().trim());
            } catch (NumberFormatException e) {
                return;
            }
            Store.Chat c = s.chats.get(chatId);
            if (c == null || !c.members.contains(memberId)) return;
            for (int id : c.members) {
                if (id != memberId) server.emitTo(id, event, memberId, chatId);
            }
        }
    }

    // ================= events =================

    private boolean isHost(Store.Event e, Member m) {
        return e.ownerId == m.id || Objects.equals(m.partnerId, e.ownerId);
    }

    private Store.Event eventFor(Req r, boolean hostOnly) {
        Store.Event e = s.events.get(r.param(0));
        if (e == null) throw new Fail(404, "Event not found");
        boolean allowed = isHost(e, r.me) || (!hostOnly && (e.guests.containsKey(r.me.id)));
        if (!allowed) throw new Fail(403, "This is not your event");
        return e;
    }

    private void fillEvent(Store.Event e, Req r) {
        e.title = required(r.partText("title"), "Title");
        e.about = r.partText("about");
        e.capacity = (int) partNumber(r, "capacity");
        e.beverages = (int) partNumber(r, "beverages");
        e.lat = partNumber(r, "lat");
        e.lon = partNumber(r, "lon");
        e.date = (long) partNumber(r, "date");
        e.updatedAt = System.currentTimeMillis();
        Part photo = r.part("photo");
        if (photo != null && photo.data.length > 0) e.photo = s.addPhoto(r.me.id, photo.data, photo.contentType);
    }

    private double partNumber(Req r, String name) {
        String t = r.partText(name);
        if (t == null) throw new Fail(422, name + " is required");
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            throw new Fail(422, name + " must be a number");
        }
    }

    private Object editEvent(Req r) {
        Store.Event e = eventFor(r, true);
        long oldDate = e.date;
        fillEvent(e, r);
        for (Store.Invitation inv : e.guests.values()) {
            inv.updatedByHost = true;
            if (e.date != oldDate && inv.status != 0) inv.reset = true;
            pushCounters(s.active(inv.memberId));
        }
        return null;
    }

    private String hostName(Member owner) {
        if (owner == null) return null;
        Member p = partner(owner);
        return p == null ? owner.name : owner.name + " & " + p.name;
    }

    private ObjectNode eventImage(Store.Event e) {
        return o("xs_url", url(e.photo, "xs"), "original_url", url(e.photo, "original"));
    }

    private ObjectNode eventJson(Store.Event e, Member viewer) {
        long now = nowSecs();
        int participants = 0;
        boolean reset = false;
        for (Store.Invitation inv : e.guests.values()) {
            if (inv.status == 1) participants++;
            reset |= inv.reset;
        }
        return o("id", e.id, "title", e.title, "date", e.date, "capacity", e.capacity, "participants", participants,
                "about", e.about, "beverages", e.beverages, "event_image_url", eventImage(e),
                "already_begun", e.date <= now, "read_only", !isHost(e, viewer) || e.date < now,
                "created_at", gmt(e.createdAt), "updated_at", gmt(e.updatedAt), "deleted_at", null,
                "location", o("type", "Point", "coordinates", new double[]{e.lon, e.lat}), "tz", "UTC",
                "suggested", e.suggestions.size(), "owner_name", hostName(s.members.get(e.ownerId)),
                "has_reset", reset, "has_decision", false);
    }

    private ArrayNode hostedEvents(Member me, boolean past, int offset, int limit) {
        long now = nowSecs();
        List<Store.Event> list = new ArrayList<>();
        for (Store.Event e : s.events.values()) {
            if (isHost(e, me) && (past == (e.date < now))) list.add(e);
        }
        list.sort(Comparator.comparingLong(e -> past ? -e.date : e.date));
        ArrayNode out = arr();
        for (int i = Math.max(0, offset); i < list.size() && out.size() < limit; i++) out.add(eventJson(list.get(i), me));
        return out;
    }

    private ObjectNode guestJson(Member m, Store.Invitation inv, Integer suggestedBy, boolean alreadySuggested) {
        Member by = suggestedBy == null ? null : s.members.get(suggestedBy);
        return o("id", m.id, "name", m.name, "suggested", by == null ? null : by.name, "avatars", avatars(m),
                "is_highlighted", inv != null && inv.highlighted, "already_suggested", alreadySuggested,
                "status", inv == null ? 0 : inv.status, "reset_type", inv != null && inv.reset);
    }

    private ArrayNode guests(Store.Event e, int... statuses) {
        ArrayNode out = arr();
        for (Store.Invitation inv : e.guests.values()) {
            Member m = s.active(inv.memberId);
            for (int st : statuses) {
                if (m != null && inv.status == st) out.add(guestJson(m, inv, inv.suggestedBy, false));
            }
        }
        return out;
    }

    private ArrayNode suggested(Store.Event e) {
        ArrayNode out = arr();
        for (Map.Entry<Integer, Integer> x : e.suggestions.entrySet()) {
            Member m = s.active(x.getKey());
            if (m != null) out.add(guestJson(m, null, x.getValue(), true));
        }
        return out;
    }

    /** Matches of the viewer (and of the viewer's partner) who are not on the guest list yet. */
    private ArrayNode candidates(Store.Event e, Member me) {
        Set<Member> pool = new LinkedHashSet<>(matchesOf(me));
        Member p = partner(me);
        if (p != null && isHost(e, me)) pool.addAll(matchesOf(p));
        ArrayNode out = arr();
        for (Member m : pool) {
            if (!e.guests.containsKey(m.id) && !isHost(e, m)) {
                out.add(guestJson(m, null, null, e.suggestions.containsKey(m.id)));
            }
        }
        return out;
    }

    private void invite(Store.Event e, Member m, Integer suggestedBy) {
        if (isHost(e, m)) throw new Fail(422, "The host cannot be a guest");
        if (!e.guests.containsKey(m.id)) {
            Store.Invitation inv = new Store.Invitation();
            inv.memberId = m.id;
            inv.suggestedBy = suggestedBy;
            e.guests.put(m.id, inv);
        }
        pushCounters(m);
    }

    private Store.Invitation resetGuest(Req r) {
        Store.Event e = s.events.get(intRequired(r, "event_id"));
        if (e == null) throw new Fail(404, "Event not found");
        if (!isHost(e, r.me)) throw new Fail(403, "This is not your event");
        Store.Invitation inv = e.guests.get(intRequired(r, "member_id"));
        if (inv == null) throw new Fail(404, "This member is not a guest");
        return inv;
    }

    private ArrayNode invitations(Member me, boolean past, int offset, int limit, int... statuses) {
        long now = nowSecs();
        List<Store.Event> list = new ArrayList<>();
        for (Store.Event e : s.events.values()) {
            Store.Invitation inv = e.guests.get(me.id);
            if (inv == null || past != (e.date < now)) continue;
            for (int st : statuses) {
                if (inv.status == st) list.add(e);
            }
        }
        list.sort(Comparator.comparingLong(e -> past ? -e.date : e.date));
        ArrayNode out = arr();
        for (int i = Math.max(0, offset); i < list.size() && out.size() < limit; i++) {
            Store.Event e = list.get(i);
            Store.Invitation inv = e.guests.get(me.id);
            out.add(o("id", e.id, "title", e.title, "event_image_url", eventImage(e),
                    "hosted_by", hostName(s.members.get(e.ownerId)), "date", e.date, "status", inv.status,
                    "read_only", e.date < now, "is_updated_by_host", inv.updatedByHost, "is_highlighted", inv.highlighted));
        }
        return out;
    }

    private Object answerInvitation(Req r) {
        Store.Event e = s.events.get(r.param(0));
        Store.Invitation inv = e == null ? null : e.guests.get(r.me.id);
        if (inv == null) throw new Fail(404, "No invitation to this event");
        int status = intRequired(r, "status");
        if (status < 1 || status > 3) throw new Fail(422, "status must be 1, 2 or 3");
        inv.status = status;
        inv.highlighted = false;
        inv.updatedByHost = false;
        inv.reset = false;
        pushCounters(r.me);
        pushCounters(s.active(e.ownerId));
        return null;
    }

    // ================= views =================

    private ObjectNode o(Object... kv) {
        ObjectNode n = M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) n.set((String) kv[i], node(kv[i + 1]));
        return n;
    }

    private JsonNode node(Object v) {
        if (v == null) return NullNode.getInstance();
        return v instanceof JsonNode ? (JsonNode) v : M.valueToTree(v);
    }

    private ArrayNode arr() {
        return M.createArrayNode();
    }

    private String url(Store.Photo p, String size) {
        return p == null ? server.filesUrl() + EMPTY_IMAGE : server.filesUrl() + p.id + "/" + size;
    }

    private ObjectNode links(ObjectNode n, Store.Photo p) {
        n.put("xxs_url", url(p, "xxs"));
        n.put("xs_url", url(p, "xs"));
        n.put("s_url", url(p, "s"));
        n.put("l_url", url(p, "l"));
        return n;
    }

    private ObjectNode image(Store.Photo p, String flagKey) {
        return links(o("id", p.id, flagKey, p.flag), p);
    }

    private ArrayNode images(List<Store.Photo> photos, String flagKey) {
        ArrayNode out = arr();
        for (Store.Photo p : photos) out.add(image(p, flagKey));
        return out;
    }

    /** Large avatar URLs: the member's, then the partner's. */
    private List<String> avatars(Member m) {
        List<String> out = new ArrayList<>();
        out.add(url(m.avatar(), "l"));
        Member p = partner(m);
        if (p != null) out.add(url(p.avatar(), "l"));
        return out;
    }

    private int chatId(Member viewer, Member m) {
        Store.Chat c = viewer.id == m.id ? null : s.chatBetween(viewer.id, m.id);
        return c == null ? 0 : c.id;
    }

    /** ResponseProfile as the viewer sees member m. Email and phone only for oneself and one's partner. */
    ObjectNode profile(Member m, Member viewer) {
        boolean own = m.id == viewer.id || Objects.equals(viewer.partnerId, m.id);
        Integer age = m.age();
        Member p = partner(m);
        Double d = distance(viewer, m);
        return o("id", m.id, "name", m.name, "email", own ? m.email : null, "phone", own ? m.phone : null,
                "sex", m.sex, "lifestyle", m.lifestyle, "age", age == null ? null : String.valueOf(age),
                "birthdate", m.birthdate == null ? null : o("date", m.birthdate, "timezone_type", 3, "timezone", "UTC"),
                "about_me", m.about, "interests", m.interests, "avatar_url", links(M.createObjectNode(), m.avatar()),
                "distance", d == null ? null : Math.round(d) + ("kms".equals(viewer.metrics) ? " km" : " miles"),
                "images", images(m.photos, "is_avatar"), "avatars", avatars(m),
                "couple_id", p == null ? null : p.id,
                "couple_data", p == null ? null : o("title", m.name + " & " + p.name, "images", images(m.coupleImages, "is_main")),
                "disabled", m.disabled, "who_poked", m.pokes.contains(viewer.id), "chat_id", chatId(viewer, m),
                "profileIsFilled", m.filled, "verified", m.verified);
    }

    /** GetProfilesResponse: the member (then the partner), as the viewer sees them. */
    private Object profiles(Member t, Member viewer) {
        ArrayNode list = arr();
        list.add(profile(t, viewer));
        Member p = partner(t);
        if (p != null) list.add(profile(p, viewer));
        ArrayNode suggestions = arr();
        for (Store.Event e : s.events.values()) {
            Integer by = e.suggestions.get(t.id);
            if (by != null && isHost(e, viewer) && s.members.get(by) != null) {
                suggestions.add(o("id", e.id, "title", e.title, "name", s.members.get(by).name));
            }
        }
        return o("profile", list, "is_matched", s.matched(viewer, t), "poke_available", viewer.premium(),
                "couple_images", images(t.coupleImages, "is_avatar"), "couple_description", t.coupleDescription,
                "suggestions", suggestions, "chat_id", chatId(viewer, t));
    }

    private ObjectNode features(Member m) {
        boolean premium = m.premium();
        ObjectNode f = o("bralevex_black", premium);
        for (String plan : PLAN_ORDER) f.put(plan, premium && plan.equals(m.plan));
        ArrayNode active = arr();
        if (m.plan != null) {
            active.add(o("feature", m.plan, "active_now", premium, "expires_at", m.planExpiresAt / 1000, "id", m.id,
                    "is_trial_period", false));
        }
        return o("features", f, "active_features", active, "is_trial_available", m.trialAvailable);
    }

    private ObjectNode settings(Member m) {
        return o("distance", m.distance, "min_age_limit", m.minAgeLimit, "max_age_limit", m.maxAgeLimit,
                "all_range", m.allAgeRange, "interests", m.settingsInterests, "metrics", m.metrics,
                "show_only_verified", m.showOnlyVerified);
    }

    // ================= helpers =================

    /** An active member the viewer may see (404 otherwise). */
    private Member found(Member me, int id) {
        Member t = s.active(id);
        if (t == null || t.blocked.contains(me.id)) throw new Fail(404, "Member not found");
        return t;
    }

    private void premiumOnly(Member me, String what) {
        if (!me.premium()) throw new Fail(402, what + " is part of Bralevex Black");
    }

    private static String required(String value, String what) {
        if (value == null || value.trim().isEmpty()) throw new Fail(422, what + " is required");
        return value;
    }

    private static int intRequired(Req r, String key) {
        Integer v = r.integer(key);
        if (v == null) throw new Fail(422, key + " is required");
        return v;
    }

    private static Double number(Req r, String key) {
        JsonNode v = r.json().get(key);
        if (v == null || !v.isNumber()) throw new Fail(422, key + " must be a number");
        return v.asDouble();
    }

    private static boolean has(JsonNode j, String key) {
        return j.has(key) && !j.get(key).isNull();
    }

    /** Distance in the viewer's unit (km or miles), or null when either location is unknown. */
    private static Double distance(Member viewer, Member m) {
        if (viewer.id == m.id || viewer.lat == null || viewer.lon == null || m.lat == null || m.lon == null) return null;
        double dLat = Math.toRadians(m.lat - viewer.lat);
        double dLon = Math.toRadians(m.lon - viewer.lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(viewer.lat))
                * Math.cos(Math.toRadians(m.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double km = 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return "kms".equals(viewer.metrics) ? km : km * 0.621371;
    }

    private static long nowSecs() {
        return System.currentTimeMillis() / 1000;
    }

    /** Dates as the app reads and sends them: GMT "yyyy-MM-dd HH:mm:ss". */
    private static SimpleDateFormat gmtFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    private static String gmt(long millis) {
        return gmtFormat().format(new Date(millis));
    }

    private static long parseGmt(String s) {
        try {
            return gmtFormat().parse(s).getTime();
        } catch (ParseException e) {
            throw new Fail(422, "date must be yyyy-MM-dd HH:mm:ss");
        }
    }
}
