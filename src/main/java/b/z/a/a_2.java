/*
 * Abstract base holding a DataSetObservable, which h and m use to register and unregister
 * observers. Subclasses must supply a, c, f and g, while the other methods default to doing
 * nothing or to returning -1, 1.0 or null.
 */
package b.z.a;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class a_2
{
  /**
   * Each observer added through h stays registered until it is removed through m.
   */
  public final DataSetObservable a_6 = new DataSetObservable();
  
  public abstract void a(ViewGroup paramViewGroup, int paramInt, Object paramObject);
  
  public void b(ViewGroup paramViewGroup) {}
  
  public abstract int c();
  
  public int d(Object paramObject)
  {
    return -1;
  }
  
  public float e(int paramInt)
  {
    return 1.0F;
  }
  
  public abstract Object f(ViewGroup paramViewGroup, int paramInt);
  
  public abstract boolean g(View paramView, Object paramObject);
  
  public void h(DataSetObserver paramDataSetObserver)
  {
    a_6.registerObserver(paramDataSetObserver);
  }
  
  public void i(Parcelable paramParcelable, ClassLoader paramClassLoader) {}
  
  public Parcelable j()
  {
    return null;
  }
  
  public void k(ViewGroup paramViewGroup, int paramInt, Object paramObject) {}
  
  public void l(ViewGroup paramViewGroup) {}
  
  public void m(DataSetObserver paramDataSetObserver)
  {
    a_6.unregisterObserver(paramDataSetObserver);
  }
}
