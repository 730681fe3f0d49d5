package com.rennolin.linuxsmp;

/** Marker interface for the plugin's GUIs. */
public interface LinuxGui {
}
