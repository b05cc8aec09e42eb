// Stands in for the app's Cloud Endpoints backend (myApi v3, not in this repo) and for the mail and
// push services it used: an HTTP server on 127.0.0.1 that works on the in-memory FirebaseDatabase
// and puts each mail and push in the outboxes below (and prints it) instead of sending it.
package com.pelmetec.couplekarma.backend;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    private static final String TAG = "BackendServer";
    private static final String SERVICE_PATH = "/myApi/v3/";
    private static final SecureRandom sRandom = new SecureRandom();
    private static HttpServer sServer;

    public static final class Mail {
        public final String to, subject, body;
        Mail(String to, String subject, String body) { this.to = to; this.subject = subject; this.body = body; }
        @Override public String toString() { return "MAIL to=" + to + " subject=" + subject + " body=" + body; }
    }

    public static final class Push {
        public final String registrationId;
        public final Map<String, String> data;
        Push(String registrationId, Map<String, String> data) { this.registrationId = registrationId; this.data = data; }
        @Override public String toString() { return "PUSH to=" + registrationId + " data=" + data; }
    }

    public static final List<Mail> MAILS = Collections.synchronizedList(new ArrayList<Mail>());
    public static final List<Push> PUSHES = Collections.synchronizedList(new ArrayList<Push>());

    /** Starts the server (once; later calls return the same URL) and returns the root URL for MyApi. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            sServer.createContext(SERVICE_PATH, BackendServer::handle);
            sServer.start();
        }
        return "http://127.0.0.1:" + sServer.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    public static void clearOutboxes() {
        MAILS.clear();
        PUSHES.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] raw = exchange.getRequestURI().getRawPath().substring(SERVICE_PATH.length()).split("/", -1);
        String[] p = new String[raw.length];
        for (int i = 0; i < raw.length; i++) {
            p[i] = URLDecoder.decode(raw[i].replace("+", "%2B"), "UTF-8");
        }
        String json = null;
        int status = 204;
        try {
            switch (p[0]) {
                case "createAccount": createAccount(p[1], p[2], p[3]); break;
                case "checkCode": json = checkCode(p[1], p[2]); break;
                case "sendPartnerEmail": sendPartnerEmail(p[1], p[2], p[3], p[4]); break;
                case "cleanUpInvite": cleanUpInvite(p[1], p[2], p[3]); break;
                case "joinRequest": joinRequest(p[1], p[2], p[3]); break;
                case "cleanUpAfterJoin": cleanUpAfterJoin(p[1], p[2]); break;
                case "account": deleteAccount(p[1], p[2], p[3], p[4], p[5]); break;
                case "changePasswordEmail": changePasswordEmail(p[1], Boolean.parseBoolean(p[2])); break;
                case "forgotPasswordErrorEmail":
                    mail(p[1], "Password reset", "No account uses this email address, so no password reset was sent.");
                    break;
                case "createAccountFailureEmail": createAccountFailure(p[1]); break;
                case "createAccountSuccessEmail":
                    mail(p[1], "Your verification code", "Your verification code is " + p[2] + ".");
                    break;
                case "notificationTest": notificationTest(p); break;
                case "startAgain": db().write("users/" + p[1], null); break;
                default: status = 404;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
        }
        if (json != null) {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else {
            exchange.sendResponseHeaders(status, -1);
        }
        exchange.close();
    }

    // Waiting invitations are copied, not moved, so that they outlast a start again;
    // cleanUpInvite removes them once they are answered.
    private static void createAccount(String email, String userId, String firstName) {
        if (userId.equals("no_user_id")) {
            createAccountFailure(email);
            return;
        }
        String code = String.format("%06d", sRandom.nextInt(1000000));
        db().write("codes/" + userId, code);
        Map<String, Object> user = new HashMap<>();
        user.put("first_name", firstName);
        user.put("email", email);
        user.put("verified", false);
        user.put("partnerEmail", "not_set");
        user.put("relationships/not_set", true);
        Object waiting = db().read("pending_invitations/" + emailKey(email));
        if (waiting instanceof Map) {
            for (Map.Entry<?, ?> invite : ((Map<?, ?>) waiting).entrySet()) {
                user.put("invitations/" + invite.getKey(), invite.getValue());
            }
        }
        db().update("users/" + userId, user);
        mail(email, "Your verification code", "Hi " + firstName + ", your verification code is " + code + ".");
    }

    private static void createAccountFailure(String email) {
        mail(email, "Your account could not be created", "Your account could not be created. Please try again.");
    }

    // Returns [code matches, user has invitations]. A verified user without invitations gets a
    // couple of their own, as AcceptInviteFragment gives one on the last decline.
    private static String checkCode(String userId, String code) {
        boolean match = code.equals(db().read("codes/" + userId));
        boolean invited = db().read("users/" + userId + "/invitations") != null;
        if (match) {
            Map<String, Object> user = new HashMap<>();
            user.put("verified", true);
            if (!invited) {
                user.put("relationships/not_set", null);
                user.put("relationships/" + userId + "COUPLE", true);
                db().write("couples/" + userId + "COUPLE/" + userId + "/my_list", true);
                db().write("messages/" + userId + "COUPLE", true);
            }
            db().update("users/" + userId, user);
        }
        return "{\"list\":[" + match + "," + invited + "]}";
    }

    private static void sendPartnerEmail(String partnerEmail, String userFirstName, String userId,
                                         String partnerFirstName) {
        Map<String, Object> user = new HashMap<>();
        user.put("partnerEmail", partnerEmail);
        user.put("partner_first_name", partnerFirstName);
        db().update("users/" + userId, user);
        String partner = findUserByEmail(partnerEmail);
        if (partner != null) {
            db().write("users/" + partner + "/invitations/" + userId, userFirstName);
        } else {
            db().write("pending_invitations/" + emailKey(partnerEmail) + "/" + userId, userFirstName);
        }
        mail(partnerEmail, userFirstName + " has invited you", "Hi " + partnerFirstName + ", "
                + userFirstName + " has invited you to share wish lists. Sign up with this email address to accept.");
    }

    // partnerId is the accepted inviter, or "no_partner" when every invitation was declined.
    private static void cleanUpInvite(String userId, String partnerId, String email) {
        db().write("pending_invitations/" + emailKey(email), null);
        if (!partnerId.equals("no_partner")) {
            Map<String, Object> inviter = new HashMap<>();
            inviter.put("partnerId", userId);
            inviter.put("partnerRegId", db().read("users/" + userId + "/registration_id"));
            db().update("users/" + partnerId, inviter);
            db().write("users/" + userId + "/partnerRegId", db().read("users/" + partnerId + "/registration_id"));
        }
    }

    private static void joinRequest(String firstName, String userId, String partnerEmail) {
        String partner = findUserByEmail(partnerEmail);
        if (partner != null) {
            db().write("users/" + partner + "/join_requests/" + userId, firstName);
        }
        mail(partnerEmail, firstName + " wants to join accounts", firstName
                + " asks to join your accounts. Open the app to answer.");
    }

    // userId accepted partnerId's join request: userId (and its list) moves into partnerId's couple.
    private static void cleanUpAfterJoin(String userId, String partnerId) {
        String couple = coupleOf(partnerId);
        if (couple == null) couple = partnerId + "COUPLE";
        String oldCouple = coupleOf(userId);
        Map<String, Object> user = new HashMap<>();
        if (oldCouple != null) user.put("relationships/" + oldCouple, null);
        user.put("join_requests/" + partnerId, null);
        Map<String, Object> partner = new HashMap<>();
        for (Map<String, Object> m : List.of(user, partner)) {
            m.put("relationships/not_set", null);
            m.put("relationships/" + couple, true);
        }
        user.put("partnerId", partnerId);
        user.put("partner_first_name", db().read("users/" + partnerId + "/first_name"));
        user.put("partnerRegId", db().read("users/" + partnerId + "/registration_id"));
        partner.put("partnerId", userId);
        partner.put("partner_first_name", db().read("users/" + userId + "/first_name"));
        partner.put("partnerRegId", db().read("users/" + userId + "/registration_id"));
        db().update("users/" + userId, user);
        db().update("users/" + partnerId, partner);
        moveList(userId, oldCouple, couple);
    }

    // Moves the user's list from oldCouple (null for none) to couple; with no list, an empty one.
    private static void moveList(String userId, String oldCouple, String couple) {
        Object myList = oldCouple == null ? null : db().read("couples/" + oldCouple + "/" + userId + "/my_list");
        if (oldCouple != null && !oldCouple.equals(couple)) db().write("couples/" + oldCouple + "/" + userId, null);
        db().write("couples/" + couple + "/" + userId + "/my_list", myList != null ? myList : true);
    }

    // success is "true" (or "start_again" from VerificationCodeFragment) when the auth account was
    // deleted, "false" when it was not; "nullString" stands for no partner or no email.
    private static void deleteAccount(String userId, String partnerId, String coupleId, String email,
                                      String success) {
        if (success.equals("false")) {
            mail(email, "Your account was not deleted", "Your account could not be deleted. Please try again.");
            return;
        }
        db().write("users/" + userId, null);
        db().write("couples/" + coupleId + "/" + userId, null);
        if (!partnerId.equals("nullString") && db().read("users/" + partnerId) != null) {
            Map<String, Object> partner = new HashMap<>();
            partner.put("partnerId", null);
            partner.put("partnerRegId", null);
            partner.put("partner_first_name", null);
            partner.put("partnerEmail", "not_set");
            // A survivor left in the deleted user's couple moves, with its list, to a couple of
            // its own, the one the app opens when it invites again.
            String couple = coupleOf(partnerId);
            String own = partnerId + "COUPLE";
            if (couple != null && !couple.equals(own)) {
                partner.put("relationships/" + couple, null);
                partner.put("relationships/" + own, true);
                moveList(partnerId, couple, own);
            }
            db().update("users/" + partnerId, partner);
        }
        if (!email.equals("nullString")) {
            mail(email, "Your account was deleted", "Your account and its data have been deleted.");
        }
    }

    private static void changePasswordEmail(String email, boolean success) {
        if (success) {
            mail(email, "Your password was changed", "Your password has been changed.");
        } else {
            mail(email, "Your password was not changed", "Your password could not be changed. Please try again.");
        }
    }

    // p: notificationTest, registration id, then the eight values under NotificationShowReceiver's keys.
    private static void notificationTest(String[] p) {
        String[] keys = {"partnerFirstName", "type", "uuid", "nudge", "oldFeedback", "newFeedback", "up", "down"};
        Map<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            data.put(keys[i], p[i + 2]);
        }
        Push push = new Push(p[1], data);
        PUSHES.add(push);
        System.out.println(push);
    }

    private static void mail(String to, String subject, String body) {
        Mail mail = new Mail(to, subject, body);
        MAILS.add(mail);
        System.out.println(mail);
    }

    private static FirebaseDatabase db() {
        return FirebaseDatabase.getInstance();
    }

    // Database keys may hold no '.', so invitations waiting for an email are kept under it with ','.
    private static String emailKey(String email) {
        return email.toLowerCase().replace('.', ',');
    }

    private static String findUserByEmail(String email) {
        Object users = db().read("users");
        if (users instanceof Map) {
            for (Map.Entry<?, ?> user : ((Map<?, ?>) users).entrySet()) {
                if (user.getValue() instanceof Map && email.equalsIgnoreCase(
                        String.valueOf(((Map<?, ?>) user.getValue()).get("email")))) {
                    return user.getKey().toString();
                }
            }
        }
        return null;
    }

    private static String coupleOf(String userId) {
        Object relationships = db().read("users/" + userId + "/relationships");
        if (relationships instanceof Map) {
            for (Object couple : ((Map<?, ?>) relationships).keySet()) {
                if (!couple.equals("not_set")) return couple.toString();
            }
        }
        return null;
    }
}
