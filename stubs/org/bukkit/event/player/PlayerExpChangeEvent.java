/* Stand-in for the Bukkit API: an XP change that handlers may alter. */
package org.bukkit.event.player;

public final class PlayerExpChangeEvent {

    private int amount;

    public PlayerExpChangeEvent(int amount) { this.amount = amount; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }
}
