/*
 * Wraps a Java Consumer of code/message pairs as a Kotlin one-argument function returning Unit, so
 * it can be used where Function1 is expected.
 */
package app.ppt;

import android.util.Pair;

import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ConsumerCallback extends Lambda<Unit> implements Function1<Pair<Integer, String>, Unit> {
        public final Consumer<Pair<Integer, String>> consumer;

        public ConsumerCallback(Consumer<Pair<Integer, String>> callback) {
            super(1);
            this.consumer = callback;
        }

        /**
         * A null pair is rejected, then passed on; a null consumer makes the call a no-op.
         */
        @Override
        public Unit invoke(Pair<Integer, String> sparkValue) {
            Intrinsics.checkNotNullParameter(sparkValue, "sparkValue");
            if (consumer != null) {
                consumer.accept(sparkValue);
            }
            return Unit.INSTANCE;
        }
    }
