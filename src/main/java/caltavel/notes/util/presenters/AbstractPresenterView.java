/*
 * Callback a presenter's view implements to learn of worker-thread failures.
 */
package caltavel.notes.util.presenters;

public interface AbstractPresenterView {

    void onPresenterException(Throwable exception);
}
