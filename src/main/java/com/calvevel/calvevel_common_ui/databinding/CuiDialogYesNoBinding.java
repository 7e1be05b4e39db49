/*
 * Wraps the yes/no dialog layout in a binding object: inflate loads the cui_dialog_yes_no layout,
 * optionally adds it to a parent, then hands the root to bind. bind looks up four child views by
 * id and keeps them, with the FrameLayout root, in final fields that are set once. If any view is
 * absent it throws a NullPointerException naming that field.
 */
package com.calvevel.calvevel_common_ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvevel.calvevel_common_ui.R;

public final class CuiDialogYesNoBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView dialogYesNoDescription;

  @NonNull
  public final Button dialogYesNoNegativeButton;

  @NonNull
  public final Button dialogYesNoPositiveButton;

  @NonNull
  public final TextView dialogYesNoTitle;

  public CuiDialogYesNoBinding(@NonNull FrameLayout rootView,
      @NonNull TextView dialogYesNoDescription, @NonNull Button dialogYesNoNegativeButton,
      @NonNull Button dialogYesNoPositiveButton, @NonNull TextView dialogYesNoTitle) {
    this.rootView = rootView;
    this.dialogYesNoDescription = dialogYesNoDescription;
    this.dialogYesNoNegativeButton = dialogYesNoNegativeButton;
    this.dialogYesNoPositiveButton = dialogYesNoPositiveButton;
    this.dialogYesNoTitle = dialogYesNoTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CuiDialogYesNoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root comes back detached and no parent layout params
    // are generated for it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CuiDialogYesNoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is requested; the parent is still
    // passed so layout params are generated from it, and the root is added by addView below.
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.cui_dialog_yes_no, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CuiDialogYesNoBinding bind(@NonNull View rootView) {
    String missingId;
    // Labelled block: each failed lookup records the field name and breaks out to the single throw
    // below. A full success returns from inside the block, so the throw runs only on a miss.
    missingId: {
      TextView dialogYesNoDescription = rootView.findViewById(R.id.dialog_yes_no_description);
      if (dialogYesNoDescription == null) {
        missingId = "dialogYesNoDescription";
        break missingId;
      }

      Button dialogYesNoNegativeButton = rootView.findViewById(R.id.dialog_yes_no_negative_button);
      if (dialogYesNoNegativeButton == null) {
        missingId = "dialogYesNoNegativeButton";
        break missingId;
      }

      Button dialogYesNoPositiveButton = rootView.findViewById(R.id.dialog_yes_no_positive_button);
      if (dialogYesNoPositiveButton == null) {
        missingId = "dialogYesNoPositiveButton";
        break missingId;
      }

      TextView dialogYesNoTitle = rootView.findViewById(R.id.dialog_yes_no_title);
      if (dialogYesNoTitle == null) {
        missingId = "dialogYesNoTitle";
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type raises
      // ClassCastException here.
      return new CuiDialogYesNoBinding((FrameLayout) rootView, dialogYesNoDescription,
          dialogYesNoNegativeButton, dialogYesNoPositiveButton, dialogYesNoTitle);
    }
    // For example, a layout without dialog_yes_no_title fails with "Missing required view with ID:
    // dialogYesNoTitle".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
