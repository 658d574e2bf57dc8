// Stand-in for the Bukkit API's Listener. Not Bukkit.
package org.bukkit.event;

public interface Listener {
}
