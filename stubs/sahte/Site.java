/*
 * Stand-in for the EvsaTro server-list site on localhost: serves the votes list and per-player
 * status from the votes cast on its console (oy NAME [EPOCH_SECONDS]).
 */
package sahte;

import java.io.*;
import java.net.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import com.sun.net.httpserver.*;

public final class Site {

    private static final ZoneId BOLGE = ZoneId.of("America/New_York");

    private record Oy(String nick, long zaman) { }

    private final List<Oy> oylar = new CopyOnWriteArrayList<>();
    private final String anahtar;
    private final String sunucuAdi;
    public final HttpServer http;

    public Site(int port, String anahtar, String sunucuAdi) throws IOException {
        this.anahtar = anahtar;
        this.sunucuAdi = sunucuAdi;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::cevapla);
        http.start();
    }

    /** Arguments: port, the server's api key, the server's name. */
    public static void main(String[] args) throws IOException {
        Site site = new Site(Integer.parseInt(args[0]), args[1], args[2]);
        Scanner konsol = new Scanner(System.in);
        while (konsol.hasNextLine()) {
            String[] k = (konsol.nextLine() + " " + Instant.now().getEpochSecond()).split(" ");
            if (k[0].equals("oy") && k.length > 2) site.oy(k[1], Long.parseLong(k[2]));
        }
    }

    public void oy(String nick, long zaman) { oylar.add(new Oy(nick, zaman)); }

    /** A wrong key or an unknown server gets 404. */
    private void cevapla(HttpExchange istek) throws IOException {
        String[] yol = istek.getRequestURI().getPath().split("/");
        String sorgu = "&" + istek.getRequestURI().getQuery() + "&";
        LocalDate bugun = LocalDate.now(BOLGE);
        String cevap = null;
        if (yol.length == 5 && yol[2].equals("vote") && yol[4].equals(sunucuAdi)) {
            Oy son = oylar.stream().filter(o -> o.nick.equalsIgnoreCase(yol[3]))
                    .max(Comparator.comparingLong(Oy::zaman)).orElse(null);
            cevap = son == null || !Instant.ofEpochSecond(son.zaman).atZone(BOLGE).toLocalDate().equals(bugun)
                    ? "{\"vote\":\"0\"}"
                    : "{\"vote\":\"1\",\"voted_at\":\"" + Instant.ofEpochSecond(son.zaman) + "\",\"time_until_next_vote\":"
                    + (bugun.plusDays(1).atStartOfDay(BOLGE).toEpochSecond() - Instant.now().getEpochSecond()) + "}";
        } else if (yol.length == 2 && sorgu.contains("&key=" + anahtar + "&")) {
            cevap = oylar.stream().sorted(Comparator.comparingLong(Oy::zaman).reversed())
                    .limit(Long.parseLong(sorgu.replaceAll(".*&limit=(\\d+)&.*", "$1")))
                    .map(o -> "{\"nickname\":\"" + o.nick + "\",\"timestamp\":" + o.zaman + "}")
                    .collect(Collectors.joining(",", "{\"votes\":[", "]}"));
        }
        byte[] govde = String.valueOf(cevap).getBytes("UTF-8");
        istek.sendResponseHeaders(cevap == null ? 404 : 200, govde.length);
        istek.getResponseBody().write(govde);
        istek.close();
    }
}
