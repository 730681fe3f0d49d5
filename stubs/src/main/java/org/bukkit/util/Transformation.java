// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/** How a display entity is moved, turned and scaled. */
public record Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale,
                             AxisAngle4f rightRotation) {
}
