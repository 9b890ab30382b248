/*
 * Sends HTTP GET requests to the EvsaTro site and parses each JSON-object reply, and turns the
 * per-player vote endpoint into a small status record. getir opens the connection with five-second
 * timeouts and parses the body. sorgula builds the per-player URL, reads vote, voted_at and
 * time_until_next_vote, and maps voted_at onto a calendar day in OY_BOLGESI, the same zone bugun
 * uses, so the two dates can be compared.
 */
package tr.com.evsatro.oyhedefi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * EvsaTro sitesiyle konuşan küçük yardımcı.
 */
public final class EvsaTroApi {

    /**
     * "Bugünün oyu" bu saat dilimindeki takvim gününe göre hesaplanır.
     */
    public static final ZoneId OY_BOLGESI = ZoneId.of("America/New_York");

    /** Bir oyuncunun bugünkü oy durumu. */
    public static final class Durum {
        /**
         * When oyVerdi is false, oyGunu is null and kalanSaniye is 0.
         */
        public final boolean oyVerdi;
        public final LocalDate oyGunu;
        public final int kalanSaniye;

        Durum(boolean oyVerdi, LocalDate oyGunu, int kalanSaniye) {
            this.oyVerdi = oyVerdi;
            this.oyGunu = oyGunu;
            this.kalanSaniye = kalanSaniye;
        }
    }

    private EvsaTroApi() {
    }

    /** Sitenin adresi: evsatro.adres özelliği. */
    static String adres() {
        return System.getProperty("evsatro.adres", "https://evsatro.com.tr");
    }

    /** OY_BOLGESI'ndeki bugünün tarihi. */
    public static LocalDate bugun() {
        return LocalDate.now(OY_BOLGESI);
    }

    /**
     * /api/vote/{nick}/{sunucuAdi} uç noktasından oyuncunun durumunu okur.
     * Hiçbir zaman istisna fırlatmaz; ağ veya ayrıştırma hatasında null döner.
     */
    public static Durum sorgula(String nick, String sunucuAdi) {
        try {
            JsonObject json = getir(adres() + "/api/vote/" + nick + "/" + sunucuAdi);
            // Any vote value other than the string "1" counts as not voted; a missing field leads
            // to an exception that the catch turns into null.
            if (!"1".equals(json.get("vote").getAsString())) {
                return new Durum(false, null, 0);
            }
            // The day comes from the zone, not from UTC, so an instant just after UTC midnight
            // lands on the previous day here.
            LocalDate oyGunu = Instant.parse(json.get("voted_at").getAsString())
                    .atZone(OY_BOLGESI)
                    .toLocalDate();
            return new Durum(true, oyGunu, json.get("time_until_next_vote").getAsInt());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Throws on connection failure, on an HTTP error status (getInputStream raises IOException
     * then), or when the top-level JSON is not an object.
     */
    public static JsonObject getir(String adres) throws Exception {
        HttpURLConnection baglanti = (HttpURLConnection) new URL(adres).openConnection();
        baglanti.setConnectTimeout(5000);
        baglanti.setReadTimeout(5000);
        baglanti.setRequestProperty("User-Agent", "OyHedefi/1.0.0");
        try (Reader reader = new InputStreamReader(baglanti.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            // Runs after try-with-resources has closed the reader, and also when parsing fails.
            baglanti.disconnect();
        }
    }
}
