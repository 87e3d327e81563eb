// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit;

public enum ChatColor {
    RED('c'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), AQUA('b'), GREEN('a'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /**
     * Turns altChar followed by a colour or format code into a section-sign code.
     */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i + 1 < chars.length; i++) {
            if (chars[i] == altChar && "0123456789abcdefklmnorx".indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
