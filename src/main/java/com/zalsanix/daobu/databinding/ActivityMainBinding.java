/*
 * Turns the main screen layout into typed view references. Either inflate overload loads the
 * layout with no attachment, optionally adds the result to the given parent, and passes the root
 * to bind. bind looks up the menu button and the web view by id, and it throws if either one is
 * absent.
 */
package com.zalsanix.daobu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsanix.daobu.R;

public final class ActivityMainBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final Button btnMenu;
    public final WebView webview;

    private ActivityMainBinding(FrameLayout rootView, Button btnMenu, WebView webview) {
        this.rootView = rootView;
        this.btnMenu = btnMenu;
        this.webview = webview;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached and added by hand, so the returned root is always the
        // layout's own root. When attachToParent is true, parent must be non-null because addView
        // is called on it.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // id always holds the id being looked up. If the button is missing, id is still
        // R.id.btnMenu when control reaches the throw, so the message names the button.
        int id = R.id.btnMenu;
        Button btnMenu = ViewBindings.findChildViewById(rootView, id);
        if (btnMenu != null) {
            id = R.id.webview;
            WebView webview = ViewBindings.findChildViewById(rootView, id);
            if (webview != null) {
                // The root must be a FrameLayout, or this cast throws ClassCastException.
                return new ActivityMainBinding((FrameLayout) rootView, btnMenu, webview);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
