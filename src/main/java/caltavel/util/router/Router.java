/*
 * Ordered list of routes: match returns the first registered route whose pattern fits the path, or
 * null when none does.
 */
package caltavel.util.router;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Router<T> {

    private final List<Route<T>> routes = new ArrayList<>();

    public Router<T> register(String path, T controller) {
        routes.add(new Route<>(path, controller));
        return this;
    }

    public Route<T> match(String path) {
        for (Route<T> route : routes)
            if (route.matches(path)) return route;
        return null;
    }
}
