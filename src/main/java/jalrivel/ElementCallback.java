/*
 * Wraps a no-argument callback as a one-argument function. invoke runs the callback only when the
 * JSON element passed in is non-null and the callback itself is set. It returns Unit in every
 * case.
 */
package jalrivel;

import com.google.gson.JsonElement;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class ElementCallback extends Lambda implements Function1 {
   public final Function0<Unit> callback;

   public ElementCallback(Function0<Unit> callback) {
      super(1);
      this.callback = callback;
   }

   public final void invokeWhenPresent(JsonElement element) {
      if (element != null) {
         Function0<Unit> action = this.callback;
         if (action != null) {
            action.invoke();
         }
      }

   }

   /**
    * The argument is cast to JsonElement, so a value of any other type throws ClassCastException
    * before the null check.
    */
   @Override
   public Object invoke(Object p1) {
      this.invokeWhenPresent((JsonElement) p1);
      return Unit.INSTANCE;
   }
}
