/*
 * Defines the fixed set bonuses and checks them against a player's unlocked distros. Each bonus is
 * a list of distro ids plus one potion effect. owns and owned both read PlayerDistroData.unlocked:
 * owns decides whether apply grants the effect, and owned counts progress for the roster display.
 * One distro can belong to several sets, so a single unlock can advance more than one, as ubuntu
 * does for three.
 */
package com.rennolin.linuxsmp;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Set bonuses: owning an entire family grants a passive potion effect.
 */
public final class Sets {

    public record Bonus(String name, String description,
                        List<String> members, PotionEffectType effect, int amplifier) {
        /** True if the player owns every member. */
        boolean owns(PlayerDistroData data) {
            // Completion needs every member id to be present in unlocked. An id that leaves
            // unlocked, as a perma-brick does, breaks the set.
            return data.unlocked.containsAll(members);
        }
    }

    public static final List<Bonus> ALL = List.of(
            new Bonus("Common Collector", "+1 heart",
                    List.of("ubuntu", "mint", "popos"),
                    PotionEffectType.HEALTH_BOOST, 0),

            /* Debian + everything built on it - one shared stability lineage. */
            new Bonus("Debian Family", "Regeneration",
                    List.of("debian", "ubuntu", "mint", "kali"),
                    PotionEffectType.REGENERATION, 0),

            new Bonus("Arch Family", "Extra strength",
                    List.of("arch", "manjaro"),
                    PotionEffectType.STRENGTH, 0),
            new Bonus("Source Masters", "Haste",
                    List.of("gentoo", "lfs", "slackware"),
                    PotionEffectType.HASTE, 0),

            /* The true distrohopper reward - collect every distro. */
            new Bonus("Full Distrohopper", "Resistance",
                    List.of("ubuntu", "mint", "popos", "debian", "fedora", "alpine", "manjaro",
                            "kali", "arch", "gentoo", "lfs", "nixos", "tails", "slackware"),
                    PotionEffectType.RESISTANCE, 1));

    private Sets() {}

    /** The bonuses this player currently owns. */
    public static List<Bonus> active(PlayerDistroData data) {
        List<Bonus> result = new ArrayList<>();
        for (Bonus b : ALL) {
            if (b.owns(data)) result.add(b);
        }
        return result;
    }

    /** Apply every owned set bonus. */
    public static void apply(Player player, PlayerDistroData data) {
        for (Bonus b : ALL) {
            if (b.owns(data)) {
                // The effect lasts 140 ticks, which is seven seconds. It is ambient, shows no
                // particles and keeps its icon. Owning three sets applies three effects in list
                // order.
                player.addPotionEffect(new PotionEffect(b.effect, 140, b.amplifier, true, false, true));
            }
        }
    }

    /** How many members of a bonus the player owns, for the GUI progress display. */
    public static int owned(Bonus b, PlayerDistroData data) {
        int n = 0;
        // This counts members rather than unlocked ids, so extra unrelated unlocks never raise the
        // count.
        for (String m : b.members) if (data.unlocked.contains(m)) n++;
        return n;
    }
}
