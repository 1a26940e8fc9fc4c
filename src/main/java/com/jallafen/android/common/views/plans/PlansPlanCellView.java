/*
 * Shows one plan in a list. setData stores the map's "plan" entry, and updateUi writes the trimmed
 * name and a one-line summary of duration, frequency and difficulty, then loads a square
 * thumbnail. Setup methods tint the rating bar stars and the caret with theme colors, and the row
 * button reports a "view" of this plan by id to the selection delegate. The plan must be stored
 * before the button is pressed, since the click handler reads the field at that moment.
 */
package com.jallafen.android.common.views.plans;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class PlansPlanCellView extends ItemView {

    private static final String TAG = "PlansPlanCellView";

    // MARK: - Properties

    private Plan plan;

    @PIView
    private TextView nameTextView;
    @PIView
    private TextView descriptionTextView;
    @PIView
    private ImageView bannerImageView;
    @PIView
    private RatingBar ratingBarView;
    @PIView
    private AsyncImageView mainImageView;

    // MARK: - Initialization

    public PlansPlanCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // MARK: - ItemView

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plans_plan_cell);
    }

    // MARK: - Custom Powerinflater Methods

    @PIMethod
    private void setupRatingBarView(RatingBar ratingBar) {
        // Each check returns without tinting when the progress drawable is missing, is not
        // layered, or lacks a background or progress layer, so only a layered star drawable with
        // both layers is changed.
        if (ratingBar.getProgressDrawable() == null) { return; }
        if (!(ratingBar.getProgressDrawable() instanceof LayerDrawable)) { return; }
        LayerDrawable layerDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
        Drawable backgroundLayer = layerDrawable.findDrawableByLayerId(android.R.id.background);
        Drawable progressLayer = layerDrawable.findDrawableByLayerId(android.R.id.progress);
        if (backgroundLayer == null) { return; }
        if (progressLayer == null) { return; }
        int primaryColor = getResources().getColor(R.color.star_rating_on_color);
        int disabledColor = getResources().getColor(R.color.star_rating_off_color);
        // SRC_ATOP keeps each layer's shape and alpha and replaces its color: empty stars take the
        // off color and filled stars the on color.
        backgroundLayer.setColorFilter(disabledColor, PorterDuff.Mode.SRC_ATOP);
        progressLayer.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
    }

    @PIMethod
    private void setupCaretImageView(ImageView caretView) {
        caretView.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @PIMethod
    private void setupItemButtonView(Button itemButtonView) {
        itemButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectionType = "view";
                String itemType = "plan";
                // Concatenating with "" turns the id into its string form, so 42 becomes "42",
                // matching the String values passed for the other two arguments.
                String destination = "" + plan.getPlanId();
                notifySelectionDelegate(selectionType, itemType, destination);
            }
        });
    }

    // MARK: - Getters & Setters

    public Plan getPlan() {
        // Returns the plan from the last setData call, or null before any call.
        return plan;
    }

    // MARK: - Data

    @Override
    public void setData(Map data) {
        super.setData(data);
        plan = (Plan) data.get("plan");
        updateUi();
    }

    // MARK: - UI

    private void updateUi() {
        // For a 28-day plan with three entries in its day list and difficulty "Beginner", the
        // detail reads "28 Days / 3 x Week / Beginner"; the frequency is the size of that day
        // list.
        String duration = plan.getRecommendedLength() + " Days";
        String frequency = plan.getDays().size() + " x Week";
        String difficulty = plan.getDifficultyLevel();
        String detailString = duration + " / " + frequency + " / " + difficulty;

        // Trimming drops leading and trailing whitespace from the name before it is shown.
        nameTextView.setText(plan.getName().trim());
        descriptionTextView.setText(detailString);
        ratingBarView.setVisibility(View.GONE);

        updateImageUI();

        if (bannerImageView == null) { return; }

        if (plan.getIsPremium()) {
            bannerImageView.setImageResource(R.drawable.plan_banner_pro);
        } else {
            bannerImageView.setImageResource(R.drawable.plan_banner_free);
        }
        bannerImageView.setVisibility(View.GONE);
    }

    private void updateImageUI() {
        String imagePath = plan.getSmallPlanImage();
        // getDimension returns pixels as a float and the cast truncates it; the same value is used
        // for width and height, so the image is resized to a square.
        int imageWidth = (int) getResources().getDimension(R.dimen.ex_item_image_width);
        mainImageView.setImage(imagePath).resize(imageWidth, imageWidth).load();
    }
}
