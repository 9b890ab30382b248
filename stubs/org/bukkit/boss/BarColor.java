/* Stand-in for the Bukkit API: boss bar colours. */
package org.bukkit.boss;

public enum BarColor {
    GREEN, YELLOW
}
