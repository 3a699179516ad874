/*
 * Implements k_2 for a ViewPager. a takes the value that m.O returns for the pager view. For each
 * child it lowers each of the four sides to the smallest value among the children's m.f results,
 * then returns paramv.h built from those four sides.
 */
package b.z.a;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import b.j.m.k_2;
import b.j.m.m;
import b.j.m.v;

public class b_2
  implements k_2
{
  /**
   * Scratch rectangle shared by every call to a; it is fully reset from paramv before the loop, so
   * no values carry over between calls.
   */
  public final Rect a;
  public final ViewPager b_4;
  
  public b_2(ViewPager paramViewPager)
  {
    b_4 = paramViewPager;
    a = new Rect();
  }
  
  // Passes the insets to every child and keeps the smallest value of each side
  @Override
  public v a(View paramView, v paramv)
  {
    paramv = m.O(paramView, paramv);
    // When g() holds, the value is returned as it is and no child is visited.
    if (paramv.g()) {
      return paramv;
    }
    Rect localRect = a;
    localRect.left = paramv.b();
    localRect.top = paramv.d();
    localRect.right = paramv.c();
    localRect.bottom = paramv.a();
    ViewPager localViewPager = b_4;
    int childCount = localViewPager.getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      v childInsets = m.f(localViewPager.getChildAt(i), paramv);
      // For example, a starting left of 24 with children giving 24 and 0 ends at 0.
      localRect.left = Math.min(childInsets.b(), localRect.left);
      localRect.top = Math.min(childInsets.d(), localRect.top);
      localRect.right = Math.min(childInsets.c(), localRect.right);
      localRect.bottom = Math.min(childInsets.a(), localRect.bottom);
    }
    return paramv.h(localRect.left, localRect.top, localRect.right, localRect.bottom);
  }
}
