// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.potion;

public enum PotionEffectType {
    ABSORPTION, BLINDNESS, FIRE_RESISTANCE, GLOWING, HASTE, HEALTH_BOOST, INVISIBILITY, JUMP_BOOST,
    LEVITATION, LUCK, MINING_FATIGUE, NAUSEA, NIGHT_VISION, REGENERATION, RESISTANCE, SLOWNESS,
    SLOW_FALLING, SPEED, STRENGTH, WEAKNESS, WITHER
}
