package com.rennolin.linuxsmp;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** One player's collection, currencies, skill and timers; times are epoch millis. */
public class PlayerDistroData {

    /** Installed distro ids; a perma-brick moves an id from here to permaBricked. */
    public final Set<String> unlocked = new LinkedHashSet<>();
    public final Set<String> permaBricked = new LinkedHashSet<>();
    /** Distro id -> the moment its temporary brick ends. */
    public final Map<String, Long> tempBrickedUntil = new HashMap<>();
    /** The booted distro's id, or null. */
    public String active;

    public long packages;
    public long repoTokens;
    public long dotfiles;
    public int skillLevel;

    public long lastMaintenance;
    public long swapCooldownUntil;
    public long abilityCooldownUntil;
    public long rollbackCooldownUntil;
    public long lastJoinReroll;

    /** Swapped mid-fight: the build needs upkeep like a high-maintenance distro. */
    public boolean mixedBuild;
    public boolean joinRerolled;

    /** True while the distro's temporary brick still has time left. */
    public boolean isTempBricked(String id) {
        Long until = tempBrickedUntil.get(id);
        return until != null && until > System.currentTimeMillis();
    }

    /** Whole seconds left on the temporary brick, rounded up; 0 when there is none. */
    public long tempBrickSecondsLeft(String id) {
        long left = tempBrickedUntil.getOrDefault(id, 0L) - System.currentTimeMillis();
        return left > 0 ? (left + 999) / 1000 : 0;
    }
}
