package com.rennolin.linuxsmp;

import org.bukkit.entity.Player;

/** The plugin's GUIs: GuiListener hands clicks on a GUI's own slots back to it. */
public interface LinuxGui {

    void open(Player player);

    void handleClick(Player player, int slot);
}
