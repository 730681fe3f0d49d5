// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ATTRIBUTES }
