/*
 * Runs the application's command line end to end with a template resource and a one-record CSV.
 * The first test installs a trial and calls App.main in this JVM to check wildcard data, a
 * settings file and the error log. The second test starts separate headless JVMs, each with its
 * own user.home and preferences root. It expects no output before -install, output after it, and
 * no output again once the stored install date is thirty days old.
 */
package net.dallefen.linkcubedesktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.dallefen.auth.AuthenticationImpl;
import net.dallefen.linkcubedesktop.conf.SettingData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** コマンドライン（-o, -d のワイルドカード, -s, エラーログ）。試用期間内で動かす */
class AppTest {

    @TempDir
    Path dir;

    @Test
    void commandLineWithASettingsFileAndAnErrorLog() throws Exception {
        // Installing first places the run inside the trial period; the second test shows that
        // without an install nothing is formatted.
        new AuthenticationImpl(App.class).install("ld-");

        Path tpl = Files.createDirectories(dir.resolve("tpl"));
        try (InputStream in = getClass().getResourceAsStream("/net/dallefen/linkcubeformatter/text.idms")) {
            Files.write(tpl.resolve("text.idms"), in.readAllBytes());
        }
        Path data = Files.createDirectories(dir.resolve("data"));
        // The CSV is written in MS932 with CRLF rows, the same charset TableWriter picks for a
        // .csv name.
        Files.write(data.resolve("d1.csv"), "name,price\r\nりんご,1200\r\n".getBytes("MS932"));
        Path out = Files.createDirectories(dir.resolve("out"));

        SettingData sd = new SettingData();
        sd.setTemplateFolderPath(tpl.toString());
        sd.setTemplateName("text.idms");
        sd.setSaveFolderPath(out.toString());
        File settings = dir.resolve("settings.xml").toFile();
        SettingData.saveSettingData(sd, settings);

        // データはフォルダ付きのワイルドカード、保存名は名前だけ（フォルダは設定ファイルのもの）
        App.main(new String[]{"-o", settings.getPath(), "-d", data + "/d*.csv", "-s", "[name]"});
        // [name] in -s takes the record's name field, so the single record becomes りんご.idms in the
        // save folder named by the settings file.
        assertTrue(Files.readString(out.resolve("りんご.idms"), StandardCharsets.UTF_8).contains("<Content>りんご</Content>"));

        // 一致しないワイルドカードは保存フォルダにエラーログを書く
        App.main(new String[]{"-o", settings.getPath(), "-d", data + "/x*.csv"});
        List<String> names = Arrays.asList(out.toFile().list());
        // Exactly two entries are expected: the earlier りんご.idms and the new log, which is found
        // by its エラーログ_ prefix.
        assertEquals(2, names.size(), names.toString());
        Path log = out.resolve(names.stream().filter(n -> n.startsWith("エラーログ_")).findFirst().orElseThrow());
        assertEquals("ワイルドカード指定に一致する組版データが見つかりませんでした", Files.readString(log).trim());
    }

    /** -install, then a command-line start inside the trial and after it, each in its own JVM (headless) */
    @Test
    void installThenTheLicenceCheckGuardsEveryStart() throws Exception {
        Path home = Files.createDirectories(dir.resolve("home"));
        Path tpl = Files.createDirectories(dir.resolve("in"));
        try (InputStream in = getClass().getResourceAsStream("/net/dallefen/linkcubeformatter/text.idms")) {
            Files.write(tpl.resolve("text.idms"), in.readAllBytes());
        }
        Files.write(tpl.resolve("d.csv"), "name,price\r\nりんご,1200\r\n".getBytes("MS932"));
        Path out = Files.createDirectories(dir.resolve("out"));
        // Template, data and save name are all given as full paths, so this run needs no settings
        // file.
        String[] format = {"-t", tpl + "/text.idms", "-d", tpl + "/d.csv", "-s", out + "/[name]"};

        // not installed: nothing is formatted
        runApp(home, format);
        assertEquals(0, out.toFile().list().length);

        runApp(home, "-install");
        // Because userRoot points at home, the preferences for App's package are stored in this
        // prefs.xml, which the test reads and edits directly.
        Path prefs = home.resolve(".java/.userPrefs/net/dallefen/linkcubedesktop/prefs.xml");
        assertTrue(Files.readString(prefs).contains("installDate"));
        runApp(home, format);
        assertTrue(Files.exists(out.resolve("りんご.idms")));

        // trial over: nothing is formatted
        Files.delete(out.resolve("りんご.idms"));
        // Moves installDate back thirty days; $1 keeps the matched key="installDate" value="
        // prefix in front of the new time.
        Files.writeString(prefs, Files.readString(prefs).replaceAll("(key=\"installDate\" value=\")[^\"]*",
                "$1" + java.time.Instant.now().minus(java.time.Duration.ofDays(30))));
        runApp(home, format);
        assertEquals(0, out.toFile().list().length);
    }

    private static void runApp(Path home, String... args) throws Exception {
        List<String> cmd = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-Duser.home=" + home, "-Djava.util.prefs.userRoot=" + home,
                "-cp", System.getProperty("java.class.path"), App.class.getName()));
        cmd.addAll(List.of(args));
        // Output is discarded and only a finish within 60 seconds is asserted, so each run is
        // judged by the files it leaves behind.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertTrue(p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
    }
}
