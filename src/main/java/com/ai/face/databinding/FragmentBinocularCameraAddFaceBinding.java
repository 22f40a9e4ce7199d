/*
 * Holds typed references to the views of the fragment_binocular_camera_add_face layout so callers
 * need no findViewById calls of their own. Both inflate overloads end in bind, which looks up
 * seven required children under the root and calls the private constructor only when all of them
 * are found. A returned binding therefore has every field set and non-null, and getRoot returns
 * the same view that bind received.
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
 * The constructor is private, so instances come only from bind. The public fields are final, so
 * callers read views directly, as in binding.tipsView, and can never reassign them.
 */
public final class FragmentBinocularCameraAddFaceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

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

  private FragmentBinocularCameraAddFaceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView back, @NonNull FaceCoverView faceCover,
      @NonNull AspectRatioSurfaceView irCameraTextureView,
      @NonNull AspectRatioSurfaceView rgbCameraTextureView, @NonNull TextView secondTipsView,
      @NonNull TextView silentScore, @NonNull TextView tipsView) {
    this.rootView = rootView;
    this.back = back;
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
  public static FragmentBinocularCameraAddFaceBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the inflater has no parent to build the root's layout
    // params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBinocularCameraAddFaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true, so the inflater returns the layout's own root
    // rather than the parent, while the parent still supplies the root's layout params. Attaching
    // is then done by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_binocular_camera_add_face, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBinocularCameraAddFaceBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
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

      // Reached only after all seven lookups succeed. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new FragmentBinocularCameraAddFaceBinding((ConstraintLayout) rootView, back, faceCover,
          irCameraTextureView, rgbCameraTextureView, secondTipsView, silentScore, tipsView);
    }
    // id still holds the id of the first failed lookup. For example, a layout without silent_Score
    // gets that resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
