// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.potion;

/** An effect of a type and level (amplifier 0 is level I) for a number of ticks. */
public class PotionEffect {

    private final PotionEffectType type;
    private final int duration, amplifier;
    private final boolean ambient, particles, icon;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true, true);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this(type, duration, amplifier, ambient, particles, particles);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles,
                        boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }

    public PotionEffect withDuration(int ticks) {
        return new PotionEffect(type, ticks, amplifier, ambient, particles, icon);
    }

    @Override
    public String toString() { return type + " " + (amplifier + 1) + " (" + duration + " ticks)"; }
}
