/*
 * Holds the load and save logic for the book dialog. init records the acting user and reads the
 * book on the worker thread, then shows its name or nothing. save writes the name under the loaded
 * book's id or a new random one, links the user to the book, requests a sync and reports
 * RESULT_OK. save uses the book loaded by init.
 */
package caltavel.notes.features.book.edit;

import caltavel.android.util.UrlSafeBase64;
import caltavel.notes.data.BookFact;
import caltavel.notes.repository.Repository;
import caltavel.notes.sync.SyncAccount;
import caltavel.notes.util.presenters.AbstractPresenter;
import caltavel.notes.util.presenters.AbstractPresenterView;
import caltavel.util.Assert;

import android.app.Activity;

public class EditBookPresenter extends AbstractPresenter<EditBookPresenter.View> {

    public interface View extends AbstractPresenterView {

        void populate(Model model);

        void finishWithResult(int resultCode);

    }


    public static class Model {

        public String name;

    }


    private final Repository repository;

    private String userUuid;

    private BookFact book;


    public EditBookPresenter(Repository repository) {
        super(View.class);

        this.repository = repository;
    }


    public void init(String userUuid, final String bookUuid) {
        Assert.assigned(userUuid);

        this.userUuid = userUuid;
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                book = repository.readBook(bookUuid);
                Model model = new Model();
                // When readBook returns null, the name is left null and the field shows nothing.
                model.name = book != null ? book.name : null;

                view.populate(model);
            }
        });
    }

    public void save(final Model model) {
        Assert.assigned(model);

        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // A new id is made only when no book was loaded, so an edit keeps the book's
                // existing id.
                String bookUuid = (book != null) ? book._uuid : UrlSafeBase64.randomUUID();
                repository.writeBook(userUuid, bookUuid, model.name);
                // The current user is passed in both user positions.
                repository.addUserBook(userUuid, userUuid, bookUuid);
                SyncAccount.requestSync();

                view.finishWithResult(Activity.RESULT_OK);
            }
        });
    }

}
