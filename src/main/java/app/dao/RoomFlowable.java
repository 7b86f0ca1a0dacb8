package app.dao;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

/**
 * Re-runs a query each time one of its tables changes, as Room's RxRoom.createFlowable does
 * (room-rxjava2 is not on the class path). A query returning null emits nothing.
 */
final class RoomFlowable {
  private RoomFlowable() {
  }

  static <T> Flowable<T> create(final RoomDatabase db, final String[] tableNames,
      final Callable<T> callable) {
    // With LATEST, only the newest waiting signal is kept when signals outpace the consumer. Each
    // signal only means "run the query again".
    final Flowable<Object> changes = Flowable.create(emitter -> {
      final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
        @Override
        public void onInvalidated(@NonNull Set<String> tables) {
          if (!emitter.isCancelled()) {
            emitter.onNext(Boolean.TRUE);
          }
        }
      };
      // The observer is registered only while still subscribed. Cancelling removes it from the
      // tracker.
      if (!emitter.isCancelled()) {
        db.getInvalidationTracker().addObserver(observer);
        emitter.setDisposable(Disposables.fromAction(
            () -> db.getInvalidationTracker().removeObserver(observer)));
      }
      if (!emitter.isCancelled()) {
        // This first signal runs the query at once, without waiting for a table change.
        emitter.onNext(Boolean.TRUE);
      }
    }, BackpressureStrategy.LATEST);
    // Registering, querying and removing the observer all run on io threads. Maybe.fromCallable
    // completes empty on null, so null emits nothing.
    return changes.subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .flatMapMaybe(ignored -> io.reactivex.Maybe.fromCallable(callable));
  }
}
