package standin;

import static standin.ServerStandIn.name;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Part of the server stand-in (see ServerStandIn): the paths of one area of the app, the account:
 * sign-up by phone number with a code sent by SMS (to the stand-in's smsOutbox), tokens, the
 * profile, referral codes and the country list (stubs/server/account.json).
 */
final class AccountRoutes {

    private static final Random RANDOM = new Random();
    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2}).*");

    private AccountRoutes() {
    }

    static void register(ServerStandIn server) {
        // A phone asks for a code: the account of that number is found or made, and gets a new
        // temporary session token (the reply's Data) and a new code by SMS.
        server.route("POST Profile/VerifyMobileNumber", r -> {
            JsonObject body = r.json();
            String number = text(body, "MobileNumber");
            if (number == null || !number.matches("\\+?\\d{8,15}")) {
                return ServerStandIn.error(1, "MobileNumber is not a valid number");
            }
            String phone = number.replace("+", "");
            ServerStandIn.Account account = server.accounts.get(phone);
            if (account == null) {
                account = server.createAccount(phone);
            }
            account.playerId = text(body, "NotificationToken");
            account.language = text(body, "Language");
            if (text(body, "CountryId") != null && !account.profile.has("CountryId")) {
                account.profile.addProperty("CountryId", text(body, "CountryId"));
            }
            account.tempSessionToken = ServerStandIn.token();
            sendCode(server, account);
            return ServerStandIn.reply(true, "Data", account.tempSessionToken);
        });
        server.route("PUT Profile/ResendVerificationCode", r -> {
            ServerStandIn.Account account = byTempToken(server, r);
            if (account == null) {
                return ServerStandIn.error(4, "User does not exist");
            }
            sendCode(server, account);
            return ServerStandIn.reply(true);
        });
        // The code from the SMS, with the temporary token: the account's session and access tokens.
        server.route("POST Profile/CheckValidationCode", r -> {
            ServerStandIn.Account account = byTempToken(server, r);
            if (account == null) {
                return ServerStandIn.error(4, "User does not exist");
            }
            if (account.verificationCode == null || !account.verificationCode.equals(r.query("verificationCode"))) {
                return ServerStandIn.error(5, "Invalid verification code");
            }
            account.tempSessionToken = null;
            account.verificationCode = null;
            account.sessionToken = ServerStandIn.token();
            server.issueAccessToken(account);
            return ServerStandIn.reply(true, "SessionToken", account.sessionToken, "AccessToken", account.accessToken,
                    "IsCompleted", account.completed, "HasReferral", account.hasReferral, "UserCode", account.referralCode);
        });
        // A new access token for a known session token.
        server.route("GET Security/Login", r -> {
            String session = r.headers.get("sessiontoken");
            for (ServerStandIn.Account account : server.accounts.values()) {
                if (session != null && session.equals(account.sessionToken)) {
                    return ServerStandIn.reply(true, "Data", server.issueAccessToken(account));
                }
            }
            return ServerStandIn.error(2, "Unknown session");
        });
        server.route("PUT Profile/UpdateProfile", r -> {
            ServerStandIn.Account account = server.user(r);
            JsonObject body = r.json();
            if (blank(text(body, "FirstName")) || blank(text(body, "LastName"))) {
                return ServerStandIn.error(1, "FirstName and LastName are required");
            }
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                account.profile.add(field.getKey(), field.getValue());
            }
            account.completed = true;
            return ServerStandIn.reply(true);
        });
        server.route("GET Profile/GetProfileData", r -> {
            ServerStandIn.Account account = server.user(r);
            JsonObject p = account.profile;
            Integer countryId = number(p, "CountryId");
            JsonObject country = country(server, countryId);
            Map<String, Object> reply = ServerStandIn.reply(true);
            reply.put("FirstName", text(p, "FirstName"));
            reply.put("LastName", text(p, "LastName"));
            reply.put("GenderType", number(p, "Gender") == null ? 0 : number(p, "Gender"));
            reply.put("MeritalStatusType", number(p, "MaritalStatusId") == null ? 0 : number(p, "MaritalStatusId"));
            reply.put("BirthDate", date(text(p, "BirthDate")));
            reply.put("WifeBirthdate", date(text(p, "WifeBirthdate")));
            reply.put("AnniversaryDate", date(text(p, "AnniversaryDate")));
            reply.put("MobileNumber", "+" + account.phone);
            reply.put("CountryId", countryId);
            reply.put("CountryName", country == null ? null : name(country, r));
            reply.put("Email", text(p, "Email"));
            reply.put("CityId", null);
            reply.put("CityName", null);
            reply.put("AreaId", null);
            reply.put("AreaName", null);
            reply.put("UserCode", account.referralCode);
            return reply;
        });
        // Error 10: the account has entered a referral code before; 11: the code is its own;
        // 9: no account has that code.
        server.route("PUT Profile/AddReferralCode", r -> {
            ServerStandIn.Account account = server.user(r);
            String code = r.query("referralId") == null ? "" : r.query("referralId").trim().toUpperCase();
            if (account.referredBy != null) {
                return ServerStandIn.error(10, "Referral code already entered");
            }
            if (code.equals(account.referralCode)) {
                return ServerStandIn.error(11, "Own referral code");
            }
            for (ServerStandIn.Account other : server.accounts.values()) {
                if (code.equals(other.referralCode)) {
                    account.referredBy = code;
                    account.hasReferral = true;
                    return ServerStandIn.reply(true);
                }
            }
            return ServerStandIn.error(9, "Referral code does not exist");
        });
        server.route("GET Common/GetAllCountriesWithCallingCode", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement element : server.data.getAsJsonArray("countries")) {
                JsonObject country = element.getAsJsonObject();
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("Id", country.get("Id").getAsInt());
                row.put("Name", name(country, r));
                row.put("CallingCode", country.get("CallingCode").getAsString());
                list.add(row);
            }
            return ServerStandIn.reply(true, "CountriesList", list);
        });
    }

    /** A new four-digit code for the account, "sent" by SMS to its number. */
    private static void sendCode(ServerStandIn server, ServerStandIn.Account account) {
        account.verificationCode = String.format("%04d", RANDOM.nextInt(10000));
        server.smsOutbox.add("+" + account.phone + " " + account.verificationCode);
        System.out.println("[server stand-in] SMS to +" + account.phone + ": " + account.verificationCode);
    }

    private static ServerStandIn.Account byTempToken(ServerStandIn server, ServerStandIn.Request r) {
        String token = r.headers.get("tempsessiontoken");
        for (ServerStandIn.Account account : server.accounts.values()) {
            if (token != null && token.equals(account.tempSessionToken)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject country(ServerStandIn server, Integer id) {
        for (JsonElement element : server.data.getAsJsonArray("countries")) {
            if (id != null && element.getAsJsonObject().get("Id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The country's name in the request's language (UserLanguage 1 is Arabic). */
    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Integer number(JsonObject object, String key) {
        String value = text(object, key);
        return value == null || !value.trim().matches("\\d+") ? null : Integer.valueOf(value.trim());
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** A date as the app sends it ("2001-3-7", or as this server gave it) in the server's form "2001-03-07T00:00:00". */
    private static String date(String value) {
        Matcher m = value == null ? null : DATE.matcher(value.trim());
        if (m == null || !m.matches()) {
            return null;
        }
        return String.format("%s-%02d-%02dT00:00:00", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }
}
