/*
 * Runs the plug-in end to end through the console of an in-process server, with an HTTP site on a
 * loopback port supplying the votes, and checks what gets printed. The site is started once in
 * @BeforeAll with five votes, and its address reaches the plug-in through the evsatro.adres system
 * property. All standard output and error go into one shared buffer. Each baslat clears that
 * buffer, so bekle only sees output since the latest server start.
 */
package tr.com.evsatro.oyhedefi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.Files;
import java.time.Instant;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import sahte.Site;
import sahte.Sunucu;

/** Runs the plug-in on the stand-in server against the stand-in site on a free port. */
class OyHedefiTest {

    private static final ByteArrayOutputStream CIKTI = new ByteArrayOutputStream();

    @TempDir
    File eklentiler;

    @BeforeAll
    static void siteyiAc() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back on the next line.
        Site site = new Site(0, "anahtar", "Sunucum");
        System.setProperty("evsatro.adres", "http://localhost:" + site.http.getAddress().getPort());
        // Ali, ALI and ali are expected to count as one voter alongside Veli, which gives the
        // 2/100 checked later.
        for (String nick : new String[] {"Ali", "ALI", "ali", "Veli"}) site.oy(nick, Instant.now().getEpochSecond());
        // This is one second before today's midnight in the vote zone, so the vote falls on the
        // previous day and must not count as today's.
        site.oy("Eski", EvsaTroApi.bugun().atStartOfDay(EvsaTroApi.OY_BOLGESI).toEpochSecond() - 1);
        // Autoflush sends each println to the buffer at once, and error output is sent there too
        // so it can be awaited.
        System.setOut(new PrintStream(CIKTI, true, UTF_8));
        System.setErr(System.out);
    }

    /** Writes config.yml unless null, starts a server with Ali online and loads the plug-in. */
    private Sunucu baslat(String ayarlar) throws Exception {
        CIKTI.reset();
        if (ayarlar != null) {
            new File(eklentiler, "OyHedefi").mkdirs();
            // With null, config.yml is instead copied from target/classes by saveDefaultConfig,
            // which is why the default hedef: 100 appears.
            Files.writeString(new File(eklentiler, "OyHedefi/config.yml").toPath(), ayarlar);
        }
        Sunucu sunucu = new Sunucu(eklentiler);
        // Ali joins before the plug-in loads, so the first expected bar line is already [Ali].
        sunucu.komut("join Ali");
        sunucu.yukle(new File("target/classes"));
        return sunucu;
    }

    private static void bekle(String metin) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, because the output comes from timer
        // threads.
        for (int i = 0; i < 100 && !CIKTI.toString(UTF_8).contains(metin); i++) Thread.sleep(100);
        assertTrue(CIKTI.toString(UTF_8).contains(metin), metin);
    }

    @Test
    void acilisGirisCikisVeOySayimi() throws Exception {
        Sunucu sunucu = baslat(null);
        assertTrue(Files.readString(new File(eklentiler, "OyHedefi/config.yml").toPath()).contains("hedef: 100"));
        sunucu.komut("join Veli");
        sunucu.komut("quit Ali");
        // BossBar keeps names in a TreeSet, so each line lists them sorted.
        bekle("bar oyuncular: [Ali]\nbar oyuncular: [Ali, Veli]\nbar oyuncular: [Veli]");
        bekle("Oylar okunamadı. api-key doğru mu?");
        assertFalse(CIKTI.toString(UTF_8).contains("Günlük"));
        sunucu.komut("stop");
        bekle("bar oyuncular: []");

        sunucu = baslat("api-key: anahtar\n");
        // 2 votes out of a goal of 100 gives progress 0.02.
        bekle("bar ilerleme: 0.02\nbar başlık: §aGünlük oy hedefi: §f2/100");
        sunucu.komut("xp Ali 7");
        bekle("xp Ali: 7");
        sunucu.komut("stop");
    }

    @Test
    void hedefBonusAcarVeYenidenBaslatmadaSurer() throws Exception {
        // A goal of 2 is already met by Ali and Veli.
        String ayarlar = "api-key: anahtar\nhedef: 2\nxp-carpani: 1.5\n";
        Sunucu sunucu = baslat(ayarlar);
        bekle("§6§lOY HEDEFİ TAMAMLANDI! §eHerkese 60 dakika boyunca bonus XP!\n"
                + "bar renk: YELLOW\nbar ilerleme: 1.0\nbar başlık: §6§lBONUS XP AKTİF §f- 60 dk kaldı");
        sunucu.komut("xp Ali 7");
        sunucu.komut("xp Ali -3");
        // 7 × 1.5 = 10.5 is expected as 11, while a negative change stays unmultiplied.
        bekle("xp Ali: 11\nxp Ali: -3");
        sunucu.komut("stop");

        // veri.yml keeps the window and the day.
        sunucu = baslat(ayarlar);
        sunucu.komut("xp Ali 7");
        bekle("xp Ali: 11");
        bekle("dk kaldı");
        // The buffer was reset at this start, so this text here would mean a second announcement.
        assertFalse(CIKTI.toString(UTF_8).contains("TAMAMLANDI"));
        sunucu.komut("stop");
    }

    @Test
    void oyDurumuSorgulanir() {
        EvsaTroApi.Durum durum = EvsaTroApi.sorgula("Veli", "Sunucum");
        long geceyarisi = EvsaTroApi.bugun().plusDays(1).atStartOfDay(EvsaTroApi.OY_BOLGESI).toEpochSecond();
        assertTrue(durum.oyVerdi);
        assertEquals(EvsaTroApi.bugun(), durum.oyGunu);
        // The expected value is the seconds until the next midnight in the vote zone, within a
        // 5-second tolerance.
        assertEquals(geceyarisi - Instant.now().getEpochSecond(), durum.kalanSaniye, 5);
        durum = EvsaTroApi.sorgula("Eski", "Sunucum");
        // Eski's only vote is from yesterday, so there is no day and zero seconds left.
        assertEquals("false null 0", durum.oyVerdi + " " + durum.oyGunu + " " + durum.kalanSaniye);
        // The site answers 404 for a server name it does not know.
        assertNull(EvsaTroApi.sorgula("Veli", "BaskaSunucu"));
    }
}
