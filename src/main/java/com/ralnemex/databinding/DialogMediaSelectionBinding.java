/*
 * Binds the dialog_media_selection layout to twenty typed child-view fields plus its root. inflate
 * builds the view tree and hands it to bind. bind looks up each child by resource ID, null-checks
 * it and passes all of them with the root to the private constructor, which only stores them.
 * Instances come only from bind, so every child field is non-null once an instance exists. A
 * missing view makes bind throw before anything is built, naming the first absent ID in lookup
 * order, and the root itself must be a LinearLayout.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.ralnemex.R;
import com.ralnemex.ui.detail.SegmentedSlidingPillView;

/**
 * Implementing ViewBinding lets callers handle this like any other binding through getRoot.
 */
public final class DialogMediaSelectionBinding implements ViewBinding {
    /**
     * Private so callers reach the root only through getRoot; it is the very view bind received,
     * cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout btnSheetDownloadAll;

    @NonNull
    public final HorizontalScrollView hsvSheetFilters;

    @NonNull
    public final ImageView ivSheetModeIcon;

    @NonNull
    public final LinearLayout layoutAudioTabsContainer;

    @NonNull
    public final LinearLayout layoutQualityTabsContainer;

    @NonNull
    public final FrameLayout layoutSheetAudioSection;

    @NonNull
    public final LinearLayout layoutSheetHeader;

    @NonNull
    public final FrameLayout layoutSheetListContainer;

    /**
     * Declared with the imported shimmer container type: if the layout holds some other view class
     * under this ID, bind fails with ClassCastException at the assignment rather than with the
     * missing-ID exception.
     */
    @NonNull
    public final ShimmerFrameLayout layoutSheetLoading;

    @NonNull
    public final FrameLayout layoutSheetQualitySection;

    @NonNull
    public final LinearLayout layoutSheetSeriesSection;

    @NonNull
    public final RecyclerView rvSheetItems;

    @NonNull
    public final RecyclerView rvSheetSeasons;

    @NonNull
    public final TextView tvSheetDownloadAllText;

    @NonNull
    public final TextView tvSheetEmptyNotice;

    @NonNull
    public final TextView tvSheetModeTitle;

    /**
     * Typed as the app's own view class, so the layout must place exactly that class or a subclass
     * under this ID for bind to succeed.
     */
    @NonNull
    public final SegmentedSlidingPillView viewAudioActivePill;

    /**
     * Declared as plain View, so any widget under this ID satisfies bind; callers get no
     * type-specific methods without a cast.
     */
    @NonNull
    public final View viewFilterDivider;

    @NonNull
    public final SegmentedSlidingPillView viewQualityActivePill;

    @NonNull
    public final View viewSheetBottomFadeHalo;

