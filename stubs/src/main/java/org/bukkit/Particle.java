// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit;

/** The particles the plug-in spawns; the stand-in server shows none of them. */
public enum Particle {
    ASH, BLOCK, CLOUD, COMPOSTER, CRIT, DUST, ELECTRIC_SPARK, ENCHANT, END_ROD, EXPLOSION,
    EXPLOSION_EMITTER, FLASH, HAPPY_VILLAGER, HEART, LARGE_SMOKE, LAVA, REVERSE_PORTAL, SCULK_SOUL,
    SMOKE, SOUL_FIRE_FLAME, WITCH;

    /** Colour and size of a DUST particle. */
    public record DustOptions(Color color, float size) {}
}
