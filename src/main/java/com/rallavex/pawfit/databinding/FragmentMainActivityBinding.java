/*
 * Wraps the fragment_main_activity layout. The inflate overloads inflate it and hand the root to
 * bind. bind looks up every child view this class keeps, by resource id, and passes them to the
 * private constructor, which stores them in final fields. bind fails fast: the first id that
 * yields no view stops the lookups and raises a NullPointerException naming that id, so a returned
 * object always has all its fields filled. The child with id layout_lottie_loading is held not as
 * a view but as a nested LayoutLottieLoadingBinding built from it, and getRoot returns the same
 * root view that bind received, typed as FixConstraintLayout.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout;
import com.rallavex.pawfit.mvp.ui.view.FloatingErrorView;
import com.rallavex.pawfit.mvp.ui.view.FontFitTextView;
import com.rallavex.pawfit.mvp.ui.view.LoadingLayout;
import com.rallavex.pawfit.mvp.ui.view.ToolbarCompat;

public final class FragmentMainActivityBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot. It is the view given to bind,
   * narrowed by the cast in bind, so the layout's root element must be a FixConstraintLayout.
   */
  @NonNull
  private final FixConstraintLayout rootView;

  /**
   * Each public view field is final and set only in the constructor. bind supplies a non-null
   * value for each, so callers can use them without null checks. A field's declared class must
   * match the class of the view carrying its id in the layout, since the lookup in bind is cast to
   * it.
   */
  @NonNull
  public final FontFitTextView caiTvContentCaloriBurn;

  @NonNull
  public final FontFitTextView caiTvContentRestHours;

  @NonNull
  public final ConstraintLayout clContainer;

  @NonNull
  public final ImageView criIvCaloriBurn;

  @NonNull
  public final ImageView criIvQuestionActiveHours;

  @NonNull
  public final ImageView criIvQuestionCaloriBurn;

  @NonNull
  public final ImageView criIvQuestionPetDinstance;

  @NonNull
  public final ImageView criIvQuestionRestHours;

  @NonNull
  public final FontFitTextView criTvContentActiveHours;

  @NonNull
  public final FontFitTextView criTvContentPetDinstance;

  @NonNull
  public final FloatingErrorView fevError;

  @NonNull
  public final FrameLayout flActiveHours;

  @NonNull
  public final FrameLayout flCaloriBurn;

  @NonNull
  public final FrameLayout flCount;

  @NonNull
  public final FrameLayout flCurrentPets;

  @NonNull
  public final FrameLayout flPetDinstance;

  @NonNull
  public final LinearLayout flPetsWithArrow;

  @NonNull
  public final FrameLayout flRestHours;

  /**
   * Both Guideline fields are looked up and null-checked like any other child. Removing either id
   * from the layout makes bind throw, even if no caller reads the field.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guidestart;

  @NonNull
  public final ImageView ivActiveHours;

  @NonNull
  public final ImageView ivActivityShare;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivPetDinstance;

  @NonNull
  public final ImageView ivRestHours;

  @NonNull
  public final LoadingLayout layoutLoading;

  /**
   * Unlike its neighbours, this field holds a binding object, not a view. bind finds the view with
   * id layout_lottie_loading and wraps it with LayoutLottieLoadingBinding.bind before it is stored
   * here.
   */
  @NonNull
  public final LayoutLottieLoadingBinding layoutLottieLoading;

  /**
   * Space draws nothing, yet these three fields are still required: a missing sp_top, sp_top2 or
   * sp_top3 id makes bind fail like any other missing child.
   */
  @NonNull
  public final Space spTop;

  @NonNull
  public final Space spTop2;

  @NonNull
  public final Space spTop3;

  @NonNull
  public final ToolbarCompat tbTitle;

  @NonNull
  public final TabLayout tlDaySelect;

  @NonNull
  public final ConstraintLayout touchActiveHours;

  @NonNull
  public final ConstraintLayout touchCaloriBurn;

  @NonNull
  public final ConstraintLayout touchPetDinstance;

  @NonNull
  public final ConstraintLayout touchRestHours;

  @NonNull
  public final TextView tvCaloriBurn;

  @NonNull
  public final FontFitTextView tvFit;

  @NonNull
  public final TextView tvPetName;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleActiveHours;

  @NonNull
  public final TextView tvTitlePetDinstance;

  @NonNull
  public final TextView tvTitleRestHours;

  /**
   * These four fields are typed as plain View, so any view class under their ids is accepted. Only
   * the presence of the id is checked.
   */
  @NonNull
  public final View vActivityTouch;

  @NonNull
  public final View vLoadingWhite;

  @NonNull
  public final View vSpace;

  @NonNull
  public final View viewDec;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor just copies them. Many neighbouring parameters share a type, so two swapped
   * arguments in bind's call would still compile and silently store the wrong view in a field.
   */
  private FragmentMainActivityBinding(@NonNull FixConstraintLayout rootView,
      @NonNull FontFitTextView caiTvContentCaloriBurn,
      @NonNull FontFitTextView caiTvContentRestHours, @NonNull ConstraintLayout clContainer,
      @NonNull ImageView criIvCaloriBurn, @NonNull ImageView criIvQuestionActiveHours,
      @NonNull ImageView criIvQuestionCaloriBurn, @NonNull ImageView criIvQuestionPetDinstance,
      @NonNull ImageView criIvQuestionRestHours,
      @NonNull FontFitTextView criTvContentActiveHours,
      @NonNull FontFitTextView criTvContentPetDinstance, @NonNull FloatingErrorView fevError,
      @NonNull FrameLayout flActiveHours, @NonNull FrameLayout flCaloriBurn,
      @NonNull FrameLayout flCount, @NonNull FrameLayout flCurrentPets,
      @NonNull FrameLayout flPetDinstance, @NonNull LinearLayout flPetsWithArrow,
      @NonNull FrameLayout flRestHours, @NonNull Guideline guideline, @NonNull Guideline guidestart,
      @NonNull ImageView ivActiveHours, @NonNull ImageView ivActivityShare,
      @NonNull ImageView ivArrow, @NonNull ImageView ivPetDinstance, @NonNull ImageView ivRestHours,
      @NonNull LoadingLayout layoutLoading, @NonNull LayoutLottieLoadingBinding layoutLottieLoading,
      @NonNull Space spTop, @NonNull Space spTop2, @NonNull Space spTop3,
      @NonNull ToolbarCompat tbTitle, @NonNull TabLayout tlDaySelect,
      @NonNull ConstraintLayout touchActiveHours, @NonNull ConstraintLayout touchCaloriBurn,
      @NonNull ConstraintLayout touchPetDinstance, @NonNull ConstraintLayout touchRestHours,
      @NonNull TextView tvCaloriBurn, @NonNull FontFitTextView tvFit, @NonNull TextView tvPetName,
      @NonNull TextView tvTitle, @NonNull TextView tvTitleActiveHours,
      @NonNull TextView tvTitlePetDinstance, @NonNull TextView tvTitleRestHours,
      @NonNull View vActivityTouch, @NonNull View vLoadingWhite, @NonNull View vSpace,
      @NonNull View viewDec) {
    this.rootView = rootView;
    this.caiTvContentCaloriBurn = caiTvContentCaloriBurn;
    this.caiTvContentRestHours = caiTvContentRestHours;
    this.clContainer = clContainer;
    this.criIvCaloriBurn = criIvCaloriBurn;
    this.criIvQuestionActiveHours = criIvQuestionActiveHours;
    this.criIvQuestionCaloriBurn = criIvQuestionCaloriBurn;
    this.criIvQuestionPetDinstance = criIvQuestionPetDinstance;
    this.criIvQuestionRestHours = criIvQuestionRestHours;
    this.criTvContentActiveHours = criTvContentActiveHours;
    this.criTvContentPetDinstance = criTvContentPetDinstance;
    this.fevError = fevError;
    this.flActiveHours = flActiveHours;
    this.flCaloriBurn = flCaloriBurn;
    this.flCount = flCount;
    this.flCurrentPets = flCurrentPets;
    this.flPetDinstance = flPetDinstance;
    this.flPetsWithArrow = flPetsWithArrow;
    this.flRestHours = flRestHours;
    this.guideline = guideline;
    this.guidestart = guidestart;
    this.ivActiveHours = ivActiveHours;
    this.ivActivityShare = ivActivityShare;
    this.ivArrow = ivArrow;
    this.ivPetDinstance = ivPetDinstance;
    this.ivRestHours = ivRestHours;
    this.layoutLoading = layoutLoading;
    this.layoutLottieLoading = layoutLottieLoading;
    this.spTop = spTop;
    this.spTop2 = spTop2;
    this.spTop3 = spTop3;
    this.tbTitle = tbTitle;
    this.tlDaySelect = tlDaySelect;
    this.touchActiveHours = touchActiveHours;
    this.touchCaloriBurn = touchCaloriBurn;
    this.touchPetDinstance = touchPetDinstance;
    this.touchRestHours = touchRestHours;
    this.tvCaloriBurn = tvCaloriBurn;
    this.tvFit = tvFit;
    this.tvPetName = tvPetName;
    this.tvTitle = tvTitle;
    this.tvTitleActiveHours = tvTitleActiveHours;
    this.tvTitlePetDinstance = tvTitlePetDinstance;
    this.tvTitleRestHours = tvTitleRestHours;
    this.vActivityTouch = vActivityTouch;
    this.vLoadingWhite = vLoadingWhite;
    this.vSpace = vSpace;
    this.viewDec = viewDec;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower return type FixConstraintLayout, which Java
   * allows as a covariant return. The value is the exact view passed to bind, not a fresh lookup.
   */
  @Override
  @NonNull
  public FixConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the inflater has no parent from which to build layout params for the
   * root, and nothing is attached. The caller must add the root to a hierarchy itself.
   */
  @NonNull
  public static FragmentMainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent. Passing parent still lets the inflater create layout params suited to it. Attaching,
    // when asked for, is done separately below so that bind always receives the layout root.
    View root = inflater.inflate(R.layout.fragment_main_activity, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly. When it is false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // All lookups and the failure path live in bind, so both inflate overloads and direct callers
    // of bind share the same checks.
    return bind(root);
  }

  /**
   * Also accepts a view inflated elsewhere, but rootView must be a FixConstraintLayout; otherwise
   * the cast at the final return throws ClassCastException, and that happens only after all
   * lookups succeed.
   */
  @NonNull
  public static FragmentMainActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: each failed lookup breaks out to the code after it, skipping the constructor
    // call. Control can leave the block normally only through that break, because the block ends
    // in a return.
    missingId: {
      // id is assigned before each lookup, so after a break it still holds the id that failed.
      // Example: if cl_container is absent, the first two lookups succeed, id becomes
      // R.id.cl_container, the null check breaks out, and the message below names cl_container.
      id = R.id.cai_tv_content_calori_burn;
      // findChildViewById searches the children of rootView and skips rootView itself. Being
      // generic, its result is cast to the declared type at this assignment, so a view of another
      // class under this id throws ClassCastException here instead of reaching the null check.
      FontFitTextView caiTvContentCaloriBurn = ViewBindings.findChildViewById(rootView, id);
      if (caiTvContentCaloriBurn == null) {
        break missingId;
      }

      id = R.id.cai_tv_content_rest_hours;
      FontFitTextView caiTvContentRestHours = ViewBindings.findChildViewById(rootView, id);
      if (caiTvContentRestHours == null) {
        break missingId;
      }

      id = R.id.cl_container;
      ConstraintLayout clContainer = ViewBindings.findChildViewById(rootView, id);
      if (clContainer == null) {
        break missingId;
      }

      id = R.id.cri_iv_calori_burn;
      ImageView criIvCaloriBurn = ViewBindings.findChildViewById(rootView, id);
      if (criIvCaloriBurn == null) {
        break missingId;
      }

      id = R.id.cri_iv_question_active_hours;
      ImageView criIvQuestionActiveHours = ViewBindings.findChildViewById(rootView, id);
      if (criIvQuestionActiveHours == null) {
        break missingId;
      }

      id = R.id.cri_iv_question_calori_burn;
      ImageView criIvQuestionCaloriBurn = ViewBindings.findChildViewById(rootView, id);
      if (criIvQuestionCaloriBurn == null) {
        break missingId;
      }

      id = R.id.cri_iv_question_pet_dinstance;
      ImageView criIvQuestionPetDinstance = ViewBindings.findChildViewById(rootView, id);
      if (criIvQuestionPetDinstance == null) {
        break missingId;
      }

      id = R.id.cri_iv_question_rest_hours;
      ImageView criIvQuestionRestHours = ViewBindings.findChildViewById(rootView, id);
      if (criIvQuestionRestHours == null) {
        break missingId;
      }

      id = R.id.cri_tv_content_active_hours;
      FontFitTextView criTvContentActiveHours = ViewBindings.findChildViewById(rootView, id);
      if (criTvContentActiveHours == null) {
        break missingId;
      }

      id = R.id.cri_tv_content_pet_dinstance;
      FontFitTextView criTvContentPetDinstance = ViewBindings.findChildViewById(rootView, id);
      if (criTvContentPetDinstance == null) {
        break missingId;
      }

      id = R.id.fev_error;
      // The same typing rule applies to the custom view classes: the view under fev_error must be
      // a FloatingErrorView or a subclass of it.
      FloatingErrorView fevError = ViewBindings.findChildViewById(rootView, id);
      if (fevError == null) {
        break missingId;
      }

      id = R.id.fl_active_hours;
      FrameLayout flActiveHours = ViewBindings.findChildViewById(rootView, id);
      if (flActiveHours == null) {
        break missingId;
      }

      id = R.id.fl_calori_burn;
      FrameLayout flCaloriBurn = ViewBindings.findChildViewById(rootView, id);
      if (flCaloriBurn == null) {
        break missingId;
      }

      id = R.id.fl_count;
      FrameLayout flCount = ViewBindings.findChildViewById(rootView, id);
      if (flCount == null) {
        break missingId;
      }

      id = R.id.fl_current_pets;
      FrameLayout flCurrentPets = ViewBindings.findChildViewById(rootView, id);
      if (flCurrentPets == null) {
        break missingId;
      }

      id = R.id.fl_pet_dinstance;
      FrameLayout flPetDinstance = ViewBindings.findChildViewById(rootView, id);
      if (flPetDinstance == null) {
        break missingId;
      }

      id = R.id.fl_pets_with_arrow;
      LinearLayout flPetsWithArrow = ViewBindings.findChildViewById(rootView, id);
      if (flPetsWithArrow == null) {
        break missingId;
      }

      id = R.id.fl_rest_hours;
      FrameLayout flRestHours = ViewBindings.findChildViewById(rootView, id);
      if (flRestHours == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guidestart;
      Guideline guidestart = ViewBindings.findChildViewById(rootView, id);
      if (guidestart == null) {
        break missingId;
      }

      id = R.id.iv_active_hours;
      ImageView ivActiveHours = ViewBindings.findChildViewById(rootView, id);
      if (ivActiveHours == null) {
        break missingId;
      }

      id = R.id.iv_activity_share;
      ImageView ivActivityShare = ViewBindings.findChildViewById(rootView, id);
      if (ivActivityShare == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_pet_dinstance;
      ImageView ivPetDinstance = ViewBindings.findChildViewById(rootView, id);
      if (ivPetDinstance == null) {
        break missingId;
      }

      id = R.id.iv_rest_hours;
      ImageView ivRestHours = ViewBindings.findChildViewById(rootView, id);
      if (ivRestHours == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      // layout_loading must likewise be a LoadingLayout. Its lookup and null check follow the same
      // pattern as the plain widgets.
      LoadingLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.layout_lottie_loading;
      // Looked up as a plain View, because only its presence is checked here; typed access comes
      // from the nested binding built on the next line.
      View layoutLottieLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLottieLoading == null) {
        break missingId;
      }
      // The nested binding is created before the remaining lookups. If a later id is missing, this
      // object is built and then discarded along with the local view references.
      LayoutLottieLoadingBinding binding_layoutLottieLoading = LayoutLottieLoadingBinding.bind(layoutLottieLoading);

      id = R.id.sp_top;
      Space spTop = ViewBindings.findChildViewById(rootView, id);
      if (spTop == null) {
        break missingId;
      }

      id = R.id.sp_top2;
      Space spTop2 = ViewBindings.findChildViewById(rootView, id);
      if (spTop2 == null) {
        break missingId;
      }

      id = R.id.sp_top3;
      Space spTop3 = ViewBindings.findChildViewById(rootView, id);
      if (spTop3 == null) {
        break missingId;
      }

      id = R.id.tb_title;
      ToolbarCompat tbTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbTitle == null) {
        break missingId;
      }

      id = R.id.tl_day_select;
      // tl_day_select must be a TabLayout from the Material library, as imported above; any other
      // class under that id fails at this cast.
      TabLayout tlDaySelect = ViewBindings.findChildViewById(rootView, id);
      if (tlDaySelect == null) {
        break missingId;
      }

      id = R.id.touch_active_hours;
      ConstraintLayout touchActiveHours = ViewBindings.findChildViewById(rootView, id);
      if (touchActiveHours == null) {
        break missingId;
      }

      id = R.id.touch_calori_burn;
      ConstraintLayout touchCaloriBurn = ViewBindings.findChildViewById(rootView, id);
      if (touchCaloriBurn == null) {
        break missingId;
      }

      id = R.id.touch_pet_dinstance;
      ConstraintLayout touchPetDinstance = ViewBindings.findChildViewById(rootView, id);
      if (touchPetDinstance == null) {
        break missingId;
      }

      id = R.id.touch_rest_hours;
      ConstraintLayout touchRestHours = ViewBindings.findChildViewById(rootView, id);
      if (touchRestHours == null) {
        break missingId;
      }

      id = R.id.tv_calori_burn;
      TextView tvCaloriBurn = ViewBindings.findChildViewById(rootView, id);
      if (tvCaloriBurn == null) {
        break missingId;
      }

      id = R.id.tv_fit;
      FontFitTextView tvFit = ViewBindings.findChildViewById(rootView, id);
      if (tvFit == null) {
        break missingId;
      }

      id = R.id.tv_pet_name;
      TextView tvPetName = ViewBindings.findChildViewById(rootView, id);
      if (tvPetName == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_active_hours;
      TextView tvTitleActiveHours = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleActiveHours == null) {
        break missingId;
      }

      id = R.id.tv_title_pet_dinstance;
      TextView tvTitlePetDinstance = ViewBindings.findChildViewById(rootView, id);
      if (tvTitlePetDinstance == null) {
        break missingId;
      }

      id = R.id.tv_title_rest_hours;
      TextView tvTitleRestHours = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleRestHours == null) {
        break missingId;
      }

      id = R.id.v_activity_touch;
      View vActivityTouch = ViewBindings.findChildViewById(rootView, id);
      if (vActivityTouch == null) {
        break missingId;
      }

      id = R.id.v_loading_white;
      View vLoadingWhite = ViewBindings.findChildViewById(rootView, id);
      if (vLoadingWhite == null) {
        break missingId;
      }

      id = R.id.v_space;
      View vSpace = ViewBindings.findChildViewById(rootView, id);
      if (vSpace == null) {
        break missingId;
      }

      id = R.id.view_dec;
      // Last lookup. Reaching the next line means every id above resolved, so the constructor
      // never receives null.
      View viewDec = ViewBindings.findChildViewById(rootView, id);
      if (viewDec == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list exactly. The cast of rootView
      // is the only check made on the root's own class.
      return new FragmentMainActivityBinding((FixConstraintLayout) rootView,
          caiTvContentCaloriBurn, caiTvContentRestHours, clContainer, criIvCaloriBurn,
          criIvQuestionActiveHours, criIvQuestionCaloriBurn, criIvQuestionPetDinstance,
          criIvQuestionRestHours, criTvContentActiveHours, criTvContentPetDinstance, fevError,
          flActiveHours, flCaloriBurn, flCount, flCurrentPets, flPetDinstance, flPetsWithArrow,
          flRestHours, guideline, guidestart, ivActiveHours, ivActivityShare, ivArrow, ivPetDinstance,
          ivRestHours, layoutLoading, binding_layoutLottieLoading, spTop, spTop2, spTop3, tbTitle,
          tlDaySelect, touchActiveHours, touchCaloriBurn, touchPetDinstance, touchRestHours,
          tvCaloriBurn, tvFit, tvPetName, tvTitle, tvTitleActiveHours, tvTitlePetDinstance,
          tvTitleRestHours, vActivityTouch, vLoadingWhite, vSpace, viewDec);
    }
    // Reached only through a break, with id holding the first missing id. getResourceName turns it
    // into the full name in package:type/entry form, so the message reads like "Missing required
    // view with ID: <package>:id/cl_container".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning null keeps bind's non-null return type true, so no
    // caller ever holds a partially filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
