/*
 * Holds the views of one item_actor_grid_card layout: a CardView root with an avatar image, a name
 * text, a works-count text and a LinearLayout badge. Inflation goes through bind, which checks the
 * four children in a fixed order and throws on the first one absent, so a returned instance always
 * has all four fields set.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class ItemActorGridCardBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView ivActorAvatar;

    @NonNull
    public final LinearLayout layoutWorksBadge;

    @NonNull
    public final TextView tvActorName;

    @NonNull
    public final TextView tvActorWorksCount;

    /**
     * Private, so instances come only from bind, after every view has been found non-null.
     */
    private ItemActorGridCardBinding(@NonNull CardView rootView, @NonNull ImageView ivActorAvatar,
            @NonNull LinearLayout layoutWorksBadge, @NonNull TextView tvActorName,
            @NonNull TextView tvActorWorksCount) {
        this.rootView = rootView;
        this.ivActorAvatar = ivActorAvatar;
        this.layoutWorksBadge = layoutWorksBadge;
        this.tvActorName = tvActorName;
        this.tvActorWorksCount = tvActorWorksCount;
    }

    @Override
    @NonNull public CardView getRoot() { return rootView; }

    @NonNull
    public static ItemActorGridCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemActorGridCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_actor_grid_card, parent, false);
        if (attachToParent) {
            // Adding after inflation keeps the view handed to bind the card itself, not the
            // parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemActorGridCardBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block is a single exit for any missing view; control reaches the code after
        // it only when a lookup returned null.
        missingId: {
            id = R.id.ivActorAvatar;
            ImageView ivActorAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivActorAvatar == null) break missingId;

            id = R.id.layoutWorksBadge;
            LinearLayout layoutWorksBadge = ViewBindings.findChildViewById(rootView, id);
            if (layoutWorksBadge == null) break missingId;

            id = R.id.tvActorName;
            TextView tvActorName = ViewBindings.findChildViewById(rootView, id);
            if (tvActorName == null) break missingId;

            // Check order decides what is reported: if both layoutWorksBadge and tvActorWorksCount
            // are absent, the break happens at the badge with id still R.id.layoutWorksBadge, so
            // only the badge is named.
            id = R.id.tvActorWorksCount;
            TextView tvActorWorksCount = ViewBindings.findChildViewById(rootView, id);
            if (tvActorWorksCount == null) break missingId;

            // The cast throws ClassCastException when bind is given a root that is not a CardView.
            return new ItemActorGridCardBinding((CardView) rootView, ivActorAvatar, layoutWorksBadge,
                    tvActorName, tvActorWorksCount);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
