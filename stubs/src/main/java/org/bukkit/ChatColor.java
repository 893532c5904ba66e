// Stand-in for the Bukkit API, not the real one.
package org.bukkit;

public enum ChatColor {
	GOLD;

	public String toString() {
		return "\u00a76";
	}
}
