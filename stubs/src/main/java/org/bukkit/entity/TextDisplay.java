// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;

public class TextDisplay extends Display {

    private Component text;
    private Color background;
    private boolean seeThrough, defaultBackground;
    private int lineWidth = 200;

    public Component text() { return text; }
    public void text(Component text) { this.text = text; }
    public void setBackgroundColor(Color color) { background = color; }
    public void setSeeThrough(boolean flag) { seeThrough = flag; }
    public void setDefaultBackground(boolean flag) { defaultBackground = flag; }
    public void setLineWidth(int width) { lineWidth = width; }
}
