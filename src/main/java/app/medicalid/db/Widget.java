/*
 * SquiDB model for the Widget table, with a widget id, an update time and a label besides the
 * rowid. The static Property fields define the four columns, allColumns lists them for tableInfo,
 * and defaultValues is empty so no column gets a model-side default. No constructor is declared,
 * so Java supplies the no-argument one.
 */
package app.medicalid.db;

import android.os.Parcelable;

import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class Widget extends com.yahoo.squidb.android.AndroidTableModel {
  /**
   * Created empty and filled by the later static block, once rowId and the other three Property
   * fields exist; static initializers run top to bottom, so that block must stay below the fields.
   */
  public static final Property<?>[] allColumns = new Property[4];
  public static final Table tableInfo = new Table(Widget.class, allColumns, "Widget", null);
  public static final TableModelName schema = new TableModelName(Widget.class, tableInfo.getName());

  public static final Property.LongProperty rowId = new Property.LongProperty(schema, "rowid");

  static {
    tableInfo.setRowIdProperty(rowId);
  }

  public static final Property.IntegerProperty widgetId = new Property.IntegerProperty(schema, "widgetId");
  public static final Property.LongProperty updatedAt = new Property.LongProperty(schema, "updatedAt");
  public static final Property.StringProperty label = new Property.StringProperty(schema, "label");

  static {
    allColumns[0] = rowId;
    allColumns[1] = widgetId;
    allColumns[2] = updatedAt;
    allColumns[3] = label;
  }

  /**
   * Empty, so a new Widget gets no default value for any column.
   */
  public static final ValuesStorage defaultValues = new com.yahoo.squidb.android.ContentValuesStorage();

  public static final Parcelable.Creator<Widget> CREATOR =
      new com.yahoo.squidb.android.ModelCreator<>(Widget.class);

  @Override
  public Property.LongProperty getRowIdProperty() {
    return rowId;
  }

  @Override
  public ValuesStorage getDefaultValues() {
    return defaultValues;
  }

  @Override
  public long getRowId() {
    return super.getRowId();
  }

  @Override
  public com.yahoo.squidb.data.AbstractModel clone() {
    return (Widget) super.clone();
  }

  /**
   * Returns the base type TableModel, so a caller that needs a Widget must cast.
   */
  @Override
  public TableModel setRowId(long value) {
    super.setRowId(value);
    return this;
  }
}
