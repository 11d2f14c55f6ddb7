/*
 * Stand-in for the app's own backend, which cannot be had here: a small HTTP server on 127.0.0.1
 * that serves the app's three backend URLs (Config.refillUrl, lookupUrl, profileApiUrl) from the
 * same Firestore stand-in the app uses.
 *   GET /v1/refill        appends matching users to the asking user's profiles
 *   GET /v1/lookup        the user a shared link points at, within the link's age and access limits
 *   GET /v1/profile/<id>  one user's public profile, with the distance from the asking user
 * Answers are {"msg":"OK","data":...}; refused requests get an error status and another msg.
 */
package com.quavidor.backend;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavidor.hellofriend.Common;
import com.quavidor.hellofriend.Config;
import com.quavidor.hellofriend.models.HfDeeplink;
import com.quavidor.hellofriend.models.HfLocation;
import com.quavidor.hellofriend.models.HfProfile;
import com.quavidor.hellofriend.models.HfUser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves every request from one handler on the loopback address: the lookup path needs no token,
 * while refill and profile first check the authorizationtoken and huid headers against tokens
 * FirebaseAuth issued, answering 401 otherwise. The random header names the user or link each call
 * works on. Refusals are thrown as Refused, whose status and message replace the default 200 and
 * OK. Refill and each successful lookup write back to the users and deeplinks collections, so
 * later calls see the change: a matched user is not appended twice, and every lookup uses one
 * access.
 */
public class BackendServer {

    private final HttpServer server;

