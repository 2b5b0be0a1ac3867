/*
 * Converts a fact's numeric action (0 assert, 1 retract) to the backend's name and back. Any other
 * value throws SyncException, so callers can skip that fact.
 */
package caltavel.notes.sync;

import caltavel.notes.util.SyncException;

public class SyncActionMapper {

    public static String map(int _action) throws SyncException {
        switch (_action) {
            case 0:
                return "assert";
            case 1:
                return "retract";
            default:
                throw new SyncException("Unsupported _action value");
        }
    }

    public static int map(String _action) throws SyncException {
        // Names are matched ignoring case, so "ASSERT" also gives 0.
        if (_action.equalsIgnoreCase("assert")) {
            return 0;
        } else if (_action.equalsIgnoreCase("retract")) {
            return 1;
        } else {
            throw new SyncException("Unsupported _action name");
        }
    }
}
