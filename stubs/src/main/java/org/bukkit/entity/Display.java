// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

/** An entity that only shows something: a block, an item or text. */
public class Display extends Entity {

    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    /** Block and sky light it is drawn with, 0 to 15. */
    public record Brightness(int blockLight, int skyLight) {}

    private Billboard billboard = Billboard.FIXED;
    private Brightness brightness;
    private Transformation transformation;
    private float viewRange = 1f;

    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public void setBrightness(Brightness brightness) { this.brightness = brightness; }
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    public void setViewRange(float range) { viewRange = range; }
}
