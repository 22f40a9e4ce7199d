/*
 * Binds the fragment_binocular_camera layout, which has the same views as the add-face binding
 * plus one more ImageView, baseFace. Either inflate overload produces a root view and passes it to
 * bind. bind finds eight required children in a fixed order and fails on the first one that is
 * absent. Callers keep the returned instance and read its final public fields. getRoot gives them
 * the view to install as the fragment's content.
 */
package com.ai.face.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.face.R;
import com.ai.face.base.view.FaceCoverView;
import com.serenegiant.widget.AspectRatioSurfaceView;

/**
 * Only bind can create an instance, so every field holds a view found under the root and none is
 * ever null or replaced.
 */
public final class FragmentBinocularCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView baseFace;

  @NonNull
  public final FaceCoverView faceCover;

  @NonNull
  public final AspectRatioSurfaceView irCameraTextureView;

  @NonNull
  public final AspectRatioSurfaceView rgbCameraTextureView;

  @NonNull
  public final TextView secondTipsView;

  @NonNull
  public final TextView silentScore;

  @NonNull
  public final TextView tipsView;

  private FragmentBinocularCameraBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull ImageView baseFace, @NonNull FaceCoverView faceCover,
      @NonNull AspectRatioSurfaceView irCameraTextureView,
      @NonNull AspectRatioSurfaceView rgbCameraTextureView, @NonNull TextView secondTipsView,
      @NonNull TextView silentScore, @NonNull TextView tipsView) {
    this.rootView = rootView;
    this.back = back;
    this.baseFace = baseFace;
    this.faceCover = faceCover;
    this.irCameraTextureView = irCameraTextureView;
    this.rgbCameraTextureView = rgbCameraTextureView;
    this.secondTipsView = secondTipsView;
    this.silentScore = silentScore;
    this.tipsView = tipsView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBinocularCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent. Layout params declared on the layout's root therefore have no
    // parent to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBinocularCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that it returns the layout's root and not the parent.
    // When attachToParent is true, addView below does the attaching, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_binocular_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBinocularCameraBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    // Lookups run in the same order as the constructor's parameters. Each lookup overwrites id
    // first, so a failed one leaves its own id behind for the error below.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      // Of the three fragment bindings, only this one requires base_face. A layout without it
      // fails here, before face_cover is checked.
      id = R.id.base_face;
      ImageView baseFace = ViewBindings.findChildViewById(rootView, id);
      if (baseFace == null) {
        break missingId;
      }

      id = R.id.face_cover;
      FaceCoverView faceCover = ViewBindings.findChildViewById(rootView, id);
      if (faceCover == null) {
        break missingId;
      }

      id = R.id.ir_camera_texture_view;
      AspectRatioSurfaceView irCameraTextureView = ViewBindings.findChildViewById(rootView, id);
      if (irCameraTextureView == null) {
        break missingId;
      }

      id = R.id.rgb_camera_texture_view;
      AspectRatioSurfaceView rgbCameraTextureView = ViewBindings.findChildViewById(rootView, id);
      if (rgbCameraTextureView == null) {
        break missingId;
      }

      id = R.id.second_tips_view;
      TextView secondTipsView = ViewBindings.findChildViewById(rootView, id);
      if (secondTipsView == null) {
        break missingId;
      }

      id = R.id.silent_Score;
      TextView silentScore = ViewBindings.findChildViewById(rootView, id);
      if (silentScore == null) {
        break missingId;
      }

      id = R.id.tips_view;
      TextView tipsView = ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      // Reached only when all eight views were found. Casting the root fails with
      // ClassCastException unless the layout's root is a ConstraintLayout.
      return new FragmentBinocularCameraBinding((ConstraintLayout) rootView, back, baseFace,
          faceCover, irCameraTextureView, rgbCameraTextureView, secondTipsView, silentScore,
          tipsView);
    }
    // Turns the numeric id into its resource name, so the message names the view, for example
    // tips_view when only that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
