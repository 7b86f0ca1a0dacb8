/*
 * Stand-in for the app's own server (the real one is not served): what it holds in memory.
 * Invitations, paired devices (accounts), sign-in requests (audit logs), workstations,
 * applications, policies, QR login channels and the pushes queued per FCM token, which the
 * test harness hands to the app's messaging service.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.security.PublicKey;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

final class State {
    final Map<String, Invitation> invitations = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<AuditLog> auditLogs = new ArrayList<>();
    final List<Workstation> workstations = new ArrayList<>();
    final List<Application> applications = new ArrayList<>();
    final Map<String, QrChannel> qrChannels = new LinkedHashMap<>();
    final Map<String, Deque<Map<String, String>>> pushes = new LinkedHashMap<>();
    final List<JsonObject> invites = new ArrayList<>();
    final Map<Integer, String> questions = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    State() {
        questions.put(1, "What was the name of your first pet?");
        questions.put(2, "In which city were you born?");
        questions.put(3, "What was the model of your first car?");
        questions.put(4, "What is your favourite book?");
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    static final class Invitation {
        String token;
        String email;
        String licenseName;
        Integer ec;
        Integer pin;
        List<String> verification = new ArrayList<>();
        String pairingUid;
        JsonObject settings = new JsonObject();
        Instant createdAt = Instant.now();
    }

    /** The person behind one e-mail address; each paired device is an Account. */
    static final class User {
        long id;
        String email;
        String firstName = "";
        String lastName = "";
        String phone = "";
        boolean phoneConfirmed;
        String pendingPhone;
        String phoneCode;
        Integer questionId;
        String question = "";
        String answer;
        final Map<String, Boolean> emails = new LinkedHashMap<>();
        boolean fidoEnrolled;
        final Map<String, JsonObject> policies = new LinkedHashMap<>();
    }

    static final class Account {
        String pairingUid;
        long deviceId;
        String email;
        String deviceUid;
        PublicKey publicKey;
        PublicKey securePublicKey;
        String pushToken;
        String pushProvider;
        JsonObject device = new JsonObject();
        String totpSecret;
        final JsonObject settings = new JsonObject();
        List<String> pendingVerification = new ArrayList<>();
        String oobMethod;
        String oobCode;
        boolean oobConfirmed;
        Instant pairedAt = Instant.now();
        Instant lastLogin;
        int behaviorSamples;
        final List<JsonObject> behaviorData = new ArrayList<>();
        JsonObject silentPush;
    }

    static final class AuditLog {
        long id;
        String uuid = UUID.randomUUID().toString();
        String pairingUid;
        String logType = "tfalog";
        String application = "";
        String applicationType = "";
        String message = "";
        String kind = "push";
        String pushKind = "regular";
        List<String> symbols;
        String symbol;
        String amount;
        String location = "";
        String status = "pending";
        String event = "";
        Instant createdAt = Instant.now();
        Instant expiresAt;
        Instant answeredAt;
        JsonObject authInfo;
        String chosenSymbol;
        String oobFor;
        Workstation workstation;

        String currentStatus() {
            if ("pending".equals(status) && expiresAt != null && Instant.now().isAfter(expiresAt)) {
                status = "expired";
            }
            return status;
        }
    }

    static final class Workstation {
        long id;
        String email;
        String uniqueWorkstationId;
        String uniqueDeviceId = UUID.randomUUID().toString();
        String name;
        String username;
        String state = "unlocked";
        boolean paired = true;
        String ipAddress;
        String publicKey;
        String domainName;
        String os;
        String uniqueUserId;
        String totpSeed;
        String pairingUid;
        final List<String> commands = new ArrayList<>();
    }

    static final class Application {
        int id;
        String name;
        String uid;
        String secret;
        String color = "1E88E5";
        String type = "web";
        Instant lastAuth;
    }

    static final class QrChannel {
        String channel;
        String application;
        String status = "waiting";
        String pairingUid;
        boolean secureKey;
        JsonObject authInfo;
    }

    void queuePush(Account account, Map<String, String> data) {
        if (account.pushToken == null || account.pushToken.isBlank()) return;
        Map<String, String> message = new LinkedHashMap<>(data);
        message.putIfAbsent("pairing_uid", account.pairingUid);
        pushes.computeIfAbsent(account.pushToken, t -> new ArrayDeque<>()).add(message);
    }

    List<Account> devicesOf(String email) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email)) list.add(a);
        }
        return list;
    }

    User user(String email) {
        return users.computeIfAbsent(email.toLowerCase(), e -> {
            User u = new User();
            u.id = nextId();
            u.email = e;
            u.emails.put(e, true);
            return u;
        });
    }

    Application application(String name) {
        for (Application app : applications) {
            if (app.name.equalsIgnoreCase(name) || name.equals(app.uid)) return app;
        }
        Application app = new Application();
        app.id = applications.size() + 1;
        app.name = name;
        app.uid = UUID.randomUUID().toString().replace("-", "");
        app.secret = UUID.randomUUID().toString().replace("-", "");
        applications.add(app);
        return app;
    }
}
