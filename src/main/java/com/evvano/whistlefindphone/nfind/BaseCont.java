/*
 * Template for the app's screens: each subclass names its layout, toolbar and title and fills
 * three hooks. onCreate builds the binding by reflection from the subclass's own type argument
 * before any hook or getToolbar runs, so all of them may use binding. Menu selections are routed
 * through onMenuItemClick, which subclasses override instead of onOptionsItemSelected.
 */
package com.evvano.whistlefindphone.nfind;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.ParameterizedType;

/**
 * Base of the app's screens. onCreate sets the layout, binds it to B, sets the toolbar as the
 * action bar with the title, then calls onInitState, onInit and bindListeners in that order.
 *
 * @param <B> the binding class of the layout; it is built with its constructor that takes the
 *            layout's root view.
 */
public abstract class BaseCont<B> extends AppCompatActivity {

    public B binding;

    public abstract Toolbar getToolbar();

    public abstract int getLayoutId();

    public abstract String getTitleText();

    public abstract void onInitState();

    public abstract void onInit(Bundle savedInstanceState);

    public abstract void bindListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The content frame's first child is the root of the inflated layout, and that root is
        // what the binding constructor searches.
        binding = bind(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        setSupportActionBar(getToolbar());
        // The action bar was set on the line above, so it is not null here.
        getSupportActionBar().setTitle(getTitleText());
        onInitState();
        onInit(savedInstanceState);
        bindListeners();
    }

    @SuppressWarnings("unchecked")
    private B bind(View root) {
        try {
            // Reads B from the generic superclass of the runtime class, so a screen must extend
            // BaseCont directly with a concrete binding class; otherwise the casts to
            // ParameterizedType or Class fail.
            Class<?> bindingClass = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            return (B) bindingClass.getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            // A missing View constructor, or one that throws, ends onCreate with this exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Toolbar menu items reach onMenuItemClick.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onMenuItemClick(item);
    }

    /**
     * The default hands the item back to the platform's own handling, which returns false for
     * items it does not know.
     */
    public boolean onMenuItemClick(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
