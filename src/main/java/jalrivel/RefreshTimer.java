/*
 * Used as the completion action of the task-5 request. It starts a one-shot 1000 ms RxJava timer,
 * and the single tick is passed through invokeTick to a RefreshTickSubscriber that refreshes the
 * fragment's points.
 */
package jalrivel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public final class RefreshTimer extends Lambda implements Function0 {
   public final JalriVelFragment fragment;

   public RefreshTimer(JalriVelFragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   public static final void invokeTick(Function1 callback, Object value) {
      Intrinsics.checkNotNullParameter(callback, "$tmp0");
      callback.invoke(value);
   }

   @Override
   public Object invoke() {
      this.scheduleRefresh();
      return Unit.INSTANCE;
   }

   public final void scheduleRefresh() {
      io.reactivex.Observable timer = io.reactivex.Observable.timer(1000L, TimeUnit.MILLISECONDS);
      Function1 tickSubscriber = new RefreshTickSubscriber(this.fragment);
      // No scheduler is given, so the tick arrives on the timer's default computation scheduler.
      // The returned Disposable is not kept.
      timer.subscribe(value -> invokeTick(tickSubscriber, value));
   }
}
