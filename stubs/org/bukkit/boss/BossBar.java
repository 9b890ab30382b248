/* Stand-in for the Bukkit API: a boss bar shown to a set of players; it prints each change. */
package org.bukkit.boss;

import java.util.Set;
import java.util.TreeSet;

import org.bukkit.entity.Player;

public final class BossBar {

    private final Set<String> players = new TreeSet<>();

    public void setTitle(String title) { System.out.println("bar başlık: " + title); }

    public void setColor(BarColor color) { System.out.println("bar renk: " + color); }

    public void setProgress(double progress) { System.out.println("bar ilerleme: " + progress); }

    public void addPlayer(Player player) { players.add(player.getName()); showPlayers(); }

    public void removePlayer(Player player) { players.remove(player.getName()); showPlayers(); }

    public void removeAll() { players.clear(); showPlayers(); }

    private void showPlayers() { System.out.println("bar oyuncular: " + players); }
}
