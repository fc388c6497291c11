/*
 * Holds typed references to the activity_downloads layout's ConstraintLayout root and four views
 * below it, built by bind after inflate creates the tree. bind searches for the four IDs in order
 * and throws a NullPointerException naming the first one that is absent, so a returned binding has
 * no null field.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class ActivityDownloadsBinding implements ViewBinding {

    /**
     * getRoot returns this view. It must be a ConstraintLayout, or the cast in bind fails with
     * ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton btnBackDownloads;

    @NonNull
    public final LinearLayout downloadsHeader;

    @NonNull
    public final RecyclerView rvDownloads;

    @NonNull
    public final TextView tvEmptyDownloads;

    /**
     * The constructor is private, so it is reached only from bind. The four child views all differ
     * in type, so swapping two arguments would not compile.
     */
    private ActivityDownloadsBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageButton btnBackDownloads,
            @NonNull LinearLayout downloadsHeader,
            @NonNull RecyclerView rvDownloads,
            @NonNull TextView tvEmptyDownloads) {
        this.rootView = rootView;
        this.btnBackDownloads = btnBackDownloads;
        this.downloadsHeader = downloadsHeader;
        this.rvDownloads = rvDownloads;
        this.tvEmptyDownloads = tvEmptyDownloads;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDownloadsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDownloadsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Because attachToRoot is false, inflate returns the layout root itself, and a given
        // parent only supplies layout params. Attaching is left to the addView below, which needs
        // a non-null parent when the flag is true.
        View root = inflater.inflate(R.layout.activity_downloads, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDownloadsBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id first, so a break leaves id naming the missing view. For example, a
        // tree without rvDownloads exits with id equal to R.id.rvDownloads, and tvEmptyDownloads
        // is never searched.
        missingId: {
            id = R.id.btnBackDownloads;
            ImageButton btnBackDownloads = ViewBindings.findChildViewById(rootView, id);
            if (btnBackDownloads == null) break missingId;

            id = R.id.downloadsHeader;
            LinearLayout downloadsHeader = ViewBindings.findChildViewById(rootView, id);
            if (downloadsHeader == null) break missingId;

            id = R.id.rvDownloads;
            RecyclerView rvDownloads = ViewBindings.findChildViewById(rootView, id);
            if (rvDownloads == null) break missingId;

            id = R.id.tvEmptyDownloads;
            TextView tvEmptyDownloads = ViewBindings.findChildViewById(rootView, id);
            if (tvEmptyDownloads == null) break missingId;

            return new ActivityDownloadsBinding((ConstraintLayout) rootView, btnBackDownloads,
                    downloadsHeader, rvDownloads, tvEmptyDownloads);
        }
        // Resolves the numeric ID to its resource name for the exception message instead of
        // returning a partial binding.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
