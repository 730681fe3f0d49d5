package com.rennolin.linuxsmp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Handles distro token installs, the ability trigger and every distro's ability.
 */
public class AbilityListener implements Listener {

    /**
     * Length of the compile-everything channel in seconds; it sets the compile window, the
     * slowness and fatigue lengths, the book orbit and the number of runnable steps.
     */
    private static final int COMPILE_SECONDS = 8;
    /**
     * Length of the -march=native window after a finished compile in seconds; it sets the window,
     * its boss bar and the buff lengths.
     */
    private static final int NATIVE_SECONDS = 20;
    private final LinuxSMPPlugin plugin;
    /** Fortress: damage taken is cut to a quarter and attackers are hit back and shoved away. */
    private final Map<UUID, Long> fortressUntil = new HashMap<>();
    /** Cloaked players: the first hit they land deals doubled damage. */
    private final Map<UUID, Long> vanishUntil = new HashMap<>();
    /** compile-everything window: while active the caster is pinned in place and can be interrupted. */
    private final Map<UUID, Long> compilingUntil = new HashMap<>();
    /** After surviving the compile, their melee blows count as -march=native detonations. */
    private final Map<UUID, Long> nativeUntil = new HashMap<>();
    /** Re-entrancy guard so a native detonation never detonates another one. */
    private boolean detonating = false;

    /**
     * The plugin supplies config, player data, distros, boss bars, block transforms and the
     * scheduler owner for every task started here.
     */
    public AbilityListener(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    /** Stable Fortress: reduces incoming damage and punishes the attacker. */
    @EventHandler(ignoreCancelled = true)
    public void onFortressHit(EntityDamageByEntityEvent e) {
        // Only players can hold a fortress window, so any other victim leaves the event alone.
        if (!(e.getEntity() instanceof Player victim)) return;
        Long until = fortressUntil.get(victim.getUniqueId());
        // The deadline is checked on every hit rather than cleared by a task, so an expired entry
        // stays in the map and is simply ignored.
        if (until == null || System.currentTimeMillis() > until) return;
        // A quarter of the damage is kept, for example 8.0 incoming becomes 2.0.
        e.setDamage(e.getDamage() * 0.25); // -75% damage taken
        // The self-check stops a fortressed player who damages themselves from reflecting damage
        // onto themselves.
        if (e.getDamager() instanceof LivingEntity attacker && !attacker.equals(victim)) {
            // This damage carries the victim as its source, so it fires a damage event of its own
            // and can run through the other handlers here.
            attacker.damage(3.0, victim); // a portion lands back on the attacker
            pushAway(victim, attacker, 1.4); // dome knockback
            attacker.getWorld().spawnParticle(Particle.CRIT,
                    attacker.getLocation().add(0, 1, 0), 12, 0.3, 0.5, 0.3, 0.1);
        }
    }

    /** Cloaked players: the first strike doubles, then the cloak tears off. */
    @EventHandler(ignoreCancelled = true)
    public void onVanishStrike(EntityDamageByEntityEvent e) {
        // Only a player can carry the cloak, so only player damagers are checked.
        if (!(e.getDamager() instanceof Player attacker)) return;
        Long until = vanishUntil.get(attacker.getUniqueId());
        // Outside the 12 s window an old entry is ignored, not cleaned up.
        if (until == null || System.currentTimeMillis() > until) return;
        // Doubling happens on this hit only, because reveal below drops the entry; for example 7.0
        // becomes 14.0 once.
        e.setDamage(e.getDamage() * 2.0);
        reveal(attacker);
        attacker.getWorld().spawnParticle(Particle.CRIT,
                e.getEntity().getLocation().add(0, 1, 0), 25, 0.4, 0.5, 0.4, 0.2);
        attacker.playSound(attacker.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.8f);
        attacker.sendActionBar(Text.c("&5:: backstab from the shadows - cover blown"));
    }

    /**
     * compile-everything stakes: the caster can't attack while compiling and another
     * player's hit aborts the build; after surviving it, their blows turn into
     * -march=native detonations.
     */
    @EventHandler(ignoreCancelled = true)
    public void onCompileHit(EntityDamageByEntityEvent e) {
        // One timestamp serves both the attacker checks and the victim check, so both compare
        // against the same instant.
        long now = System.currentTimeMillis();
        // The attacker side comes first. A compiling attacker's hit is cancelled and returns
        // before the victim side runs, so a caster mid-build can never abort another player's
        // build.
        if (e.getDamager() instanceof Player attacker) {
            Long compiling = compilingUntil.get(attacker.getUniqueId());
            if (compiling != null && now < compiling) {
                e.setCancelled(true); // no attacking while the build runs
                attacker.sendActionBar(Text.c("&8:: no binaries yet - emerge still running"));
                return;
            }
            // Native detonations only trigger on hits that get past the compile check above, so an
            // attacker is never compiling and detonating at the same time.
            Long optimised = nativeUntil.get(attacker.getUniqueId());
            // The detonating flag is true while nativeDetonation is dealing its own AoE damage;
            // those nested events skip this branch so one blow cannot chain into further blasts.
            if (!detonating && optimised != null && now < optimised
                    && e.getEntity() instanceof LivingEntity target && !target.equals(attacker)) {
                nativeDetonation(attacker, target);
            }
        }
        // From here on only a hit on a compiling player by a different player matters; mobs,
        // projectiles from non-players and self-damage never abort a build.
        if (!(e.getEntity() instanceof Player victim)) return;
        if (!(e.getDamager() instanceof Player breaker) || breaker.equals(victim)) return;
        Long until = compilingUntil.get(victim.getUniqueId());
        // The original hit is not cancelled here, so the breaker still deals their damage on top
        // of the abort penalty.
        if (until != null && now < until) abortCompile(victim, breaker);
    }

    /**
     * The deadline decides, not presence in the map, so the caster's restrictions lift as soon as
     * COMPILE_SECONDS have passed even if the entry is still stored.
     */
    private boolean isCompiling(Player player) {
        Long until = compilingUntil.get(player.getUniqueId());
        return until != null && System.currentTimeMillis() < until;
    }

    /**
     * Mid-compile the caster is bolted to their spot: any change of position is reset to
     * where the move started, while the view can still turn.
     */
    @EventHandler(ignoreCancelled = true)
    public void onCompileMove(PlayerMoveEvent e) {
        // Move events fire very often; when nobody is compiling, the empty-map test skips the UUID
        // lookup and clock read.
        if (compilingUntil.isEmpty() || !isCompiling(e.getPlayer())) return;
        Location from = e.getFrom(), to = e.getTo();
        // Exact double comparison is deliberate: any change in position at all, however small,
        // counts as movement.
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ())
            return; // pure look-turn is always allowed
        // The clone keeps the start position but takes the new yaw and pitch, so turning the
        // camera still works while the body stays put.
        Location pinned = from.clone();
        pinned.setYaw(to.getYaw());
        pinned.setPitch(to.getPitch());
        e.setTo(pinned);
    }

    /** Mid-compile the caster's hands are bound: every interaction is cancelled. */
    @EventHandler
    public void onCompileInteract(PlayerInteractEvent e) {
        // Cancelled events are seen too: a click in the air arrives cancelled, yet its item would
        // still be used. This handler also sees the token right-click, because onTokenUse returns
        // without cancelling while compiling and leaves the cancel to this handler.
        if (!isCompiling(e.getPlayer())) return;
        e.setCancelled(true);
        e.getPlayer().sendActionBar(Text.c("&8:: make -j$(nproc) is holding every core"));
    }

