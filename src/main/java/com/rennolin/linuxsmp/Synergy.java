/*
 * Maps distro ids to a situational test and the short potion effects granted while that test
 * holds. Each Bonus pairs a Predicate over the player with the effects built by fx. of returns the
 * bonus for an active distro id. EFFECT_TYPES is declared after BY_DISTRO, so it is collected from
 * the fully built map when the class loads. The helper methods read world time, sky exposure,
 * nearby entities and block Y so each predicate stays a one-liner. Everything here is immutable
 * and built once.
 */
package com.rennolin.linuxsmp;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Location synergies: stand in the right height/light/situation and a distro grants
 * extra potion effects. Data-driven and static - each distro has exactly one condition:
 *
 * <ul>
 *   <li><b>alpine</b> - Y 120 or above ("mountain air") +Speed +Jump</li>
 *   <li><b>tails</b> - night + out in the open +Invisibility</li>
 *   <li><b>debian</b> - a villager within 12 blocks (the community) +Regeneration</li>
 *   <li><b>ubuntu</b> - a player within 16 blocks (strength in numbers) +Resistance</li>
 *   <li><b>mint</b> - daylight under the sky +Regeneration</li>
 *   <li><b>popos</b> - sprinting (full throttle) +Speed</li>
 *   <li><b>fedora</b> - thunderstorm +Haste +Strength</li>
 *   <li><b>manjaro</b> - below Y 40 (AUR digging) +Haste</li>
 *   <li><b>kali</b> - dark (light level 7 or lower) +Speed +Night Vision</li>
 *   <li><b>arch</b> - high ground (Y 150+) +Strength</li>
 *   <li><b>gentoo</b> - in the nether or on fire (compiling heat) +Fire Resist +Strength</li>
 *   <li><b>lfs</b> - deep down (Y 20 or below) +Strength +Haste</li>
 *   <li><b>nixos</b> - in water or caught in a storm under the sky +Resistance</li>
 *   <li><b>slackware</b> - daylight under the sky +Resistance</li>
 * </ul>
 *
 * The effects are short (3s), so leaving the spot never keeps the buff more than a few
 * seconds past it.
 */
public final class Synergy {

    /** A synergy: its name, a test, and the buff to grant. */
    public record Bonus(String label, Predicate<Player> when, List<PotionEffect> effects) { }

    private static boolean night(Player p) {
        // Day time runs from 0 to 23999 ticks. 13000 through 23000 inclusive counts as night, so
        // 12999 and 23001 are treated as day.
        long t = p.getWorld().getTime();
        return t >= 13000 && t <= 23000;
    }

    private static boolean underSky(Player p) {
        // This is true when no block sits above the player's row; for example, with the highest
        // block at Y 64 and the player at Y 65. Under a roof it is false.
        return p.getWorld().getHighestBlockYAt(p.getLocation()) <= p.getLocation().getBlockY();
    }

    private static boolean villagerNearby(Player p) {
        // The search area is a box reaching 12 blocks each way on every axis, not a sphere, so a
        // villager near a corner can be farther away than 12.
        return p.getNearbyEntities(12, 12, 12).stream().anyMatch(e -> e instanceof Villager);
    }

    private static boolean playerNearby(Player p) {
        // Like the villager check, this searches a box, here 16 blocks each way.
        return p.getNearbyEntities(16, 16, 16).stream().anyMatch(e -> e instanceof Player);
    }

    private static int y(Player p) {
        // The block Y of the player's location is the value the height thresholds below compare
        // against.
        return p.getLocation().getBlockY();
    }

    private static PotionEffect fx(PotionEffectType type, int amplifier) {
        // The effect lasts 60 ticks, or three seconds. It is ambient, shows no particles and keeps
        // its icon, so the buff lapses soon after the condition stops unless it is granted again.
        return new PotionEffect(type, 60, amplifier, true, false, true);
    }

    /**
     * Map.ofEntries rejects duplicate keys when the class loads, so each distro can have at most
     * one synergy. mint and slackware share the same daylight-under-sky test but grant different
     * effects.
     */
    public static final Map<String, Bonus> BY_DISTRO = Map.ofEntries(
            Map.entry("alpine", new Bonus("Mountain air", p -> y(p) >= 120,
                    List.of(fx(PotionEffectType.SPEED, 1), fx(PotionEffectType.JUMP_BOOST, 1)))),
            Map.entry("tails", new Bonus("Cover of night", p -> night(p) && underSky(p),
                    List.of(fx(PotionEffectType.INVISIBILITY, 0)))),
            Map.entry("debian", new Bonus("Among the community", Synergy::villagerNearby,
                    List.of(fx(PotionEffectType.REGENERATION, 0)))),
            Map.entry("ubuntu", new Bonus("Strength in numbers", Synergy::playerNearby,
                    List.of(fx(PotionEffectType.RESISTANCE, 0)))),
            Map.entry("mint", new Bonus("Fresh air", p -> !night(p) && underSky(p),
                    List.of(fx(PotionEffectType.REGENERATION, 0)))),
            Map.entry("popos", new Bonus("Full throttle", Player::isSprinting,
                    List.of(fx(PotionEffectType.SPEED, 1)))),
            Map.entry("fedora", new Bonus("Bleeding edge", p -> p.getWorld().isThundering(),
                    List.of(fx(PotionEffectType.HASTE, 1), fx(PotionEffectType.STRENGTH, 0)))),
            Map.entry("manjaro", new Bonus("Digging the AUR", p -> y(p) < 40,
                    List.of(fx(PotionEffectType.HASTE, 1)))),
            Map.entry("kali", new Bonus("In the shadows", p -> p.getLocation().getBlock().getLightLevel() <= 7,
                    List.of(fx(PotionEffectType.SPEED, 1), fx(PotionEffectType.NIGHT_VISION, 0)))),
            Map.entry("arch", new Bonus("Peak, btw", p -> y(p) >= 150,
                    List.of(fx(PotionEffectType.STRENGTH, 1)))),
            Map.entry("gentoo", new Bonus("Compiling heat", p -> p.getFireTicks() > 0
                    || p.getWorld().getEnvironment() == World.Environment.NETHER,
                    List.of(fx(PotionEffectType.FIRE_RESISTANCE, 0), fx(PotionEffectType.STRENGTH, 0)))),
            Map.entry("lfs", new Bonus("From the ground up", p -> y(p) <= 20,
                    List.of(fx(PotionEffectType.STRENGTH, 1), fx(PotionEffectType.HASTE, 1)))),
            Map.entry("nixos", new Bonus("Rolled back clean", p -> p.isInWater() || (p.getWorld().hasStorm() && underSky(p)),
                    List.of(fx(PotionEffectType.RESISTANCE, 1)))),
            Map.entry("slackware", new Bonus("Still standing", p -> !night(p) && underSky(p),
                    List.of(fx(PotionEffectType.RESISTANCE, 0)))));

    /** The potion effect types synergies ever grant. */
    public static final Set<PotionEffectType> EFFECT_TYPES = BY_DISTRO.values().stream()
            .flatMap(b -> b.effects().stream())
            .map(PotionEffect::getType)
            .collect(Collectors.toUnmodifiableSet());

    private Synergy() { }

    /** The bonus for a distro, or null if it has none. */
    public static Bonus of(String distroId) {
        // The null guard is needed because maps from Map.ofEntries throw NullPointerException when
        // looked up with a null key. It means a player with no active distro gets null, as does an
        // id that is missing from the map.
        return distroId == null ? null : BY_DISTRO.get(distroId);
    }
}
