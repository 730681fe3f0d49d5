/*
 * Builds Adventure components from legacy ampersand or MiniMessage strings, with italic turned off
 * on each result, and sends chat messages with a prefix.
 */
package com.rennolin.linuxsmp;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

/**
 * Colored text helpers, both returning non-italic components:
 *  - {@link #c(String)}  : legacy ampersand codes (&a, &l, &r, &x..)
 *  - {@link #mm(String)} : MiniMessage tags (<gradient>, <bold>, <color> ...)
 */
public final class Text {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();
    private static final MiniMessage MM = MiniMessage.miniMessage();
    /**
     * This is MiniMessage markup, not legacy codes, so it must go through mm rather than c.
     */
    public static final String PREFIX =
            "<gradient:#7f5af0:#2cb67d><bold>LinuxSMP</bold></gradient> <dark_gray>»</dark_gray> ";

    private Text() {}

    public static Component c(String legacy) {
        // Italic is set to false rather than left unset, so text in places whose default style is
        // italic still shows upright.
        return LEGACY.deserialize(legacy).decoration(TextDecoration.ITALIC, false);
    }

    public static Component mm(String mini) {
        return MM.deserialize(mini).decoration(TextDecoration.ITALIC, false);
    }

    public static Component prefix() { return mm(PREFIX); }

    public static void msg(CommandSender to, String legacyBody) {
        // The prefix and the body are parsed separately, so the body is read only as ampersand
        // codes.
        to.sendMessage(prefix().append(c(legacyBody)));
    }
}
