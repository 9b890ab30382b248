/*
 * Counts the distinct players who voted today according to the server-wide votes list, and shows
 * progress toward a configured goal on a boss bar given to every online player. A timer fetches
 * the list off the main thread once a minute, then hands the count to guncelle on the main thread.
 * The first time a day's count reaches the goal, guncelle stores the day and an end time in
 * veri.yml and opens a bonus window. While the window is open, xpKazaninca scales gained XP and
 * the bar shows the minutes left. etkinlikBitis is reloaded at enable, so a window carries over a
 * restart.
 */
package tr.com.evsatro.oyhedefi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * "Oy Hedefi Takibi": sunucu genelinde günlük oy hedefini boss bar'da sayar.
 * Hedefe ulaşılınca süreli bir bonus XP etkinliği başlatır.
 */
public final class OyHedefi extends JavaPlugin implements Listener {

    private File dosya;
    private YamlConfiguration veri;
    private BossBar cubuk;
    private long etkinlikBitis; // epoch milisaniye; 0 = etkinlik yok

    @Override
    public void onEnable() {
        saveDefaultConfig();

        dosya = new File(getDataFolder(), "veri.yml");
        veri = YamlConfiguration.loadConfiguration(dosya);
        etkinlikBitis = veri.getLong("etkinlik-bitis", 0);

        cubuk = Bukkit.createBossBar("Oy hedefi", BarColor.GREEN, BarStyle.SEGMENTED_10);
        Bukkit.getOnlinePlayers().forEach(cubuk::addPlayer);

        getServer().getPluginManager().registerEvents(this, this);
        // Her dakika oyları oku (1200 tick = 60 sn).
        getServer().getScheduler().runTaskTimerAsynchronously(this, this::oylariOku, 100L, 1200L);
    }

    @Override
    public void onDisable() {
        if (cubuk != null) cubuk.removeAll();
    }

    private void oylariOku() {
        // A set with lower-cased names counts each voter once, whatever their casing or number of
        // votes.
        Set<String> nickler = new HashSet<>();
        try {
            JsonObject json = EvsaTroApi.getir(EvsaTroApi.adres() + "/api/?object=servers&element=votes&format=json&limit=500&key="
                    + getConfig().getString("api-key"));
            // Epoch seconds of today's midnight in OY_BOLGESI; vote timestamps are compared in the
            // same seconds unit.
            long gunBaslangic = EvsaTroApi.bugun().atStartOfDay(EvsaTroApi.OY_BOLGESI).toEpochSecond();
            for (JsonElement oy : json.getAsJsonArray("votes")) {
                JsonObject o = oy.getAsJsonObject();
                if (o.get("timestamp").getAsLong() >= gunBaslangic) {
                    nickler.add(o.get("nickname").getAsString().toLowerCase(Locale.ROOT));
                }
            }
        } catch (Exception e) {
            getLogger().warning("Oylar okunamadı. api-key doğru mu?");
            return;
        }
        // runTask throws for a disabled plugin, so a shutdown during the request ends the run
        // here.
        if (!isEnabled()) return;
        // guncelle touches the bar, config and veri, so it runs on the main thread; nickler is not
        // changed after this point.
        getServer().getScheduler().runTask(this, () -> guncelle(nickler.size()));
    }

    private void guncelle(int oySayisi) {
        // At least 1, so the progress division below never divides by zero.
        int hedef = Math.max(1, getConfig().getInt("hedef", 100));
        String bugun = EvsaTroApi.bugun().toString();

        // Hedef tamamlandı mı? (Gün başına yalnızca bir kez tetiklensin.)
        if (oySayisi >= hedef && !bugun.equals(veri.getString("son-hedef-gunu"))) {
            // Example: sure-dakika 60 adds 60 × 60000 = 3600000 ms.
            etkinlikBitis = System.currentTimeMillis()
                    + getConfig().getLong("sure-dakika", 60) * 60_000L;
            veri.set("son-hedef-gunu", bugun);
            veri.set("etkinlik-bitis", etkinlikBitis);
            try {
                // A failed save is only logged; the window still runs in memory but would not
                // carry over a restart.
                veri.save(dosya);
            } catch (IOException e) {
                getLogger().warning("veri.yml kaydedilemedi: " + e.getMessage());
            }
            Bukkit.broadcastMessage(renk("&6&lOY HEDEFİ TAMAMLANDI! &eHerkese "
                    + getConfig().getInt("sure-dakika", 60) + " dakika boyunca bonus XP!"));
        }

        if (aktif()) {
            // Floor plus one: 90 s left gives 90000/60000 + 1 = 2, and the last partial minute
            // shows 1 instead of 0.
            long dakika = (etkinlikBitis - System.currentTimeMillis()) / 60_000L + 1;
            cubuk.setColor(BarColor.YELLOW);
            cubuk.setProgress(1.0);
            cubuk.setTitle(renk("&6&lBONUS XP AKTİF &f- " + dakika + " dk kaldı"));
        } else {
            cubuk.setColor(BarColor.GREEN);
            // Example: 45 votes with a goal of 100 gives 0.45; the cap keeps the value within the
            // 0 to 1 range setProgress accepts.
            cubuk.setProgress(Math.min(1.0, (double) oySayisi / hedef));
            cubuk.setTitle(renk("&aGünlük oy hedefi: &f" + oySayisi + "/" + hedef));
        }
    }

    private boolean aktif() {
        return System.currentTimeMillis() < etkinlikBitis;
    }

    @EventHandler
    public void xpKazaninca(PlayerExpChangeEvent event) {
        // Only gains are scaled; example: 7 XP with xp-carpani 1.5 gives 10.5, rounded to 11.
        if (aktif() && event.getAmount() > 0) {
            event.setAmount((int) Math.round(event.getAmount() * getConfig().getDouble("xp-carpani", 2.0)));
        }
    }

    @EventHandler
    public void girince(PlayerJoinEvent event) {
        // New players are added on join, because the bar is filled only once at enable.
        cubuk.addPlayer(event.getPlayer());
    }

    @EventHandler
    public void cikinca(PlayerQuitEvent event) {
        cubuk.removePlayer(event.getPlayer());
    }

    private String renk(String metin) {
        // Turns & codes in the message texts into Minecraft color codes.
        return ChatColor.translateAlternateColorCodes('&', metin);
    }
}
