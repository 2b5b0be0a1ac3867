/*
 * Confirmation dialog for removing a profile that keeps the user uuid in its arguments and reports
 * a confirmed removal to its target fragment through Callback. create insists that the listener
 * implements Callback and links it with setTargetFragment, so the fragment manager holds the link
 * instead of a field. Cancel closes the dialog, while confirm calls onRemoveAccount with the
 * stored uuid and then dismisses.
 */
package caltavel.notes.features.profile.edit;

import caltavel.util.Assert;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alobarproductions.notes.R;

public class RemoveProfileDialog extends DialogFragment implements View.OnClickListener {


    public interface Callback {

        void onRemoveAccount(String userUuid);
    }


    public static RemoveProfileDialog create(String userUuid, Fragment listener) {
        // Fails at creation if the listener cannot receive the callback, rather than with a
        // ClassCastException when confirm is clicked.
        Assert.check(listener instanceof Callback);

        Assert.assigned(userUuid);

        RemoveProfileDialog result = new RemoveProfileDialog();
        result.setTargetFragment(listener, 0);

        Bundle args = new Bundle();
        args.putString("userUuid", userUuid);
        result.setArguments(args);

        return result;
    }

    private String getUserUuid() {
        // Asserts the uuid is present; create always stores it.
        return Assert.assigned(getArguments().getString("userUuid"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.dialog_account_remove, container, false);

        View confirmButton = Assert.assigned(result.findViewById(R.id.confirmButton));
        confirmButton.setOnClickListener(this);
        View cancelButton = Assert.assigned(result.findViewById(R.id.cancelButton));
        cancelButton.setOnClickListener(this);

        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelButton:
                getDialog().cancel();
                break;
            case R.id.confirmButton:
                ((Callback) getTargetFragment()).onRemoveAccount(getUserUuid());
                getDialog().dismiss();
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
