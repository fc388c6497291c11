/*
 * Wraps one inflated item_actor_capsule layout so callers reach its avatar ImageView and name
 * TextView through final fields instead of repeated lookups. Both inflate overloads end in bind,
 * which finds each child by id and either builds an instance or throws, so every instance holds
 * non-null views.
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

public final class ItemActorCapsuleBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivActorAvatar;

    @NonNull
    public final TextView tvActorName;

    private ItemActorCapsuleBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView ivActorAvatar, @NonNull TextView tvActorName) {
        this.rootView = rootView;
        this.ivActorAvatar = ivActorAvatar;
        this.tvActorName = tvActorName;
    }

    @Override
    @NonNull public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ItemActorCapsuleBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no container layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemActorCapsuleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so its layout params apply, but attach is always false and the view
        // is added by hand, so the value passed to bind is the layout root rather than the parent;
        // attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.item_actor_capsule, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemActorCapsuleBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is set before each lookup, so after a break it still names the view that was not
            // found.
            id = R.id.ivActorAvatar;
            ImageView ivActorAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivActorAvatar == null) break missingId;

            id = R.id.tvActorName;
            TextView tvActorName = ViewBindings.findChildViewById(rootView, id);
            if (tvActorName == null) break missingId;

            return new ItemActorCapsuleBinding((LinearLayout) rootView, ivActorAvatar, tvActorName);
        }
        // getResourceName gives the full package:type/name form used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
