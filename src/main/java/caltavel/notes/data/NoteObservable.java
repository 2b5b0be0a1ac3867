/*
 * Watches one note by uuid and pushes it to a subscriber. It reloads through a short-lived
 * DatabaseRepository on a background task whenever the notes list URI reports a change. start
 * registers and loads, setNoteUuid switches notes and loads, and stop unregisters. The subscriber
 * hears only of a loaded value that differs from the one last kept in current.
 */
package caltavel.notes.data;

import caltavel.notes.providers.Contract;
import caltavel.util.Assert;
import caltavel.util.PojoBoiler;

import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;

public class NoteObservable extends ContentObserver {
    private Subscriber subscriber;

    private String noteUuid;

    /**
     * The last note loaded while subscribed. stop does not clear it, so after a restart an
     * unchanged note is not delivered again.
     */
    public NoteFact current;

    public NoteObservable(Context context) {
        super(null);
        application = Assert.assigned(context).getApplicationContext();
    }

    /**
     * Before start, the load's result is dropped because no subscriber is set.
     */
    public void setNoteUuid(String noteUuid) {
        this.noteUuid = noteUuid;
        forceLoad();
    }

    public void start(Subscriber subscriber) {
        // Only one subscriber at a time; starting twice without stop fails the check.
        Assert.check(this.subscriber == null);
        this.subscriber = subscriber;
        application.getContentResolver().registerContentObserver(Contract.Notes.listUri(), true, this);
        forceLoad();
    }

    public void stop() {
        Assert.check(this.subscriber != null);
        this.subscriber = null;
        application.getContentResolver().unregisterContentObserver(this);
    }

    private void forceLoad() {
        if (this.noteUuid != null) {
            new ReadNoteTask(this.noteUuid).execute();
        }
    }

    @Override public void onChange(boolean selfChange) {
        forceLoad();
    }

    public interface Subscriber {
        void onNextNote(NoteFact note);
    }

    private final Context application;

    private class ReadNoteTask extends AsyncTask<Void, Void, NoteFact> {

        public ReadNoteTask(String noteUuid) {
            this.noteUuid = noteUuid;
        }

        private final String noteUuid;

        /**
         * Each load opens its own repository and closes it in finally, even if the read throws.
         */
        @Override protected NoteFact doInBackground(Void... params) {
            DatabaseRepository repository = new DatabaseRepository(application);
            try {
                return repository.readNote(noteUuid);
            } finally {
                repository.close();
            }
        }

        @Override protected void onPostExecute(NoteFact note) {
            if (NoteObservable.this.subscriber != null) {
                // current is updated even when nothing changed, and the subscriber is called only
                // on a difference.
                boolean changed = !PojoBoiler.equals(current, note);
                current = note;
                if (changed) {
                    NoteObservable.this.subscriber.onNextNote(current);
                }
            }
        }
    }
}
