/*
 * Wraps the activity_archive layout in an object that holds typed references to its root
 * LinearLayout and twelve views below it. Both inflate overloads pass the inflated tree to bind,
 * which searches for each ID in a fixed order. bind stops at the first ID it cannot find and
 * reports that one by resource name. The constructor is private, so every instance comes from
 * bind, and each field holds a view that was actually found in that tree.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.ralnemex.R;
import com.ralnemex.ui.detail.SegmentedSlidingPillView;

public final class ActivityArchiveBinding implements ViewBinding {

    /**
     * This is the view passed to bind, cast to LinearLayout, and getRoot returns this same object.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView btnArchiveBack;

    @NonNull
    public final FrameLayout btnArchiveFilter;

    @NonNull
    public final TextView btnTypeMovies;

    @NonNull
    public final ImageView ivArchiveFilterIcon;

    @NonNull
    public final LinearLayout layoutArchiveHeader;

    @NonNull
    public final LinearLayout layoutArchiveTypeTabs;

    @NonNull
    public final LinearLayout layoutTop250TabsContainer;

    @NonNull
    public final TextView btnTypeSeries;

    @NonNull
    public final ViewPager2 vpArchivePages;

    @NonNull
    public final SegmentedSlidingPillView viewTop250ActivePill;

    @NonNull
    public final TextView tvArchiveTitle;

    @NonNull
    public final View viewFilterActiveDot;

    /**
     * Arguments are positional and several share a type (four LinearLayouts including the root,
     * three TextViews, two ImageViews). A swapped argument in bind would still compile but would
     * wire the wrong view.
     */
    private ActivityArchiveBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView btnArchiveBack,
            @NonNull FrameLayout btnArchiveFilter,
            @NonNull TextView btnTypeMovies,
            @NonNull TextView btnTypeSeries,
            @NonNull ImageView ivArchiveFilterIcon,
            @NonNull LinearLayout layoutArchiveHeader,
            @NonNull LinearLayout layoutArchiveTypeTabs,
            @NonNull LinearLayout layoutTop250TabsContainer,
            @NonNull TextView tvArchiveTitle,
            @NonNull View viewFilterActiveDot,
            @NonNull SegmentedSlidingPillView viewTop250ActivePill,
            @NonNull ViewPager2 vpArchivePages) {
        this.rootView = rootView;
        this.btnArchiveBack = btnArchiveBack;
        this.btnArchiveFilter = btnArchiveFilter;
        this.btnTypeMovies = btnTypeMovies;
        this.btnTypeSeries = btnTypeSeries;
        this.ivArchiveFilterIcon = ivArchiveFilterIcon;
        this.layoutArchiveHeader = layoutArchiveHeader;
        this.layoutArchiveTypeTabs = layoutArchiveTypeTabs;
        this.layoutTop250TabsContainer = layoutTop250TabsContainer;
        this.tvArchiveTitle = tvArchiveTitle;
        this.viewFilterActiveDot = viewFilterActiveDot;
        this.viewTop250ActivePill = viewTop250ActivePill;
        this.vpArchivePages = vpArchivePages;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and false, so the attach branch in the three-argument form never runs
     * and the null parent is never dereferenced.
     */
    @NonNull
    public static ActivityArchiveBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityArchiveBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Because attachToRoot is false, inflate returns the layout's own root rather than the
        // parent, which is what bind needs. A non-null parent still supplies the layout params for
        // the new root.
        View root = inflater.inflate(R.layout.activity_archive, parent, false);
        // The view is attached by hand after inflation. A true flag with a null parent throws
        // NullPointerException here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a LinearLayout. Any other type fails the cast with ClassCastException once
     * all the lookups succeed.
     */
    @NonNull
    public static ActivityArchiveBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labelled block with id still holding the ID it
        // just tried. For example, if btnArchiveBack and btnArchiveFilter are found but
        // btnTypeMovies is not, id equals R.id.btnTypeMovies and the later lookups are skipped.
        missingId: {
            id = R.id.btnArchiveBack;
            // findChildViewById searches the root's descendants, not the root itself, and returns
            // null when no view has the ID. Assigning its generic result to a typed local throws
            // ClassCastException if the view found is of another class.
            ImageView btnArchiveBack = ViewBindings.findChildViewById(rootView, id);
            if (btnArchiveBack == null) break missingId;

            id = R.id.btnArchiveFilter;
            FrameLayout btnArchiveFilter = ViewBindings.findChildViewById(rootView, id);
            if (btnArchiveFilter == null) break missingId;

            id = R.id.btnTypeMovies;
            TextView btnTypeMovies = ViewBindings.findChildViewById(rootView, id);
            if (btnTypeMovies == null) break missingId;

            id = R.id.btnTypeSeries;
            TextView btnTypeSeries = ViewBindings.findChildViewById(rootView, id);
            if (btnTypeSeries == null) break missingId;

            id = R.id.ivArchiveFilterIcon;
            ImageView ivArchiveFilterIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivArchiveFilterIcon == null) break missingId;

            id = R.id.layoutArchiveHeader;
            LinearLayout layoutArchiveHeader = ViewBindings.findChildViewById(rootView, id);
            if (layoutArchiveHeader == null) break missingId;

            id = R.id.layoutArchiveTypeTabs;
            LinearLayout layoutArchiveTypeTabs = ViewBindings.findChildViewById(rootView, id);
            if (layoutArchiveTypeTabs == null) break missingId;

            id = R.id.layoutTop250TabsContainer;
            LinearLayout layoutTop250TabsContainer = ViewBindings.findChildViewById(rootView, id);
            if (layoutTop250TabsContainer == null) break missingId;

            id = R.id.tvArchiveTitle;
            TextView tvArchiveTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvArchiveTitle == null) break missingId;

            id = R.id.viewFilterActiveDot;
            View viewFilterActiveDot = ViewBindings.findChildViewById(rootView, id);
            if (viewFilterActiveDot == null) break missingId;

            id = R.id.viewTop250ActivePill;
            SegmentedSlidingPillView viewTop250ActivePill = ViewBindings.findChildViewById(rootView, id);
            if (viewTop250ActivePill == null) break missingId;

            id = R.id.vpArchivePages;
            ViewPager2 vpArchivePages = ViewBindings.findChildViewById(rootView, id);
            if (vpArchivePages == null) break missingId;

            // Reached only when all twelve lookups returned views, so no field of the binding is
            // null.
            return new ActivityArchiveBinding((LinearLayout) rootView, btnArchiveBack,
                    btnArchiveFilter, btnTypeMovies, btnTypeSeries, ivArchiveFilterIcon,
                    layoutArchiveHeader, layoutArchiveTypeTabs, layoutTop250TabsContainer,
                    tvArchiveTitle, viewFilterActiveDot, viewTop250ActivePill, vpArchivePages);
        }
        // getResourceName turns the numeric ID into its package:type/entry name for the message,
        // and the method throws instead of returning a partial binding.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
