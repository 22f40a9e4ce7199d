/*
 * Binds the activity_face_search_mn layout, a ConstraintLayout root with a FragmentContainerView,
 * a FaceSearchGraphicOverlay and two TextViews. inflate turns the layout resource into views and
 * hands the root to bind, which resolves the four children by id in order. The object is built
 * only when all four are found. The first missing child ends binding with a NullPointerException
 * naming its resource id.
 */
package com.ai.face.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.face.R;
import com.ai.face.search.FaceSearchGraphicOverlay;

public final class ActivityFaceSearchMnBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView fragmentCamerax;

  @NonNull
  public final FaceSearchGraphicOverlay graphicOverlay;

  @NonNull
  public final TextView searchTips;

  @NonNull
  public final TextView tips;

  private ActivityFaceSearchMnBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView fragmentCamerax,
      @NonNull FaceSearchGraphicOverlay graphicOverlay, @NonNull TextView searchTips,
      @NonNull TextView tips) {
    this.rootView = rootView;
    this.fragmentCamerax = fragmentCamerax;
    this.graphicOverlay = graphicOverlay;
    this.searchTips = searchTips;
    this.tips = tips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceSearchMnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceSearchMnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the binding attaches the root itself below; a true attachToParent
    // requires a non-null parent for that addView call.
    View root = inflater.inflate(R.layout.activity_face_search_mn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceSearchMnBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Order is fragment_camerax, graphicOverlay, searchTips, tips; that order decides which id the
    // error reports when several are absent.
    missingId: {
      id = R.id.fragment_camerax;
      FragmentContainerView fragmentCamerax = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCamerax == null) {
        break missingId;
      }

      id = R.id.graphicOverlay;
      FaceSearchGraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.searchTips;
      TextView searchTips = ViewBindings.findChildViewById(rootView, id);
      if (searchTips == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      // All four children are known non-null here; only the root cast can still fail, with
      // ClassCastException if the root is not a ConstraintLayout.
      return new ActivityFaceSearchMnBinding((ConstraintLayout) rootView, fragmentCamerax,
          graphicOverlay, searchTips, tips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
