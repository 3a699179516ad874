package app.medicalid.db;

import android.os.Parcelable;

import d.j.a.b.k_2;
import d.j.a.b.l;
import d.j.a.e.p;
import d.j.a.e.v;
import d.j.a.e.w;

/**
 * Four columns with no DEFAULT clauses and an empty defaultValues. Only the implicit no-argument
 * constructor exists.
 */
public class Widget extends d.j.a.a.b_2 {
  public static final p<?>[] allColumns = new p[4];
  public static final v tableInfo = new v(Widget.class, allColumns, "Widget", null);
  public static final w schema = new w(Widget.class, tableInfo.h());

  public static final p.d_2 rowId = new p.d_2(schema, "rowid");

  static {
    // rowId is declared before the other columns and passed to tableInfo ahead of them.
    tableInfo.p(rowId);
  }

  public static final p.c_2 widgetId = new p.c_2(schema, "widgetId");
  public static final p.d_2 updatedAt = new p.d_2(schema, "updatedAt");
  public static final p.g_2 label = new p.g_2(schema, "label");

  static {
    allColumns[0] = rowId;
    allColumns[1] = widgetId;
    allColumns[2] = updatedAt;
    allColumns[3] = label;
  }

  public static final l defaultValues = new d.j.a.a.c_2();

  public static final Parcelable.Creator<Widget> CREATOR =
      new d.j.a.a.d_2<>(Widget.class);

  @Override
  public p.d_2 w() {
    return rowId;
  }

  @Override
  public l g() {
    return defaultValues;
  }

  @Override
  public long s() {
    return super.s();
  }

  @Override
  public d.j.a.b.a_2 c_5() {
    return (Widget) super.c_5();
  }

  @Override
  public Object clone() {
    // clone goes through c_5, so both return the same result. The cast fails if that result is not
    // a Widget.
    return (Widget) super.c_5();
  }

  @Override
  public k_2 z(long value) {
    super.z(value);
    return this;
  }
}
