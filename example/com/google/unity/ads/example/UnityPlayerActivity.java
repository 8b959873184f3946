/*
 * Acts as the activity handed to the plug-in. getLayoutInflater wraps the real inflater so that
 * each two-argument inflate records the view it returns against the layout's resource entry name.
 * layoutOf reads that record back, searching children depth-first when the view itself has no
 * entry.
 */
package com.google.unity.ads.example;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Plays the activity that Unity hands to the plug-in. Its inflater notes which layout each view
 * came from, so that what is on screen can be named.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * Weak keys let views that have left the screen be collected without being removed here.
     */
    private final Map<View, String> layoutNames = new WeakHashMap<>();

    @Override
    public LayoutInflater getLayoutInflater() {
        LayoutInflater inflater = super.getLayoutInflater();
        // With a non-null root, inflate returns the root, so the name is recorded on the container
        // it was inflated into.
        return new LayoutInflater(inflater, this) {
            @Override
            public LayoutInflater cloneInContext(Context context) {
                // Clones delegate to the unwrapped inflater, so anything they inflate is not
                // recorded.
                return inflater.cloneInContext(context);
            }

            @Override
            public View inflate(int resource, ViewGroup root) {
                View view = inflater.inflate(resource, root);
                layoutNames.put(view, getResources().getResourceEntryName(resource));
                return view;
            }
        };
    }

    /**
     * The name of the layout that this view, or the first view inside it, was inflated from.
     */
    public String layoutOf(View view) {
        // The first named descendant in child order wins; null means nothing in the subtree came
        // through the recording inflater.
        if (layoutNames.containsKey(view)) return layoutNames.get(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String name = layoutOf(group.getChildAt(i));
                if (name != null) return name;
            }
        }
        return null;
    }
}
