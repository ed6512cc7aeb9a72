/*
 * Timer subscriber: each emitted tick asks the held fragment to refresh its spark points through
 * requestSignRefreshOf. The tick value itself is ignored.
 */
package jalrivel;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class RefreshTickSubscriber extends Lambda implements Function1 {
   public final JalriVelFragment fragment;

   public RefreshTickSubscriber(JalriVelFragment fragment) {
      super(1);
      this.fragment = fragment;
   }

   public final void onTick(Long tick) {
      JalriVelFragment.requestSignRefreshOf(this.fragment);
   }

   @Override
   public Object invoke(Object p1) {
      this.onTick((Long) p1);
      return Unit.INSTANCE;
   }
}