    /** Mid-compile no block can be broken. */
    @EventHandler(ignoreCancelled = true)
    public void onCompileBreak(BlockBreakEvent e) {
        if (!isCompiling(e.getPlayer())) return;
        e.setCancelled(true);
    }

    /** Mid-compile no block can be placed. */
    @EventHandler(ignoreCancelled = true)
    public void onCompilePlace(BlockPlaceEvent e) {
        // Same rule as breaking: while the compile deadline runs, any placement is cancelled.
        if (isCompiling(e.getPlayer())) e.setCancelled(true);
    }

    /** And no entering vehicles — the build runs where it was cast. */
    @EventHandler(ignoreCancelled = true)
    public void onCompileVehicle(VehicleEnterEvent e) {
        // Only a player entering counts; a vehicle taking on a mob is left alone.
        if (e.getEntered() instanceof Player player && isCompiling(player)) e.setCancelled(true);
    }

    /** Right-click a token to install that distro (also clears a permanent brick on it). */
    @EventHandler
    public void onTokenUse(PlayerInteractEvent e) {
        // Interact events fire once per hand; only the main-hand event goes on, so one click never
        // installs twice.
        if (e.getHand() != EquipmentSlot.HAND) return;
        if (!e.getAction().isRightClick()) return;
        ItemStack item = e.getItem();
        String id = plugin.getItemFactory().tokenDistroId(item);
        // A null id means the item is not a token, so ordinary right-clicks are left alone.
        if (id == null) return;
        // Returning here without cancelling leaves the cancel and the message to
        // onCompileInteract.
        if (isCompiling(e.getPlayer())) return; // no installing while the emerge is running
        // The click is cancelled before any lookup, so even an unknown or already-installed token
        // is not used as a normal item.
        e.setCancelled(true);
        Player player = e.getPlayer();
        Distro distro = plugin.getDistroManager().get(id);
        if (distro == null) { Text.msg(player, "&cUnknown distro on this token."); return; }
        PlayerDistroData data = plugin.getPlayerDataManager().get(player);
        // A duplicate install is refused before the item is spent, so the token is kept.
        if (data.unlocked.contains(id)) {
            Text.msg(player, "&7You already have " + distro.displayName() + "&7 installed.");
            return;
        }
        // One token is spent per install; an amount of 1 drops to 0 and empties the stack.
        item.setAmount(item.getAmount() - 1);
        data.unlocked.add(id);
        // Installing again clears a permanent brick on this distro.
        data.permaBricked.remove(id);
        // Only a player with no active distro gets the new one booted; otherwise it is just added
        // to the unlocked set.
        if (data.active == null) {
            data.active = id;
            // Booting resets the maintenance clock, which the arch_btw ability compares against.
            data.lastMaintenance = System.currentTimeMillis();
            PassiveTask.onSwitch(plugin, player, data);
        }
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.2f);
        Fx.spawn(player, Particle.HAPPY_VILLAGER, 15, 0.5, 0.1);
        Text.msg(player, "&aInstalled " + distro.displayName() + "&a!");
    }

    /** Sneak + F to fire your active distro's ability (F cancelled so it doesn't swap hands). */
    @EventHandler
    public void onAbilityTrigger(PlayerSwapHandItemsEvent e) {
        Player player = e.getPlayer();
        // Without sneaking, F keeps its normal hand-swap behaviour.
        if (!player.isSneaking()) return;
        PlayerDistroData data = plugin.getPlayerDataManager().get(player);
        // With no usable active distro the event is not cancelled, so the swap still happens.
        if (plugin.getDistroManager().get(data.active) == null) return;
        e.setCancelled(true);
        activate(player);
    }

    /** Boot an installed, working distro if it isn't active yet and fire its ability. */
    public void activateAs(Player player, Distro distro) {
        PlayerDistroData data = plugin.getPlayerDataManager().get(player);
        // Installation is checked first, so an uninstalled distro reports that rather than a
        // brick.
        if (!data.unlocked.contains(distro.id())) {
            Text.msg(player, "&c" + distro.displayName() + " &cis not installed - roll or fuse it first.");
            return;
        }
        // Both temporary and permanent bricks block booting and casting.
        if (data.isTempBricked(distro.id()) || data.permaBricked.contains(distro.id())) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.6f);
            Text.msg(player, "&c" + distro.displayName() + " &cis bricked.");
            return;
        }
        // Switching resets the maintenance clock and the mixed-build flag and runs the passive
        // switch hook; casting the already active distro skips all of that.
        if (!distro.id().equals(data.active)) {
            data.active = distro.id();
            data.lastMaintenance = System.currentTimeMillis();
            data.mixedBuild = false;
            PassiveTask.onSwitch(plugin, player, data);
            player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1f, 1.4f);
            Fx.spawn(player, Particle.HAPPY_VILLAGER, 10, 0.4, 0.1);
            Text.msg(player, "&aBooted " + distro.displayName() + "&a.");
        }
        // The cast goes through activate, so the normal cooldown and skill check still apply after
        // a boot.
        activate(player);
    }

    /** Fire the active distro's ability (used by activateAs and the sneak-F trigger). */
    public void activate(Player player) {
        PlayerDistroData data = plugin.getPlayerDataManager().get(player);
        Distro distro = plugin.getDistroManager().get(data.active);
        if (distro == null) { Text.msg(player, "&cNo active distro to use."); return; }

        // Rollback skips the cooldown and skill check entirely; it only refuses to start a second
        // rewind while one is running.
        if (distro.ability().equals("rollback")) {
            if (!plugin.getRewind().isRewinding(player)) plugin.getRewind().rewind(player, data);
            return;
        }

        long now = System.currentTimeMillis();
        // The remaining time is shown in whole seconds, rounded down; 2 900 ms left shows as 2s.
        if (now < data.abilityCooldownUntil) {
            player.sendActionBar(Text.c("&7Ability on cooldown: &f"
                    + ((data.abilityCooldownUntil - now) / 1000) + "s"));
            return;
        }
        // The 1000L factor makes the product a long; with the default 30 this is 30 000 ms.
        long cooldownMs = plugin.getConfig().getInt("ability.cooldown-seconds", 30) * 1000L;
        // The cooldown starts before the skill check, so a failed check that bricks the distro
        // still uses up the cooldown.
        data.abilityCooldownUntil = now + cooldownMs;

        if (!plugin.getSkillCheckService().check(data, distro, SkillCheckService.CheckType.ABILITY)) {
            plugin.getSkillCheckService().brick(player, data, distro);
            return;
        }

        // The boss bar is started only after a successful cast; a bricked cast gets the cooldown
        // without the bar.
        applyAbility(player, data, distro);
        plugin.getBossBars().countdown(player, "ability", "<red>Ability cooldown</red>",
                BossBar.Color.RED, cooldownMs);
    }

    private void applyAbility(Player player, PlayerDistroData data, Distro distro) {
        // The location is taken once at cast time; later effects in tasks read the player's live
        // position instead.
        Location loc = player.getLocation();

        switch (distro.ability()) {
            // ── arch_btw — I use Arch, btw ──
            case "arch_btw" -> {
                // Maintained means the distro was booted or maintained less than 60 000 ms ago.
                boolean maintained = System.currentTimeMillis() - data.lastMaintenance < 60000;
                if (maintained) {
                    effect(player, PotionEffectType.STRENGTH, 15, 2);
                    effect(player, PotionEffectType.SPEED, 15, 1);
                    effect(player, PotionEffectType.HASTE, 15, 2);
                    // shockwave damages and shoves enemies back
                    int hit = damageNearby(player, 6, 8.0, 1.2);
                    DisplayFx.ringWave(plugin, loc, Material.LIGHT_BLUE_STAINED_GLASS, 6, 20, 12);
                    explosionFx(loc, Particle.SOUL_FIRE_FLAME);
                    player.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1f, 1.6f);
                    announce(player, "&b:: I use Arch, btw &7(+strength, shockwave x" + hit + ")",
                            Sound.ITEM_TRIDENT_THUNDER, 1.4f);
                } else {
                    // The player is given as their own damage source.
                    player.damage(6.0, player); // unmaintained breakage penalty
                    effect(player, PotionEffectType.WEAKNESS, 8, 1);
                    effect(player, PotionEffectType.SLOWNESS, 8, 1);
                    announce(player, "&cUnmaintained Arch broke on you - run /pacman-syu!",
                            Sound.BLOCK_ANVIL_LAND, 0.7f);
                    Fx.spawn(player, Particle.SMOKE, 30, 0.4, 0.02);
                }
            }
            // ── compile_everything — emerge --emptytree @world (channeled buildup, then a blast) ──
            case "compile_everything" -> {
                // 8 s becomes 8 000 ms for the deadline and the boss bars.
                long compileMs = COMPILE_SECONDS * 1000L;
                // Writing the deadline here turns on every compile restriction handler in this
                // class at once.
                compilingUntil.put(player.getUniqueId(), System.currentTimeMillis() + compileMs);
                // Potion effects are given one extra second beyond the channel, since the
                // finishing step runs after the deadline.
                effect(player, PotionEffectType.SLOWNESS, COMPILE_SECONDS + 1, 4);
                effect(player, PotionEffectType.MINING_FATIGUE, COMPILE_SECONDS + 1, 2);
                // players nearby can watch the build progress too
                plugin.getBossBars().countdown(player, "compile",
                        "<light_purple>emerge --emptytree @world</light_purple>", BossBar.Color.PURPLE, compileMs);
                // The spectator bars share the "compile" key, which clearCompile clears for every
                // online player.
                for (Entity near : player.getNearbyEntities(30, 20, 30)) {
                    if (near instanceof Player viewer) {
                        plugin.getBossBars().countdown(viewer, "compile",
                                "<light_purple>" + player.getName() + " is compiling</light_purple>",
                                BossBar.Color.PURPLE, compileMs);
                    }
                }
                // books orbit the caster for the whole build
                DisplayFx.orbitItems(plugin, player, List.of(
                        new ItemStack(Material.BOOK), new ItemStack(Material.ENCHANTED_BOOK),
                        new ItemStack(Material.WRITABLE_BOOK)), 1.6, 20 * COMPILE_SECONDS);

                announce(player, "&d:: emerge --emptytree @world &7- do not get hit",
                        Sound.BLOCK_NOTE_BLOCK_HAT, 1f);
                // First step runs one second after the cast and then once a second: t = 0..7 are
                // the eight build steps at 1 s to 8 s, and t = 8 finishes at 9 s.
                new BukkitRunnable() {
                    int t = 0;

                    @Override
                    public void run() {
                        // Logging out or dying ends the build without the payoff and clears the
                        // spectators' bars.
                        if (!player.isOnline() || player.isDead()) {
                            clearCompile(player);
                            cancel();
                            return;
                        }
                        // the build was cleared elsewhere (e.g. aborted by a hit)
                        if (!compilingUntil.containsKey(player.getUniqueId())) { cancel(); return; }
                        if (t >= COMPILE_SECONDS) {
                            compilingUntil.remove(player.getUniqueId());
                            finishCompile(player, distro);
                            cancel();
                            return;
                        }
                        // The drain stops once health is at 1.5 or below, so the ticking alone
                        // never kills the caster.
                        if (player.getHealth() > 1.5) player.damage(1.0); // the bill comes due slowly
                        Location at = player.getLocation();
                        // bookshelf platform grows under the caster as the build goes on
                        plugin.getBlockTransforms().platform(at, 1 + t / 2, Material.BOOKSHELF,
                                (COMPILE_SECONDS - t) * 20L + 60);
                        player.sendActionBar(Text.c("&d>>> Emerging (" + (t + 1) + " of "
                                + COMPILE_SECONDS + ") &7sys-kernel/gentoo-sources"));
                        Fx.spawn(player, Particle.SMOKE, 14, 0.5, 0.02);
                        at.getWorld().spawnParticle(Particle.ENCHANT, at.clone().add(0, 2.2, 0),
                                30, 0.4, 0.8, 0.4, 0.6);
                        // The pitch climbs by 0.12 per step, from 0.6 up to 1.44 at the last step.
                        player.playSound(at, Sound.BLOCK_NOTE_BLOCK_HAT, 0.6f,
                                0.6f + t * 0.12f);
                        t++;
                    }
                }.runTaskTimer(plugin, 20L, 20L);
            }
            // ── stable_fortress — dome, knockback and damage reflection ──
            case "stable_fortress" -> {
                // The 6 000 ms window matches the boss bar and the six aura rings below.
                fortressUntil.put(player.getUniqueId(), System.currentTimeMillis() + 6000);
                effect(player, PotionEffectType.ABSORPTION, 8, 2);
                knockbackNearby(player, 5, 1.3);
                // The dome lasts 120 ticks, the same 6 s as the reflect window.
                plugin.getBlockTransforms().encase(loc, 4, Material.RED_STAINED_GLASS, 120); // visible dome
                plugin.getBossBars().countdown(player, "fortress", "<red>Stable Fortress</red>",
                        BossBar.Color.RED, 6000L);
                // reflect aura around the caster for the fortress duration
                new BukkitRunnable() {
                    int t = 0;

                    @Override
                    public void run() {
                        // The post-increment gives six rings at 0 s to 5 s; the seventh run
                        // cancels.
                        if (t++ >= 6 || !player.isOnline()) { cancel(); return; }
                        Fx.dustRing(player, Fx.rarityColor(distro.rarity()), 1.5, 24);
                    }
                }.runTaskTimer(plugin, 0L, 20L);
                explosionFx(loc, Particle.CRIT);
                announce(player, "&c:: Stable Fortress - dome raised, reflecting for 6s!",
                        Sound.BLOCK_NETHERITE_BLOCK_PLACE, 0.9f);
            }
            // ── pentest — nmap sweep: steal buffs, debuff and expose nearby players ──
            case "pentest" -> {
                // sweeping scan sonar around the caster
                radarSweep(player, 10, 40);
                int hit = 0;
                for (Entity near : player.getNearbyEntities(7, 4, 7)) {
                    // Only other players are robbed and debuffed; mobs are handled only by the
                    // wider radar pass below.
                    if (!(near instanceof Player victim) || victim.equals(player)) continue;
                    // their buffs are stolen by the caster
                    for (PotionEffect fx : victim.getActivePotionEffects()) {
                        // Only types listed in isBeneficial move over; everything else stays on
                        // the victim.
                        if (!isBeneficial(fx.getType())) continue;
                        victim.removePotionEffect(fx.getType());
                        // The stolen effect keeps its remaining duration and amplifier on the
                        // caster.
                        player.addPotionEffect(fx);
                    }
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 160, 1));
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 160, 2));
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 160, 2));
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 80, 0));
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 1));
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0)); // exposed on radar
                    victim.damage(4.0, player);
                    // pushes the victim's own ability cooldown back by 8s
                    PlayerDistroData vdata = plugin.getPlayerDataManager().get(victim);
                    // The 8 s is added to whichever is later, the victim's current cooldown or
                    // now; a victim already cooling down until now + 5 s ends up at now + 13 s.
                    vdata.abilityCooldownUntil = Math.max(vdata.abilityCooldownUntil,
                            System.currentTimeMillis()) + 8_000;
                    DisplayFx.tag(plugin, victim, "&4root@" + victim.getName() + " &8- pwned", 60);
                    victim.getWorld().spawnParticle(Particle.WITCH, victim.getLocation().add(0, 1, 0),
                            30, 0.4, 0.6, 0.4, 0);
                    Text.msg(victim, "&8You have been &5pwned&8 by " + player.getName());
                    hit++;
                }
                effect(player, PotionEffectType.SPEED, 8, 1);
                effect(player, PotionEffectType.NIGHT_VISION, 12, 0);
                int scanned = 0;
                // The radar pass covers a wider box and every living entity, so victims hit above
                // are glowing-tagged again and counted in both totals.
                for (Entity near : player.getNearbyEntities(24, 12, 24)) {
                    if (!(near instanceof LivingEntity living) || living.equals(player)) continue;
                    living.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 240, 0));
                    scanned++;
                }
                announce(player, hit > 0
                                ? "&5:: root@target - " + hit + " host(s) owned + " + scanned + " on radar"
                                : "&5:: nmap sweep - " + scanned + " host(s) exposed on radar",
                        Sound.BLOCK_SCULK_CATALYST_BLOOM, 1.2f);
                Fx.spawn(player, Particle.SCULK_SOUL, 40, 0.5, 0.05);
            }
            // ── featherweight — shrink, mobility buffs and a dash ──
            case "featherweight" -> {
                // 0.55 scale for 240 ticks, the same 12 s as the movement effects.
                shrink(player, 0.55, 240);
                effect(player, PotionEffectType.SPEED, 12, 2);
                effect(player, PotionEffectType.JUMP_BOOST, 12, 2);
                effect(player, PotionEffectType.SLOW_FALLING, 12, 0);
                dash(player, 1.4, 0.5);
                announce(player, "&f:: Featherweight - shrunk to a few megabytes!",
                        Sound.ENTITY_PHANTOM_FLAP, 1.8f);
                Fx.spawn(player, Particle.CLOUD, 40, 0.4, 0.06);
            }
            // ── anonymity — vanish, leave a decoy, mobs lose the trail ──
            case "anonymity" -> {
                long until = System.currentTimeMillis() + 12_000L;
                // The stored deadline matches the 240-tick reveal scheduled below.
                vanishUntil.put(player.getUniqueId(), until); // first strike doubles (reveal() clears it)
                effect(player, PotionEffectType.INVISIBILITY, 12, 0);
                effect(player, PotionEffectType.SPEED, 12, 2);
                spawnDecoy(player, 240);
                int forgot = 0;
                for (Entity near : player.getNearbyEntities(24, 12, 24)) {
                    // Only mobs whose current target is the caster are reset; other targets stay.
                    if (near instanceof Mob mob && player.equals(mob.getTarget())) {
                        mob.setTarget(null); // lost the trail
                        forgot++;
                    }
                }
                for (Player viewer : Bukkit.getOnlinePlayers()) {
                    // The caster is never hidden from themselves.
                    if (!viewer.equals(player)) viewer.hidePlayer(plugin, player);
                }
                // This reveal also runs if the strike already revealed the player; it then only
                // shows them again, drops a missing entry and clears an absent bar.
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> reveal(player), 240L);
                plugin.getBossBars().countdown(player, "vanish", "<dark_purple>Ghost Protocol</dark_purple>",
                        BossBar.Color.PURPLE, 12_000L);
                loc.getWorld().spawnParticle(Particle.LARGE_SMOKE, loc.clone().add(0, 1, 0), 80, 0.6, 0.9, 0.6, 0.04);
                announce(player, "&5:: ghost protocol - off the grid for 12s, " + forgot
                                + " lost your trail, first strike x2",
                        Sound.ENTITY_ENDERMAN_TELEPORT, 0.8f);
            }
            // ── community_support — area heal + absorption + resistance for allies ──
            case "community_support" -> {
                int helped = 0;
                // The caster gets the same 8-point heal as allies, but their effects run for 8 s
                // and 30 s, while allies' run 160 and 600 ticks.
                heal(player, 8);
                effect(player, PotionEffectType.REGENERATION, 8, 2);
                effect(player, PotionEffectType.ABSORPTION, 30, 2);
                for (Entity near : player.getNearbyEntities(10, 5, 10)) {
                    if (!(near instanceof Player ally) || ally.equals(player)) continue;
                    heal(ally, 8);
                    ally.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 160, 2));
                    ally.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 600, 2));
                    ally.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 160, 1));
                    ally.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 160, 0));
                    heartColumn(ally);
                    Text.msg(ally, "&6" + player.getName() + " &7shielded and healed you");
                    helped++;
                }
                DisplayFx.ringWave(plugin, loc, Material.ORANGE_STAINED_GLASS, 10, 24, 24);
                // a rising helix weaving up around the caster
                new BukkitRunnable() {
                    int t = 0;

                    @Override
                    public void run() {
                        // Twenty one-tick steps give a one-second helix turning 0.3 per tick.
                        if (t >= 20 || !player.isOnline()) { cancel(); return; }
                        Fx.helix(player, Color.fromRGB(0xE95420), t * 0.3);
                        t++;
                    }
                }.runTaskTimer(plugin, 0L, 1L);
                announce(player, "&6:: Community Support - LTS wave healed " + helped + " ally(s)",
                        Sound.ENTITY_PLAYER_LEVELUP, 1f);
            }
            // ── old_school — one command calls down a lightning storm ──
            // The storm centres on the entity you look at, else the block you look at, else a
            // point 12 blocks ahead. Six bolts strike randomly around that centre; the looked-at
            // target takes the brunt. 12% backfire: the command hits you instead.
            case "old_school" -> {
                // nextDouble is in [0, 1), so values below 0.12 give a 12 % backfire.
                if (ThreadLocalRandom.current().nextDouble() < 0.12) {
                    player.damage(5.0, player);
                    effect(player, PotionEffectType.SLOWNESS, 6, 1);
                    effect(player, PotionEffectType.MINING_FATIGUE, 6, 1);
                    announce(player, "&8:: no autocomplete... the command backfired",
                            Sound.BLOCK_ANVIL_LAND, 0.7f);
                    Fx.spawn(player, Particle.ASH, 30, 0.4, 0.02);
                    // A backfire ends the cast after the cooldown was already spent in activate.
                    return;
                }
                // Entities are searched first up to 30 blocks; the caster is excluded so aiming
                // never targets themselves.
                RayTraceResult look = player.rayTraceEntities(30);
                LivingEntity primary = look != null && look.getHitEntity() instanceof LivingEntity h
                                && !h.equals(player) ? h : null;
                Location start;
                if (primary != null) {
                    start = primary.getLocation();
                } else {
                    Block block = player.getTargetBlockExact(30);
                    // With nothing looked at, the centre is 12 blocks along the look direction
                    // from the feet.
                    start = block != null ? block.getLocation()
                            : player.getLocation().add(player.getLocation().getDirection().multiply(12));
                }
                // The bolt task gets its own copy, so later changes to start cannot move it.
                final Location center = start.clone();
                // six bolts, one every 3 ticks, scattered around the storm centre
                new BukkitRunnable() {
                    int bolts = 0;

                    @Override
                    public void run() {
                        // The post-increment gives six strikes at ticks 0, 3, 6, 9, 12 and 15; the
                        // seventh run cancels.
                        if (bolts++ >= 6) { cancel(); return; }
                        // Each bolt lands within 3.5 blocks on x and z of the centre at the
                        // centre's height.
                        Location struck = center.clone().add(
                                ThreadLocalRandom.current().nextDouble(-3.5, 3.5), 0,
                                ThreadLocalRandom.current().nextDouble(-3.5, 3.5));
                        struck.getWorld().strikeLightning(struck);
                    }
                }.runTaskTimer(plugin, 0L, 3L);
                int hit = 0;
                // Damage is dealt at once within a 5-block box of the centre, independent of where
                // the bolts land.
                for (Entity near : start.getWorld().getNearbyEntities(start, 5, 5, 5)) {
                    if (!(near instanceof LivingEntity living) || living.equals(player)) continue;
                    // the looked-at target takes the full smite; bystanders less
                    living.damage(living.equals(primary) ? 24.0 : 13.0, player);
                    // The max keeps any longer burn already running; a 200-tick fire stays at 200.
                    living.setFireTicks(Math.max(living.getFireTicks(), 60));
                    dustLine(start.clone().add(0, 8, 0),
                            living.getLocation().add(0, 1, 0), Color.fromRGB(0xFFF06E));
                    hit++;
                }
                announce(player, "&2:: Old School - one command called down the storm on " + hit
                                + " target(s)", Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1f);
                Fx.spawn(player, Particle.ELECTRIC_SPARK, 60, 0.7, 0.25);
            }
            // ── fresh_start — cleanse, heal, feed and reset the swap cooldown ──
            case "fresh_start" -> {
                // Anything not listed in isBeneficial counts as a debuff and is removed.
                player.getActivePotionEffects().stream()
                        .filter(fx -> !isBeneficial(fx.getType()))
                        .forEach(fx -> player.removePotionEffect(fx.getType()));
                player.setFireTicks(0);
                heal(player, 10);
                player.setFoodLevel(20);
                player.setSaturation(20f);
                effect(player, PotionEffectType.REGENERATION, 10, 2);
                effect(player, PotionEffectType.ABSORPTION, 20, 1);
                // Zero is in the past, so the next swap is allowed at once.
                data.swapCooldownUntil = 0; // swap is ready again
                plugin.getBlockTransforms().platform(loc, 3, Material.MOSS_BLOCK, 200);
                // rising helix around the caster
                new BukkitRunnable() {
                    int t = 0;

                    @Override
                    public void run() {
                        // Twenty-four one-tick steps, slightly longer than the community_support
                        // helix.
                        if (t >= 24 || !player.isOnline()) { cancel(); return; }
                        Fx.helix(player, Color.fromRGB(0x87CF3E), t * 0.3);
                        t++;
                    }
                }.runTaskTimer(plugin, 0L, 1L);
                Fx.spawn(player, Particle.COMPOSTER, 40, 0.6, 0.1);
                announce(player, "&a:: fresh install - cleansed, fed, swap ready",
                        Sound.BLOCK_BREWING_STAND_BREW, 1.4f);
            }
            // ── auto_tiling — dash, tile the inventory, snap nearby mobs in place ──
            case "auto_tiling" -> {
                effect(player, PotionEffectType.SPEED, 12, 2);
                effect(player, PotionEffectType.JUMP_BOOST, 12, 2);
                effect(player, PotionEffectType.HASTE, 12, 1);
                dash(player, 1.3, 0.5);
                // Tiling runs after the dash; it only reorders the main inventory.
                int tidied = tileInventory(player);
                int locked = 0; // nearby targets are frozen in place
                for (Entity near : player.getNearbyEntities(6, 4, 6)) {
                    if (!(near instanceof LivingEntity living) || living.equals(player)) continue;
                    // Slowness amplifier 5 for 3 s all but stops movement.
                    living.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 5));
                    living.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 60, 2));
                    living.getWorld().spawnParticle(Particle.END_ROD, living.getLocation().add(0, 1, 0),
                            12, 0.3, 0.6, 0.3, 0);
                    locked++;
                }
                tileGrid(loc);
                DisplayFx.ringWave(plugin, loc, Material.WHITE_STAINED_GLASS, 6, 16, 14);
                announce(player, "&3:: auto-tiling - inventory tiled (" + tidied + "), "
                        + locked + " window(s) snapped", Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.4f);
            }
            // ── bleeding_edge — blade aura, 4 circling swords ──
            case "bleeding_edge" -> {
                effect(player, PotionEffectType.SPEED, 12, 1);
                effect(player, PotionEffectType.HASTE, 12, 2);
                effect(player, PotionEffectType.STRENGTH, 12, 1);
                // 4 diamond-sword blades circling the caster
                DisplayFx.orbitItems(plugin, player, List.of(
                        new ItemStack(Material.DIAMOND_SWORD), new ItemStack(Material.DIAMOND_SWORD),
                        new ItemStack(Material.DIAMOND_SWORD), new ItemStack(Material.DIAMOND_SWORD)),
                        2.2, 20 * 8);
                // aura damage + wither every half second for 8s
                new BukkitRunnable() {
                    int t = 0;

                    @Override
                    public void run() {
                        // The post-increment gives 16 pulses at 0.5 s spacing, starting half a
                        // second after the cast, for 8 s total.
                        if (t++ >= 16 || !player.isOnline()) { cancel(); return; }
                        boolean cut = false;
                        for (Entity near : player.getNearbyEntities(3, 2.5, 3)) {
                            if (!(near instanceof LivingEntity living) || living.equals(player)) continue;
                            living.damage(2.0, player);
                            living.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 40, 0));
                            cut = true;
                        }
                        if (cut) player.playSound(player.getLocation(),
                                Sound.ENTITY_PLAYER_ATTACK_SWEEP, 0.8f, 1.4f);
                    }
                }.runTaskTimer(plugin, 10L, 10L);
                announce(player, "&9:: bleeding edge - blade aura online (8s)",
                        Sound.BLOCK_BEACON_ACTIVATE, 1.5f);
                Fx.spawn(player, Particle.SOUL_FIRE_FLAME, 30, 0.4, 0.06);
            }
            // ── aur_access — yay -S: a package drops with 2 random rewards, may be malware ──
            case "aur_access" -> {
                effect(player, PotionEffectType.HASTE, 12, 1);
                announce(player, "&2:: yay -Syu - package incoming...",
                        Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.2f);
                // a shulker box drops onto the caster's spot, then unpacks
                Location target = loc.clone();
                // The callback runs after the drop finishes, by which time the player may be
                // offline; every use of the player below checks isOnline.
                DisplayFx.drop(plugin, target, Material.LIME_SHULKER_BOX, 12, 14, () -> {
                    World world = target.getWorld();
                    world.spawnParticle(Particle.BLOCK, target.clone().add(0, 0.4, 0), 40,
                            0.5, 0.3, 0.5, 0, Material.LIME_SHULKER_BOX.createBlockData());
                    world.playSound(target, Sound.BLOCK_SHULKER_BOX_OPEN, 1f, 1.1f);
                    StringBuilder got = new StringBuilder();
                    // Two independent picks, so the same reward can come twice.
                    for (int i = 0; i < 2; i++) {
                        ItemStack pkg = randomAurPackage();
                        if (player.isOnline()) { // never lose loot that couldn't fit the inventory
                            // addItem returns what did not fit; those leftovers are dropped at the
                            // box instead of being lost.
                            player.getInventory().addItem(pkg).values()
                                    .forEach(left -> world.dropItemNaturally(target, left));
                        } else {
                            world.dropItemNaturally(target, pkg);
                        }
                        // The separator goes in before every pick but the first.
                        if (!got.isEmpty()) got.append("&7, &2");
                        got.append(pkg.getType().name().toLowerCase()).append(" &7x").append(pkg.getAmount());
                    }
                    // small chance the package turns out to be malware
                    if (ThreadLocalRandom.current().nextDouble() < 0.12 && player.isOnline()) {
                        effect(player, PotionEffectType.NAUSEA, 6, 0);
                        world.spawnParticle(Particle.LARGE_SMOKE, target.clone().add(0, 1, 0),
                                30, 0.4, 0.5, 0.4, 0.02);
                        Text.msg(player, "&c:: AUR comment: \"this package is malware\" - too late.");
                    }
                    if (player.isOnline()) {
                        announce(player, "&2:: yay -S &2" + got, Sound.ENTITY_ITEM_PICKUP, 1f);
                        Fx.burst(player, distro.rarity());
                    }
                });
            }
            // ── from_scratch — system rebuilt from scratch ──
            // a tower of progressively better materials rises (dirt → beacon), the caster is
            // cleansed, healed and buffed, and a second later a blast hits everyone nearby.
            case "from_scratch" -> {
                announce(player, "&4:: rebuilding the system from scratch...",
                        Sound.BLOCK_ANVIL_USE, 0.8f);
                // The tower is six tiers from dirt up to beacon, handed to DisplayFx with the
                // values 3 and 6.
                DisplayFx.tower(plugin, loc, List.of(Material.DIRT, Material.OAK_PLANKS,
                        Material.STONE, Material.IRON_BLOCK, Material.DIAMOND_BLOCK, Material.BEACON), 3, 6);
                player.getActivePotionEffects().stream()
                        .filter(fx -> !isBeneficial(fx.getType()))
                        .forEach(fx -> player.removePotionEffect(fx.getType()));
                // Heal 40 is capped at max health by heal().
                heal(player, 40);
                effect(player, PotionEffectType.ABSORPTION, 25, 3);
                effect(player, PotionEffectType.STRENGTH, 12, 2);
                effect(player, PotionEffectType.RESISTANCE, 12, 2);
                effect(player, PotionEffectType.REGENERATION, 12, 2);
                effect(player, PotionEffectType.SPEED, 12, 1);
                effect(player, PotionEffectType.FIRE_RESISTANCE, 12, 0);
                // The blast comes 20 ticks after the cast and centres on where the player is then,
                // not on the cast spot.
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    if (!player.isOnline()) return;
                    Location at = player.getLocation();
                    // the aftershock blasts anyone standing too close
                    int blasted = damageNearby(player, 8, 10.0, 1.5);
                    explosionFx(at, Particle.EXPLOSION_EMITTER);
                    player.playSound(at, Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1.2f);
                    announce(player, "&4&l:: SYSTEM REBUILT FROM SCRATCH &r&8(blasted x" + blasted + ")",
                            Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f);
                    Fx.burst(player, distro.rarity());
                }, 20L);
            }
            // An ability id with no case here still casts, gets the cooldown and gives a short
            // speed buff.
            default -> { // unknown ability id: small generic buff
                effect(player, PotionEffectType.SPEED, 5, 0);
                announce(player, "&7:: " + distro.ability(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f);
            }
        }
    }

    // ── Shared ability helpers ──

    /** Damage (and shove) every living thing near the caster; returns how many were hit. */
    private int damageNearby(Player player, double radius, double damage, double knockback) {
        int hit = 0;
        // A cube of side 2 * radius around the caster, not a sphere; corners reach further than
        // the radius.
        for (Entity near : player.getNearbyEntities(radius, radius, radius)) {
            // Each hit names the caster as source, so these damages fire events the listeners here
            // also see.
            if (!(near instanceof LivingEntity living) || living.equals(player)) continue;
            living.damage(damage, player);
            pushAway(player, living, knockback);
            hit++;
        }
        return hit;
    }

    /** Shove everyone near the caster away from them. */
    private void knockbackNearby(Player player, double radius, double strength) {
        for (Entity near : player.getNearbyEntities(radius, radius, radius)) {
            if (!(near instanceof LivingEntity living) || living.equals(player)) continue;
            pushAway(player, living, strength);
        }
    }

    /** Launch a living thing away from the caster with a little lift. */
    private void pushAway(Player source, LivingEntity target, double strength) {
        Vector dir = target.getLocation().toVector()
                .subtract(source.getLocation().toVector());
        // Entities standing almost on the caster would give a zero vector that cannot be
        // normalised; the caster's facing is used instead.
        if (dir.lengthSquared() < 0.01) dir = source.getLocation().getDirection();
        // Horizontal push has length strength and a fixed lift of 0.45, added to current velocity
        // rather than replacing it.
        dir = dir.setY(0).normalize().multiply(strength).setY(0.45);
        target.setVelocity(target.getVelocity().add(dir));
    }

    /** i3 "tiling inventory": stack duplicates, sort the grid, collapse it to the first rows.
     *  Hotbar (slots 0-8) untouched. Returns how many distinct stacks were tiled. */
    private int tileInventory(Player player) {
        PlayerInventory inv = player.getInventory();
        List<ItemStack> items = new ArrayList<>();
        // Slots 9-35 are the main storage; hotbar 0-8 and armour/offhand slots are skipped.
        for (int s = 9; s <= 35; s++) {
            ItemStack it = inv.getItem(s);
            if (it == null || it.getType().isAir()) continue;
            // Merging tops up earlier stacks first: 40 and 30 of the same item with max 64 become
            // 64 and 6.
            boolean merged = false; // top up an existing stack before adding a new one
            for (ItemStack ex : items) {
                if (!ex.isSimilar(it) || ex.getAmount() >= ex.getMaxStackSize()) continue;
                int move = Math.min(ex.getMaxStackSize() - ex.getAmount(), it.getAmount());
                ex.setAmount(ex.getAmount() + move);
                it.setAmount(it.getAmount() - move);
                if (it.getAmount() <= 0) { merged = true; break; }
            }
            // An item fully absorbed into earlier stacks is not added again; any remainder becomes
            // a new stack.
            if (!merged && it.getAmount() > 0) items.add(it);
        }
        // Sorting by material name groups items; ties put larger stacks first, for example 64
        // before 6.
        items.sort(Comparator.comparing((ItemStack i) -> i.getType().name())
                .thenComparingInt(i -> -i.getAmount())); // grouped, biggest stacks first
        // The storage area is emptied first, so stacks land packed from slot 9 with no gaps.
        for (int s = 9; s <= 35; s++) inv.setItem(s, null);
        int idx = 9;
        for (ItemStack it : items) inv.setItem(idx++, it);
        player.updateInventory();
        // The count is of stacks after merging, not of items.
        return items.size();
    }

    /** Particle grid over the caster's surroundings (i3 snaps windows to tiles). */
    private void tileGrid(Location center) {
        World world = center.getWorld();
        // Lines every 2 blocks from -4 to 4 on both axes, each drawn with points every 0.5 blocks.
        for (int i = -4; i <= 4; i += 2) {
            for (double d = -4; d <= 4; d += 0.5) {
                world.spawnParticle(Particle.END_ROD, center.clone().add(i, 0.15, d), 1, 0, 0, 0, 0);
                world.spawnParticle(Particle.END_ROD, center.clone().add(d, 0.15, i), 1, 0, 0, 0, 0);
            }
        }
    }

    /** Temporary shrink: set the scale attribute, put it back to 1.0 after {@code ticks}. */
    private void shrink(Player player, double scale, int ticks) {
        AttributeInstance attr = player.getAttribute(Attribute.SCALE);
        // A missing scale attribute means no shrink and no restore task.
        if (attr == null) return;
        attr.setBaseValue(scale);
        new BukkitRunnable() {
            @Override
            public void run() {
                AttributeInstance current = player.getAttribute(Attribute.SCALE);
                // The restore always sets 1.0, not the value before the shrink.
                if (current != null) current.setBaseValue(1.0);
            }
        }.runTaskLater(plugin, ticks);
    }

    /** A random cheap reward package for the AUR drop. */
    private ItemStack randomAurPackage() {
        record AurPackage(Material mat, int amount) {}
        // Each entry is picked with equal chance, one in nine.
        List<AurPackage> pool = List.of(
                new AurPackage(Material.GOLDEN_APPLE, 1),
                new AurPackage(Material.ENDER_PEARL, 2),
                new AurPackage(Material.EXPERIENCE_BOTTLE, 6),
                new AurPackage(Material.ARROW, 16),
                new AurPackage(Material.COOKED_BEEF, 8),
                new AurPackage(Material.IRON_INGOT, 3),
                new AurPackage(Material.TNT, 2),
                new AurPackage(Material.TORCH, 12),
                new AurPackage(Material.GOLDEN_CARROT, 6));
        AurPackage pick = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
        return new ItemStack(pick.mat(), pick.amount());
    }

    /** Ends the stealth: undo hiding, invisibility and the vanish-window marker. */
    private void reveal(Player player) {
        vanishUntil.remove(player.getUniqueId()); // the strike-doubling window dies with the cloak
        // All online players are shown the caster, including ones who were not online when they
        // were hidden.
        for (Player viewer : Bukkit.getOnlinePlayers()) viewer.showPlayer(plugin, player);
        // The plugin-level show runs even for an offline player; effect, bar and particles need
        // them online.
        if (player.isOnline()) {
            player.removePotionEffect(PotionEffectType.INVISIBILITY);
            plugin.getBossBars().clear(player, "vanish");
            player.getWorld().spawnParticle(Particle.LARGE_SMOKE,
                    player.getLocation().add(0, 1, 0), 20, 0.3, 0.6, 0.3, 0.02);
        }
    }

    /** Deploys a decoy armor stand wearing the caster's head, removed after {@code ticks}. */
    private void spawnDecoy(Player player, int ticks) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // The head shows the caster's skin, matching the name tag set below.
        meta.setOwningPlayer(player); // wears their skin
        head.setItemMeta(meta);
        ArmorStand decoy = player.getWorld().spawn(player.getLocation(),
                ArmorStand.class, as -> {
                    // Non-persistent, so a decoy left by a restart or unload is not saved with the
                    // chunk.
                    as.setPersistent(false);
                    as.customName(Text.c("&7" + player.getName()));
                    as.setCustomNameVisible(true);
                    as.setArms(true);
                    as.getEquipment().setHelmet(head);
                    as.getEquipment().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
                });
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The decoy may already be gone, for example killed or unloaded, so removal is skipped
            // then.
            if (!decoy.isValid()) return;
            decoy.getWorld().spawnParticle(Particle.CLOUD, decoy.getLocation().add(0, 1, 0),
                    20, 0.3, 0.5, 0.3, 0.02);
            decoy.remove();
        }, ticks);
    }

    /** Hearts rising in a column over a healed ally. */
    private void heartColumn(Player ally) {
        new BukkitRunnable() {
            int t = 0;

            @Override
            public void run() {
                if (t >= 12 || !ally.isOnline()) { cancel(); return; }
                ally.getWorld().spawnParticle(Particle.HEART,
                        ally.getLocation().add(0, 1.2 + t * 0.15, 0), 2, 0.25, 0.05, 0.25, 0);
                t++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** A radar beam that spins around the caster (nmap scan theming). */
    private void radarSweep(Player player, double range, int ticks) {
        new BukkitRunnable() {
            int t = 0;

            @Override
            public void run() {
                if (t >= ticks || !player.isOnline()) { cancel(); return; }
                // Angle runs 0 to 4π over the sweep; with 40 ticks that is two full turns in 2 s.
                double a = (Math.PI * 4) * t / ticks; // two full turns over the sweep
                Location base = player.getLocation().add(0, 0.2, 0);
                Particle.DustOptions opt = new Particle.DustOptions(Color.fromRGB(0x00FF66), 1.1f);
                // Points every 0.5 blocks from 1 block out to range, so a range of 10 draws 19
                // points per tick.
                for (double d = 1; d <= range; d += 0.5) {
                    player.getWorld().spawnParticle(Particle.DUST,
                            base.clone().add(Math.cos(a) * d, 0, Math.sin(a) * d), 1, 0, 0, 0, 0, opt);
                }
                t++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** Dashes the caster forward in the direction they look. */
    private void dash(Player player, double power, double lift) {
        player.setVelocity(player.getLocation().getDirection().multiply(power).setY(lift));
        player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation(), 20, 0.2, 0.1, 0.2, 0.05);
    }

    /** Line of dust particles between two points. */
    private void dustLine(Location from, Location to, Color color) {
        Vector dir = to.toVector().subtract(from.toVector());
        double len = dir.length();
        // Points closer than 0.1 are skipped; a zero-length vector cannot be normalised.
        if (len < 0.1) return;
        dir.normalize();
        Particle.DustOptions opt = new Particle.DustOptions(color, 1.2f);
        for (double d = 0; d <= len; d += 0.4) {
            from.getWorld().spawnParticle(Particle.DUST,
                    from.clone().add(dir.clone().multiply(d)), 1, 0, 0, 0, 0, opt);
        }
    }

    private void heal(Player player, double amount) {
        // Healing never exceeds the current max health; 18 health + 8 with max 20 gives 20.
        double max = player.getAttribute(Attribute.MAX_HEALTH).getValue();
        player.setHealth(Math.min(max, player.getHealth() + amount));
    }

    /** The build lands: the stakes come off and the payload pays out. */
    private void finishCompile(Player player, Distro distro) {
        // Clearing first means the spectator bars go before the payoff.
        clearCompile(player);
        player.removePotionEffect(PotionEffectType.SLOWNESS);
        player.removePotionEffect(PotionEffectType.MINING_FATIGUE);
        Location at = player.getLocation();
        // blast around the caster
        int hit = damageNearby(player, 10, 16.0, 1.6);
        // The window matches the native boss bar and the buffs below.
        nativeUntil.put(player.getUniqueId(), System.currentTimeMillis() + NATIVE_SECONDS * 1000L);
        plugin.getBlockTransforms().fillSolid(at, 5, Material.BOOKSHELF, 300L);
        plugin.getBossBars().countdown(player, "native", "<light_purple>-march=native</light_purple>",
                BossBar.Color.PURPLE, NATIVE_SECONDS * 1000L);
        effect(player, PotionEffectType.STRENGTH, NATIVE_SECONDS, 2);
        effect(player, PotionEffectType.SPEED, NATIVE_SECONDS, 1);
        effect(player, PotionEffectType.RESISTANCE, NATIVE_SECONDS, 1);
        effect(player, PotionEffectType.HASTE, NATIVE_SECONDS, 3);
        effect(player, PotionEffectType.ABSORPTION, NATIVE_SECONDS, 3);
        at.getWorld().spawnParticle(Particle.ENCHANT, at.clone().add(0, 1, 0), 160, 5, 3, 5, 1);
        explosionFx(at, Particle.EXPLOSION_EMITTER);
        at.getWorld().spawnParticle(Particle.EXPLOSION, at, 8, 2.5, 1.0, 2.5, 0);
        player.playSound(at, Sound.ENTITY_GENERIC_EXPLODE, 1f, 0.8f);
        player.playSound(at, Sound.BLOCK_BEACON_ACTIVATE, 1f, 1.4f);
        Text.msg(player, "&d>>> Emerged &f@world&d - 20s of -march=native");
        announce(player, "&d:: compiled clean, blast radius x" + hit,
                Sound.BLOCK_BEACON_ACTIVATE, 1.4f);
        Fx.burst(player, distro.rarity());
    }

    /** Compiler error: the build is gone, the cooldown is doubled, and the breaker is told. */
    private void abortCompile(Player player, Player breaker) {
        // Clearing the entry also stops the step runnable, which checks map presence on its next
        // run.
        clearCompile(player);
        player.removePotionEffect(PotionEffectType.SLOWNESS);
        player.removePotionEffect(PotionEffectType.MINING_FATIGUE);
        effect(player, PotionEffectType.WEAKNESS, 10, 1);
        effect(player, PotionEffectType.SLOWNESS, 10, 1);
        // The caster takes this damage with no source entity.
        player.damage(8.0); // the broken build eats back
        // Twice the configured cooldown, in ms: the default 30 s becomes 60 000 ms, replacing
        // whatever cooldown was left.
        long penalty = plugin.getConfig().getInt("ability.cooldown-seconds", 30) * 2000L;
        plugin.getPlayerDataManager().get(player).abilityCooldownUntil = System.currentTimeMillis() + penalty;
        plugin.getBossBars().countdown(player, "ability", "<red>emerge failed - rebuilding</red>",
                BossBar.Color.RED, penalty);
        Location at = player.getLocation();
        at.getWorld().spawnParticle(Particle.LARGE_SMOKE, at.clone().add(0, 1, 0), 60, 0.8, 1.0, 0.8, 0.05);
        player.playSound(at, Sound.BLOCK_ANVIL_LAND, 1f, 0.6f);
        Text.msg(player, "&4!!! ERROR: sys-kernel/gentoo-sources failed (compile phase)");
        Text.msg(player, "&7    build interrupted by &f" + breaker.getName());
        announce(player, "&c:: emerge aborted - 8s of CPU burned for nothing",
                Sound.ENTITY_ITEM_BREAK, 0.7f);
        breaker.sendActionBar(Text.c("&a:: you killed " + player.getName() + "'s build"));
    }

    /**
     * Only the map entry and bars are cleared; potion effects are removed by the callers.
     */
    private void clearCompile(Player player) {
        compilingUntil.remove(player.getUniqueId());
        plugin.getBossBars().clear(player, "compile");
        // Spectator bars are not tracked per caster, so every online player's "compile" bar is
        // cleared, including those belonging to another caster's build.
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            plugin.getBossBars().clear(viewer, "compile"); // spectators of the build
        }
    }

    /**
     * Hit during the native window: small local AoE that never touches the attacker or
     * the struck target. The AoE damage fires damage events of its own, so the guard flag
     * spans the whole loop to keep them from detonating again.
     */
    private void nativeDetonation(Player attacker, LivingEntity target) {
        Location at = target.getLocation();
        // The flag is set before any damage, because each damage call below fires its event
        // synchronously into onCompileHit.
        detonating = true;
        try {
            // The box is centred on the struck target, not on the attacker.
            for (Entity near : target.getNearbyEntities(2.5, 2.0, 2.5)) {
                if (!(near instanceof LivingEntity living)
                        || living.equals(attacker) || living.equals(target)) continue;
                living.damage(4.0, attacker);
            }
        } finally {
            detonating = false; // an exception can't leave detonations switched off
        }
        // Effects play even when no one was in range.
        at.getWorld().spawnParticle(Particle.EXPLOSION, at.clone().add(0, 1, 0), 3, 0.4, 0.4, 0.4, 0);
        at.getWorld().spawnParticle(Particle.ENCHANT, at.clone().add(0, 1, 0), 20, 0.6, 0.6, 0.6, 0.8);
        at.getWorld().playSound(at, Sound.ENTITY_GENERIC_EXPLODE, 0.5f, 1.6f);
    }

    /** Particle burst around a location. */
    private void explosionFx(Location loc, Particle particle) {
        loc.getWorld().spawnParticle(particle, loc.clone().add(0, 1, 0), 30, 1.5, 0.8, 1.5, 0.05);
    }

    /** Positive status effects: kept by cleanses, stolen by pentest. */
    private boolean isBeneficial(PotionEffectType type) {
        // Types not listed here are treated as harmful by cleanses and are left on victims by
        // pentest.
        return type == PotionEffectType.STRENGTH || type == PotionEffectType.SPEED
                || type == PotionEffectType.RESISTANCE || type == PotionEffectType.REGENERATION
                || type == PotionEffectType.ABSORPTION || type == PotionEffectType.HASTE
                || type == PotionEffectType.JUMP_BOOST || type == PotionEffectType.FIRE_RESISTANCE
                || type == PotionEffectType.LUCK || type == PotionEffectType.INVISIBILITY
                || type == PotionEffectType.NIGHT_VISION;
    }

    /** Action bar announcement with a sound for the caster. */
    private void announce(Player player, String msg, Sound sound, float pitch) {
        player.sendActionBar(Text.c(msg));
        player.playSound(player.getLocation(), sound, 0.9f, pitch);
    }

    private void effect(Player player, PotionEffectType type, int seconds, int amplifier) {
        // Seconds to ticks at 20 per second: 12 s becomes 240 ticks.
        player.addPotionEffect(new PotionEffect(type, seconds * 20, amplifier));
    }
}
