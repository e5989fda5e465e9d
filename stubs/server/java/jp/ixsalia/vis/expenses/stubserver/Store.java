package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data, in memory: the seed (changed in place) plus what sign-in and the calls
 * store. Not thread-safe by itself: StubServer runs every handler while holding this object's
 * lock.
 */
final class Store {

    final Seed seed;
    /** The applications and their routes (ApplicationStore, on seed.applications). */
    final ApplicationStore applications;

    /** Access token → sign-in; several access tokens can share one sign-in (refresh). */
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    /** One-time tokenInfo values of the tenant switch → user id. */
    private final Map<String, Integer> tokenInfos = new HashMap<>();
    /** User id → registered push devices. */
    private final Map<Integer, List<Device>> devices = new HashMap<>();
    /** Uploaded files (POST /api/CacheFiles/Post) by id; receipt and expense images keep the same id. */
    final Map<String, StoredFile> files = new HashMap<>();

    private final SecureRandom random = new SecureRandom();

    /** One sign-in of a user: its refresh token, and whether it came from an authorization naming a tenant. */
    static final class Session {
        final int userId;
        final String refreshToken;
        final boolean tenantNamed;

        Session(int userId, String refreshToken, boolean tenantNamed) {
            this.userId = userId;
            this.refreshToken = refreshToken;
            this.tenantNamed = tenantNamed;
        }
    }

    static final class Device {
        final String platform;
        final String deviceToken;

        Device(String platform, String deviceToken) {
            this.platform = platform;
            this.deviceToken = deviceToken;
        }
    }

    private Store(Seed seed) {
        this.seed = seed;
        this.applications = new ApplicationStore(this);
    }

    static Store load(Path seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            return new Store(new Gson().fromJson(reader, Seed.class));
        }
    }

    // ---- sign-in ------------------------------------------------------------------------

    Session signIn(Seed.User user, boolean tenantNamed) {
        Session session = new Session(user.id, newToken("rt_"), tenantNamed);
        refreshTokens.put(session.refreshToken, session);
        return session;
    }

    String newAccessToken(Session session) {
        String token = newToken("at_");
        accessTokens.put(token, session);
        return token;
    }

    Session sessionOfAccessToken(String token) {
        return token == null ? null : accessTokens.get(token);
    }

    Session sessionOfRefreshToken(String token) {
        return token == null ? null : refreshTokens.get(token);
    }

    String newTokenInfo(int userId) {
        String info = newToken("ti_");
        tokenInfos.put(info, userId);
        return info;
    }

    /** The user of a tokenInfo value, which can be used once; null when unknown. */
    Seed.User takeTokenInfo(String info) {
        Integer userId = info == null ? null : tokenInfos.remove(info);
        return userId == null ? null : user(userId);
    }

    private String newToken(String prefix) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---- look-ups -----------------------------------------------------------------------

    Seed.User user(int id) {
        for (Seed.User u : seed.users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    /**
     * The account to sign in: the one with this login id (any when empty) in this tenant (any when
     * empty), first in seed order; null when none.
     */
    Seed.User findLoginUser(String loginId, String tenantId) {
        for (Seed.User u : seed.users) {
            if (loginId != null && !loginId.isEmpty() && !loginId.equalsIgnoreCase(u.loginId)) {
                continue;
            }
            if (tenantId != null && !tenantId.isEmpty() && !tenantId.equals(companyOf(u).tenantId)) {
                continue;
            }
            return u;
        }
        return null;
    }

    /** The other accounts of the same login id, in other companies. */
    List<Seed.User> otherTenantAccounts(Seed.User user) {
        List<Seed.User> list = new ArrayList<>();
        for (Seed.User u : seed.users) {
            if (u != user && u.loginId.equalsIgnoreCase(user.loginId) && companyOf(u) != companyOf(user)) {
                list.add(u);
            }
        }
        return list;
    }

    Seed.Employee employee(int id) {
        for (Seed.Employee e : seed.employees) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    Seed.Employee employeeOf(Seed.User user) {
        return employee(user.employeeId);
    }

    Seed.Company company(int id) {
        for (Seed.Company c : seed.companies) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Seed.Company companyOf(Seed.User user) {
        return company(employeeOf(user).companyId);
    }

    List<Seed.Department> departmentsOf(Seed.Employee employee) {
        List<Seed.Department> list = new ArrayList<>();
        for (int id : employee.departmentIds) {
            for (Seed.Department d : seed.departments) {
                if (d.id == id) {
                    list.add(d);
                }
            }
        }
        return list;
    }

    static String fullName(Seed.Employee employee) {
        return employee.lastName + " " + employee.firstName;
    }

    // ---- per-user settings --------------------------------------------------------------

    JsonObject notificationSettings(Seed.User user) {
        return user.notificationSettings != null ? user.notificationSettings : seed.notificationDefaults;
    }

    List<Device> devices(int userId) {
        return devices.computeIfAbsent(userId, k -> new ArrayList<>());
    }
}
