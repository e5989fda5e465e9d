package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The sign-in service: a plain stand-in that lets the app's code run, not an identity provider.
 * There is no password page: the browser pages sign in the account named by login_hint (and
 * tenant_id), or the first seeded account, and redirect straight back to the app.
 */
final class AuthHandlers extends Area {

    AuthHandlers(Store store) {
        super(store);
    }

    @Override
    void register(Router router) {
        router.get("/api/v1/authorization", this::authorizationPage);
        router.post("/api/v1/authorization", this::token);
        router.get("/api/v1/logout", this::logoutPage);
        router.get("/account/externallogin", this::externalLoginPage);
        router.get("/api/v1/userdata", this::userData);
        router.get("/api/v1/tokenInfo", this::tokenInfo);
    }

    /** Browser: sign in and redirect to redirect_uri#access_token=…&refresh_token=…&state=…. */
    private void authorizationPage(Call call) throws IOException {
        String tenantId = call.param("tenant_id");
        Seed.User user = store.findLoginUser(call.param("login_hint"), tenantId);
        redirectSignedIn(call, user, tenantId != null && !tenantId.isEmpty());
    }

    /**
     * Browser, tenant switch: token_info (from /api/v1/tokenInfo) names the user, who goes to his
     * account in the tenant tenant_id names, or else in the next other tenant. Without token_info
     * it signs in as the authorization page does.
     */
    private void externalLoginPage(Call call) throws IOException {
        String tenantId = call.param("tenant_id");
        String tokenInfo = call.param("token_info");
        Seed.User target;
        if (tokenInfo == null || tokenInfo.isEmpty()) {
            target = store.findLoginUser(call.param("login_hint"), tenantId);
        } else {
            Seed.User current = store.takeTokenInfo(tokenInfo);
            target = current;
            if (current != null) {
                List<Seed.User> others = store.otherTenantAccounts(current);
                if (tenantId != null && !tenantId.isEmpty()) {
                    target = store.companyOf(current).tenantId.equals(tenantId) ? current : null;
                    for (Seed.User u : others) {
                        if (store.companyOf(u).tenantId.equals(tenantId)) {
                            target = u;
                        }
                    }
                } else if (!others.isEmpty()) {
                    target = others.get(0);
                }
            }
        }
        redirectSignedIn(call, target, tenantId != null && !tenantId.isEmpty());
    }

    private void redirectSignedIn(Call call, Seed.User user, boolean tenantNamed) throws IOException {
        String redirectUri = call.param("redirect_uri");
        if (redirectUri == null || redirectUri.isEmpty()) {
            throw new ApiError(400, "redirect_uri is required");
        }
        String state = call.param("state");
        String stateParam = state == null ? "" : "&state=" + encode(state);
        if (user == null) {
            call.redirect(redirectUri + "#error=access_denied" + stateParam);
            return;
        }
        Store.Session session = store.signIn(user, tenantNamed);
        call.redirect(redirectUri + "#access_token=" + encode(store.newAccessToken(session))
                + "&refresh_token=" + encode(session.refreshToken) + stateParam);
    }

    /** Browser: redirect back to redirect_uri?state=…. */
    private void logoutPage(Call call) throws IOException {
        String redirectUri = call.param("redirect_uri");
        if (redirectUri == null || redirectUri.isEmpty()) {
            throw new ApiError(400, "redirect_uri is required");
        }
        String state = call.param("state");
        if (state == null) {
            call.redirect(redirectUri);
        } else {
            call.redirect(redirectUri + (redirectUri.contains("?") ? "&" : "?") + "state=" + encode(state));
        }
    }

    /**
     * Token endpoint (form): grant_type=refresh_token gives a new access token for a known
     * refresh token; grant_type=access_token answers the tokens of a known access token.
     */
    private void token(Call call) throws IOException {
        String grantType = call.param("grant_type");
        Store.Session session;
        String accessToken;
        if ("refresh_token".equals(grantType)) {
            session = store.sessionOfRefreshToken(call.param("refresh_token"));
            accessToken = session == null ? null : store.newAccessToken(session);
        } else if ("access_token".equals(grantType)) {
            accessToken = call.param("access_token");
            session = store.sessionOfAccessToken(accessToken);
        } else {
            throw new ApiError(400, "unsupported_grant_type");
        }
        if (session == null) {
            throw new ApiError(400, "invalid_grant");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("refresh_token", session.refreshToken);
        call.ok(answer);
    }

    /** The user of the Bearer token, in the shape GetUserInfoResponseDto reads. */
    private void userData(Call call) throws IOException {
        Seed.User user = user(call);
        Seed.Employee employee = store.employeeOf(user);
        Seed.Company company = store.companyOf(user);

        JsonObject answer = new JsonObject();
        answer.addProperty("id", user.id);
        answer.addProperty("code", employee.code);
        answer.addProperty("token", call.bearer());
        answer.addProperty("refreshToken", store.sessionOfAccessToken(call.bearer()).refreshToken);
        answer.addProperty("lastName", employee.lastName);
        answer.addProperty("firstName", employee.firstName);
        answer.addProperty("avatar", user.avatar);

        JsonObject companyJson = new JsonObject();
        companyJson.addProperty("name", company.name);
        companyJson.addProperty("useWorkflowFlg", company.useWorkflowFlg);
        companyJson.addProperty("useScannerStorageFlg", company.useScannerStorageFlg);
        answer.add("company", companyJson);

        JsonArray departments = new JsonArray();
        for (Seed.Department d : store.departmentsOf(employee)) {
            JsonObject department = new JsonObject();
            department.addProperty("name", d.name);
            departments.add(department);
        }
        answer.add("departments", departments);

        answer.addProperty("role", user.role);
        answer.addProperty("multiTenant", !store.otherTenantAccounts(user).isEmpty());
        answer.addProperty("SkipperFlg", !user.skipFor.isEmpty());
        answer.addProperty("proxyApplicantFlg", !user.proxyApplicationFor.isEmpty());
        answer.addProperty("proxyApproverFlg", !user.proxyApprovalFor.isEmpty());
        call.ok(answer);
    }

    /** {"tokenInfo": …}: a one-time value naming the user for the tenant switch page. */
    private void tokenInfo(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject answer = new JsonObject();
        answer.addProperty("tokenInfo", store.newTokenInfo(user.id));
        call.ok(answer);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
