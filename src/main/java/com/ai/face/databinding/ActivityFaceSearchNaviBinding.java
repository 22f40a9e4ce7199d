/*
 * Binds the activity_face_search_navi layout: a ConstraintLayout root, one ImageView, eight
 * LinearLayouts and three TextViews. inflate produces the view tree and passes it to bind, which
 * looks up all twelve children by id before calling the private constructor. The lookups run in
 * the order the fields are declared. An instance therefore never carries a null view reference.
 * When a child is missing, bind throws a NullPointerException whose message gives that child's
 * resource name, and the constructor is not reached.
 */
package com.ai.face.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.face.R;

public final class ActivityFaceSearchNaviBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as ConstraintLayout; there is no public field for the root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout binocularCameraAddFace;

  @NonNull
  public final LinearLayout binocularCameraSearch;

  @NonNull
  public final LinearLayout binocularCameraSearchNavi;

  @NonNull
  public final TextView binocularCameraTips;

  @NonNull
  public final TextView copyFaceImages;

  @NonNull
  public final LinearLayout editFaceImage;

  @NonNull
  public final LinearLayout switchCamera;

  @NonNull
  public final LinearLayout systemCameraAddFace;

  @NonNull
  public final LinearLayout systemCameraSearch;

  @NonNull
  public final LinearLayout systemCameraSearchNavi;

  @NonNull
  public final TextView systemCameraTips;

  /**
   * Private; it stores its arguments without checks, relying on bind to have found all thirteen
   * views including the root.
   */
  private ActivityFaceSearchNaviBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull LinearLayout binocularCameraAddFace,
      @NonNull LinearLayout binocularCameraSearch,
      @NonNull LinearLayout binocularCameraSearchNavi, @NonNull TextView binocularCameraTips,
      @NonNull TextView copyFaceImages, @NonNull LinearLayout editFaceImage,
      @NonNull LinearLayout switchCamera, @NonNull LinearLayout systemCameraAddFace,
      @NonNull LinearLayout systemCameraSearch, @NonNull LinearLayout systemCameraSearchNavi,
      @NonNull TextView systemCameraTips) {
    this.rootView = rootView;
    this.back = back;
    this.binocularCameraAddFace = binocularCameraAddFace;
    this.binocularCameraSearch = binocularCameraSearch;
    this.binocularCameraSearchNavi = binocularCameraSearchNavi;
    this.binocularCameraTips = binocularCameraTips;
    this.copyFaceImages = copyFaceImages;
    this.editFaceImage = editFaceImage;
    this.switchCamera = switchCamera;
    this.systemCameraAddFace = systemCameraAddFace;
    this.systemCameraSearch = systemCameraSearch;
    this.systemCameraSearchNavi = systemCameraSearchNavi;
    this.systemCameraTips = systemCameraTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceSearchNaviBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is built with no parent layout params and
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceSearchNaviBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is non-null the inflater uses it to create layout params for the root, even
    // though attachToRoot is false.
    View root = inflater.inflate(R.layout.activity_face_search_navi, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; parent then has to be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceSearchNaviBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // With twelve lookups, a layout lacking both copyFaceImages and system_camera_tips reports
    // copyFaceImages, the sixth lookup, because the block stops at the first miss.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.binocular_camera_add_face;
      LinearLayout binocularCameraAddFace = ViewBindings.findChildViewById(rootView, id);
      if (binocularCameraAddFace == null) {
        break missingId;
      }

      id = R.id.binocular_camera_search;
      LinearLayout binocularCameraSearch = ViewBindings.findChildViewById(rootView, id);
      if (binocularCameraSearch == null) {
        break missingId;
      }

      id = R.id.binocular_camera_search_navi;
      LinearLayout binocularCameraSearchNavi = ViewBindings.findChildViewById(rootView, id);
      if (binocularCameraSearchNavi == null) {
        break missingId;
      }

      id = R.id.binocular_camera_tips;
      TextView binocularCameraTips = ViewBindings.findChildViewById(rootView, id);
      if (binocularCameraTips == null) {
        break missingId;
      }

      id = R.id.copyFaceImages;
      TextView copyFaceImages = ViewBindings.findChildViewById(rootView, id);
      if (copyFaceImages == null) {
        break missingId;
      }

      id = R.id.edit_face_image;
      LinearLayout editFaceImage = ViewBindings.findChildViewById(rootView, id);
      if (editFaceImage == null) {
        break missingId;
      }

      id = R.id.switch_camera;
      LinearLayout switchCamera = ViewBindings.findChildViewById(rootView, id);
      if (switchCamera == null) {
        break missingId;
      }

      id = R.id.system_camera_add_face;
      LinearLayout systemCameraAddFace = ViewBindings.findChildViewById(rootView, id);
      if (systemCameraAddFace == null) {
        break missingId;
      }

      id = R.id.system_camera_search;
      LinearLayout systemCameraSearch = ViewBindings.findChildViewById(rootView, id);
      if (systemCameraSearch == null) {
        break missingId;
      }

      id = R.id.system_camera_search_navi;
      LinearLayout systemCameraSearchNavi = ViewBindings.findChildViewById(rootView, id);
      if (systemCameraSearchNavi == null) {
        break missingId;
      }

      id = R.id.system_camera_tips;
      TextView systemCameraTips = ViewBindings.findChildViewById(rootView, id);
      if (systemCameraTips == null) {
        break missingId;
      }

      // Reaching this return means all twelve lookups succeeded; the root cast to ConstraintLayout
      // is the last thing that can fail.
      return new ActivityFaceSearchNaviBinding((ConstraintLayout) rootView, back,
          binocularCameraAddFace, binocularCameraSearch, binocularCameraSearchNavi,
          binocularCameraTips, copyFaceImages, editFaceImage, switchCamera, systemCameraAddFace,
          systemCameraSearch, systemCameraSearchNavi, systemCameraTips);
    }
    // id was set by the failing lookup just before the break, so the name matches the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
