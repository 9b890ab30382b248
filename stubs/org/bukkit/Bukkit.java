/* Stand-in for the Bukkit API: static calls to the running server. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.boss.*;
import org.bukkit.entity.Player;

import sahte.Sunucu;

public final class Bukkit {

    public static Collection<Player> getOnlinePlayers() { return Sunucu.calisan.oyuncular.values(); }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) { return new BossBar(); }

    public static void broadcastMessage(String message) { System.out.println(message); }
}
