/*
 * Binds the fragment_face_search_uvc_camera layout, which adds a FaceSearchGraphicOverlay, a
 * logText TextView and a searchResult ImageView to the back, cover, surface and tip views. inflate
 * produces the root view, and bind checks nine required children in a fixed order. Only a complete
 * set yields an instance; any gap ends in a NullPointerException naming the absent view. The
 * fields are final and public, so callers share these view references for as long as they keep the
 * binding.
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
import com.ai.face.search.FaceSearchGraphicOverlay;
import com.serenegiant.widget.AspectRatioSurfaceView;

/**
 * Built only through bind, so each field refers to a view that really exists under the root, and
 * no field is ever null or reassigned.
 */
public final class FragmentFaceSearchUvcCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final FaceCoverView faceCover;

  @NonNull
  public final FaceSearchGraphicOverlay graphicOverlay;

  @NonNull
  public final AspectRatioSurfaceView irCameraTextureView;

  @NonNull
  public final TextView logText;

  @NonNull
  public final AspectRatioSurfaceView rgbCameraTextureView;

  @NonNull
  public final ImageView searchResult;

  @NonNull
  public final TextView secondTipsView;

  @NonNull
  public final TextView tipsView;

  private FragmentFaceSearchUvcCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView back, @NonNull FaceCoverView faceCover,
      @NonNull FaceSearchGraphicOverlay graphicOverlay,
      @NonNull AspectRatioSurfaceView irCameraTextureView, @NonNull TextView logText,
      @NonNull AspectRatioSurfaceView rgbCameraTextureView, @NonNull ImageView searchResult,
      @NonNull TextView secondTipsView, @NonNull TextView tipsView) {
    this.rootView = rootView;
    this.back = back;
    this.faceCover = faceCover;
    this.graphicOverlay = graphicOverlay;
    this.irCameraTextureView = irCameraTextureView;
    this.logText = logText;
    this.rgbCameraTextureView = rgbCameraTextureView;
    this.searchResult = searchResult;
    this.secondTipsView = secondTipsView;
    this.tipsView = tipsView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFaceSearchUvcCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: no parent is given and nothing is attached, so the root gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFaceSearchUvcCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below so that inflate returns this layout's root rather than
    // the parent. The parent is still passed so the root's layout params can be built from it.
    View root = inflater.inflate(R.layout.fragment_face_search_uvc_camera, parent, false);
    if (attachToParent) {
      // Only runs when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFaceSearchUvcCameraBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    // Nine lookups follow, each storing its id before searching. Breaking out of the block keeps
    // the id of the view that failed, so the code after the block knows which view to report.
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

      // This id is written in camelCase, unlike the others, and must be used exactly as it appears
      // in the layout.
      id = R.id.graphicOverlay;
      FaceSearchGraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.ir_camera_texture_view;
      AspectRatioSurfaceView irCameraTextureView = ViewBindings.findChildViewById(rootView, id);
      if (irCameraTextureView == null) {
        break missingId;
      }

      id = R.id.log_text;
      TextView logText = ViewBindings.findChildViewById(rootView, id);
      if (logText == null) {
        break missingId;
      }

      id = R.id.rgb_camera_texture_view;
      AspectRatioSurfaceView rgbCameraTextureView = ViewBindings.findChildViewById(rootView, id);
      if (rgbCameraTextureView == null) {
        break missingId;
      }

      id = R.id.search_result;
      ImageView searchResult = ViewBindings.findChildViewById(rootView, id);
      if (searchResult == null) {
        break missingId;
      }

      id = R.id.second_tips_view;
      TextView secondTipsView = ViewBindings.findChildViewById(rootView, id);
      if (secondTipsView == null) {
        break missingId;
      }

      id = R.id.tips_view;
      TextView tipsView = ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      // Reached only when every lookup above found a view. The root must be a ConstraintLayout, or
      // the cast throws ClassCastException.
      return new FragmentFaceSearchUvcCameraBinding((ConstraintLayout) rootView, back, faceCover,
          graphicOverlay, irCameraTextureView, logText, rgbCameraTextureView, searchResult,
          secondTipsView, tipsView);
    }
    // Reached only from a break, so id always names a lookup that returned null. For example, a
    // layout missing search_result reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
