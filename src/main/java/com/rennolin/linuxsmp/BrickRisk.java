package com.rennolin.linuxsmp;

/**
 * Per-distro bricking risk: the chance an ability fails, whether a failure bricks
 * permanently, how long a temporary brick lasts, and the repair cost in packages.
 */
public record BrickRisk(
        double baseFailChance,
        boolean permaBrick,
        int tempBrickDurationSeconds,
        int repairCostSoft
) {
    /**
     * Fallback risk: 5% fail chance, temporary brick only, 180 seconds, 500 packages to repair.
     */
    public static final BrickRisk DEFAULT = new BrickRisk(0.05, false, 180, 500);
}
