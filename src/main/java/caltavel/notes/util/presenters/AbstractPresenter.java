/*
 * Base for presenters: onCreate attaches a non-null view, and onDestroy replaces it with what
 * NullObject returns for the stored view class. runOnWorkerThread starts a new thread for each
 * action, and any uncaught failure there is logged and passed to the current view.
 */
package caltavel.notes.util.presenters;

import caltavel.android.log.TagJournal;
import caltavel.notes.app.NotesApplication;
import caltavel.util.Assert;
import caltavel.util.NullObject;

/**
 * @param <View> controlled view
 */
@SuppressWarnings("UnusedParameters")
public abstract class AbstractPresenter<View extends AbstractPresenterView> {

    private static TagJournal journal = new TagJournal(NotesApplication.journal, AbstractPresenter.class.getSimpleName());

    protected View view;
    private Class<View> viewClass;

    public AbstractPresenter(Class<View> viewClass) {
        this.viewClass = Assert.assigned(viewClass);
    }

    public void onCreate(View view) {
        this.view = Assert.assigned(view);
    }

    public void onDestroy() {
        view = NullObject.get(viewClass);
    }

    public void runOnWorkerThread(final Runnable action) {
        final Thread thread = new Thread(action);
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                journal.wtf(ex, "Uncaught exception");
                // Runs on the failing worker thread and reads the view field only at this moment,
                // so it reaches whatever view is attached then.
                view.onPresenterException(ex);
            }
        });
        thread.start();
    }
}
