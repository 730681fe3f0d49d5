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

    public Billboard getBillboard() { return billboard; }
    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public Brightness getBrightness() { return brightness; }
    public void setBrightness(Brightness brightness) { this.brightness = brightness; }
    public Transformation getTransformation() { return transformation; }
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    public float getViewRange() { return viewRange; }
    public void setViewRange(float range) { viewRange = range; }
}
