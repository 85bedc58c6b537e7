/*
 * Stand-in for the passport backend, which can't be had here: an in-memory server on 127.0.0.1
 * (okhttp3's MockWebServer) that answers the library's sdk/... requests from what it is sent.
 * It checks each request's sign, keeps users, password keys, image and SMS captchas, vouchers and
 * tokens, and "sends" an SMS by printing it; a test reads it back with smsCode().
 */
package com.transsion.passort.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PassportServer extends Dispatcher {
    /** The key that the library's NetUtils signs with. */
    public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    /** 3x5 pixel digits, one row of three bits a digit, for the captcha image. */
    private static final int[][] DIGITS = {{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7},
            {5, 5, 7, 1, 1}, {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    public static class User {
        public String cc, phone, password, code, nickname;
        public long openid;
        public int wrongTries;
    }

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> keys = new HashMap<>();
    private final Map<String, String> imageCaptchas = new HashMap<>();
    private final Map<String, String[]> smsCaptchas = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String> vouchers = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();

    public PassportServer start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    /** The base URL for PassportSdk's config, ending with '/'. */
    public String baseUrl() {
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public synchronized User addUser(String cc, String phone, String password, String nickname) {
        User user = new User();
        user.cc = cc;
        user.phone = phone;
        user.password = password;
        user.nickname = nickname;
        user.code = "IC" + (users.size() + 1000);
        user.openid = 7000L + users.size();
        users.put(cc + " " + phone, user);
        return user;
    }

    public synchronized User user(String cc, String phone) {
        return users.get(cc + " " + phone);
    }

    /** The last SMS code sent to that phone. */
    public synchronized String smsCode(String cc, String phone) {
        return lastSms.get(cc + " " + phone);
    }

    /** The digits that the captcha image of that identity shows. */
    public synchronized String captchaText(String identity) {
        return imageCaptchas.get(identity);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String sign = request.getRequestUrl().queryParameter("sign");
        if (sign == null || sign.length() <= 32
                || !sign.substring(sign.length() - 32).equals(md5(sign.substring(0, sign.length() - 32) + SIGN_KEY))) {
            return answer(23001, "bad sign", null);
        }
        String body = request.getBody().readUtf8();
        JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String token = request.getHeader("Authorization");
        User caller = token != null && token.startsWith("Bear ") ? tokens.get(token.substring(5)) : null;
        String phoneKey = text(in, "cc") + " " + text(in, "phone");
        User user = users.get(phoneKey);
        JsonObject data = new JsonObject();
        switch (request.getRequestUrl().encodedPath()) {
            case "/sdk/register/has-phone":
                String key = randomText(16);
                String hash = randomText(8);
                keys.put(hash, key);
                data.addProperty("exists", user != null ? 1 : 2);
                data.addProperty("key", key);
                data.addProperty("hash", hash);
                return answer(10000, "ok", data);
            case "/sdk/captcha/image-send":
                String identity = randomText(12);
                String digits = String.valueOf(1000 + random.nextInt(9000));
                imageCaptchas.put(identity, digits);
                data.addProperty("identity", identity);
                data.addProperty("captcha", png(digits));
                return answer(10000, "ok", data);
            case "/sdk/captcha/phone-send":
                if (!imageCaptchaMatches(text(in, "voucher"))) {
                    return answer(21001, "wrong captcha", null);
                }
                String id = randomText(12);
                String sms = String.valueOf(100000 + random.nextInt(900000));
                smsCaptchas.put(id, new String[]{phoneKey, sms});
                lastSms.put(phoneKey, sms);
                System.out.println("SMS to " + phoneKey + ": " + sms);
                data.addProperty("value", id);
                return answer(10000, "ok", data);
            case "/sdk/captcha/phone-verify":
                if (!smsMatches(phoneKey, text(in, "identity"), text(in, "captcha"))) {
                    return answer(21001, "wrong SMS code", null);
                }
                String voucher = randomText(16);
                vouchers.put(voucher, phoneKey);
                data.addProperty("value", voucher);
                return answer(10000, "ok", data);
            case "/sdk/register/with-phone":
            case "/sdk/password/reset-phone":
                boolean register = request.getRequestUrl().encodedPath().contains("register");
                if (!phoneKey.equals(vouchers.remove(text(in, "voucher")))) {
                    return answer(21001, "wrong voucher", null);
                }
                if (register && user != null) {
                    return answer(22001, "user exists", null);
                }
                if (!register && user == null) {
                    return answer(22002, "user not registered", null);
                }
                String password = decrypt(text(in, "hash"), text(in, "password"));
                if (password == null) {
                    return answer(10003, "bad key", null);
                }
                if (register) {
                    user = addUser(text(in, "cc"), text(in, "phone"), password, "user" + text(in, "phone"));
                }
                user.password = password;
                user.wrongTries = 0;
                return answer(10000, "ok", null);
            case "/sdk/login/with-phone":
                return login(in, user, data);
            case "/sdk/profile/find":
                if (caller == null) {
                    return answer(10005, "login expired", null);
                }
                data.addProperty("openid", caller.openid);
                data.addProperty("nickname", caller.nickname);
                data.addProperty("phone", caller.phone);
                return answer(10000, "ok", data);
            case "/sdk/bind/with-phone":
                if (caller == null) {
                    return answer(10005, "login expired", null);
                }
                String[] parts = text(in, "voucher").split(":", 2);
                if (parts.length < 2 || !smsMatches(phoneKey, parts[0], parts[1])) {
                    return answer(21001, "wrong SMS code", null);
                }
                if (user != null) {
                    return answer(22001, "user exists", null);
                }
                users.remove(caller.cc + " " + caller.phone);
                caller.cc = text(in, "cc");
                caller.phone = text(in, "phone");
                users.put(phoneKey, caller);
                return answer(10000, "ok", null);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse login(JsonObject in, User user, JsonObject data) {
        if (user == null) {
            return answer(22002, "user not registered", null);
        }
        if (user.wrongTries >= 5) {
            data.addProperty("frozen", 1);
            return answer(20002, "account frozen", data);
        }
        if (user.wrongTries >= 2 && !imageCaptchaMatches(text(in, "voucher"))) {
            data.addProperty("captcha", 1);
            return answer(21001, "wrong captcha", data);
        }
        if (!user.password.equals(decrypt(text(in, "hash"), text(in, "password")))) {
            user.wrongTries++;
            data.addProperty("captcha", user.wrongTries >= 2 ? 1 : 0);
            data.addProperty("frozen", user.wrongTries >= 5 ? 1 : 0);
            return answer(20002, "wrong password", data);
        }
        user.wrongTries = 0;
        String token = randomText(24);
        tokens.put(token, user);
        data.addProperty("code", user.code);
        data.addProperty("token", token);
        return answer(10000, "ok", data);
    }

    /** "identity:digits" of an image captcha; each identity is good for one try. */
    private boolean imageCaptchaMatches(String voucher) {
        String[] parts = voucher.split(":", 2);
        String digits = imageCaptchas.remove(parts[0]);
        return digits != null && parts.length == 2 && digits.equals(parts[1]);
    }

    private boolean smsMatches(String phoneKey, String id, String code) {
        String[] sent = smsCaptchas.get(id);
        return sent != null && sent[0].equals(phoneKey) && sent[1].equals(code);
    }

    private String decrypt(String hash, String password) {
        String key = keys.get(hash);
        if (key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(password)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static MockResponse answer(int code, String msg, JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        if (data != null) {
            out.add("data", data);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(out.toString());
    }

    private static String text(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : "";
    }

    private String randomText(int length) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(letters.charAt(random.nextInt(letters.length())));
        }
        return builder.toString();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The digits drawn 4 pixels to a dot, dark on white, as a Base64 PNG. */
    private static String png(String digits) {
        int scale = 4;
        BufferedImage image = new BufferedImage((digits.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int col = x / scale, row = y / scale - 1, digit = (col - 1) / 4, bit = (col - 1) % 4;
                boolean dot = col >= 1 && digit < digits.length() && bit < 3 && row >= 0 && row < 5
                        && (DIGITS[digits.charAt(digit) - '0'][row] >> (2 - bit) & 1) == 1;
                image.setRGB(x, y, dot ? 0x202020 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
