/*
 * Stand-in for a Bukkit server: enables the plug-in that plugin.yml names, with the data folder
 * plugins/NAME, and is its plugin manager and scheduler (20 ticks a second, one main thread).
 * Console: join NAME, quit NAME, xp NAME AMOUNT, stop.
 */
package sahte;

import java.io.File;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Sunucu {

    public static Sunucu calisan;
    public final Map<String, Player> oyuncular = new LinkedHashMap<>();
    private final ScheduledExecutorService ana = Executors.newSingleThreadScheduledExecutor();
    private final ScheduledExecutorService arka = Executors.newScheduledThreadPool(2);
    private final List<Listener> dinleyiciler = new ArrayList<>();
    private final File eklentiler;
    private JavaPlugin eklenti;

    public Sunucu(File eklentiler) {
        this.eklentiler = eklentiler;
        calisan = this;
    }

    /** Argument: the plug-in's jar. */
    public static void main(String[] args) throws Exception {
        Sunucu sunucu = new Sunucu(new File("plugins"));
        sunucu.yukle(new File(args[0]));
        Scanner konsol = new Scanner(System.in);
        for (String satir; konsol.hasNextLine() && !(satir = konsol.nextLine()).equals("stop"); ) {
            try {
                sunucu.komut(satir);
            } catch (Exception e) {
                System.out.println("Hata: " + e);
            }
        }
        sunucu.komut("stop");
    }

    public void yukle(File dosya) throws Exception {
        URLClassLoader yukleyici = new URLClassLoader(new URL[] {dosya.toURI().toURL()});
        Map<String, String> tanim = new Yaml().load(yukleyici.findResource("plugin.yml").openStream());
        eklenti = (JavaPlugin) yukleyici.loadClass(tanim.get("main")).getConstructor().newInstance();
        eklenti.init(new File(eklentiler, tanim.get("name")));
        ana.submit(() -> eklenti.setEnabled(true)).get();
    }

    /** Runs one console line on the main thread. */
    public void komut(String satir) throws Exception {
        String[] k = satir.split(" ");
        ana.submit(() -> {
            switch (k[0]) {
                case "join" -> olay(new PlayerJoinEvent(oyuncular.computeIfAbsent(k[1], ad -> () -> ad)));
                case "quit" -> olay(new PlayerQuitEvent(oyuncular.remove(k[1])));
                case "xp" -> {
                    PlayerExpChangeEvent olay = new PlayerExpChangeEvent(Integer.parseInt(k[2]));
                    olay(olay);
                    System.out.println("xp " + k[1] + ": " + olay.getAmount());
                }
                case "stop" -> {
                    eklenti.setEnabled(false);
                    arka.shutdownNow();
                    ana.shutdown();
                }
                default -> throw new IllegalArgumentException();
            }
            return null;
        }).get();
    }

    private void olay(Object olay) throws Exception {
        for (Listener dinleyici : dinleyiciler) {
            for (Method metot : dinleyici.getClass().getMethods()) {
                // Only public methods are scanned here, whereas Bukkit also registers non-public
                // handlers declared in the listener class.
                if (metot.isAnnotationPresent(EventHandler.class) && metot.getParameterTypes()[0].isInstance(olay)) {
                    // An exception from a handler propagates and fails the whole console command,
                    // whereas Bukkit logs it and goes on to the other handlers.
                    metot.invoke(dinleyici, olay);
                }
            }
        }
    }

    public Sunucu getPluginManager() { return this; }

    public Sunucu getScheduler() { return this; }

    public void registerEvents(Listener listener, Object plugin) { dinleyiciler.add(listener); }

    /**
     * The task is queued on the main thread at once, whereas Bukkit runs it on the next tick.
     */
    public void runTask(Object plugin, Runnable task) { ana.execute(task); }

    public void runTaskTimerAsynchronously(Object plugin, Runnable task, long delay, long period) {
        arka.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS);
    }
}
