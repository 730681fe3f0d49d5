/*
 * Plugin entry point. onEnable builds every service in a fixed order, registers the event
 * listeners, command executors and tab completers, and starts the repeating tasks. It also
 * schedules a save of all player data every 6000 ticks, which is five minutes at 20 ticks per
 * second. Other classes get the shared services through this object's getters. onDisable stops
 * pets and rewinds, saves player data and unregisters fusion recipes. reloadAll refreshes only the
 * config, the distros and the recipes.
 */
package com.rennolin.linuxsmp;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class LinuxSMPPlugin extends JavaPlugin {

    private DistroManager distroManager;
    private PlayerDataManager playerDataManager;
    private SkillCheckService skillCheckService;
    private ItemFactory itemFactory;
    private CombatTracker combatTracker;
    private ArenaManager arenaManager;
    private EconomyHook economyHook;
    private FusionRecipeRegistry fusionRecipeRegistry;
    private BossBarManager bossBars;
    private AbilityListener abilityListener;
    private PetManager petManager;
    private BlockTransformService blockTransforms;
    private RewindService rewindService;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if none exists yet, and does so before any service
        // reads the config.
        saveDefaultConfig();

        distroManager = new DistroManager(this);
        // Distros must be loaded before the per-distro command loop below, which iterates
        // distroManager.all().
        distroManager.load();
        itemFactory = new ItemFactory(this);
        playerDataManager = new PlayerDataManager(this);
        skillCheckService = new SkillCheckService(this);
        combatTracker = new CombatTracker();
        arenaManager = new ArenaManager(this);
        economyHook = new EconomyHook(this);
        economyHook.setup();
        fusionRecipeRegistry = new FusionRecipeRegistry(this);
        fusionRecipeRegistry.register();
        bossBars = new BossBarManager(this);
        bossBars.start();
        blockTransforms = new BlockTransformService(this);
        rewindService = new RewindService(this);
        rewindService.start();

        // Listeners
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(playerDataManager, this);
        pm.registerEvents(combatTracker, this);
        pm.registerEvents(arenaManager, this);
        pm.registerEvents(fusionRecipeRegistry, this);
        // Kept in a field as well as registered, so other code can reach it through
        // getAbilityListener.
        abilityListener = new AbilityListener(this);
        pm.registerEvents(abilityListener, this);
        pm.registerEvents(new LootListener(this), this);
        pm.registerEvents(new GuiListener(), this);
        pm.registerEvents(new JoinRerollListener(this), this);

        // Commands
        getCommand("distroroll").setExecutor(new RollCommand(this));
        getCommand("distroswap").setExecutor(new SwapCommand(this));
        getCommand("distros").setExecutor(new RosterCommand(this));
        getCommand("distrotoken").setExecutor(new TokenCommand(this));
        getCommand("distrorepair").setExecutor(new RepairCommand(this));
        getCommand("distrofuse").setExecutor(new FusionCommand(this));
        getCommand("distrotop").setExecutor(new DistroTopCommand(this));
        getCommand("distroduel").setExecutor(new DuelCommand(this));
        getCommand("pacman-syu").setExecutor(new MaintenanceCommand(this));
        getCommand("linuxsmp").setExecutor(new AdminCommand(this));

        // Tab completion for the core commands.
        LinuxTab tab = new LinuxTab(this);
        for (String name : new String[]{"distroroll", "distroswap", "distrotoken",
                "distrorepair", "distroduel", "linuxsmp"}) {
            // One completer instance serves all six core commands and switches on the command
            // name.
            getCommand(name).setTabCompleter(tab);
        }

        // One command per distro id, all handled by DistroAbilityCommand.
        DistroAbilityCommand distroCmds = new DistroAbilityCommand(this);
        // Each distro id needs a matching command declared in plugin.yml; an id without one is
        // logged and skipped, and the other distros still get their executor.
        for (String id : distroManager.all().keySet()) {
            PluginCommand cmd = getCommand(id);
            if (cmd != null) {
                cmd.setExecutor(distroCmds);
                cmd.setTabCompleter(distroCmds);
            } else {
                getLogger().warning("No command registered in plugin.yml for distro '" + id + "'.");
            }
        }

        // Recurring tasks
        new MaintenanceTask(this).runTaskTimer(this, 100L, 100L);
        // All delays and periods are in server ticks. Maintenance starts after 5 s and runs every
        // 5 s; ambient starts after 2 s and repeats every half second; passive runs every 5 s;
        // synergy runs every second; the pet manager repeats every 3 ticks.
        new AmbientTask(this).runTaskTimer(this, 40L, 10L);
        new PassiveTask(this).runTaskTimer(this, 60L, 100L);
        new SynergyTask(this).runTaskTimer(this, 80L, 20L);
        petManager = new PetManager(this);
        petManager.runTaskTimer(this, 20L, 3L);

        // Periodic saves
        getServer().getScheduler().runTaskTimer(this, () -> playerDataManager.saveAll(), 6000L, 6000L);
    }

    @Override
    public void onDisable() {
        // Each null check lets shutdown proceed even if onEnable stopped before that service was
        // built.
        if (petManager != null) petManager.stopAll();
        if (rewindService != null) rewindService.stopAll();
        if (playerDataManager != null) {
            // Saves once more on shutdown, because the periodic save runs only every five minutes.
            playerDataManager.saveAll();
        }
        if (fusionRecipeRegistry != null) {
            fusionRecipeRegistry.unregister();
        }
    }

    /**
     * reloadConfig drops the cached config, so getConfig calls from here on read the file again.
     * The listeners, commands and timers set up in onEnable are left as they are.
     */
    public void reloadAll() {
        reloadConfig();
        distroManager.load();
        fusionRecipeRegistry.register();
    }

    public DistroManager getDistroManager() {
        return distroManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public SkillCheckService getSkillCheckService() {
        return skillCheckService;
    }

    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    public EconomyHook getEconomyHook() {
        return economyHook;
    }

    public BossBarManager getBossBars() {
        return bossBars;
    }

    public AbilityListener getAbilityListener() {
        return abilityListener;
    }

    public BlockTransformService getBlockTransforms() {
        return blockTransforms;
    }

    public RewindService getRewind() {
        return rewindService;
    }
}
