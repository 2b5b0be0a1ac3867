/*
 * Pattern for slash-separated paths in which segments starting with a colon match any value and
 * are captured by name. matches compares a path with the pattern segment by segment, and params
 * extracts the captured values.
 */
package caltavel.util.router;

import caltavel.util.Assert;

import java.util.HashMap;
import java.util.Map;

public class Route<T> {
    private final Map<Integer, String> params = new HashMap<>();

    private final String[] match;

    private final T controller;

    public Route(String match, T controller) {
        // The -1 limit keeps empty segments, so "/books/:id" splits into "", "books" and ":id";
        // the loop below then sets index 2 to null and records {2: "id"} in params.
        this.match = normalizePath(Assert.assigned(match)).split("/", -1);
        for (int i = 0; i < this.match.length; ++i) {
            String part = this.match[i];

            if (part.startsWith(":")) {
                this.match[i] = null;
                params.put(i, part.substring(1));
            }
        }

        this.controller = Assert.assigned(controller);
    }

    public boolean matches(String path) {
        if (path == null)
            return false;

        String[] parts = normalizePath(path).split("/", -1);

        // Segment counts must agree, so "/books/7/extra" fails against "/books/:id".
        if (match.length != parts.length) return false;
        for (int i = 0; i < match.length; ++i)
            if (match[i] != null && !match[i].equals(parts[i])) return false;

        return true;
    }

    public T controller() {
        return controller;
    }

    public Map<String, String> params(String path) {
        Map<String, String> result = new HashMap<>();
        // Assumes matches(path) was true; a shorter path would leave a captured index out of
        // range.
        String[] parts = normalizePath(path).split("/", -1);

        for (Integer index : params.keySet())
            result.put(params.get(index), parts[index]);

        return result;
    }

    private String normalizePath(String path) {
        String result = path.replaceAll("//", "/");

        // remove a trailing slash
        if (result.length() > 1 && result.endsWith("/"))
            result = result.substring(0, result.length() - 1);

        return result;
    }
}
