/*
 * Binds the activity_login_kt layout, whose root is a NestedScrollView, to typed fields for its
 * buttons, inputs, images, texts and touch views. bind looks up each child by id and wraps the
 * included hint-text view in its own ViewHintEditTextBinding along the way. It builds the object
 * only once every lookup has succeeded; otherwise it throws with the name of the first missing id.
 * The inflate overloads create the layout and route into bind, so every entry point ends with the
 * same checks.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout;
import com.rallavex.pawfit.mvp.ui.view.LoadingButton;
import com.rallavex.pawfit.mvp.ui.view.PasswordInputView;
import com.rallavex.pawfit.mvp.ui.view.PetEditorItemView;

public final class ActivityLoginKtBinding implements ViewBinding {
  /**
   * Scroll container at the top of the layout; clRoot below is a separate child found by id, not
   * this view.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LoadingButton btnConfirm;

  @NonNull
  public final FixConstraintLayout clRoot;

  @NonNull
  public final View divLine;

  /**
   * A nested binding for the included layout rather than a plain view, so its children are reached
   * through that binding.
   */
  @NonNull
  public final ViewHintEditTextBinding includeHideText;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivWarning;

  @NonNull
  public final ImageView ivWechat;

  @NonNull
  public final LinearLayout llSignUp;

  /**
   * Declared as PetEditorItemView, while peivPassword is a PasswordInputView; the layout must use
   * these classes at those ids.
   */
  @NonNull
  public final PetEditorItemView peivAccount;

  @NonNull
  public final PasswordInputView peivPassword;

  @NonNull
  public final TextView tvForgotPassword;

  @NonNull
  public final TextView tvLoginWith;

  @NonNull
  public final TextView tvNotRegister;

  @NonNull
  public final TextView tvSignUp;

  @NonNull
  public final TextView tvSingle;

  @NonNull
  public final TextView tvWarningText;

  @NonNull
  public final View vTouchEdit;

  /**
   * Private so that instances come only from bind, which passes each argument after a null check.
   */
  private ActivityLoginKtBinding(@NonNull NestedScrollView rootView,
      @NonNull LoadingButton btnConfirm, @NonNull FixConstraintLayout clRoot,
      @NonNull View divLine, @NonNull ViewHintEditTextBinding includeHideText,
      @NonNull ImageView ivLogo, @NonNull ImageView ivWarning, @NonNull ImageView ivWechat,
      @NonNull LinearLayout llSignUp, @NonNull PetEditorItemView peivAccount,
      @NonNull PasswordInputView peivPassword, @NonNull TextView tvForgotPassword,
      @NonNull TextView tvLoginWith, @NonNull TextView tvNotRegister, @NonNull TextView tvSignUp,
      @NonNull TextView tvSingle, @NonNull TextView tvWarningText, @NonNull View vTouchEdit) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.clRoot = clRoot;
    this.divLine = divLine;
    this.includeHideText = includeHideText;
    this.ivLogo = ivLogo;
    this.ivWarning = ivWarning;
    this.ivWechat = ivWechat;
    this.llSignUp = llSignUp;
    this.peivAccount = peivAccount;
    this.peivPassword = peivPassword;
    this.tvForgotPassword = tvForgotPassword;
    this.tvLoginWith = tvLoginWith;
    this.tvNotRegister = tvNotRegister;
    this.tvSignUp = tvSignUp;
    this.tvSingle = tvSingle;
    this.tvWarningText = tvWarningText;
    this.vTouchEdit = vTouchEdit;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginKtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginKtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater give the root the parent's
    // layout params without attaching it; attaching, when asked, happens right after.
    View root = inflater.inflate(R.layout.activity_login_kt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginKtBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before the lookup so that a break leaves id on the view that was
    // missing.
    missingId: {
      id = R.id.btn_confirm;
      LoadingButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.cl_root;
      FixConstraintLayout clRoot = ViewBindings.findChildViewById(rootView, id);
      if (clRoot == null) {
        break missingId;
      }

      id = R.id.div_line;
      // Kept as a plain View, so any view class at div_line passes this lookup.
      View divLine = ViewBindings.findChildViewById(rootView, id);
      if (divLine == null) {
        break missingId;
      }

      id = R.id.include_hide_text;
      View includeHideText = ViewBindings.findChildViewById(rootView, id);
      if (includeHideText == null) {
        break missingId;
      }
      // The included root is wrapped by ViewHintEditTextBinding.bind before the remaining lookups
      // run, and that wrapper, not the raw view, is what the constructor stores.
      ViewHintEditTextBinding binding_includeHideText = ViewHintEditTextBinding.bind(includeHideText);

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_warning;
      ImageView ivWarning = ViewBindings.findChildViewById(rootView, id);
      if (ivWarning == null) {
        break missingId;
      }

      id = R.id.iv_wechat;
      ImageView ivWechat = ViewBindings.findChildViewById(rootView, id);
      if (ivWechat == null) {
        break missingId;
      }

      id = R.id.ll_sign_up;
      LinearLayout llSignUp = ViewBindings.findChildViewById(rootView, id);
      if (llSignUp == null) {
        break missingId;
      }

      id = R.id.peiv_account;
      PetEditorItemView peivAccount = ViewBindings.findChildViewById(rootView, id);
      if (peivAccount == null) {
        break missingId;
      }

      id = R.id.peiv_password;
      // The lookup result is cast to PasswordInputView on assignment, so a view of another class
      // at this id throws ClassCastException instead of breaking out.
      PasswordInputView peivPassword = ViewBindings.findChildViewById(rootView, id);
      if (peivPassword == null) {
        break missingId;
      }

      id = R.id.tv_forgot_password;
      TextView tvForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPassword == null) {
        break missingId;
      }

      id = R.id.tv_login_with;
      TextView tvLoginWith = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginWith == null) {
        break missingId;
      }

      id = R.id.tv_not_register;
      TextView tvNotRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvNotRegister == null) {
        break missingId;
      }

      id = R.id.tv_sign_up;
      TextView tvSignUp = ViewBindings.findChildViewById(rootView, id);
      if (tvSignUp == null) {
        break missingId;
      }

      id = R.id.tv_single;
      TextView tvSingle = ViewBindings.findChildViewById(rootView, id);
      if (tvSingle == null) {
        break missingId;
      }

      id = R.id.tv_warning_text;
      TextView tvWarningText = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningText == null) {
        break missingId;
      }

      id = R.id.v_touch_edit;
      View vTouchEdit = ViewBindings.findChildViewById(rootView, id);
      if (vTouchEdit == null) {
        break missingId;
      }

      // The cast assumes the root is a NestedScrollView; a different root type throws
      // ClassCastException here, after all lookups have passed.
      return new ActivityLoginKtBinding((NestedScrollView) rootView, btnConfirm, clRoot, divLine,
          binding_includeHideText, ivLogo, ivWarning, ivWechat, llSignUp, peivAccount, peivPassword,
          tvForgotPassword, tvLoginWith, tvNotRegister, tvSignUp, tvSingle, tvWarningText,
          vTouchEdit);
    }
    // Reached only through a break, when id holds the first id whose view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
