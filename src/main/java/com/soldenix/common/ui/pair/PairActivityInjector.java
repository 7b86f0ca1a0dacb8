/*
 * Assigns the given FirebaseTokenManager to the fragment's field, overwriting whatever value that
 * field held before.
 */
package com.soldenix.common.ui.pair;

import app.firebase.FirebaseTokenManager;

public final class PairActivityInjector {

  public static void injectRepository(
          PairInviteFragment fragment,
          FirebaseTokenManager firebaseTokenManager
  ) {
    fragment.jpmcFirebaseApp = firebaseTokenManager;
  }

}
