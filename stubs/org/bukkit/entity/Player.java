/* Stand-in for the Bukkit API: an online player. */
package org.bukkit.entity;

public interface Player {

    String getName();
}
