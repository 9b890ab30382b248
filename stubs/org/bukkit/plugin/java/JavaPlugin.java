/* Stand-in for the Bukkit API: the base class of a plug-in. */
package org.bukkit.plugin.java;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;

import sahte.Sunucu;

public abstract class JavaPlugin {

    private File dataFolder;
    private YamlConfiguration config;
    private boolean enabled;

    public final void init(File dataFolder) { this.dataFolder = dataFolder; }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    public final boolean isEnabled() { return enabled; }

    public void onEnable() { }

    public void onDisable() { }

    public final Sunucu getServer() { return Sunucu.calisan; }

    public final File getDataFolder() { return dataFolder; }

    public final Logger getLogger() { return Logger.getLogger(dataFolder.getName()); }

    public final void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        dataFolder.mkdirs();
        try {
            if (!file.exists()) Files.copy(getClass().getResourceAsStream("/config.yml"), file.toPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final YamlConfiguration getConfig() {
        // Unlike Bukkit, this stub adds no defaults from the jar's config.yml, so missing keys
        // fall back to the caller's default.
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }
}
