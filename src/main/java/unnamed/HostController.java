package unnamed;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;

/**
 * The activity that hosts the engine: SystemChrome applies to it, and its content holds the
 * platform views by id. controller is the CompositionViewController.
 */
public final class HostController {
    public final Activity activity;
    public Object controller;
    public final SparseArray<View> views = new SparseArray<>();
    /** The views a controller marked active (the ones the current frame uses). */
    public final HashSet<Integer> activeViews = new HashSet<>();

    public HostController(Activity activity) {
        this.activity = activity;
    }

    public int physical(double logical) {
        return (int) Math.round(logical * activity.getResources().getDisplayMetrics().density);
    }

    public double logical(int physical) {
        return physical / activity.getResources().getDisplayMetrics().density;
    }

    /** Makes the view with the type's factory and adds it to the activity's content. */
    public View addView(ViewCreationRequest request, ViewFactory factory) {
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + request.viewType);
        }
        if (views.get(request.viewId) != null) {
            throw new IllegalStateException("Trying to create an already created platform view, view id: " + request.viewId);
        }
        View view = factory.create(activity, request.viewId, request.params);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(physical(request.width), physical(request.height));
        params.topMargin = physical(request.top);
        params.leftMargin = physical(request.left);
        view.setLayoutDirection(request.direction);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
        views.put(request.viewId, view);
        return view;
    }

    /** The view of that id; an unknown id fails. */
    public View view(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            throw new IllegalStateException("Unknown platform view id: " + viewId);
        }
        return view;
    }
}
