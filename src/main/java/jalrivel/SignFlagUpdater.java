/*
 * A single shared instance observes the daily sign LiveData. Each non-null sign record is
 * rebroadcast through EventEmitter under key_event_update_sign_flag, and null values are dropped.
 */
package jalrivel;

import com.iflytek.sparkdoc.core.constants.dto.resp.SparkDailySignDto;

import app.event.EventEmitter;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class SignFlagUpdater extends Lambda implements Function1 {
   public static final SignFlagUpdater INSTANCE = new SignFlagUpdater();

   public SignFlagUpdater() {
      super(1);
   }

   public final void updateSignFlag(SparkDailySignDto signDto) {
      if (signDto != null) {
         EventEmitter.instance.emit("key_event_update_sign_flag", signDto);
      }

   }

   @Override
   public Object invoke(Object p1) {
      this.updateSignFlag((SparkDailySignDto) p1);
      return Unit.INSTANCE;
   }
}
