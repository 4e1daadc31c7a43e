/*
 * Connects TagsActivity to its inflated layout. The constructor looks up each view by id in
 * source, stores it in the activity's fields, and gives the back and search icons debounced click
 * listeners that call onClickBack and onClickSearch. Those two views are also kept here so that
 * unbind can remove their listeners. unbind clears every bound field and can run only once.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.widget.CollapseFlowLayout;

public class TagsActivity_ViewBinding implements Unbinder {
    private TagsActivity target;

    private View backIconView;
    private View searchViewView;

    @UiThread
    public TagsActivity_ViewBinding(final TagsActivity target, View source) {
        this.target = target;

        View view;
        // ButterKnife's findRequiredView throws an exception naming this field and method if the
        // layout has no view with this id.
        view = Utils.findRequiredView(source, R.id.back_icon, "field 'backIcon' and method 'onClickBack'");
        target.backIcon = Utils.castView(view, R.id.back_icon, "field 'backIcon'", ImageView.class);
        backIconView = view;
        // The debouncing listener ignores further clicks until the current one has been handled,
        // so a quick double tap calls onClickBack once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBack();
            }
        });
        target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.searchView, "field 'searchView' and method 'onClickSearch'");
        target.searchView = Utils.castView(view, R.id.searchView, "field 'searchView'", ImageView.class);
        searchViewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSearch();
            }
        });
        target.collapseFlowLayout = Utils.findRequiredViewAsType(source, R.id.collapseFlowLayout, "field 'collapseFlowLayout'", CollapseFlowLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TagsActivity _target = target;
        if (_target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before anything else, so a second unbind fails at the check above
        // instead of running again.
        target = null;

        _target.backIcon = null;
        _target.titleText = null;
        _target.searchView = null;
        _target.collapseFlowLayout = null;
        _target.recyclerView = null;

        // The listeners are removed so the views no longer refer back to the activity after
        // unbinding.
        backIconView.setOnClickListener(null);
        backIconView = null;
        searchViewView.setOnClickListener(null);
        searchViewView = null;
    }
}
