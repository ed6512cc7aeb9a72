package jalrivel;

import fb.Function0;
import fb.Function1;

import gb.Intrinsics;
import gb.Lambda;

import java.util.concurrent.TimeUnit;

import sa.Unit;

/**
 * Once the task finishes, waits 1 s on a timer and then refreshes the sign data, giving the server
 * time to record the task.
 */
public final class RefreshTimer extends Lambda implements Function0 {
   public final JalriVelFragment fragment;

   public RefreshTimer(JalriVelFragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   public static final void invokeTick(Function1 callback, Object value) {
      Intrinsics.f(callback, "$tmp0");
      callback.invoke(value);
   }

   @Override
   public Object a() {
      this.scheduleRefresh();
      return Unit.a;
   }

   public final void scheduleRefresh() {
      x9.i_2 timer = x9.i_2.S(1000L, TimeUnit.MILLISECONDS);
      Function1 tickSubscriber = new RefreshTickSubscriber(this.fragment);
      timer.M(value -> invokeTick(tickSubscriber, value));
   }
}
