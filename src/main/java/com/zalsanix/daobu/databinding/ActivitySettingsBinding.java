/*
 * Turns the settings layout into typed references to its two buttons, the URL field, the toolbar
 * and the version label. Each inflate overload inflates the layout unattached, adds it to the
 * parent only on request, and then calls bind. bind checks the five views in a fixed order and
 * throws on the first one it cannot find, so a binding is only built when every view is present.
 */
package com.zalsanix.daobu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsanix.daobu.R;

public final class ActivitySettingsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button btnCheckUpdate;
    public final Button btnSave;
    public final EditText etBaseUrl;
    public final Toolbar toolbar;
    public final TextView tvVersion;

    private ActivitySettingsBinding(LinearLayout rootView, Button btnCheckUpdate, Button btnSave, EditText etBaseUrl,
            Toolbar toolbar, TextView tvVersion) {
        this.rootView = rootView;
        this.btnCheckUpdate = btnCheckUpdate;
        this.btnSave = btnSave;
        this.etBaseUrl = etBaseUrl;
        this.toolbar = toolbar;
        this.tvVersion = tvVersion;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaching is done separately from inflation, so the root returned here is the layout
        // root and not the parent. parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySettingsBinding bind(View rootView) {
        // Each nested check reassigns id before its lookup. For example, if btnSave is missing, id
        // equals R.id.btnSave when control falls through to the throw, and etBaseUrl, toolbar and
        // tvVersion are never searched.
        int id = R.id.btnCheckUpdate;
        Button btnCheckUpdate = ViewBindings.findChildViewById(rootView, id);
        if (btnCheckUpdate != null) {
            id = R.id.btnSave;
            Button btnSave = ViewBindings.findChildViewById(rootView, id);
            if (btnSave != null) {
                id = R.id.etBaseUrl;
                EditText etBaseUrl = ViewBindings.findChildViewById(rootView, id);
                if (etBaseUrl != null) {
                    id = R.id.toolbar;
                    Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                    if (toolbar != null) {
                        id = R.id.tvVersion;
                        TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
                        if (tvVersion != null) {
                            // This cast requires the inflated root to be a LinearLayout.
                            return new ActivitySettingsBinding((LinearLayout) rootView, btnCheckUpdate, btnSave,
                                    etBaseUrl, toolbar, tvVersion);
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id of the first missing view into its full resource
        // name for the exception message. No partly filled binding is ever returned.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
