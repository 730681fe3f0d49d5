// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit;

import org.bukkit.block.data.BlockData;

/** The materials the plug-in and the flat world use; solid ones are marked. */
public enum Material {
    AIR, WATER, TORCH, GRASS_BLOCK(true), DIRT(true), STONE(true), BEDROCK(true),
    BARRIER(true), BEACON(true), BOOKSHELF(true), DIAMOND_BLOCK(true), IRON_BLOCK(true), MOSS_BLOCK(true),
    OAK_PLANKS(true), TNT(true), LIME_SHULKER_BOX(true),
    BLACK_CONCRETE(true), CYAN_CONCRETE(true), LIGHT_GRAY_CONCRETE(true), ORANGE_CONCRETE(true),
    PURPLE_CONCRETE(true), RED_CONCRETE(true),
    LIGHT_BLUE_STAINED_GLASS(true), ORANGE_STAINED_GLASS(true), RED_STAINED_GLASS(true), WHITE_STAINED_GLASS(true),
    BLACK_STAINED_GLASS_PANE(true), LIME_STAINED_GLASS_PANE(true), PURPLE_STAINED_GLASS_PANE(true),
    ARROW, BOOK, COOKED_BEEF, DIAMOND_SWORD, EMERALD, ENCHANTED_BOOK, ENDER_PEARL, EXPERIENCE_BOTTLE,
    GOLDEN_APPLE, GOLDEN_CARROT, GOLD_NUGGET, GRAY_DYE, IRON_INGOT, LEATHER_CHESTPLATE, MUSIC_DISC_11,
    NAME_TAG, NETHER_STAR, PAPER, PLAYER_HEAD, WRITABLE_BOOK;

    private final boolean solid;

    Material() { this(false); }

    Material(boolean solid) { this.solid = solid; }

    public boolean isAir() { return this == AIR; }

    public boolean isSolid() { return solid; }

    /**
     * Any constant gets block data here, item materials too, unlike Bukkit, which accepts only
     * block materials.
     */
    public BlockData createBlockData() { return new BlockData(this); }

    public int getMaxStackSize() {
        return switch (this) {
            case DIAMOND_SWORD, LEATHER_CHESTPLATE, MUSIC_DISC_11, ENCHANTED_BOOK, WRITABLE_BOOK,
                 LIME_SHULKER_BOX -> 1;
            case ENDER_PEARL -> 16;
            default -> 64;
        };
    }
}
