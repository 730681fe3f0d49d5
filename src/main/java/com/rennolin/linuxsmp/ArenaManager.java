/*
 * Runs one-on-one duels as an event listener: a challenge is stored against its target for 30
 * seconds, accepting it pairs both players, and the first of the pair to die or quit loses.
 * Pending requests map a target to its challenger and expiry, while active duels are stored in
 * both directions so either player's UUID finds the opponent. Both maps live only in memory. When
 * a duel finishes, the winner and loser are each paid a configured number of packages.
 */
package com.rennolin.linuxsmp;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** 1v1 distro duels: challenge by name, accept, first death loses. */
public class ArenaManager implements Listener {

    private final LinuxSMPPlugin plugin;
    private record Challenge(UUID challenger, long expiresAt) {}
    /**
     * Holds one request per target, so a newer challenge to the same target replaces the older
     * one.
     */
    private final Map<UUID, Challenge> pending = new HashMap<>(); // target -> request
    /**
     * Each player maps to the other, so isDueling and the death handler work from either side of
     * the pair.
     */
    private final Map<UUID, UUID> duels = new HashMap<>();        // both directions

    public ArenaManager(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    public void challenge(Player challenger, Player target) {
        if (challenger.equals(target)) {
            challenger.sendMessage(Text.c("&cYou can't duel yourself."));
            return;
        }
        if (isDueling(challenger) || isDueling(target)) {
            challenger.sendMessage(Text.c("&cOne of you is already in a duel."));
            return;
        }
        Distro a = activeDistro(challenger);
        Distro b = activeDistro(target);
        if (a == null) {
            challenger.sendMessage(Text.c("&cYou need an active distro to duel."));
            return;
        }
        if (b == null) {
            challenger.sendMessage(Text.c("&cYour opponent has no active distro."));
            return;
        }
        // The same-rarity rule stays off unless config enables it, and the message prefixes each
        // rarity name with that rarity's colour code.
        if (plugin.getConfig().getBoolean("duel.same-rarity-only", false) && a.rarity() != b.rarity()) {
            challenger.sendMessage(Text.c("&cSame-rarity duels only: yours is " + a.rarity().color
                    + a.rarity() + "&c, theirs is " + b.rarity().color + b.rarity() + "&c."));
            return;
        }
        // Expiry is 30,000 ms after sending, so a challenge sent at t=1,000 can still be accepted
        // at t=31,000 but not at t=31,001.
        pending.put(target.getUniqueId(), new Challenge(challenger.getUniqueId(),
                System.currentTimeMillis() + 30_000L));
        challenger.sendMessage(Text.c("&7Duel request sent to &f" + target.getName() + "&7."));
        target.sendMessage(Text.c("&6" + challenger.getName() + " &7challenges you to a distro duel! &f/distroduel accept &7(30s)"));
    }

    public void accept(Player target) {
        // The request is removed before it is checked, so an expired or failed acceptance also
        // clears it and cannot be retried.
        Challenge c = pending.remove(target.getUniqueId());
        if (c == null || c.expiresAt() < System.currentTimeMillis()) {
            target.sendMessage(Text.c("&cNo pending duel request."));
            return;
        }
        Player challenger = Bukkit.getPlayer(c.challenger());
        if (challenger == null || !challenger.isOnline()) {
            target.sendMessage(Text.c("&cChallenger is offline."));
            return;
        }
        // Either player may have entered another duel after the challenge was sent.
        if (isDueling(challenger) || isDueling(target)) {
            target.sendMessage(Text.c("&cOne of you is already in a duel."));
            return;
        }
        // Both directions are written together so that finish can end the pair by removing each
        // player's key.
        duels.put(challenger.getUniqueId(), target.getUniqueId());
        duels.put(target.getUniqueId(), challenger.getUniqueId());
        for (Player p : new Player[] {challenger, target}) {
            p.showTitle(Title.title(Text.c("&6DISTRO DUEL"),
                    Text.c("&7" + challenger.getName() + " &fvs &7" + target.getName()),
                    Title.Times.times(Duration.ZERO,
                            Duration.ofSeconds(2), Duration.ofSeconds(1))));
            p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.6f, 1.4f);
        }
    }

    public void deny(Player target) {
        if (pending.remove(target.getUniqueId()) != null) {
            target.sendMessage(Text.c("&7Duel request denied."));
        } else {
            target.sendMessage(Text.c("&cNo pending duel request."));
        }
    }

    public boolean isDueling(Player player) {
        return duels.containsKey(player.getUniqueId());
    }

    private Distro activeDistro(Player p) {
        return plugin.getDistroManager().get(plugin.getPlayerDataManager().get(p).active);
    }

    /**
     * Both entries are removed first, so a later death or quit event for either player finds no
     * duel and pays nothing twice. When config omits the values, the winner gets 150 packages and
     * the loser 25.
     */
    private void finish(UUID loser, UUID winner) {
        duels.remove(loser);
        duels.remove(winner);
        long reward = plugin.getConfig().getLong("duel.win-packages", 150);
        long consolation = plugin.getConfig().getLong("duel.lose-packages", 25);
        plugin.getPlayerDataManager().get(winner).packages += reward;
        plugin.getPlayerDataManager().get(loser).packages += consolation;
        Player w = Bukkit.getPlayer(winner);
        Player l = Bukkit.getPlayer(loser);
        if (w != null) w.sendMessage(Text.c("&aDuel won! &e+" + reward + " Packages"));
        if (l != null) l.sendMessage(Text.c("&7Duel lost. &e+" + consolation + " Packages &7for the effort."));
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // Any death of a dueling player ends the duel, whatever caused it, and the stored opponent
        // is credited as the winner.
        UUID loser = event.getPlayer().getUniqueId();
        UUID winner = duels.get(loser);
        if (winner != null) finish(loser, winner);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // Quitting drops any request waiting for this player, but requests this player sent to
        // others stay until they expire or are answered.
        pending.remove(id);
        UUID other = duels.get(id);
        if (other != null) finish(id, other); // leaving a duel forfeits
    }
}
