/*
 * STAND-IN for the maker's licence library (net.dallefen.auth), which is not published.
 * It keeps only the install and trial state, with java.util.prefs. It holds NO licence key
 * valid: a key entered is stored (so that unregist can remove it) but check never answers OK,
 * so nothing passes the trial.
 */
package net.dallefen.auth;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Licence state kept in the user preferences node of the package of the class handed in
 * (Preferences.userNodeForPackage), so App and LaunchChecker share one state.
 * Keys: {@value #ID}, {@value #INSTALL_DATE} (ISO-8601 instant, e.g. 2026-12-17T03:53:25Z), {@value #KEY}.
 */
public class AuthenticationImpl {

    public enum Auth {
        OK, TRIAL, NG, NEED_INSTALL
    }

    static final String ID = "id";
    static final String INSTALL_DATE = "installDate";
    static final String KEY = "licenseKey";

    private final Preferences prefs;

    public AuthenticationImpl(Class<?> c) {
        prefs = Preferences.userNodeForPackage(c);
    }

    /**
     * @param prefix the start of the id made at the install
     * @return true when installed now, false when already installed
     */
    public boolean install(String prefix) throws BackingStoreException {
        if (prefs.get(INSTALL_DATE, null) != null) {
            return false;
        }
        prefs.put(ID, prefix + UUID.randomUUID());
        prefs.put(INSTALL_DATE, Instant.now().toString());
        prefs.flush();
        return true;
    }

    /**
     * NEED_INSTALL before the install, TRIAL within trialDays of it, NG after them (or for an
     * install date that cannot be read or lies ahead). OK would need a valid key for the
     * product; this stand-in holds none valid.
     */
    public Auth check(int trialDays, String product) {
        String date = prefs.get(INSTALL_DATE, null);
        if (date == null) {
            return Auth.NEED_INSTALL;
        }
        Instant installed;
        try {
            installed = Instant.parse(date);
        } catch (DateTimeParseException ex) {
            return Auth.NG;
        }
        Instant now = Instant.now();
        if (now.isBefore(installed) || !now.isBefore(installed.plus(trialDays, ChronoUnit.DAYS))) {
            return Auth.NG;
        }
        return Auth.TRIAL;
    }

    /**
     * @return the id made at the install, "" before it
     */
    public String getId() {
        return prefs.get(ID, "");
    }

    /**
     * Stores the key (never taken as valid here).
     */
    public void regist(String key) throws BackingStoreException {
        prefs.put(KEY, key);
        prefs.flush();
    }

    /**
     * Removes the stored key.
     * @param prefix the id prefix given at the install (unused by this stand-in)
     * @return the id, or "" when no key was stored
     * @throws IOException never by this stand-in
     */
    public String unregist(String prefix) throws BackingStoreException, IOException {
        if (prefs.get(KEY, null) == null) {
            return "";
        }
        prefs.remove(KEY);
        prefs.flush();
        return getId();
    }
}