    /** Starts the server on a free port of 127.0.0.1. */
    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    /** The server's address, e.g. http://127.0.0.1:40123 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's backend settings at this server. */
    public void configureApp() {
        Config.refillUrl = getBaseUrl() + "/v1/refill";
        Config.lookupUrl = getBaseUrl() + "/v1/lookup";
        Config.profileApiUrl = getBaseUrl() + "/v1/profile/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String random = exchange.getRequestHeaders().getFirst("random");
        int status = 200;
        JsonObject answer = new JsonObject();
        try {
            if (path.equals("/v1/lookup")) {
                answer.add("data", lookup(random));
            } else if (!isAuthorized(exchange)) {
                status = 401;
                answer.addProperty("msg", "UNAUTHORIZED");
            } else if (path.equals("/v1/refill")) {
                answer.addProperty("data", refill(random));
            } else if (path.startsWith("/v1/profile/")) {
                HfUser user = readUser(path.substring("/v1/profile/".length()));
                if (user == null) {
                    throw new Refused(404, "NOT_FOUND");
                }
                answer.add("data", profileJson(user, readUser(random)));
            } else {
                throw new Refused(404, "NOT_FOUND");
            }
        } catch (Refused refused) {
            status = refused.status;
            answer.addProperty("msg", refused.getMessage());
        }
        if (status == 200) {
            answer.addProperty("msg", "OK");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The bearer token must have been issued to the user named in huid. */
    private boolean isAuthorized(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("authorizationtoken");
        String huid = exchange.getRequestHeaders().getFirst("huid");
        if (authorization == null || !authorization.startsWith("PmToken ") || huid == null) {
            return false;
        }
        return huid.equals(FirebaseAuth.verifyIdToken(authorization.substring("PmToken ".length())));
    }

    /** Appends every matching user to the user's profiles; answers how many were added. */
    private int refill(String userId) throws Refused {
        HfUser user = readUser(userId);
        if (user == null) {
            throw new Refused(404, "NOT_FOUND");
        }
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        int added = 0;
        for (DocumentSnapshot document : firestore.collection("users").get().getResult().getDocuments()) {
            HfUser candidate = document.toObject(HfUser.class);
            candidate.setUuid(document.getId());
            if (matches(user, candidate)) {
                user.getProfiles().add(toProfile(candidate, user));
                added++;
            }
        }
        if (added > 0) {
            firestore.collection("users").document(userId).set(user);
        }
        return added;
    }

    /** The matching rules of a refill. */
    static boolean matches(HfUser user, HfUser candidate) {
        String id = candidate.getUuid();
        if (id.equals(user.getUuid()) || user.getScreeneds().contains(id) || user.getUnmatcheds().contains(id)) {
            return false;
        }
        for (HfProfile profile : user.getProfiles()) {
            if (profile.getUuid().equals(id)) {
                return false;
            }
        }
        String conversation = Common.getCombinedUuid(user.getUuid(), id);
        if (user.getConversationUuids().contains(conversation) || user.getHfNoticeMap().containsKey(conversation)) {
            return false;
        }
        if (!candidate.isActive() || candidate.isSnoozed() || candidate.getDob() == null) {
            return false;
        }
        if (user.getInterestedIn() != HfUser.ALL && user.getInterestedIn() != candidate.getGender()) {
            return false;
        }
        int age = age(candidate.getDob());
        if (age < user.getAgePreferenceMin() || age > user.getAgePreferenceMax()) {
            return false;
        }
        double km = distanceKm(user.getHfLocation(), candidate.getHfLocation());
        return km < 0 || km <= user.getDistancePreference();
    }

    /** The linked user of a shared link, while the link is young enough and not used up. */
    private JsonObject lookup(String linkId) throws Refused {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        DocumentSnapshot document = linkId == null ? null : firestore.collection("deeplinks").document(linkId).get().getResult();
        if (document == null || !document.exists()) {
            throw new Refused(404, "NOT_FOUND");
        }
        HfDeeplink link = document.toObject(HfDeeplink.class);
        if ((new Date().getTime() - link.getCreated().getTime()) / 1000 > Config.deepLinkExpiryDurationSeconds) {
            throw new Refused(410, "EXPIRED");
        }
        if (link.getTotalAccessedCounts() >= Config.deepLinkMaxAccessCount) {
            throw new Refused(410, "ACCESS_LIMIT_REACHED");
        }
        HfUser user = readUser(link.getProfileUuid());
        if (user == null) {
            throw new Refused(404, "NOT_FOUND");
        }
        link.setTotalAccessedCounts(link.getTotalAccessedCounts() + 1);
        firestore.collection("deeplinks").document(linkId).set(link);
        return profileJson(user, null);
    }

    private static HfUser readUser(String id) {
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        DocumentSnapshot document = FirebaseFirestore.getInstance().collection("users").document(id).get().getResult();
        HfUser user = document.toObject(HfUser.class);
        if (user != null) {
            user.setUuid(document.getId());
        }
        return user;
    }

    private static HfProfile toProfile(HfUser user, HfUser viewer) {
        HfProfile profile = new HfProfile();
        profile.setUuid(user.getUuid());
        profile.setTitle(user.getFullName());
        profile.setAbout(user.getAbout());
        profile.setImages(user.getImages());
        profile.setActive(user.isActive());
        profile.setSnoozed(user.isSnoozed());
        profile.setDeeplinkShareable(user.isDeeplinkShareable());
        if (user.getHfLocation() != null && user.getHfLocation().getCity() != null) {
            profile.setCity(user.getHfLocation().getCity());
        }
        if (!user.isHideAge() && user.getDob() != null) {
            profile.setAge(age(user.getDob()));
        }
        double km = distanceKm(viewer == null ? null : viewer.getHfLocation(), user.getHfLocation());
        if (!user.isHideDistance() && km >= 0) {
            profile.setDistance(km);
        }
        return profile;
    }

    /** The profile object that the app's Profile and shared-link screens parse. */
    private static JsonObject profileJson(HfUser user, HfUser viewer) {
        HfProfile profile = toProfile(user, viewer);
        JsonObject json = new JsonObject();
        json.addProperty("uuid", profile.getUuid());
        json.addProperty("title", profile.getTitle());
        json.addProperty("about", profile.getAbout());
        json.addProperty("liked", profile.isLiked());
        json.addProperty("superLiked", profile.isSuperLiked());
        if (profile.getAge() >= 0) {
            json.addProperty("age", profile.getAge());
        }
        if (profile.getDistance() >= 0) {
            json.addProperty("distance", (int) Math.round(profile.getDistance()));
        }
        json.addProperty("deeplinkShareable", profile.isDeeplinkShareable());
        json.addProperty("active", profile.isActive());
        json.addProperty("snoozed", profile.isSnoozed());
        JsonArray images = new JsonArray();
        for (String image : profile.getImages()) {
            images.add(image);
        }
        json.add("images", images);
        return json;
    }

    /** Whole years since the date of birth. */
    static int age(Date dob) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(dob);
        Calendar today = Calendar.getInstance();
        int years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        birth.add(Calendar.YEAR, years);
        return birth.after(today) ? years - 1 : years;
    }

    /** Great-circle distance in km, or -1 when either location is unknown. */
    static double distanceKm(HfLocation from, HfLocation to) {
        if (from == null || to == null) {
            return -1;
        }
        double dLat = Math.toRadians(to.getLatitude() - from.getLatitude());
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.getLatitude()))
                * Math.cos(Math.toRadians(to.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static class Refused extends Exception {
        final int status;

        Refused(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }
}
