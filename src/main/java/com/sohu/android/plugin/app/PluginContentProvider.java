package com.sohu.android.plugin.app;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;

public abstract class PluginContentProvider extends ContentProvider {
    private String authority;
    private String[] authorities;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Only the first attach takes effect; once a context exists, later calls are ignored.
        if (getContext() == null) {
            if (info != null) {
                setPluginAuthorities(info.authority);
            }
            super.attachInfo(context, info);
        }
    }

    /**
     * True only for an exact, case-sensitive match with a declared authority. Before attach it is
     * always false.
     */
    protected final boolean matchesPluginOurAuthorities(String auth) {
        if (authority != null) {
            return authority.equals(auth);
        }
        if (authorities != null) {
            for (String candidate : authorities) {
                if (candidate.equals(auth)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null value leaves the previous authorities in place. For example, "a;b" is stored as ["a",
     * "b"].
     */
    protected final void setPluginAuthorities(String authorityField) {
        if (authorityField != null) {
            // several authorities are separated by ';'
            if (authorityField.indexOf(59) == -1) {
                authority = authorityField;
                authorities = null;
                return;
            }
            authority = null;
            authorities = authorityField.split(";");
        }
    }
}
