package other.extras.toolbar;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable.IconState;

/**
 * Puts a MaterialMenuDrawable as the navigation icon of the Toolbar that getToolbarViewId names.
 * The activity's content view must already be set.
 */
public abstract class MaterialMenuIconToolbar {

    private final MaterialMenuDrawable drawable;

    public MaterialMenuIconToolbar(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity, color, stroke);
        // getToolbarViewId runs inside this constructor, before subclass fields are set. It must
        // not depend on them.
        Toolbar toolbar = (Toolbar) activity.findViewById(getToolbarViewId());
        // Throws NullPointerException when the content view has no view with that id.
        toolbar.setNavigationIcon(drawable);
    }

    public abstract int getToolbarViewId();

    public void setNeverDrawTouch(boolean neverDrawTouch) {
        drawable.setNeverDrawTouch(neverDrawTouch);
    }

    public IconState getState() {
        return drawable.getIconState();
    }

    /**
     * The drawable redraws itself on each change.
     */
    public void setState(IconState state) {
        drawable.setIconState(state);
    }
}
