/*
 * Binds one item_character_avatar layout: the avatar image, a check badge image, a title text and
 * a selection ring view under a LinearLayout root. Callers inflate or bind, and bind looks up the
 * four ids in turn, returning an instance only when all exist and otherwise throwing
 * NullPointerException with the first missing id's resource name.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class ItemCharacterAvatarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivAvatarImg;

    @NonNull
    public final ImageView ivCheckBadge;

    @NonNull
    public final TextView tvAvatarTitle;

    /**
     * Typed as plain View, so a widget of any type carrying the viewSelectedRing id passes the
     * lookup.
     */
    @NonNull
    public final View viewSelectedRing;

    /**
     * Private; bind is the only path that creates instances, after checking each view is non-null.
     */
    private ItemCharacterAvatarBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView ivAvatarImg, @NonNull ImageView ivCheckBadge,
            @NonNull TextView tvAvatarTitle, @NonNull View viewSelectedRing) {
        this.rootView = rootView;
        this.ivAvatarImg = ivAvatarImg;
        this.ivCheckBadge = ivCheckBadge;
        this.tvAvatarTitle = tvAvatarTitle;
        this.viewSelectedRing = viewSelectedRing;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCharacterAvatarBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attach false, giving an unattached root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCharacterAvatarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent gives the root its layout params, while attach stays false so the
        // returned view is the avatar root.
        View root = inflater.inflate(R.layout.item_character_avatar, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCharacterAvatarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Each id is stored before its lookup so the error path can report which view failed.
            id = R.id.ivAvatarImg;
            ImageView ivAvatarImg = ViewBindings.findChildViewById(rootView, id);
            if (ivAvatarImg == null) break missingId;

            id = R.id.ivCheckBadge;
            ImageView ivCheckBadge = ViewBindings.findChildViewById(rootView, id);
            if (ivCheckBadge == null) break missingId;

            id = R.id.tvAvatarTitle;
            TextView tvAvatarTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvAvatarTitle == null) break missingId;

            id = R.id.viewSelectedRing;
            // The ring is checked last, so it is named only when the three views before it were
            // all found.
            View viewSelectedRing = ViewBindings.findChildViewById(rootView, id);
            if (viewSelectedRing == null) break missingId;

            // Casting rootView throws ClassCastException if the root of the given view is not a
            // LinearLayout.
            return new ItemCharacterAvatarBinding((LinearLayout) rootView, ivAvatarImg, ivCheckBadge,
                    tvAvatarTitle, viewSelectedRing);
        }
        // Example: a layout lacking both ivCheckBadge and tvAvatarTitle breaks at the badge, so
        // the message names ivCheckBadge only.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
