// Stand-in for the unserved MaterialCab library: a contextual action bar, a Toolbar put in place of
// a ViewStub of the activity, with a title, a menu, a colour and a close icon.
package com.afollestad.materialcab;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

/**
 * The setters are called before start, except setTitle, which may also change a started bar. start
 * replaces the ViewStub with the attacher id by a new Toolbar that keeps the id, so a later
 * MaterialCab on the same id reuses that Toolbar. The close icon finishes the bar; menu item clicks
 * go to the callback.
 */
public class MaterialCab {

    public interface Callback {
        /**
         * Called by start with the inflated menu; the bar is shown only when this returns true.
         */
        boolean onCabCreated(MaterialCab cab, Menu menu);

        boolean onCabItemClicked(MenuItem item);

        /**
         * Called by finish after the bar is hidden.
         */
        boolean onCabFinished(MaterialCab cab);
    }

    private final AppCompatActivity activity;
    private final int attacherId;
    private Toolbar toolbar;
    private Callback callback;
    private boolean active;
    private int themeRes;
    private int contentInsetStartRes;
    private int backgroundColor;
    private boolean backgroundColorSet;
    private int closeDrawableRes;
    private int menuRes;
    private CharSequence title;

    public MaterialCab(AppCompatActivity activity, int attacherId) {
        this.activity = activity;
        this.attacherId = attacherId;
    }

    /**
     * The theme of a newly made bar and of its overflow popup.
     */
    public MaterialCab setTheme(int themeRes) {
        this.themeRes = themeRes;
        return this;
    }

    public MaterialCab setContentInsetStartRes(int dimenRes) {
        this.contentInsetStartRes = dimenRes;
        return this;
    }

    public MaterialCab setBackgroundColor(int color) {
        this.backgroundColor = color;
        this.backgroundColorSet = true;
        return this;
    }

    public MaterialCab setCloseDrawableRes(int drawableRes) {
        this.closeDrawableRes = drawableRes;
        return this;
    }

    public MaterialCab setMenu(int menuRes) {
        this.menuRes = menuRes;
        return this;
    }

    public MaterialCab setTitle(CharSequence title) {
        this.title = title;
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
        return this;
    }

    public MaterialCab start(Callback callback) {
        this.callback = callback;
        attach();
        toolbar.getMenu().clear();
        if (menuRes != 0) {
            toolbar.inflateMenu(menuRes);
        }
        active = callback == null || callback.onCabCreated(this, toolbar.getMenu());
        toolbar.setVisibility(active ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Hides the bar and tells the callback; does nothing when the bar is not shown.
     */
    public void finish() {
        if (!active) {
            return;
        }
        active = false;
        toolbar.setVisibility(View.GONE);
        if (callback != null) {
            callback.onCabFinished(this);
        }
    }

    private void attach() {
        if (toolbar == null) {
            View attacher = activity.findViewById(attacherId);
            if (attacher instanceof ViewStub) {
                ViewStub stub = (ViewStub) attacher;
                toolbar = new Toolbar(themeRes != 0 ? new ContextThemeWrapper(activity, themeRes) : activity);
                toolbar.setId(attacherId);
                ViewGroup parent = (ViewGroup) stub.getParent();
                int index = parent.indexOfChild(stub);
                ViewGroup.LayoutParams params = stub.getLayoutParams();
                parent.removeViewInLayout(stub);
                parent.addView(toolbar, index, params);
            } else {
                toolbar = (Toolbar) attacher;
            }
        }
        if (themeRes != 0) {
            toolbar.setPopupTheme(themeRes);
        }
        if (contentInsetStartRes != 0) {
            toolbar.setContentInsetsRelative(activity.getResources().getDimensionPixelSize(contentInsetStartRes),
                    toolbar.getContentInsetEnd());
        }
        if (backgroundColorSet) {
            toolbar.setBackgroundColor(backgroundColor);
        }
        if (closeDrawableRes != 0) {
            toolbar.setNavigationIcon(closeDrawableRes);
        }
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return callback != null && callback.onCabItemClicked(item);
            }
        });
    }
}
