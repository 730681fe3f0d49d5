package com.rennolin.linuxsmp;

import java.util.List;
import java.util.Map;

/**
 * One collectible Linux distro. Every field is read from distros.yml.
 *
 * @param id              key in distros.yml ("ubuntu")
 * @param rarity          rarity from config + drop weighting
 * @param displayName     name, may contain color codes
 * @param stats           free-form numeric stats keyed by name
 *                        (e.g. learning-curve)
 * @param ability         ability key in distros.yml
 * @param lore            GUI flavour text, may contain color codes
 * @param description     detail lore lines for the equipped distro item
 * @param highMaintenance high-maintenance flag from distros.yml
 * @param brickRisk       chance + consequence config for bricking
 * @param customModelData custom model data: from distros.yml override,
 *                        otherwise custom-model-data.<rarity> from config
 */
public record Distro(
        String id,
        Rarity rarity,
        String displayName,
        Map<String, Integer> stats,
        String ability,
        String lore,
        List<String> description,
        boolean highMaintenance,
        BrickRisk brickRisk,
        int customModelData
) {
    /**
     * A missing stat reads as 0, never null.
     */
    public int stat(String key) {
        return stats.getOrDefault(key, 0);
    }

    public int learningCurve() {
        return stat("learning-curve");
    }
}
