package com.rennolin.linuxsmp;

/**
 * Distro rarities, lowest first; AmbientTask compares by this order. Each has a legacy colour
 * code for names and the collection points one distro of it is worth on /distrotop.
 */
public enum Rarity {
    COMMON("&7", 1),
    RARE("&b", 3),
    EPIC("&5", 8),
    LEGENDARY("&6", 20),
    MYTHIC("&c", 50);

    /** Legacy '&' colour code put before names of this rarity. */
    public final String color;
    /** Collection points for owning one distro of this rarity. */
    public final int points;

    Rarity(String color, int points) {
        this.color = color;
        this.points = points;
    }
}