    /**
     * Private: instances come only from bind, which has already null-checked every child before
     * calling; the constructor only stores references and checks nothing itself.
     */
    private DialogMediaSelectionBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout btnSheetDownloadAll,
            @NonNull HorizontalScrollView hsvSheetFilters,
            @NonNull ImageView ivSheetModeIcon,
            @NonNull LinearLayout layoutAudioTabsContainer,
            @NonNull LinearLayout layoutQualityTabsContainer,
            @NonNull FrameLayout layoutSheetAudioSection,
            @NonNull LinearLayout layoutSheetHeader,
            @NonNull FrameLayout layoutSheetListContainer,
            @NonNull ShimmerFrameLayout layoutSheetLoading,
            @NonNull FrameLayout layoutSheetQualitySection,
            @NonNull LinearLayout layoutSheetSeriesSection,
            @NonNull RecyclerView rvSheetItems,
            @NonNull RecyclerView rvSheetSeasons,
            @NonNull TextView tvSheetDownloadAllText,
            @NonNull TextView tvSheetEmptyNotice,
            @NonNull TextView tvSheetModeTitle,
            @NonNull SegmentedSlidingPillView viewAudioActivePill,
            @NonNull View viewFilterDivider,
            @NonNull SegmentedSlidingPillView viewQualityActivePill,
            @NonNull View viewSheetBottomFadeHalo) {
        this.rootView = rootView;
        this.btnSheetDownloadAll = btnSheetDownloadAll;
        this.hsvSheetFilters = hsvSheetFilters;
        this.ivSheetModeIcon = ivSheetModeIcon;
        this.layoutAudioTabsContainer = layoutAudioTabsContainer;
        this.layoutQualityTabsContainer = layoutQualityTabsContainer;
        this.layoutSheetAudioSection = layoutSheetAudioSection;
        this.layoutSheetHeader = layoutSheetHeader;
        this.layoutSheetListContainer = layoutSheetListContainer;
        this.layoutSheetLoading = layoutSheetLoading;
        this.layoutSheetQualitySection = layoutSheetQualitySection;
        this.layoutSheetSeriesSection = layoutSheetSeriesSection;
        this.rvSheetItems = rvSheetItems;
        this.rvSheetSeasons = rvSheetSeasons;
        this.tvSheetDownloadAllText = tvSheetDownloadAllText;
        this.tvSheetEmptyNotice = tvSheetEmptyNotice;
        this.tvSheetModeTitle = tvSheetModeTitle;
        this.viewAudioActivePill = viewAudioActivePill;
        this.viewFilterDivider = viewFilterDivider;
        this.viewQualityActivePill = viewQualityActivePill;
        this.viewSheetBottomFadeHalo = viewSheetBottomFadeHalo;
    }

    /**
     * Narrows the ViewBinding return type to LinearLayout so callers need no cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogMediaSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the inflater has no container to derive LayoutParams from, and
        // the root's layout_ attributes are not turned into LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogMediaSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToParent false and attaches manually below; passing parent
        // still lets the inflater build LayoutParams for the root that suit the parent type.
        View root = inflater.inflate(R.layout.dialog_media_selection, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException. The view is attached before bind runs, so if bind then throws, the
        // view stays in the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogMediaSelectionBinding bind(@NonNull View rootView) {
        // Assigned before each lookup, so when a lookup returns null this still holds the ID that
        // failed once control leaves the labeled block.
        int id;

        // Labeled block: any failed lookup breaks out past the constructor call to the error path,
        // so reaching the return means all twenty views were found.
        missing_id: {
            id = R.id.btnSheetDownloadAll;
            // findChildViewById searches the root's descendants. The result's type is inferred
            // from this variable, so a view of an unrelated class under this ID throws
            // ClassCastException here instead of yielding null.
            LinearLayout btnSheetDownloadAll = ViewBindings.findChildViewById(rootView, id);
            if (btnSheetDownloadAll == null) {
                break missing_id;
            }

            // Lookups run in this fixed order and stop at the first miss; if, say, both
            // hsvSheetFilters and rvSheetItems are absent, only hsvSheetFilters is reported.
            id = R.id.hsvSheetFilters;
            HorizontalScrollView hsvSheetFilters = ViewBindings.findChildViewById(rootView, id);
            if (hsvSheetFilters == null) {
                break missing_id;
            }

            id = R.id.ivSheetModeIcon;
            ImageView ivSheetModeIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivSheetModeIcon == null) {
                break missing_id;
            }

            id = R.id.layoutAudioTabsContainer;
            LinearLayout layoutAudioTabsContainer = ViewBindings.findChildViewById(rootView, id);
            if (layoutAudioTabsContainer == null) {
                break missing_id;
            }

            id = R.id.layoutQualityTabsContainer;
            LinearLayout layoutQualityTabsContainer = ViewBindings.findChildViewById(rootView, id);
            if (layoutQualityTabsContainer == null) {
                break missing_id;
            }

            id = R.id.layoutSheetAudioSection;
            FrameLayout layoutSheetAudioSection = ViewBindings.findChildViewById(rootView, id);
            if (layoutSheetAudioSection == null) {
                break missing_id;
            }

            id = R.id.layoutSheetHeader;
            LinearLayout layoutSheetHeader = ViewBindings.findChildViewById(rootView, id);
            if (layoutSheetHeader == null) {
                break missing_id;
            }

            id = R.id.layoutSheetListContainer;
            FrameLayout layoutSheetListContainer = ViewBindings.findChildViewById(rootView, id);
            if (layoutSheetListContainer == null) {
                break missing_id;
            }

            id = R.id.layoutSheetLoading;
            ShimmerFrameLayout layoutSheetLoading = ViewBindings.findChildViewById(rootView, id);
            if (layoutSheetLoading == null) {
                break missing_id;
            }

            id = R.id.layoutSheetQualitySection;
            FrameLayout layoutSheetQualitySection = ViewBindings.findChildViewById(rootView, id);
            if (layoutSheetQualitySection == null) {
                break missing_id;
            }

            id = R.id.layoutSheetSeriesSection;
            LinearLayout layoutSheetSeriesSection = ViewBindings.findChildViewById(rootView, id);
            if (layoutSheetSeriesSection == null) {
                break missing_id;
            }

            id = R.id.rvSheetItems;
            // RecyclerView comes from the androidx library; a layout element of another list class
            // under this ID fails the typed assignment.
            RecyclerView rvSheetItems = ViewBindings.findChildViewById(rootView, id);
            if (rvSheetItems == null) {
                break missing_id;
            }

            id = R.id.rvSheetSeasons;
            RecyclerView rvSheetSeasons = ViewBindings.findChildViewById(rootView, id);
            if (rvSheetSeasons == null) {
                break missing_id;
            }

            id = R.id.tvSheetDownloadAllText;
            TextView tvSheetDownloadAllText = ViewBindings.findChildViewById(rootView, id);
            if (tvSheetDownloadAllText == null) {
                break missing_id;
            }

            id = R.id.tvSheetEmptyNotice;
            TextView tvSheetEmptyNotice = ViewBindings.findChildViewById(rootView, id);
            if (tvSheetEmptyNotice == null) {
                break missing_id;
            }

            id = R.id.tvSheetModeTitle;
            TextView tvSheetModeTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSheetModeTitle == null) {
                break missing_id;
            }

            id = R.id.viewAudioActivePill;
            SegmentedSlidingPillView viewAudioActivePill = ViewBindings.findChildViewById(rootView, id);
            if (viewAudioActivePill == null) {
                break missing_id;
            }

            id = R.id.viewFilterDivider;
            View viewFilterDivider = ViewBindings.findChildViewById(rootView, id);
            if (viewFilterDivider == null) {
                break missing_id;
            }

            id = R.id.viewQualityActivePill;
            SegmentedSlidingPillView viewQualityActivePill = ViewBindings.findChildViewById(rootView, id);
            if (viewQualityActivePill == null) {
                break missing_id;
            }

            id = R.id.viewSheetBottomFadeHalo;
            View viewSheetBottomFadeHalo = ViewBindings.findChildViewById(rootView, id);
            if (viewSheetBottomFadeHalo == null) {
                break missing_id;
            }

            // The root is cast only after every child is found; a root that is not a LinearLayout
            // throws ClassCastException here, not the missing-ID exception.
            return new DialogMediaSelectionBinding((LinearLayout) rootView, btnSheetDownloadAll, hsvSheetFilters,
                    ivSheetModeIcon, layoutAudioTabsContainer, layoutQualityTabsContainer, layoutSheetAudioSection,
                    layoutSheetHeader, layoutSheetListContainer, layoutSheetLoading, layoutSheetQualitySection,
                    layoutSheetSeriesSection, rvSheetItems, rvSheetSeasons, tvSheetDownloadAllText, tvSheetEmptyNotice,
                    tvSheetModeTitle, viewAudioActivePill, viewFilterDivider, viewQualityActivePill, viewSheetBottomFadeHalo);
        }

        // getResourceName expands the numeric ID into its full package:type/entry name so the
        // message is readable; an ID unknown to these resources would make it throw
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Reached only by a break from the block above, with id holding the first ID that was not
        // found.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
