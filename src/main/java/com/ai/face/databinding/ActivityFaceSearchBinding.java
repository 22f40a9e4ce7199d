/*
 * Binds the activity_face_search layout: a ConstraintLayout root holding a FaceCoverView, a
 * FragmentContainerView, a FaceSearchGraphicOverlay, an ImageView and three TextViews. inflate
 * creates the view tree from the layout resource and passes it to bind. bind resolves the seven
 * children by id in a fixed order and only then builds the object, so every public field is
 * non-null. If any child is absent, bind stops at the first one and throws a NullPointerException
 * carrying that view's resource name.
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
import com.ai.face.search.FaceSearchGraphicOverlay;

public final class ActivityFaceSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FaceCoverView faceCover;

  @NonNull
  public final FragmentContainerView fragmentCamerax;

  @NonNull
  public final FaceSearchGraphicOverlay graphicOverlay;

  @NonNull
  public final ImageView searchResult;

  @NonNull
  public final TextView searchTips;

  @NonNull
  public final TextView secondSearchTips;

  @NonNull
  public final TextView tips;

  /**
   * Private; the only path to an instance is bind, which has already found every argument.
   */
  private ActivityFaceSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull FaceCoverView faceCover, @NonNull FragmentContainerView fragmentCamerax,
      @NonNull FaceSearchGraphicOverlay graphicOverlay, @NonNull ImageView searchResult,
      @NonNull TextView searchTips, @NonNull TextView secondSearchTips, @NonNull TextView tips) {
    this.rootView = rootView;
    this.faceCover = faceCover;
    this.fragmentCamerax = fragmentCamerax;
    this.graphicOverlay = graphicOverlay;
    this.searchResult = searchResult;
    this.searchTips = searchTips;
    this.secondSearchTips = secondSearchTips;
    this.tips = tips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only to generate matching layout params; attaching is done
    // below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_face_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceSearchBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Lookups run face_cover, fragment_camerax, graphicOverlay, search_result, searchTips,
    // secondSearchTips, tips; with graphicOverlay and tips both absent, the error names
    // graphicOverlay.
    missingId: {
      id = R.id.face_cover;
      FaceCoverView faceCover = ViewBindings.findChildViewById(rootView, id);
      if (faceCover == null) {
        break missingId;
      }

      id = R.id.fragment_camerax;
      FragmentContainerView fragmentCamerax = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCamerax == null) {
        break missingId;
      }

      id = R.id.graphicOverlay;
      // The found view is assigned straight to FaceSearchGraphicOverlay, so the layout element
      // with this id has to be that class or a subclass, or a ClassCastException follows.
      FaceSearchGraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.search_result;
      ImageView searchResult = ViewBindings.findChildViewById(rootView, id);
      if (searchResult == null) {
        break missingId;
      }

      id = R.id.searchTips;
      TextView searchTips = ViewBindings.findChildViewById(rootView, id);
      if (searchTips == null) {
        break missingId;
      }

      id = R.id.secondSearchTips;
      TextView secondSearchTips = ViewBindings.findChildViewById(rootView, id);
      if (secondSearchTips == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      return new ActivityFaceSearchBinding((ConstraintLayout) rootView, faceCover,
          fragmentCamerax, graphicOverlay, searchResult, searchTips, secondSearchTips, tips);
    }
    // Only reached through a break, where id still holds the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
