/*
 * Binds the activity_card_payment layout: inflate hands the inflated root to bind, which looks up
 * twenty-one descendant views by ID. bind also uses the root itself as a twenty-second reference,
 * then builds a holder of final, typed fields. Lookups run in a fixed order and stop at the first
 * ID with no matching view, whose resource name goes into a NullPointerException. Because the
 * constructor is private, callers get an instance only through bind or the inflate overloads, and
 * each field refers to a view from that one tree.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class ActivityCardPaymentBinding implements ViewBinding {

    /**
     * This is the same object as layoutCardPaymentRoot, and getRoot returns it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnCancelPayment;

    @NonNull
    public final ImageView btnCardPaymentBack;

    @NonNull
    public final LinearLayout btnCopyAmount;

    @NonNull
    public final LinearLayout btnCopyCard;

    @NonNull
    public final TextView btnSubmitPayment;

    /**
     * Typed as EditText, so a view of another class under this ID fails in bind with
     * ClassCastException rather than with the missing-view message.
     */
    @NonNull
    public final EditText etCardLast4;

    @NonNull
    public final LinearLayout layoutCardPaymentContent;

    @NonNull
    public final LinearLayout layoutCardPaymentHeader;

    /**
     * Refers to the root view, not a descendant, and bind fills it from the cast root instead of
     * from a search.
     */
    @NonNull
    public final LinearLayout layoutCardPaymentRoot;

    @NonNull
    public final LinearLayout layoutCountdownTimer;

    @NonNull
    public final ProgressBar pbPaymentSubmitting;

    @NonNull
    public final NestedScrollView scrollCardPayment;

    @NonNull
    public final TextView tvBankName;

    @NonNull
    public final TextView tvCardHolder;

    @NonNull
    public final TextView tvCardNumber;

    @NonNull
    public final TextView tvCountdownTimer;

    @NonNull
    public final TextView tvExactAmount;

    @NonNull
    public final TextView tvPaymentHeaderTitle;

    @NonNull
    public final TextView tvPlanDuration;

    @NonNull
    public final TextView tvPlanPriceToman;

    @NonNull
    public final TextView tvPlanTitle;

    @NonNull
    public final TextView tvUniqueSuffixNote;

    /**
     * There are twenty-three positional arguments, nineteen of them TextView or LinearLayout. The
     * argument order in bind must match this list exactly, because a swap still compiles but binds
     * the wrong view.
     */
    private ActivityCardPaymentBinding(@NonNull LinearLayout rootView,
            @NonNull TextView btnCancelPayment,
            @NonNull ImageView btnCardPaymentBack,
            @NonNull LinearLayout btnCopyAmount,
            @NonNull LinearLayout btnCopyCard,
            @NonNull TextView btnSubmitPayment,
            @NonNull EditText etCardLast4,
            @NonNull LinearLayout layoutCardPaymentContent,
            @NonNull LinearLayout layoutCardPaymentHeader,
            @NonNull LinearLayout layoutCardPaymentRoot,
            @NonNull LinearLayout layoutCountdownTimer,
            @NonNull ProgressBar pbPaymentSubmitting,
            @NonNull NestedScrollView scrollCardPayment,
            @NonNull TextView tvBankName,
            @NonNull TextView tvCardHolder,
            @NonNull TextView tvCardNumber,
            @NonNull TextView tvCountdownTimer,
            @NonNull TextView tvExactAmount,
            @NonNull TextView tvPaymentHeaderTitle,
            @NonNull TextView tvPlanDuration,
            @NonNull TextView tvPlanPriceToman,
            @NonNull TextView tvPlanTitle,
            @NonNull TextView tvUniqueSuffixNote) {
        this.rootView = rootView;
        this.btnCancelPayment = btnCancelPayment;
        this.btnCardPaymentBack = btnCardPaymentBack;
        this.btnCopyAmount = btnCopyAmount;
        this.btnCopyCard = btnCopyCard;
        this.btnSubmitPayment = btnSubmitPayment;
        this.etCardLast4 = etCardLast4;
        this.layoutCardPaymentContent = layoutCardPaymentContent;
        this.layoutCardPaymentHeader = layoutCardPaymentHeader;
        this.layoutCardPaymentRoot = layoutCardPaymentRoot;
        this.layoutCountdownTimer = layoutCountdownTimer;
        this.pbPaymentSubmitting = pbPaymentSubmitting;
        this.scrollCardPayment = scrollCardPayment;
        this.tvBankName = tvBankName;
        this.tvCardHolder = tvCardHolder;
        this.tvCardNumber = tvCardNumber;
        this.tvCountdownTimer = tvCountdownTimer;
        this.tvExactAmount = tvExactAmount;
        this.tvPaymentHeaderTitle = tvPaymentHeaderTitle;
        this.tvPlanDuration = tvPlanDuration;
        this.tvPlanPriceToman = tvPlanPriceToman;
        this.tvPlanTitle = tvPlanTitle;
        this.tvUniqueSuffixNote = tvUniqueSuffixNote;
    }

    /**
     * Returns the LinearLayout that bind was given, the same instance as layoutCardPaymentRoot.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attaching, so the attach branch below never runs and the
     * null parent is never dereferenced.
     */
    @NonNull
    public static ActivityCardPaymentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCardPaymentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Because attachToRoot is false, inflate returns the layout's own root rather than the
        // parent. A non-null parent still supplies the layout params for that root.
        View root = inflater.inflate(R.layout.activity_card_payment, parent, false);
        // The view is attached by hand after inflation. Passing true with a null parent throws
        // NullPointerException on this call.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Fails fast: the first missing ID aborts the whole bind, so no binding with null fields can
     * exist. The view passed in must be a LinearLayout.
     */
    @NonNull
    public static ActivityCardPaymentBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup stores its ID in id before searching, so breaking out of this block leaves
        // id naming the absent view. For example, if the first five lookups succeed and
        // etCardLast4 is missing, id equals R.id.etCardLast4 when control leaves the block, and
        // the fifteen lookups after it are skipped.
        missingId: {
            id = R.id.btnCancelPayment;
            // findChildViewById looks only below the root and returns null for an absent ID. The
            // typed local forces a cast, so a view of the wrong class throws ClassCastException
            // instead of reaching the missing-ID path.
            TextView btnCancelPayment = ViewBindings.findChildViewById(rootView, id);
            if (btnCancelPayment == null) break missingId;

            id = R.id.btnCardPaymentBack;
            ImageView btnCardPaymentBack = ViewBindings.findChildViewById(rootView, id);
            if (btnCardPaymentBack == null) break missingId;

            id = R.id.btnCopyAmount;
            LinearLayout btnCopyAmount = ViewBindings.findChildViewById(rootView, id);
            if (btnCopyAmount == null) break missingId;

            id = R.id.btnCopyCard;
            LinearLayout btnCopyCard = ViewBindings.findChildViewById(rootView, id);
            if (btnCopyCard == null) break missingId;

            id = R.id.btnSubmitPayment;
            TextView btnSubmitPayment = ViewBindings.findChildViewById(rootView, id);
            if (btnSubmitPayment == null) break missingId;

            id = R.id.etCardLast4;
            EditText etCardLast4 = ViewBindings.findChildViewById(rootView, id);
            if (etCardLast4 == null) break missingId;

            id = R.id.layoutCardPaymentContent;
            LinearLayout layoutCardPaymentContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutCardPaymentContent == null) break missingId;

            id = R.id.layoutCardPaymentHeader;
            LinearLayout layoutCardPaymentHeader = ViewBindings.findChildViewById(rootView, id);
            if (layoutCardPaymentHeader == null) break missingId;

            // This reference is the root itself, which the child search does not examine, so it is
            // cast directly. id is not updated here, so a root that is not a LinearLayout shows up
            // as a ClassCastException rather than as a missing-view message.
            LinearLayout layoutCardPaymentRoot = (LinearLayout) rootView;

            // The remaining thirteen lookups follow the same pattern of setting id, searching and
            // breaking on null.
            id = R.id.layoutCountdownTimer;
            LinearLayout layoutCountdownTimer = ViewBindings.findChildViewById(rootView, id);
            if (layoutCountdownTimer == null) break missingId;

            id = R.id.pbPaymentSubmitting;
            ProgressBar pbPaymentSubmitting = ViewBindings.findChildViewById(rootView, id);
            if (pbPaymentSubmitting == null) break missingId;

            id = R.id.scrollCardPayment;
            NestedScrollView scrollCardPayment = ViewBindings.findChildViewById(rootView, id);
            if (scrollCardPayment == null) break missingId;

            id = R.id.tvBankName;
            TextView tvBankName = ViewBindings.findChildViewById(rootView, id);
            if (tvBankName == null) break missingId;

            id = R.id.tvCardHolder;
            TextView tvCardHolder = ViewBindings.findChildViewById(rootView, id);
            if (tvCardHolder == null) break missingId;

            id = R.id.tvCardNumber;
            TextView tvCardNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvCardNumber == null) break missingId;

            id = R.id.tvCountdownTimer;
            TextView tvCountdownTimer = ViewBindings.findChildViewById(rootView, id);
            if (tvCountdownTimer == null) break missingId;

            id = R.id.tvExactAmount;
            TextView tvExactAmount = ViewBindings.findChildViewById(rootView, id);
            if (tvExactAmount == null) break missingId;

            id = R.id.tvPaymentHeaderTitle;
            TextView tvPaymentHeaderTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPaymentHeaderTitle == null) break missingId;

            id = R.id.tvPlanDuration;
            TextView tvPlanDuration = ViewBindings.findChildViewById(rootView, id);
            if (tvPlanDuration == null) break missingId;

            id = R.id.tvPlanPriceToman;
            TextView tvPlanPriceToman = ViewBindings.findChildViewById(rootView, id);
            if (tvPlanPriceToman == null) break missingId;

            id = R.id.tvPlanTitle;
            TextView tvPlanTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPlanTitle == null) break missingId;

            id = R.id.tvUniqueSuffixNote;
            TextView tvUniqueSuffixNote = ViewBindings.findChildViewById(rootView, id);
            if (tvUniqueSuffixNote == null) break missingId;

            // Reached only after all twenty-one searches succeed. The root goes in twice, as
            // rootView and as layoutCardPaymentRoot.
            return new ActivityCardPaymentBinding((LinearLayout) rootView, btnCancelPayment,
                    btnCardPaymentBack, btnCopyAmount, btnCopyCard, btnSubmitPayment,
                    etCardLast4, layoutCardPaymentContent, layoutCardPaymentHeader,
                    layoutCardPaymentRoot, layoutCountdownTimer, pbPaymentSubmitting,
                    scrollCardPayment, tvBankName, tvCardHolder, tvCardNumber, tvCountdownTimer,
                    tvExactAmount, tvPaymentHeaderTitle, tvPlanDuration, tvPlanPriceToman,
                    tvPlanTitle, tvUniqueSuffixNote);
        }
        // Converts the stored numeric ID to its package:type/entry resource name so the exception
        // names the view that was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
