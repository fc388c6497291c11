/*
 * Binds the dialog_player_qualities layout to two typed child views and its LinearLayout root.
 * inflate creates the view tree and hands it to bind, which looks up each child by ID. A missing
 * child makes bind throw NullPointerException with that ID's resource name; otherwise the private
 * constructor stores the views.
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

public final class DialogPlayerQualitiesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView btnCloseQualityDialog;

    @NonNull
    public final LinearLayout layoutPlayerQualitiesList;

    /**
     * Private so every instance passes through bind's null checks first.
     */
    private DialogPlayerQualitiesBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnCloseQualityDialog,
            @NonNull LinearLayout layoutPlayerQualitiesList) {
        this.rootView = rootView;
        this.btnCloseQualityDialog = btnCloseQualityDialog;
        this.layoutPlayerQualitiesList = layoutPlayerQualitiesList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPlayerQualitiesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPlayerQualitiesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToParent false and attaches through addView instead; with a null
        // parent and attachToParent true, addView throws NullPointerException.
        View root = inflater.inflate(R.layout.dialog_player_qualities, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPlayerQualitiesBinding bind(@NonNull View rootView) {
        int id;

        // A break skips the constructor call and jumps to the error path, with id set to the
        // lookup that failed.
        missing_id: {
            id = R.id.btnCloseQualityDialog;
            ImageView btnCloseQualityDialog = ViewBindings.findChildViewById(rootView, id);
            if (btnCloseQualityDialog == null) {
                break missing_id;
            }

            id = R.id.layoutPlayerQualitiesList;
            // Must be a LinearLayout or a subclass; another container class under this ID throws
            // ClassCastException on assignment.
            LinearLayout layoutPlayerQualitiesList = ViewBindings.findChildViewById(rootView, id);
            if (layoutPlayerQualitiesList == null) {
                break missing_id;
            }

            return new DialogPlayerQualitiesBinding((LinearLayout) rootView, btnCloseQualityDialog,
                    layoutPlayerQualitiesList);
        }

        // getResourceName turns the numeric ID into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
