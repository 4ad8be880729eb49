// Stand-in for the sign-in (auth) service: issues OAuth-style tokens for the grant types the app
// sends, answers the account of a token, and hands out device codes that a signed-in user
// confirms on the pin page. Plain sign-in: a login entered on its pages is taken as it is, with
// no identity provider behind it. Errors of the token endpoint come as {"error": ...} bodies.
// Lifetimes are settings: backend.auth.tokenSeconds (3600), backend.auth.deviceCodeSeconds (600).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class AuthService {

    private static final class Grant {
        final long accountId;
        final long expiresAt;
        final String redirectUri;

        Grant(long accountId, long expiresAt, String redirectUri) {
            this.accountId = accountId;
            this.expiresAt = expiresAt;
            this.redirectUri = redirectUri;
        }
    }

    private static final class DeviceCode {
        final String userCode;
        final long expiresAt;
        Long accountId;

        DeviceCode(String userCode, long expiresAt) {
            this.userCode = userCode;
            this.expiresAt = expiresAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    /** Login per account id; null for an anonymous account. */
    private final Map<Long, String> logins = new HashMap<>();
    private final Map<String, Long> accountsByLogin = new HashMap<>();
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final Map<String, Grant> codes = new HashMap<>();
    private final Map<String, DeviceCode> deviceCodes = new HashMap<>();

    static AuthService register(HttpServer server) {
        AuthService service = new AuthService();
        server.createContext("/auth/", exchange -> {
            synchronized (service) {
                service.handle(exchange);
            }
        });
        return service;
    }

    /**
     * The account of the request's access_token (the query parameter the app's clients add), or
     * null after answering 401 with a Bearer challenge when it is missing, unknown or expired.
     */
    synchronized Long authorized(HttpExchange exchange) throws IOException {
        Long accountId = accountOf(Backend.query(exchange).get("access_token"));
        if (accountId == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            Backend.sendJson(exchange, 401, "{\"error\":\"invalid_token\"}");
        }
        return accountId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/auth/".length());
        switch (path) {
            case "token":
                token(exchange, Backend.form(exchange));
                break;
            case "account":
                account(exchange);
                break;
            case "device_code":
                deviceCode(exchange, Backend.query(exchange));
                break;
            case "authorize":
                authorize(exchange, Backend.query(exchange));
                break;
            default:
                Backend.sendJson(exchange, 404, "{\"error\":\"not_found\"}");
        }
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grantType = form.getOrDefault("grant_type", "");
        // This stub accepts any non-empty client_id and client_secret without checking them
        // against registered clients, which an OAuth server does before it issues tokens; an empty
        // or missing one gives invalid_client for every grant type.
        if (form.getOrDefault("client_id", "").isEmpty() || form.getOrDefault("client_secret", "").isEmpty()) {
            error(exchange, "invalid_client");
            return;
        }
        switch (grantType) {
            case "dorvolio:anonymous": {
                long accountId = logins.size() + 1;
                logins.put(accountId, null);
                issue(exchange, accountId, newToken());
                return;
            }
            case "refresh_token": {
                String refreshToken = form.getOrDefault("refresh_token", "");
                Long accountId = refreshTokens.get(refreshToken);
                if (accountId == null) {
                    error(exchange, "invalid_grant");
                } else {
                    issue(exchange, accountId, refreshToken);
                }
                return;
            }
            case "authorization_code": {
                Grant code = codes.remove(form.getOrDefault("code", ""));
                if (code == null || code.expiresAt < now() || !code.redirectUri.equals(form.get("redirect_uri"))) {
                    error(exchange, "invalid_grant");
                } else {
                    issue(exchange, code.accountId, newToken());
                }
                return;
            }
            case "dorvolio:device_code": {
                String deviceCode = form.getOrDefault("device_code", "");
                DeviceCode code = deviceCodes.get(deviceCode);
                if (code == null) {
                    error(exchange, "invalid_grant");
                } else if (code.expiresAt < now()) {
                    deviceCodes.remove(deviceCode);
                    error(exchange, "expired_token");
                } else if (code.accountId == null) {
                    error(exchange, "authorization_pending");
                } else {
                    deviceCodes.remove(deviceCode);
                    issue(exchange, code.accountId, newToken());
                }
                return;
            }
            default:
                error(exchange, "unsupported_grant_type");
        }
    }

    private void account(HttpExchange exchange) throws IOException {
        Long accountId = authorized(exchange);
        if (accountId == null) {
            return;
        }
        String login = logins.get(accountId);
        Backend.sendJson(exchange, 200, "{\"account_id\":" + accountId
                + (login == null ? "" : ",\"login\":" + quote(login)) + "}");
    }

    private void deviceCode(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (query.getOrDefault("client_id", "").isEmpty()) {
            Backend.sendJson(exchange, 400, "{\"error\":\"invalid_client\"}");
            return;
        }
        long seconds = Long.getLong("backend.auth.deviceCodeSeconds", 600);
        String userCode = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        String deviceCode = newToken();
        deviceCodes.put(deviceCode, new DeviceCode(userCode, now() + seconds * 1000));
        Backend.sendJson(exchange, 200, "{\"device_code\":" + quote(deviceCode) + ",\"user_code\":" + quote(userCode)
                + ",\"expires_in\":" + seconds + ",\"interval\":1}");
    }

    /**
     * The sign-in page (response_type=code) takes a login and redirects with a code, or with
     * error=access_denied when the user declines (deny). The pin page (response_type=pin_code)
     * takes the code another device shows and signs that device in to the account of
     * anonymous_token when it is personal, else to the login entered.
     */
    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        String redirectUri = query.getOrDefault("redirect_uri", "");
        String login = query.getOrDefault("login", "").trim();
        boolean pinCode = "pin_code".equals(query.get("response_type"));
        if (redirectUri.isEmpty() || query.getOrDefault("client_id", "").isEmpty()) {
            Backend.send(exchange, 400, "text/plain; charset=utf-8", "redirect_uri and client_id are needed");
        } else if (query.containsKey("deny")) {
            redirect(exchange, redirectUri, "error=access_denied");
        } else if (pinCode) {
            Long tokenAccount = accountOf(query.get("anonymous_token"));
            Long accountId = tokenAccount != null && logins.get(tokenAccount) != null ? tokenAccount
                    : login.isEmpty() ? null : personalAccount(login);
            DeviceCode code = deviceCodes.values().stream()
                    .filter(c -> c.userCode.equals(query.get("user_code")) && c.expiresAt >= now())
                    .findFirst().orElse(null);
            if (accountId == null || code == null) {
                form(exchange, query, "user_code", "login");
            } else {
                code.accountId = accountId;
                redirect(exchange, redirectUri, "result=ok");
            }
        } else if (login.isEmpty()) {
            form(exchange, query, "login");
        } else {
            String code = newToken();
            codes.put(code, new Grant(personalAccount(login), now() + 600_000, redirectUri));
            redirect(exchange, redirectUri, "code=" + code);
        }
    }

    private long personalAccount(String login) {
        return accountsByLogin.computeIfAbsent(login, name -> {
            long accountId = logins.size() + 1;
            logins.put(accountId, name);
            return accountId;
        });
    }

    private Long accountOf(String accessToken) {
        Grant grant = accessToken == null ? null : accessTokens.get(accessToken);
        return grant == null || grant.expiresAt < now() ? null : grant.accountId;
    }

    private void issue(HttpExchange exchange, long accountId, String refreshToken) throws IOException {
        long seconds = Long.getLong("backend.auth.tokenSeconds", 3600);
        String accessToken = newToken();
        accessTokens.put(accessToken, new Grant(accountId, now() + seconds * 1000, null));
        refreshTokens.put(refreshToken, accountId);
        Backend.sendJson(exchange, 200, "{\"access_token\":" + quote(accessToken) + ",\"refresh_token\":" + quote(refreshToken)
                + ",\"expires_in\":" + seconds + ",\"token_type\":\"bearer\"}");
    }

    private static void error(HttpExchange exchange, String error) throws IOException {
        Backend.sendJson(exchange, 200, "{\"error\":" + quote(error) + "}");
    }

    private static void redirect(HttpExchange exchange, String redirectUri, String parameter) throws IOException {
        exchange.getResponseHeaders().set("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?") + parameter);
        Backend.send(exchange, 302, "text/plain; charset=utf-8", "");
    }

    /** A page asking for the given fields, sent back to this page with the request's parameters. */
    private static void form(HttpExchange exchange, Map<String, String> query, String... fields) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><form method=\"get\" action=\"authorize\">");
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            html.append("<input type=\"hidden\" name=\"").append(escape(parameter.getKey()))
                    .append("\" value=\"").append(escape(parameter.getValue())).append("\">");
        }
        for (String field : fields) {
            html.append("<p>").append(field).append(" <input name=\"").append(field).append("\"></p>");
        }
        html.append("<input type=\"submit\"> <input type=\"submit\" name=\"deny\" value=\"deny\"></form></body></html>");
        Backend.send(exchange, 200, "text/html; charset=utf-8", html.toString());
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format(Locale.ROOT, "%02x", b));
        }
        return token.toString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
