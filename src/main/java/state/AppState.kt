package state

/**
 * The app state that IdleTimer.getState reports once the idle delay has run out.
 */
class AppState
