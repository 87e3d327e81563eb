/*
 * Renders message templates defined in the config and sends them to players or the console. Each
 * send overload builds a placeholder map for render, which looks the template up by config key and
 * substitutes the placeholders. sendRaw then splits the result into lines and translates '&'
 * colour codes. sendRequestPrompt adds clickable accept and deny buttons that run the matching
 * command with the requester's name.
 */
package com.evlavan.darktpa;

import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class MessageService {

    private final DarkTPAPlugin plugin;

    public MessageService(DarkTPAPlugin plugin) {
        this.plugin = plugin;
    }

    public void send(CommandSender recipient, String key) {
        send(recipient, key, Map.of());
    }

    public void send(CommandSender recipient, String key, String user) {
        send(recipient, key, Map.of("<user>", user));
    }

    public void send(CommandSender recipient, String key, String user, long seconds) {
        send(recipient, key, Map.of(
                "<user>", user,
                "<seconds>", Long.toString(seconds)));
    }

    public void send(CommandSender recipient, String key, Map<String, String> replacements) {
        sendRaw(recipient, render(key, replacements));
    }

    public void sendRaw(CommandSender recipient, String message) {
        // Literal backslash-n sequences from the config become real line breaks. The -1 limit
        // keeps trailing empty parts, so "a\n" sends two lines.
        for (String line : message.replace("\\n", "\n").split("\\R", -1)) {
            recipient.sendMessage(colour(line));
        }
    }

    public void sendRequestPrompt(Player recipient, TpaRequest request) {
        // Any type other than TPA uses the tpahere message.
        String key = request.type() == RequestType.TPA ? "tpa-message" : "tpahere-message";
        send(recipient, key, request.requesterName());

        TextComponent accept = new TextComponent(ChatColor.GREEN + "[Accept]");
        accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaaccept " + request.requesterName()));
        TextComponent spacer = new TextComponent(ChatColor.GRAY + " ");
        TextComponent deny = new TextComponent(ChatColor.RED + "[Deny]");
        deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny " + request.requesterName()));
        recipient.spigot().sendMessage(new BaseComponent[]{accept, spacer, deny});
    }

    public String render(String key, Map<String, String> replacements) {
        // A missing key falls back to the key itself, so the raw key is shown instead of nothing.
        String message = plugin.getConfig().getString(key, key);
        for (Map.Entry<String, String> replacement : replacements.entrySet()) {
            // The replacement is plain text, not a regex, and is applied in the map's iteration
            // order.
            message = message.replace(replacement.getKey(), replacement.getValue());
        }
        return message;
    }

    private String colour(String text) {
        return org.bukkit.ChatColor.translateAlternateColorCodes('&', text);
    }
}
