/*
 * Immutable record of one audit event, converted to and from a plain map so it can be stored in
 * YAML and read back. toMap writes fixed keys in insertion order, fromMap reads the same keys and
 * fills a default for each absent one, and displayTime renders the epoch-millisecond timestamp in
 * the server's local zone.
 */
package com.evlavan.darktpa;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

public record AuditEntry(
        long timestamp,
        String event,
        String counterpart,
        String requestType,
        String detail) {

    /**
     * The formatter needs a zone because an Instant carries none, and formatting date fields
     * without one throws.
     */
    private static final DateTimeFormatter DISPLAY_TIME = DateTimeFormatter
            .ofPattern("uuuu-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    public Map<String, Object> toMap() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("timestamp", timestamp);
        values.put("event", event);
        values.put("counterpart", counterpart);
        values.put("request-type", requestType);
        values.put("detail", detail);
        return values;
    }

    public static AuditEntry fromMap(Map<?, ?> values) {
        Object timestamp = values.get("timestamp");
        // A missing or non-numeric timestamp becomes 0, which displays as the epoch instant in
        // local time.
        long parsedTimestamp = timestamp instanceof Number number ? number.longValue() : 0L;
        return new AuditEntry(
                parsedTimestamp,
                value(values, "event", "UNKNOWN"),
                value(values, "counterpart", "Unknown"),
                value(values, "request-type", "-"),
                value(values, "detail", ""));
    }

    public String displayTime() {
        return DISPLAY_TIME.format(Instant.ofEpochMilli(timestamp));
    }

    private static String value(Map<?, ?> values, String key, String fallback) {
        Object value = values.get(key);
        return value == null ? fallback : String.valueOf(value);
    }
}
