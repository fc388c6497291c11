/*
 * Exposes the views of one item_auth_active_device row: a disconnect control typed as TextView, a
 * device icon, and texts for model and last-seen time. Callers inflate or bind, and bind verifies
 * all four ids under the LinearLayout root before the private constructor runs, so getRoot and
 * every field are non-null afterwards.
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

public final class ItemAuthActiveDeviceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Declared as TextView, so the layout must give btnDeviceItemDisconnect a TextView or subclass
     * such as Button; any other type fails the assignment in bind with ClassCastException.
     */
    @NonNull
    public final TextView btnDeviceItemDisconnect;

    @NonNull
    public final ImageView ivDeviceIcon;

    @NonNull
    public final TextView tvDeviceItemLastSeen;

    @NonNull
    public final TextView tvDeviceItemModel;

    private ItemAuthActiveDeviceBinding(@NonNull LinearLayout rootView,
            @NonNull TextView btnDeviceItemDisconnect, @NonNull ImageView ivDeviceIcon,
            @NonNull TextView tvDeviceItemLastSeen, @NonNull TextView tvDeviceItemModel) {
        this.rootView = rootView;
        this.btnDeviceItemDisconnect = btnDeviceItemDisconnect;
        this.ivDeviceIcon = ivDeviceIcon;
        this.tvDeviceItemLastSeen = tvDeviceItemLastSeen;
        this.tvDeviceItemModel = tvDeviceItemModel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAuthActiveDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        // Leaves the row detached; a list adapter or caller attaches getRoot() later.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAuthActiveDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attach is false here so the returned view is the row root; attaching happens below only
        // on request.
        View root = inflater.inflate(R.layout.item_auth_active_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAuthActiveDeviceBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in the order disconnect, icon, last seen, model; the first absent one
            // ends the block with its id still stored.
            id = R.id.btnDeviceItemDisconnect;
            TextView btnDeviceItemDisconnect = ViewBindings.findChildViewById(rootView, id);
            if (btnDeviceItemDisconnect == null) break missingId;

            id = R.id.ivDeviceIcon;
            ImageView ivDeviceIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivDeviceIcon == null) break missingId;

            id = R.id.tvDeviceItemLastSeen;
            TextView tvDeviceItemLastSeen = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceItemLastSeen == null) break missingId;

            id = R.id.tvDeviceItemModel;
            TextView tvDeviceItemModel = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceItemModel == null) break missingId;

            // Runs only when all four lookups succeeded; the cast fails with ClassCastException
            // for a non-LinearLayout root.
            return new ItemAuthActiveDeviceBinding((LinearLayout) rootView, btnDeviceItemDisconnect, ivDeviceIcon,
                    tvDeviceItemLastSeen, tvDeviceItemModel);
        }
        // If only tvDeviceItemModel is missing, id here is R.id.tvDeviceItemModel and the message
        // ends with that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
