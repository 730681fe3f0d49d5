// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit;

/** An ARGB colour, as particles and text displays take it. */
public record Color(int alpha, int red, int green, int blue) {

    public static final Color AQUA = fromRGB(0x00FFFF);

    public static Color fromRGB(int rgb) {
        return new Color(255, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) {
        return new Color(alpha, red, green, blue);
    }
}
