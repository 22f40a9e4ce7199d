/*
 * Binds verify_empty_layout, whose RelativeLayout root is also exposed as emptyView, together with
 * one required TextView. bind checks only that the TextView exists before building the instance.
 */
package com.ai.face.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.face.R;

public final class VerifyEmptyLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout emptyView;

  @NonNull
  public final TextView text;

  private VerifyEmptyLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout emptyView, @NonNull TextView text) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and does not attach the result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifyEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Does not let the inflater attach, so it returns the layout's root. attachToParent true then
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.verify_empty_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyEmptyLayoutBinding bind(@NonNull View rootView) {
    // The root view itself is the empty view.
    RelativeLayout emptyView = (RelativeLayout) rootView;

    int id = R.id.text;
    // text is the only lookup. If it is missing, the exception below names the text resource.
    TextView text = ViewBindings.findChildViewById(rootView, id);
    if (text == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // rootView and emptyView are the same object, so both fields point at a single view.
    return new VerifyEmptyLayoutBinding((RelativeLayout) rootView, emptyView, text);
  }
}
