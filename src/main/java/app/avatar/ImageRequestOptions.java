package app.avatar;

import android.graphics.drawable.Drawable;

import d.b.a.r.a_2;

/**
 * Each override re-declares a chained option call and casts the result to ImageRequestOptions.
 * Every cast throws ClassCastException unless the superclass call returns an instance of this
 * class.
 */
public final class ImageRequestOptions extends d.b.a.r.e_2 implements Cloneable {

    @Override
    public a_2 A(d.b.a.n.s m) {
        // Calls B(m, true) instead of super.A(m).
        return (ImageRequestOptions) B(m, true);
    }

    @Override
    public a_2 E(boolean b) {
        return (ImageRequestOptions) super.E(b);
    }

    @Override
    public a_2 b(a_2 other) {
        return (ImageRequestOptions) super.b(other);
    }

    @Override
    public a_2 c() {
        return (ImageRequestOptions) super.c();
    }

    @Override
    public Object clone() {
        // clone delegates to f_4 rather than Object.clone, so the copy is whatever the
        // superclass's f_4 returns.
        return (ImageRequestOptions) super.f_4();
    }

    @Override
    public a_2 d() {
        return (ImageRequestOptions) super.d();
    }

    @Override
    public a_2 e() {
        return (ImageRequestOptions) super.e();
    }

    @Override
    public a_2 f_4() {
        return (ImageRequestOptions) super.f_4();
    }

    @Override
    public a_2 g(Class aClass) {
        return (ImageRequestOptions) super.g(aClass);
    }

    @Override
    public a_2 h(d.b.a.n.u.k_2 diskCacheStrategy) {
        return (ImageRequestOptions) super.h(diskCacheStrategy);
    }

    @Override
    public a_2 i(d.b.a.n.w.c.m m) {
        return (ImageRequestOptions) super.i(m);
    }

    @Override
    public a_2 j(int i) {
        return (ImageRequestOptions) super.j(i);
    }

    @Override
    public a_2 k(Drawable drawable) {
        return (ImageRequestOptions) super.k(drawable);
    }

    @Override
    public a_2 n() {
        // Sets the inherited field u and returns this without calling super.n().
        u = true;
        return this;
    }

    @Override
    public a_2 o() {
        return (ImageRequestOptions) super.o();
    }

    @Override
    public a_2 p() {
        return (ImageRequestOptions) super.p();
    }

    @Override
    public a_2 q() {
        return (ImageRequestOptions) super.q();
    }

    @Override
    public a_2 s(int i, int i1) {
        return (ImageRequestOptions) super.s(i, i1);
    }

    @Override
    public a_2 t(int i) {
        return (ImageRequestOptions) super.t(i);
    }

    @Override
    public a_2 u(Drawable drawable) {
        return (ImageRequestOptions) super.u(drawable);
    }

    @Override
    public a_2 v(d.b.a.f_2 priority) {
        return (ImageRequestOptions) super.v(priority);
    }

    @Override
    public a_2 x(d.b.a.n.n option, Object value) {
        return (ImageRequestOptions) super.x(option, value);
    }

    @Override
    public a_2 y(d.b.a.n.m key) {
        return (ImageRequestOptions) super.y(key);
    }

    @Override
    public a_2 z(boolean b) {
        return (ImageRequestOptions) super.z(b);
    }

    /**
     * Same as b(options), but declared to return ImageRequestOptions so callers need no cast.
     */
    public ImageRequestOptions apply(a_2<?> options) {
        return (ImageRequestOptions) super.b(options);
    }
}
