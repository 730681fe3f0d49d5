package com.rennolin.linuxsmp;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

/** Particle helpers shared by the roll animation, the roster, the ambient helix and the abilities. */
public final class Fx {

    private Fx() {}

    /** One colour per rarity, the first hue of RollAnimation's rarity gradient. */
    public static Color rarityColor(Rarity rarity) {
        return switch (rarity) {
            case COMMON -> Color.fromRGB(0xC0C0C0);
            case RARE -> Color.fromRGB(0x3FC7EB);
            case EPIC -> Color.fromRGB(0xB14BFF);
            case LEGENDARY -> Color.fromRGB(0xFFD200);
            case MYTHIC -> Color.fromRGB(0xFF3355);
        };
    }

    /** Two dust strands winding up around the player, turned by phase. */
    public static void helix(Player player, Color color, double phase) {
        Particle.DustOptions dust = new Particle.DustOptions(color, 1f);
        Location base = player.getLocation();
        // 12 steps of 0.18 blocks cover the body from the feet to just over the head.
        for (int i = 0; i < 12; i++) {
            double a = phase + i * 0.5;
            for (double strand : new double[]{0, Math.PI}) {
                base.getWorld().spawnParticle(Particle.DUST, base.clone().add(
                        Math.cos(a + strand) * 0.8, i * 0.18, Math.sin(a + strand) * 0.8), 1, 0, 0, 0, 0, dust);
            }
        }
    }

    /** Particles around the player's body. */
    public static void spawn(Player player, Particle particle, int count, double spread, double speed) {
        player.getWorld().spawnParticle(particle, player.getLocation().add(0, 1, 0), count,
                spread, spread, spread, speed);
    }

    /** A burst in the rarity's colour around the player. */
    public static void burst(Player player, Rarity rarity) {
        player.getWorld().spawnParticle(Particle.DUST, player.getLocation().add(0, 1, 0), 60, 0.9, 0.9, 0.9, 0,
                new Particle.DustOptions(rarityColor(rarity), 1.6f));
        spawn(player, Particle.END_ROD, 20, 0.6, 0.08);
    }

    /** A flat ring of dust at the player's feet. */
    public static void dustRing(Player player, Color color, double radius, int points) {
        Particle.DustOptions dust = new Particle.DustOptions(color, 1.2f);
        Location base = player.getLocation().add(0, 0.1, 0);
        for (int i = 0; i < points; i++) {
            double a = 2 * Math.PI * i / points;
            base.getWorld().spawnParticle(Particle.DUST,
                    base.clone().add(Math.cos(a) * radius, 0, Math.sin(a) * radius), 1, 0, 0, 0, 0, dust);
        }
    }
}
