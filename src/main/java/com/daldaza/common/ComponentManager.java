/*
 * Keeps components in an ArrayList and passes each lifecycle call to them in attach order. add is
 * package-private, so ActivityBase.attach is the way in, and a component attached twice receives
 * every call twice.
 */
package com.daldaza.common;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The components attached to an activity, in the order they were attached.
 */
public class ComponentManager {
    private final List<Component> components = new ArrayList<Component>();

    void add(Component component) {
        components.add(component);
    }

    /**
     * Returns a new list of each component that is an instance of type or of a subclass, in attach
     * order, and an empty list when none match.
     */
    public List<Component> findComponent(Class<? extends Component> type) {
        List<Component> found = new ArrayList<Component>();
        for (Component component : components) {
            if (type.isInstance(component)) {
                found.add(component);
            }
        }
        return found;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (Component component : components) {
            component.onCreate(activity, savedInstanceState);
        }
    }

    public void onResume(Activity activity) {
        for (Component component : components) {
            component.onResume(activity);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        for (Component component : components) {
            component.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
