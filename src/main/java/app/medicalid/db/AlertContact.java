package app.medicalid.db;

import android.os.Parcelable;

import d.j.a.b.h_2;
import d.j.a.b.k_2;
import d.j.a.b.l;
import d.j.a.e.p;
import d.j.a.e.v;
import d.j.a.e.w;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Models keep their columns in allColumns. Its length must equal the number of slots filled below,
 * seven here.
 */
public class AlertContact extends d.j.a.a.b_2 {
  public static final p<?>[] allColumns = new p[7];
  public static final v tableInfo = new v(AlertContact.class, allColumns, "AlertContact", null);
  public static final w schema = new w(AlertContact.class, tableInfo.h());

  public static final p.d_2 rowId = new p.d_2(schema, "rowid");

  static {
    // rowId is declared before the other columns and passed to tableInfo ahead of them.
    tableInfo.p(rowId);
  }

  public static final p.d_2 contactId = new p.d_2(schema, "contactId");
  public static final p.g_2 contactLookupKey = new p.g_2(schema, "contactLookupKey");
  public static final p.d_2 createdAt = new p.d_2(schema, "createdAt");
  public static final p.g_2 name = new p.g_2(schema, "name");
  public static
  final d.j.a.c.b_2<List<String>> numbers = new d.j.a.c.b_2<>(schema, "numbers", "DEFAULT NULL");
  public static final p.c_2 viewPosition =
      new p.c_2(schema, "viewPosition", "DEFAULT 2147483647");

  static {
    // This block comes after every column field because static initializers run in textual order.
    // Placed earlier, these slots would be filled with null.
    allColumns[0] = rowId;
    allColumns[1] = contactId;
    allColumns[2] = contactLookupKey;
    allColumns[3] = createdAt;
    allColumns[4] = name;
    allColumns[5] = numbers;
    allColumns[6] = viewPosition;
  }

  public static final l defaultValues;

  static {
    l defaults = new d.j.a.a.c_2();
    defaults.n(numbers.h());
    // The column's DEFAULT 2147483647 is Integer.MAX_VALUE, so this entry and the SQL default
    // agree.
    defaults.g(viewPosition.h(), Integer.MAX_VALUE);
    defaultValues = defaults;
  }

  public static final Parcelable.Creator<AlertContact> CREATOR =
      new d.j.a.a.d_2<>(AlertContact.class);

  public AlertContact(h_2<AlertContact> source) {
    l(source);
  }

  public AlertContact() {
    super();
  }

  public String getName() {
    return e(name);
  }

  @Override
  public p.d_2 w() {
    return rowId;
  }

  @Override
  public l g() {
    return defaultValues;
  }

  /**
   * Adds a number at most once. A null list starts a new one holding only this number. A number
   * already present leaves the stored list as it is.
   */
  public void addNumber(String number) {
    List<String> numbersList = getNumbers();
    if (numbersList == null) {
      setNumbers(d.e.b.b.b_2.a(new String[] {number}));
    } else if (!numbersList.contains(number)) {
      numbersList.add(number);
      setNumbers(numbersList);
    }
  }

  public List<String> getNumbers() {
    // The element type is passed explicitly because generic erasure drops String from List<String>
    // at runtime. Keep this descriptor identical to the one in setNumbers.
    return d.j.a.c.c_2.a(this, numbers,
        new d.j.a.c.d_2(new Type[] {String.class}, List.class));
  }

  public AlertContact setNumbers(List<String> value) {
    d.j.a.c.c_2.b(this, numbers, value,
            new d.j.a.c.d_2(new Type[] {String.class}, List.class));
    return this;
  }

  @Override
  public long s() {
    return super.s();
  }

  @Override
  public d.j.a.b.a_2 c_5() {
    return (AlertContact) super.c_5();
  }

  @Override
  public Object clone() {
    // clone goes through c_5, so both return the same result. The cast fails if that result is not
    // an AlertContact.
    return (AlertContact) super.c_5();
  }

  @Override
  public k_2 z(long value) {
    super.z(value);
    return this;
  }

  public AlertContact setRowId(long value) {
    super.z(value);
    return this;
  }
}
