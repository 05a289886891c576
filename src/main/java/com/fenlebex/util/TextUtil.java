/*
 * Stateless helpers: replace does plain text substitution, and component parses '&' colour codes
 * with Adventure's legacy serializer.
 */
package com.fenlebex.util;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Fills placeholders into config texts and turns their '&' colour codes into components.
 */
public final class TextUtil {
    private TextUtil() {
    }

    public static String replace(String text, Map<String, String> placeholders) {
        String result = text;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Plain substring replacement in the map's iteration order, so a value that contains
            // another key can be replaced again.
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public static Component component(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }
}
