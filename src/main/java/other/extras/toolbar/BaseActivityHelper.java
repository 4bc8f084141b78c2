package other.extras.toolbar;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.jalnotia.library.R;

import mivavo.lib.materialdesign.menu.MaterialMenuDrawable.IconState;

/**
 * Ties the side menu (the DrawerLayout drawer_layout) to the toolbar's menu icon: the icon shows
 * an arrow while the menu is open and three lines while it is closed.
 */
public class BaseActivityHelper {

    private DrawerLayout drawerLayout;
    private MaterialMenuIconToolbar materialMenu;

    public void init(View root, MaterialMenuIconToolbar materialMenu) {
        this.materialMenu = materialMenu;
        // root must hold a DrawerLayout with id drawer_layout; otherwise the next line throws
        // NullPointerException.
        drawerLayout = (DrawerLayout) root.findViewById(R.id.drawer_layout);
        // Keeps the icon right when the menu is opened or closed by a swipe.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // The field is read when the callback fires, so a later init's toolbar is used.
                BaseActivityHelper.this.materialMenu.setState(IconState.ARROW);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                BaseActivityHelper.this.materialMenu.setState(IconState.BURGER);
            }
        });
    }

    /**
     * ARROW while the menu is open, BURGER while it is closed.
     */
    public IconState getState() {
        // Valid only after init has run.
        return materialMenu.getState();
    }

    /**
     * Opens the menu when state is BURGER (closed), otherwise closes it.
     */
    public void changeStatus(IconState state) {
        // state should be the icon's current state, as getState returns it. The icon changes at
        // once, and the drawer listener sets the same value when the slide ends.
        if (state == IconState.BURGER) {
            // START follows layout direction, so the drawer is on the right in right-to-left
            // layouts.
            drawerLayout.openDrawer(GravityCompat.START);
            materialMenu.setState(IconState.ARROW);
        } else {
            drawerLayout.closeDrawer(GravityCompat.START);
            materialMenu.setState(IconState.BURGER);
        }
    }
}
