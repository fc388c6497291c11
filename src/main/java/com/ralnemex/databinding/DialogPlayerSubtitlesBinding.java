/*
 * Binds the dialog_player_subtitles layout to twelve typed child views and its LinearLayout root.
 * inflate builds the view tree and hands it to bind. bind looks up each child by ID in a fixed
 * order, stops at the first one missing and reports that ID in a NullPointerException. If all are
 * found, the private constructor stores them in public final fields, so every child field of an
 * instance is non-null.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class DialogPlayerSubtitlesBinding implements ViewBinding {
    /**
     * Private so the root is read only through getRoot, which returns the same view bind received.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView btnCloseSubtitlesDialog;

    /**
     * Declared as LinearLayout rather than a button widget; bind accepts only a LinearLayout or
     * subclass under this ID.
     */
    @NonNull
    public final LinearLayout btnSubDelayMinus;

    @NonNull
    public final LinearLayout btnSubDelayPlus;

    /**
     * Typed as TextView, so a Button under this ID would also pass because Button extends
     * TextView.
     */
    @NonNull
    public final TextView btnSubDelayReset;

    @NonNull
    public final TextView btnSubSizeExtraLarge;

    @NonNull
    public final TextView btnSubSizeLarge;

    @NonNull
    public final TextView btnSubSizeNormal;

    @NonNull
    public final TextView btnSubSizeSmall;

    @NonNull
    public final LinearLayout layoutSubtitlesControls;

    /**
     * SwitchCompat and the platform Switch do not extend each other, so a platform Switch under
     * this ID fails the assignment in bind with ClassCastException.
     */
    @NonNull
    public final SwitchCompat switchSubtitleBackground;

    @NonNull
    public final SwitchCompat switchSubtitlesEnabled;

    @NonNull
    public final TextView tvSubDelayValue;

    /**
     * Private: bind is the only caller and has null-checked each child before this runs; no checks
     * happen here.
     */
    private DialogPlayerSubtitlesBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView btnCloseSubtitlesDialog,
            @NonNull LinearLayout btnSubDelayMinus,
            @NonNull LinearLayout btnSubDelayPlus,
            @NonNull TextView btnSubDelayReset,
            @NonNull TextView btnSubSizeExtraLarge,
            @NonNull TextView btnSubSizeLarge,
            @NonNull TextView btnSubSizeNormal,
            @NonNull TextView btnSubSizeSmall,
            @NonNull LinearLayout layoutSubtitlesControls,
            @NonNull SwitchCompat switchSubtitleBackground,
            @NonNull SwitchCompat switchSubtitlesEnabled,
            @NonNull TextView tvSubDelayValue) {
        this.rootView = rootView;
        this.btnCloseSubtitlesDialog = btnCloseSubtitlesDialog;
        this.btnSubDelayMinus = btnSubDelayMinus;
        this.btnSubDelayPlus = btnSubDelayPlus;
        this.btnSubDelayReset = btnSubDelayReset;
        this.btnSubSizeExtraLarge = btnSubSizeExtraLarge;
        this.btnSubSizeLarge = btnSubSizeLarge;
        this.btnSubSizeNormal = btnSubSizeNormal;
        this.btnSubSizeSmall = btnSubSizeSmall;
        this.layoutSubtitlesControls = layoutSubtitlesControls;
        this.switchSubtitleBackground = switchSubtitleBackground;
        this.switchSubtitlesEnabled = switchSubtitlesEnabled;
        this.tvSubDelayValue = tvSubDelayValue;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPlayerSubtitlesBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the inflater cannot create LayoutParams for the root, so its layout_
        // attributes go unused.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPlayerSubtitlesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching and then attaches manually, so parent is needed only for
        // LayoutParams unless attachToParent is true, in which case it must be non-null.
        View root = inflater.inflate(R.layout.dialog_player_subtitles, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPlayerSubtitlesBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so on failure it names the lookup that came back null.
        int id;

        // Labeled block: any null lookup breaks to the error path after it, skipping the
        // constructor; reaching the return means all twelve lookups succeeded.
        missing_id: {
            id = R.id.btnCloseSubtitlesDialog;
            // findChildViewById searches the root's descendants, and its result is cast to the
            // variable's type, so a wrong view class throws ClassCastException here instead of
            // yielding null.
            ImageView btnCloseSubtitlesDialog = ViewBindings.findChildViewById(rootView, id);
            if (btnCloseSubtitlesDialog == null) {
                break missing_id;
            }

            id = R.id.btnSubDelayMinus;
            LinearLayout btnSubDelayMinus = ViewBindings.findChildViewById(rootView, id);
            if (btnSubDelayMinus == null) {
                break missing_id;
            }

            id = R.id.btnSubDelayPlus;
            LinearLayout btnSubDelayPlus = ViewBindings.findChildViewById(rootView, id);
            if (btnSubDelayPlus == null) {
                break missing_id;
            }

            id = R.id.btnSubDelayReset;
            TextView btnSubDelayReset = ViewBindings.findChildViewById(rootView, id);
            if (btnSubDelayReset == null) {
                break missing_id;
            }

            id = R.id.btnSubSizeExtraLarge;
            TextView btnSubSizeExtraLarge = ViewBindings.findChildViewById(rootView, id);
            if (btnSubSizeExtraLarge == null) {
                break missing_id;
            }

            id = R.id.btnSubSizeLarge;
            TextView btnSubSizeLarge = ViewBindings.findChildViewById(rootView, id);
            if (btnSubSizeLarge == null) {
                break missing_id;
            }

            id = R.id.btnSubSizeNormal;
            TextView btnSubSizeNormal = ViewBindings.findChildViewById(rootView, id);
            if (btnSubSizeNormal == null) {
                break missing_id;
            }

            id = R.id.btnSubSizeSmall;
            TextView btnSubSizeSmall = ViewBindings.findChildViewById(rootView, id);
            if (btnSubSizeSmall == null) {
                break missing_id;
            }

            id = R.id.layoutSubtitlesControls;
            LinearLayout layoutSubtitlesControls = ViewBindings.findChildViewById(rootView, id);
            if (layoutSubtitlesControls == null) {
                break missing_id;
            }

            id = R.id.switchSubtitleBackground;
            // If both switches are absent, only switchSubtitleBackground is reported, because it
            // is looked up first and the search stops there.
            SwitchCompat switchSubtitleBackground = ViewBindings.findChildViewById(rootView, id);
            if (switchSubtitleBackground == null) {
                break missing_id;
            }

            id = R.id.switchSubtitlesEnabled;
            SwitchCompat switchSubtitlesEnabled = ViewBindings.findChildViewById(rootView, id);
            if (switchSubtitlesEnabled == null) {
                break missing_id;
            }

            id = R.id.tvSubDelayValue;
            TextView tvSubDelayValue = ViewBindings.findChildViewById(rootView, id);
            if (tvSubDelayValue == null) {
                break missing_id;
            }

            // The root is cast to LinearLayout only after every child is found; any other root
            // class throws ClassCastException at this point.
            return new DialogPlayerSubtitlesBinding((LinearLayout) rootView, btnCloseSubtitlesDialog, btnSubDelayMinus,
                    btnSubDelayPlus, btnSubDelayReset, btnSubSizeExtraLarge, btnSubSizeLarge, btnSubSizeNormal,
                    btnSubSizeSmall, layoutSubtitlesControls, switchSubtitleBackground, switchSubtitlesEnabled,
                    tvSubDelayValue);
        }

        // getResourceName expands the numeric ID into package:type/entry form so the message names
        // the missing view; an ID absent from these resources would throw
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
