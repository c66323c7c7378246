/*
 * Wraps findViewById with an inferred generic return type, so callers need no cast.
 */
package app.util;

import android.view.View;

public class ViewUtils {

    public static <T extends View> T findView(View v,int id){
      return   v.findViewById(id);
    }
}
