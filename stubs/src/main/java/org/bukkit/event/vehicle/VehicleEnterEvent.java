// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class VehicleEnterEvent extends Event implements Cancellable {

    private final Entity entered;

    public VehicleEnterEvent(Entity entered) { this.entered = entered; }

    public Entity getEntered() { return entered; }
}
