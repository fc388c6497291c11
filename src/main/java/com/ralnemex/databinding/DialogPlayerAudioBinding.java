/*
 * Binds the dialog_player_audio layout to two typed child views and its LinearLayout root. inflate
 * builds the view tree and passes it to bind, which finds each child by ID, null-checks it and
 * hands both to a private constructor. bind throws NullPointerException naming the first ID it
 * cannot find.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class DialogPlayerAudioBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView btnCloseAudioDialog;

    @NonNull
    public final LinearLayout layoutPlayerAudioList;

    /**
     * Only bind calls this, after both lookups have succeeded.
     */
    private DialogPlayerAudioBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnCloseAudioDialog,
            @NonNull LinearLayout layoutPlayerAudioList) {
        this.rootView = rootView;
        this.btnCloseAudioDialog = btnCloseAudioDialog;
        this.layoutPlayerAudioList = layoutPlayerAudioList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPlayerAudioBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPlayerAudioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching so the addView below decides attachment; parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_player_audio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPlayerAudioBinding bind(@NonNull View rootView) {
        int id;

        // If btnCloseAudioDialog is absent, the second lookup never runs and id still holds the
        // first ID for the error message.
        missing_id: {
            id = R.id.btnCloseAudioDialog;
            ImageView btnCloseAudioDialog = ViewBindings.findChildViewById(rootView, id);
            if (btnCloseAudioDialog == null) {
                break missing_id;
            }

            id = R.id.layoutPlayerAudioList;
            LinearLayout layoutPlayerAudioList = ViewBindings.findChildViewById(rootView, id);
            if (layoutPlayerAudioList == null) {
                break missing_id;
            }

            // The root cast comes last, so a root that is not a LinearLayout throws
            // ClassCastException only after both children are found.
            return new DialogPlayerAudioBinding((LinearLayout) rootView, btnCloseAudioDialog, layoutPlayerAudioList);
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
