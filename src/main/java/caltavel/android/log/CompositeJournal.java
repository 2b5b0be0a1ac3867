/*
 * Fans each log entry out to every registered journal in registration order, so that one failing
 * journal doesn't stop the rest.
 */
package caltavel.android.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompositeJournal implements Journal {
    private final List<Journal> journals = new ArrayList<>();

    /**
     * Duplicates are kept, so a journal registered twice receives each entry twice.
     */
    public void register(Journal... journals) {
        Collections.addAll(this.journals, journals);
    }

    @Override
    public void write(final int level, final String tag, final String msg, final Throwable ex) {
        int len = journals.size();
        for (int i = 0; i < len; i++) {
            try {
                journals.get(i).write(level, tag, msg, ex);
            } catch (Throwable rabbit) {
                rabbit.printStackTrace();
            }
        }
    }
}
