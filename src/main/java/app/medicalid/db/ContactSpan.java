package app.medicalid.db;

import android.os.Parcelable;

import d.j.a.b.h_2;
import d.j.a.b.k_2;
import d.j.a.b.l;
import d.j.a.e.p;
import d.j.a.e.v;
import d.j.a.e.w;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Eight columns. numbers holds ArrayList<ContactNumber> and has no DEFAULT clause, and
 * defaultValues has no entries, so no column here gets a default from this class.
 */
public class ContactSpan extends d.j.a.a.b_2 {
  public static final p<?>[] allColumns = new p[8];
  public static final v tableInfo = new v(ContactSpan.class, allColumns, "ContactSpan", null);
  public static final w schema = new w(ContactSpan.class, tableInfo.h());

  public static final p.d_2 rowId = new p.d_2(schema, "rowid");

  static {
    // rowId is declared before the other columns and passed to tableInfo ahead of them.
    tableInfo.p(rowId);
  }

  public static final p.d_2 contactId = new p.d_2(schema, "contactId");
  public static final p.g_2 contactLookupKey = new p.g_2(schema, "contactLookupKey");
  public static final p.g_2 name = new p.g_2(schema, "name");
  public static final d.j.a.c.b_2<ArrayList<ContactNumber>> numbers =
      new d.j.a.c.b_2<>(schema, "numbers");
  public static final p.d_2 profileId = new p.d_2(schema, "profileId");
  public static final p.c_2 spanStart = new p.c_2(schema, "spanStart");
  public static final p.c_2 spanEnd = new p.c_2(schema, "spanEnd");

  static {
    // This block follows all column fields. Static initializers run in textual order, so an
    // earlier block would store null in these slots.
    allColumns[0] = rowId;
    allColumns[1] = contactId;
    allColumns[2] = contactLookupKey;
    allColumns[3] = name;
    allColumns[4] = numbers;
    allColumns[5] = profileId;
    allColumns[6] = spanStart;
    allColumns[7] = spanEnd;
  }

  public static final l defaultValues = new d.j.a.a.c_2();

  public static final Parcelable.Creator<ContactSpan> CREATOR =
      new d.j.a.a.d_2<>(ContactSpan.class);

  public ContactSpan(h_2<ContactSpan> source) {
    l(source);
  }

  public ContactSpan() {
    super();
  }

  public ContactSpan setProfileId(Long value) {
    m(profileId, value);
    return this;
  }

  @Override
  public p.d_2 w() {
    return rowId;
  }

  @Override
  public l g() {
    return defaultValues;
  }

  public ArrayList<ContactNumber> getNumbers() {
    // The element type is passed because erasure hides ContactNumber at runtime. This descriptor
    // must stay identical to the one in setNumbers.
    return d.j.a.c.c_2.a(this, ContactSpan.numbers,
            new d.j.a.c.d_2(new Type[] {ContactNumber.class}, ArrayList.class));
  }

  public ContactSpan setNumbers(ArrayList<ContactNumber> value) {
    d.j.a.c.c_2.b(this, ContactSpan.numbers, value,
            new d.j.a.c.d_2(new Type[] {ContactNumber.class}, ArrayList.class));
    return this;
  }

  @Override
  public long s() {
    return super.s();
  }

  @Override
  public d.j.a.b.a_2 c_5() {
    return (ContactSpan) super.c_5();
  }

  @Override
  public Object clone() {
    // clone goes through c_5, so both return the same result. The cast fails if that result is not
    // a ContactSpan.
    return (ContactSpan) super.c_5();
  }

  @Override
  public k_2 z(long value) {
    super.z(value);
    return this;
  }
}
