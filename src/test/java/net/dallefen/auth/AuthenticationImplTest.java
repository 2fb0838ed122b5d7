package net.dallefen.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The state lives in this test's own package node (/net/dallefen/auth), removed around each test.
 * The user preferences go under target/ unless java.util.prefs.userRoot is already set (it takes
 * effect only if no test in this JVM has used java.util.prefs before).
 */
class AuthenticationImplTest {

    static {
        if (System.getProperty("java.util.prefs.userRoot") == null) {
            System.setProperty("java.util.prefs.userRoot", Paths.get("target", "test-prefs").toAbsolutePath().toString());
        }
    }

    private AuthenticationImpl auth;

    @BeforeEach
    void setUp() throws Exception {
        removeNode();
        auth = new AuthenticationImpl(AuthenticationImplTest.class);
    }

    @AfterEach
    void tearDown() throws Exception {
        removeNode();
    }

    private static void removeNode() throws Exception {
        Preferences node = Preferences.userNodeForPackage(AuthenticationImplTest.class);
        Preferences parent = node.parent();
        node.removeNode();
        parent.flush();
    }

    private static void moveInstallDateBack(int days) {
        Preferences.userNodeForPackage(AuthenticationImplTest.class)
                .put(AuthenticationImpl.INSTALL_DATE, Instant.now().minus(days, ChronoUnit.DAYS).toString());
    }

    @Test
    void storedKeyIsNotValid() throws Exception {
        auth.install("ld-");
        auth.regist("AAAA-BBBB-CCCC-DDDD");
        assertEquals(AuthenticationImpl.Auth.TRIAL, auth.check(21, "InDesign0000"));
        moveInstallDateBack(30);
        assertEquals(AuthenticationImpl.Auth.NG, auth.check(21, "InDesign0000"));
    }
}
