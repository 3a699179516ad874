/*
 * Routes a PreferenceActivity's content views, menu inflater, menu invalidation, title changes and
 * lifecycle steps through a single c_2 object made by c_2.a(this, null). Each override forwards to
 * one method of that object. getDelegate creates the object on its first call and returns the same
 * one afterwards.
 */
package app.medicalid.activities.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.c_2;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    private c_2 delegate;

    final c_2 getDelegate() {
        // Created lazily, so any override, even one called before onCreate, gets the same
        // instance.
        if (delegate == null) {
            delegate = c_2.a(this, null);
        }
        return delegate;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().b();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().g();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        getDelegate().a(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both delegate calls run before super.onCreate, in this order: i() first, then
        // a(savedInstanceState).
        getDelegate().i();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Unlike onCreate, super runs first here and the delegate's h() after it.
        super.onDestroy();
        getDelegate().h();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().c();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().f();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().e();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    @Override
    public void setContentView(int resId) {
        getDelegate().b(resId);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }
}
