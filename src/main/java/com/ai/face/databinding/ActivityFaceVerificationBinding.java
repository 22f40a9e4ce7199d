/*
 * Binds the activity_face_verification layout, a ConstraintLayout root with two ImageViews, a
 * FaceCoverView, a FaceTipsOverlay, a FragmentContainerView and three TextViews. inflate builds
 * the tree and passes it to bind, which finds each child by id and builds the object only once all
 * eight are found. If a child is missing, bind throws a NullPointerException with that view's
 * resource name. The layout root is held twice: privately for getRoot and in the public rootView
 * field.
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
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.face.R;
import com.ai.face.base.view.FaceCoverView;
import com.ai.face.faceVerify.graphic.FaceTipsOverlay;

public final class ActivityFaceVerificationBinding implements ViewBinding {
  /**
   * Named root because the public field rootView is taken; getRoot returns this reference.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView baseFace;

  @NonNull
  public final FaceCoverView faceCover;

  @NonNull
  public final FaceTipsOverlay faceTips;

  @NonNull
  public final FragmentContainerView fragmentCamerax;

  /**
   * Refers to the same ConstraintLayout object as root, since bind passes the cast root view for
   * both arguments.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView secondTipsView;

  @NonNull
  public final TextView silentScore;

  @NonNull
  public final TextView tipsView;

  private ActivityFaceVerificationBinding(@NonNull ConstraintLayout root, @NonNull ImageView back,
      @NonNull ImageView baseFace, @NonNull FaceCoverView faceCover,
      @NonNull FaceTipsOverlay faceTips, @NonNull FragmentContainerView fragmentCamerax,
      @NonNull ConstraintLayout rootView, @NonNull TextView secondTipsView,
      @NonNull TextView silentScore, @NonNull TextView tipsView) {
    this.root = root;
    this.back = back;
    this.baseFace = baseFace;
    this.faceCover = faceCover;
    this.faceTips = faceTips;
    this.fragmentCamerax = fragmentCamerax;
    this.rootView = rootView;
    this.secondTipsView = secondTipsView;
    this.silentScore = silentScore;
    this.tipsView = tipsView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityFaceVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other inflate paths, attaching is done by hand below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_face_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceVerificationBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Lookup order is back, base_face, face_cover, faceTips, fragment_camerax, then the three text
    // views; the first absent one in that order is the one reported.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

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

      id = R.id.faceTips;
      FaceTipsOverlay faceTips = ViewBindings.findChildViewById(rootView, id);
      if (faceTips == null) {
        break missingId;
      }

      id = R.id.fragment_camerax;
      FragmentContainerView fragmentCamerax = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCamerax == null) {
        break missingId;
      }

      // The root needs no lookup and is cast here, before the three remaining text-view lookups,
      // so a root of the wrong type throws ClassCastException even when later children are
      // missing.
      ConstraintLayout rootView1 = (ConstraintLayout) rootView;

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

      // The root is cast again for the first argument; it and rootView1 are one object, so root
      // and rootView end up equal.
      return new ActivityFaceVerificationBinding((ConstraintLayout) rootView, back, baseFace,
          faceCover, faceTips, fragmentCamerax, rootView1, secondTipsView, silentScore, tipsView);
    }
    // Reached only via break, where id holds the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
