/*
 * Binds the item_audio_chip layout: an icon ImageView and a label TextView found by id under a
 * LinearLayout root, which is also exposed a second time as layoutAudioChipRoot. Both inflate
 * overloads hand the new view to bind, which either returns a fully populated instance or throws
 * naming the missing id.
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

public final class ItemAudioChipBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivAudioIcon;

    /**
     * Refers to the same object as rootView, so changes made through either field act on the one
     * root view.
     */
    @NonNull
    public final LinearLayout layoutAudioChipRoot;

    @NonNull
    public final TextView tvAudioLabel;

    private ItemAudioChipBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAudioIcon,
            @NonNull LinearLayout layoutAudioChipRoot, @NonNull TextView tvAudioLabel) {
        this.rootView = rootView;
        this.ivAudioIcon = ivAudioIcon;
        this.layoutAudioChipRoot = layoutAudioChipRoot;
        this.tvAudioLabel = tvAudioLabel;
    }

    @Override
    @NonNull public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ItemAudioChipBinding inflate(@NonNull LayoutInflater inflater) {
        // The result is not attached to any container; the caller must add getRoot() itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAudioChipBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_audio_chip, parent, false);
        if (attachToParent) {
            // attachToParent true requires a non-null parent, otherwise this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAudioChipBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ivAudioIcon;
            ImageView ivAudioIcon = ViewBindings.findChildViewById(rootView, id);
            // Only two ids are looked up; the root needs no search, so a missing view can only be
            // the icon or the label.
            if (ivAudioIcon == null) break missingId;

            // The root layout itself doubles as layoutAudioChipRoot
            LinearLayout layoutAudioChipRoot = (LinearLayout) rootView;

            id = R.id.tvAudioLabel;
            TextView tvAudioLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvAudioLabel == null) break missingId;

            // Both root arguments receive the same cast view; a root that is not a LinearLayout
            // fails the earlier cast with ClassCastException.
            return new ItemAudioChipBinding((LinearLayout) rootView, ivAudioIcon, layoutAudioChipRoot,
                    tvAudioLabel);
        }
        // Reached only after a break, with id holding either R.id.ivAudioIcon or
        // R.id.tvAudioLabel.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
