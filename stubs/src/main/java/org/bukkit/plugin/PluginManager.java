// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private record Handler(Class<?> eventType, EventPriority priority, boolean ignoreCancelled,
                           Listener listener, Method method) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    /**
     * Every public method marked @EventHandler with one parameter handles that event type.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned, unlike Bukkit, which also registers handlers declared
        // private in the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler mark = method.getAnnotation(EventHandler.class);
            if (mark != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(method.getParameterTypes()[0], mark.priority(), mark.ignoreCancelled(),
                        listener, method));
            }
        }
        // A stable sort keeps registration order within one priority.
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public <T extends Event> T callEvent(T event) {
        for (Handler handler : handlers) {
            if (!handler.eventType().isInstance(event) || handler.ignoreCancelled() && event.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                // A handler's exception stops the dispatch and is thrown here, unlike Bukkit,
                // which logs it and goes on to the next handler.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
        return event;
    }
}
