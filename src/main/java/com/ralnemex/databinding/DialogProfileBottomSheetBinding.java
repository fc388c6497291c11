/*
 * Binds the dialog_profile_bottom_sheet layout to two LinearLayout children and its LinearLayout
 * root. inflate creates the view tree and hands it to bind, which finds both children by ID and
 * passes them to the private constructor. A missing child makes bind throw NullPointerException
 * naming that ID.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class DialogProfileBottomSheetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout btnProfileDownloads;

    @NonNull
    public final LinearLayout btnProfileVip;

    /**
     * Private, so instances exist only after bind's null checks.
     */
    private DialogProfileBottomSheetBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout btnProfileDownloads,
            @NonNull LinearLayout btnProfileVip) {
        this.rootView = rootView;
        this.btnProfileDownloads = btnProfileDownloads;
        this.btnProfileVip = btnProfileVip;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogProfileBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogProfileBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is handled by the addView below rather than by the inflater, and requires
        // a non-null parent when true.
        View root = inflater.inflate(R.layout.dialog_profile_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogProfileBottomSheetBinding bind(@NonNull View rootView) {
        int id;

        // A failed lookup breaks past the return to the error path, with id holding the ID that
        // was not found.
        missing_id: {
            id = R.id.btnProfileDownloads;
            LinearLayout btnProfileDownloads = ViewBindings.findChildViewById(rootView, id);
            if (btnProfileDownloads == null) {
                break missing_id;
            }

            id = R.id.btnProfileVip;
            // Looked up only if btnProfileDownloads was found, so when both are absent only
            // btnProfileDownloads is reported.
            LinearLayout btnProfileVip = ViewBindings.findChildViewById(rootView, id);
            if (btnProfileVip == null) {
                break missing_id;
            }

            // The root cast runs last; a root that is not a LinearLayout throws ClassCastException
            // here.
            return new DialogProfileBottomSheetBinding((LinearLayout) rootView, btnProfileDownloads, btnProfileVip);
        }

        // getResourceName gives the full package:type/entry name of the missing ID for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
