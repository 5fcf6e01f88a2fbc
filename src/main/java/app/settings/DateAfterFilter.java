/*
 * Predicate for filtering map entries by their Date value, keeping entries dated strictly before
 * the date given at construction.
 */
package app.settings;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.function.Predicate;

import privero.app.MainActivity;

public final class DateAfterFilter implements Predicate {
   public final int mode;
   public final Date date;

   public DateAfterFilter(Date date, int mode) {
      this.mode = mode;
      this.date = date;
   }

   @Override
   public final boolean test(Object item) {

      Date date = this.date;

      switch (mode){
      case 0:
         File appDir = MainActivity.appDir;
         // Each item must be a Map.Entry whose value is a Date; an entry equal to the stored date
         // is rejected because after() is strict.
         return date.after((Date)((Map.Entry)item).getValue());

      default:
         appDir = MainActivity.appDir;
         return date.after((Date)((Map.Entry)item).getValue());

      }
   }
}
