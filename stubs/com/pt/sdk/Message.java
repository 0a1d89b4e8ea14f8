/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One line of the tracker link: "Q|R,<name>,<id>,<KEY>=<value>,..." followed by a newline. Q
 * lines are requests (either side may send them), R lines answer a request with the same id.
 * Values may not hold ',' or '=' or newlines.
 */
final class Message {
    final boolean request;
    final String name;
    final String id;
    final Map<String, String> values;

    Message(boolean request, String name, String id, Map<String, String> values) {
        this.request = request;
        this.name = name;
        this.id = id == null ? "" : id;
        this.values = values;
    }

    static Message parse(String line) {
        String[] parts = line.trim().split(",");
        if (parts.length < 3 || !(parts[0].equals("Q") || parts[0].equals("R"))) {
            return null;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 3; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                values.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
        }
        return new Message(parts[0].equals("Q"), parts[1], parts[2], values);
    }

    byte[] toBytes() {
        StringBuilder sb = new StringBuilder(request ? "Q" : "R").append(',').append(name).append(',').append(id);
        for (Map.Entry<String, String> e : values.entrySet()) {
            sb.append(',').append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.append('\n').toString().getBytes(StandardCharsets.UTF_8);
    }
}
