/*
 * Holds typed references to the views of the activity_face_ai_settings layout: a ConstraintLayout
 * root plus one ImageView, five LinearLayouts and two TextViews. The inflate overloads build the
 * view tree from the layout resource and pass it to bind. bind looks up every required child by id
 * in a fixed order and only then calls the private constructor, so an instance always has all
 * eight child references set. A missing child stops binding with a NullPointerException naming its
 * resource id, so no field is ever left null.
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

public final class ActivityFaceAiSettingsBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout binocularBrightSetting;

  @NonNull
  public final LinearLayout binocularCameraSearchNavi;

  @NonNull
  public final TextView binocularCameraTips;

  @NonNull
  public final LinearLayout switchCamera;

  @NonNull
  public final LinearLayout switchCameraDegree;

  @NonNull
  public final LinearLayout systemCameraSearchNavi;

  @NonNull
  public final TextView systemCameraTips;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded.
   */
  private ActivityFaceAiSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull LinearLayout binocularBrightSetting,
      @NonNull LinearLayout binocularCameraSearchNavi, @NonNull TextView binocularCameraTips,
      @NonNull LinearLayout switchCamera, @NonNull LinearLayout switchCameraDegree,
      @NonNull LinearLayout systemCameraSearchNavi, @NonNull TextView systemCameraTips) {
    this.rootView = rootView;
    this.back = back;
    this.binocularBrightSetting = binocularBrightSetting;
    this.binocularCameraSearchNavi = binocularCameraSearchNavi;
    this.binocularCameraTips = binocularCameraTips;
    this.switchCamera = switchCamera;
    this.switchCameraDegree = switchCameraDegree;
    this.systemCameraSearchNavi = systemCameraSearchNavi;
    this.systemCameraTips = systemCameraTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no container layout params and the
   * caller places getRoot() itself.
   */
  @NonNull
  public static ActivityFaceAiSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceAiSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and attaching below still lets the inflater derive layout params from a
    // non-null parent, while the binding does the attaching.
    View root = inflater.inflate(R.layout.activity_face_ai_settings, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since the root is added to it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceAiSettingsBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Each lookup sets id before searching, so a break leaves id on the view not found; if back
    // exists but binocular_bright_setting does not, id stays R.id.binocular_bright_setting.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.binocular_bright_setting;
      LinearLayout binocularBrightSetting = ViewBindings.findChildViewById(rootView, id);
      if (binocularBrightSetting == null) {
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

      id = R.id.switch_camera;
      LinearLayout switchCamera = ViewBindings.findChildViewById(rootView, id);
      if (switchCamera == null) {
        break missingId;
      }

      id = R.id.switch_camera_degree;
      LinearLayout switchCameraDegree = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraDegree == null) {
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

      // The root is cast to ConstraintLayout only after all eight children are found; a root of
      // another type throws ClassCastException here.
      return new ActivityFaceAiSettingsBinding((ConstraintLayout) rootView, back,
          binocularBrightSetting, binocularCameraSearchNavi, binocularCameraTips, switchCamera,
          switchCameraDegree, systemCameraSearchNavi, systemCameraTips);
    }
    // Turns the numeric id into its resource name, in package:type/entry form, so the message
    // identifies the absent view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
