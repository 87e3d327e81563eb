// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public final class EntityDamageEvent extends Event {
    private final Entity entity;

    public EntityDamageEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
